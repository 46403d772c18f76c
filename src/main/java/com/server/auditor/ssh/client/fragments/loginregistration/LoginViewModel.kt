package com.server.auditor.ssh.client.fragments.loginregistration

import androidx.lifecycle.ViewModel

/** State of the login screen that outlives the activity; it holds none. */
class LoginViewModel : ViewModel()
