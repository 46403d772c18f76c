package com.server.auditor.ssh.client.utils

/** Features that the server can switch on per account. */
class FeatureToggleHelper {
    // The account's feature toggles (BulkAccountV2) carry no switch for config-identity links:
    // identities are read from each config's own identity id.
    fun isConfigIdentityLinksEnabled(): Boolean = false
}
