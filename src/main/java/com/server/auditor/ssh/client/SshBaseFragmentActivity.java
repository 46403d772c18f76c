package com.server.auditor.ssh.client;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's content screens: the content layout goes in through [inflateContentLayout],
 * which a screen with a shared container layout overrides.
 */
public class SshBaseFragmentActivity extends AppCompatActivity {

    public void initContentView(@LayoutRes int layoutId) {
        inflateContentLayout(layoutId);
    }

    protected void inflateContentLayout(@LayoutRes int layoutId) {
        setContentView(layoutId);
    }
}
