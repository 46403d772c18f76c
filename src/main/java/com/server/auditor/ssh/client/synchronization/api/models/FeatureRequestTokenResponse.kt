package com.server.auditor.ssh.client.synchronization.api.models

/** Either a token for the feature-request board, or the channel ("browser" or "email") to use. */
class FeatureRequestTokenResponse(val token: String?, val channel: String?)
