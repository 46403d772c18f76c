// Stand-in for Firebase auth (not served): nobody is ever signed in.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor() {
    val currentUser: FirebaseUser? get() = null

    fun signOut() {}

    /**
     * Fails every time and ignores the credential, where Firebase would sign the user in with it.
     */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> =
        Tasks.forException(IllegalStateException("Firebase sign-in is not available"))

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
