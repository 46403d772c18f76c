/*
 * Each method sends the same survey rating event through AvoAnalytics; only the fixed survey-kind
 * label passed along with the rate differs, and the rate goes on unchanged.
 */
package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics

/**
 * The rating given in a survey, as an analytics event per kind of survey.
 */
class TeamSurveyAnalyticsRepository(private val avoAnalytics: AvoAnalytics) {

    fun sendReview(rate: Int) = avoAnalytics.trackSurveyRate("review", rate)

    fun sendDismissibleFeedback(rate: Int) = avoAnalytics.trackSurveyRate("dismissible feedback", rate)

    fun sendFeedback(rate: Int) = avoAnalytics.trackSurveyRate("feedback", rate)
}
