/*
 * Pairs a plan type with a numeric user id.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

data class UserPlanModel(val planType: String, val userId: Int)
