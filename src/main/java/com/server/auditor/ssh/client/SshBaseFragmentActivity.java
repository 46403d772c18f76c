/*
 * Base activity whose screens set their layout through initContentView, which routes to the
 * overridable inflateContentLayout; by default that is plain setContentView.
 */
package com.server.auditor.ssh.client;

import android.view.View;
import android.view.ViewGroup;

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

    /**
     * Both stay null unless a subclass calls attachContentViews; the default inflateContentLayout
     * never sets them.
     */
    protected View rootContentView;
    protected ViewGroup contentView;

    protected void inflateContentLayout(@LayoutRes int layoutId) {
        setContentView(layoutId);
    }

    /** For a shared container layout: the screen's root view and the group its content went in. */
    protected void attachContentViews(View rootContentView, ViewGroup content) {
        this.rootContentView = rootContentView;
        this.contentView = content;
    }
}
