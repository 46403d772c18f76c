/*
 * Shows the screen where a user with no group names a new one to share hosts with, in the team
 * trial via sharing flow. onViewCreated gets the activity-scoped TeamTrialViaSharingPresenter and
 * a fragment-scoped ShareHostWithoutGroupScreenViewModel and attaches this fragment to the view
 * model. The view methods here let the view model set the name, the note and the continue button
 * state. Text edits and back and continue clicks go to the view model, which leaves through
 * navigateForward, navigateWithName or navigateHome, and views come from an id-keyed cache emptied
 * in onDestroyView.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.contracts.teamtrial.ShareHostWithoutGroupPresenter;
import com.server.auditor.ssh.client.contracts.teamtrial.ShareHostWithoutGroupView;
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.SpanUtils;
import com.server.auditor.ssh.client.presenters.teamtrial.ShareHostWithoutGroupScreenViewModel;

import java.util.HashMap;

public final class ShareHostWithoutGroupFragment extends Fragment implements ShareHostWithoutGroupView {

  private HashMap viewCache;

  private NavigationPresenter navigationPresenter;
  private ShareHostWithoutGroupPresenter presenter;

  public ShareHostWithoutGroupFragment() {
    super(R.layout.team_trial_via_sharing_share_host_without_group_layout);
  }

  @Override
  public void bindListeners() {
    // Read once from the application context when the listeners are bound, and passed on as the
    // name when the Editable or its text is null.
    final String empty = TermiusApplication.getTermiusAppContext().getString(R.string.empty);

    AppCompatImageView backButton = (AppCompatImageView) getCachedView(ViewIds.back_button);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // Back is reported to the view model as onCancel rather than navigating directly.
        getPresenter(ShareHostWithoutGroupFragment.this).onCancel();
      }
    });

    MaterialEditText groupNameEditText = (MaterialEditText) getCachedView(ViewIds.group_name_edit_field);
    groupNameEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        ShareHostWithoutGroupPresenter presenter = ShareHostWithoutGroupFragment.getPresenter(ShareHostWithoutGroupFragment.this);
        String name;
        if (editable == null || (name = editable.toString()) == null) {
          name = empty;
        }
        presenter.onNameChanged(name);
      }

      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // Do nothing
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Do nothing
      }

    });

    MaterialButton continueButton = (MaterialButton) getCachedView(ViewIds.continue_button);
    continueButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        // Continue only reports the click. The screen is left only when the view model calls one
        // of the navigate methods.
        getPresenter(ShareHostWithoutGroupFragment.this).onCreateGroupClicked();
      }
    });

    MaterialEditText groupNameEditField = (MaterialEditText) getCachedView(ViewIds.group_name_edit_field);
    // Focus is requested after the TextWatcher is attached, so the field starts ready for typing
    // with the watcher already in place.
    groupNameEditField.requestFocus();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    navigationPresenter = new ViewModelProvider(requireActivity()).get(TeamTrialViaSharingPresenter.class);
    presenter = new ViewModelProvider(this).get(ShareHostWithoutGroupScreenViewModel.class);
    presenter.attachView(this);
  }

  @Override
  public void navigateForward() {
    navigationPresenter.onShowPasswordHint();
  }

  @Override
  public void navigateWithName(String name) {
    navigationPresenter.setGroupName(name);
    navigationPresenter.onShowPasswordHint();
  }

  @Override
  public void navigateHome() {
    navigationPresenter.onBack();
  }

  @Override
  public void setContinueEnabled(boolean enabled) {
    // A disabled button delivers no clicks, so setEnabled(false) keeps onCreateGroupClicked from
    // being called.
    Button continueButton = (MaterialButton) getCachedView(ViewIds.continue_button);
    continueButton.setEnabled(enabled);
  }

  @Override
  public void setGroupName(String name) {
    MaterialEditText groupNameEditText = (MaterialEditText) getCachedView(ViewIds.group_name_edit_field);
    // setText fires the TextWatcher, so the presenter is called back with onNameChanged for this
    // name; onNameChanged only reads it, so the two don't call each other without end.
    groupNameEditText.setText(name);
  }

  @Override
  public void showNote() {
    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getString(R.string.create_team_promo_screen_group_to_share_note));
    String allHostsText = getString(R.string.create_team_promo_screen_group_to_share_note_all_hosts);
    // SpanUtils places this bold StyleSpan on the all hosts phrase inside the note, and
    // BufferType.SPANNABLE keeps that span once the TextView stores the text.
    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
    SpanUtils.setSpanForSubstring(spannableStringBuilder, allHostsText, boldSpan);
    AppCompatTextView groupNoteText = (AppCompatTextView) getCachedView(ViewIds.group_note_text);
    groupNoteText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Emptying the cache drops views of the destroyed hierarchy, so a recreated view is looked up
    // afresh.
    clearViewCache();
  }

  public void clearViewCache() {
    HashMap cache = this.viewCache;
    if (cache == null) {
      return;
    }
    cache.clear();
  }

  public View getCachedView(int viewId) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    // Example: the first lookup of group_name_edit_field runs findViewById and stores it, and the
    // later lookups in bindListeners and setGroupName hit the map. A null result reads back as a
    // miss, so the search repeats, and with no view at all null is returned.
    View view = (View) this.viewCache.get(viewId);
    if (view == null) {
      View rootView = getView();
      if (rootView == null) {
        return null;
      }
      view = rootView.findViewById(viewId);
      this.viewCache.put(viewId, view);
    }
    return view;
  }

  /**
   * The anonymous listeners use this to read the presenter when an event fires, after
   * onViewCreated has set it.
   */
  public static final ShareHostWithoutGroupPresenter getPresenter(ShareHostWithoutGroupFragment fragment) {
    return fragment.presenter;
  }
}
