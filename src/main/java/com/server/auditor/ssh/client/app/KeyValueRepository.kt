package com.server.auditor.ssh.client.app

import android.content.SharedPreferences

/**
 * A named store of plain key/value settings, kept in SharedPreferences.
 */
class KeyValueRepository(preferences: SharedPreferences) : SharedPreferences by preferences
