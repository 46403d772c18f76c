// Stand-in for Google Play services (not served on Maven Central).
package com.google.android.gms.common.api

class ApiException(message: String) : Exception(message)
