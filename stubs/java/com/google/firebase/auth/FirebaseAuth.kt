// Stand-in for Firebase auth (not served on Maven Central): nobody is ever signed in.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task

class FirebaseAuth private constructor() {
    val currentUser: FirebaseUser? get() = null

    fun signOut() {}

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> =
        Task.failed(IllegalStateException("Firebase sign-in is not available"))

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}

interface AuthResult

class AuthCredential

class GetTokenResult(val token: String?)

abstract class FirebaseUser {
    abstract val email: String?
    abstract fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult>
}

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?) = AuthCredential()
}
