// Stand-in for Google Play services (see GoogleSignIn.kt): a failed call with its status code.
package com.google.android.gms.common.api

class ApiException(val statusCode: Int, message: String) : Exception(message)
