/*
 * Builds the help desk's device and app summary text from ApplicationInfo and stored account data.
 * It picks the signed-out or signed-in string template by whether a user id is stored.
 */
package com.server.auditor.ssh.client.help

import android.content.Context
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import java.util.Locale

class AppInfoFormatter(private val applicationInfo: ApplicationInfo,
                       private val termiusStorage: TermiusStorage
) {

    // Device name with its first letter upper-cased
    private fun buildTitle(): String {
        var title = applicationInfo.manufacturer + " " + applicationInfo.model
        // The joined title always contains the separating space, so it is never empty and
        // substring(0, 1) has a character to take; "samsung SM-X" becomes "Samsung SM-X".
        title = title.substring(0, 1).uppercase(Locale.ENGLISH) + title.substring(1)

        return title
    }

    private fun getApiKeyUsername(): String {
        // Falls back to an empty string when no API key or username is stored.
        return TermiusStorage.getInstance().apiKey?.username ?: ""
    }

    fun getInfoText(context: Context): String {
        val device = applicationInfo.device
        val title = buildTitle()
        val releaseVersion = applicationInfo.appVersion
        val plan = termiusStorage.getPlanType()
        val username = getApiKeyUsername()
        val userId = TermiusStorage.getInstance().userId

        if (userId == null) {
            return context.getString(R.string.helpdesk_application_info_not_auth_user, device, title, releaseVersion, plan)
        }

        return context.getString(R.string.helpdesk_application_info_auth_user, device, title, releaseVersion, userId, username, plan)
    }
}
