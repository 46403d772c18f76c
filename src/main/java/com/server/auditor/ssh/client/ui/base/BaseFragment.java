/*
 * Gives subclasses one helper, wrapContentView, which builds a wrapper layout around a content
 * view and returns the wrapper.
 */
package com.server.auditor.ssh.client.ui.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DimenRes;
import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;

/**
 * Base of the app's list and content fragments.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Puts the fragment's content into the content_frame of a shared wrapper layout (background,
     * scrolling), below a top margin, and returns the wrapper.
     */
    protected View wrapContentView(View contentView, @LayoutRes int wrapperLayoutId, @DimenRes int topMarginId) {
        View wrapper = getLayoutInflater().inflate(wrapperLayoutId, null, false);
        // Every wrapper layout passed in must contain a ViewGroup with this id, and the content
        // view must not have a parent yet, or addView throws.
        ViewGroup container = wrapper.findViewById(R.id.content_frame);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // getDimensionPixelSize converts to whole pixels; for example, a 16dp dimension on a 2x
        // screen gives 32.
        params.topMargin = getResources().getDimensionPixelSize(topMarginId);
        container.addView(contentView, params);
        return wrapper;
    }
}
