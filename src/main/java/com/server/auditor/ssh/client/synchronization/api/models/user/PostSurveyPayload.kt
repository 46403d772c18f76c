package com.server.auditor.ssh.client.synchronization.api.models.user

/** A team survey's answers: the rating and the answers to its two questions. */
data class PostSurveyPayload(
    val score: Int,
    val firstQuestion: String,
    val secondQuestion: String
)
