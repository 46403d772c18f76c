package com.server.auditor.ssh.client.synchronization.api.models.user

/** The rating that answers a survey notification of this type, with the user's words. */
data class SurveyFeedbackPayload(
    val rate: Int,
    val message: String,
    val type: String
)
