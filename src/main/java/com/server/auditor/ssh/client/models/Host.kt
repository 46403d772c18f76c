package com.server.auditor.ssh.client.models

import android.os.Parcel
import android.os.Parcelable
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.models.properties.LocalProperties
import com.server.auditor.ssh.client.models.properties.SshProperties
import com.server.auditor.ssh.client.models.properties.TelnetProperties
import java.io.Serializable

/** A host with its connection settings, as HostAssembler builds it; it travels in intents whole. */
class Host(
    val address: String?,
    val title: String?,
    val sshProperties: SshProperties?,
    val telnetProperties: TelnetProperties?,
    val localProperties: LocalProperties?,
    val group: GroupDBModel?,
    val osModelType: String,
    val id: Long,
    val recentConnectionDate: String?,
    val interactionDate: String?,
    val useCounter: Int,
    val backspaceType: Boolean?
) : Parcelable {
    var isShared: Boolean = false

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(arrayOf(
        address, title, sshProperties, telnetProperties, localProperties, group, osModelType, id,
        recentConnectionDate, interactionDate, useCounter, backspaceType, isShared
    ))

    companion object CREATOR : Parcelable.Creator<Host> {
        override fun createFromParcel(source: Parcel): Host {
            val f = source.readSerializable() as Array<*>
            return Host(
                f[0] as String?, f[1] as String?, f[2] as SshProperties?, f[3] as TelnetProperties?,
                f[4] as LocalProperties?, f[5] as GroupDBModel?, f[6] as String, f[7] as Long, f[8] as String?,
                f[9] as String?, f[10] as Int, f[11] as Boolean?
            ).apply { isShared = f[12] as Boolean }
        }

        override fun newArray(size: Int) = arrayOfNulls<Host>(size)
    }
}

data class Identity(
    val title: String?, val username: String?, val password: String?, val sshKey: SshKeyDBModel?, val id: Long,
    val isVisible: Boolean
) : Serializable

data class SnippetItem(val title: String?, val expression: String?, val id: Long) : Serializable
