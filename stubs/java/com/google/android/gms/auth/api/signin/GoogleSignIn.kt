// Stand-in for Google sign-in (Play services, which needs the Google services app that Robolectric
// lacks): no Google account can be picked here, so every sign-in comes back cancelled.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

object GoogleSignIn {
    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient()

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> =
        Task.failed(ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "Google sign-in was cancelled"))
}

object GoogleSignInStatusCodes {
    const val SIGN_IN_CANCELLED = 12501
}

class GoogleSignInClient {
    val signInIntent: Intent get() = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
    fun signOut() {}
}

class GoogleSignInAccount(val idToken: String?)

class GoogleSignInOptions private constructor() {
    class Builder(options: GoogleSignInOptions) {
        fun requestIdToken(serverClientId: String) = this
        fun requestEmail() = this
        fun build() = GoogleSignInOptions()
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}
