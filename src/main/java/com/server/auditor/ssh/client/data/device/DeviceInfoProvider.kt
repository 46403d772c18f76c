package com.server.auditor.ssh.client.data.device

import android.app.Application

/** The device details that registration sends; registration comes with its own issue. */
class DeviceInfoProvider(private val application: Application)
