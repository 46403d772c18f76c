package com.server.auditor.ssh.client.fragments.userprofile

import androidx.lifecycle.ViewModel

/** The team public keys screen's view model (MemberKeyConfirmationFragment); it holds no state. */
class MemberKeyViewModel : ViewModel()
