package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels

/** A two-factor refusal: the code is wanted, or the one sent is wrong ([authyError] says why). */
class AuthyTokenErrorModel(val isAuthiCodeRequired: Boolean, val isAuthyCode: Boolean, val authyError: String?)
