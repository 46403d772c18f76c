/*
 * Answers feature checks with fixed values and no server lookup: config-identity links are always
 * off and the team trial is always on.
 */
package com.server.auditor.ssh.client.utils

/** Features that the server can switch on per account, and those the app can turn off. */
class FeatureToggleHelper {
    // The account's feature toggles (BulkAccountV2) carry no switch for config-identity links:
    // identities are read from each config's own identity id.
    fun isConfigIdentityLinksEnabled(): Boolean = false

    fun isTeamTrialEnabled(): Boolean = true
}
