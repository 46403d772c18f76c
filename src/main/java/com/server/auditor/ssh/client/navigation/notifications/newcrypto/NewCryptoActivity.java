package com.server.auditor.ssh.client.navigation.notifications.newcrypto;

import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;

/**
 * The new-encryption migration flow, started from an in-app notification with the int extra
 * "action_id". Its steps come with the migration itself; until then it opens as an empty screen.
 */
public class NewCryptoActivity extends TransparentStatusBarActivity {
}
