package com.server.auditor.ssh.client.synchronization.api.newcrypto.content.group

/** A group record's content (JSON), as the server's full data carries it. */
class GroupContent(val label: String)
