/*
 * Shows the screen where the user names a group to share hosts with, in the team trial via sharing
 * flow. onViewCreated reads a group id and a name key from the fragment arguments, gets the
 * activity-scoped TeamTrialViaSharingPresenter and a fragment-scoped ShareHostWithGroupViewModel,
 * and attaches this fragment to the view model. Text edits, focus and button clicks flow to the
 * view model, and the view methods here let it fill the name, checker, note, header and footer.
 * The navigate methods hand off to the shared navigation presenter, and views come from an
 * id-keyed cache emptied in onDestroyView.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.contracts.teamtrial.ShareHostWithGroupPresenter;
import com.server.auditor.ssh.client.contracts.teamtrial.ShareHostWithGroupView;
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.SpanUtils;
import com.server.auditor.ssh.client.presenters.teamtrial.ShareHostWithGroupViewModel;
import com.server.auditor.ssh.client.repositories.teamtrial.GroupRepository.GroupData.GroupItemValues;
import com.server.auditor.ssh.client.utils.EditableUtils;

import java.util.HashMap;

import kotlin.text.StringsKt;

public final class ShareHostWithGroupFragment extends Fragment implements ShareHostWithGroupView {

  private HashMap viewCache;

  private NavigationPresenter navigationPresenter;
  private ShareHostWithGroupPresenter presenter;

  public ShareHostWithGroupFragment() {
    super(R.layout.team_trial_via_sharing_share_host_with_group_layout);
  }

  @Override
  public void bindListeners() {
    AppCompatImageView backButton = (AppCompatImageView) getCachedView(ViewIds.back_button);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        ShareHostWithGroupFragment.getPresenter(ShareHostWithGroupFragment.this).onBack();
      }
    });

    MaterialEditText groupNameEditText = (MaterialEditText) getCachedView(ViewIds.group_name_edit_field);
    groupNameEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
          // Every edit reports the full current text, including text set by setGroupName or by the
          // focus listener below, and a null Editable is reported as an empty string.
          ShareHostWithGroupPresenter presenter = ShareHostWithGroupFragment.getPresenter(ShareHostWithGroupFragment.this);
          String name;
          if (editable == null || (name = editable.toString()) == null) {
            name = "";
          }
          presenter.onNameChanged(name);
      }

      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

    });

    MaterialEditText groupNameEditField = (MaterialEditText) getCachedView(ViewIds.group_name_edit_field);
    groupNameEditField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public final void onFocusChange(View it, boolean isFocused) {
        // Only gaining focus is handled, and losing focus leaves the text as it is.
        if (isFocused) {
          AppCompatEditText groupNameEditField = (AppCompatEditText) ShareHostWithGroupFragment.this.getCachedView(ViewIds.group_name_edit_field);
          Editable text = groupNameEditField.getText();
          // An empty or blank name is replaced by the default one on focus
          boolean isBlank = true;
          // The text counts as blank when it is null, has length zero or holds only whitespace
          // such as "   ". The second lookup reads the same field again from the cache.
          if (!(text == null || text.length() == 0)) {
            AppCompatEditText groupNameEditField2 = (AppCompatEditText) ShareHostWithGroupFragment.this.getCachedView(ViewIds.group_name_edit_field);
            Editable text2 = groupNameEditField2.getText();
            if (!(text2 == null || StringsKt.isBlank(text2))) {
              isBlank = false;
            }
          }
          if (isBlank) {
            String newName = ShareHostWithGroupFragment.this.getString(R.string.team_trial_via_sharing_default_new_shared_group_name);
            Editable newNameEditable = EditableUtils.toEditable(newName);

            MaterialEditText groupNameEditField1 = (MaterialEditText) ShareHostWithGroupFragment.this.getCachedView(ViewIds.group_name_edit_field);
            // Setting the default name fires the TextWatcher above, so the presenter also receives
            // it through onNameChanged.
            groupNameEditField1.setText(newNameEditable);
          }
        }
      }

    });

    MaterialButton continueButton = (MaterialButton) getCachedView(ViewIds.continue_button);
    continueButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        ShareHostWithGroupFragment.getPresenter(ShareHostWithGroupFragment.this).onSubmit();
      }
    });

  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    String groupNameKey = null;
    super.onViewCreated(view, savedInstanceState);
    Bundle arguments = getArguments();
    // With no arguments, or no sharingGroupId entry, the id is -1. Example: arguments holding only
    // sharingGroupId=7 give 7 and an empty groupNameKey, and null arguments leave groupNameKey
    // null until the check below turns it into "", so attachView never gets null.
    long sharingGroupId = arguments != null ? arguments.getLong("sharingGroupId", -1) : -1;
    Bundle nameArguments = getArguments();
    if (nameArguments != null) {
      groupNameKey = nameArguments.getString("groupNameKey", "");

    }
    if (groupNameKey == null) {
      groupNameKey = "";
    }
    // The activity scope makes this the same navigation presenter instance that the other
    // fragments of the flow receive.
    navigationPresenter = new ViewModelProvider(requireActivity()).get(TeamTrialViaSharingPresenter.class);
    presenter = new ViewModelProvider(this).get(ShareHostWithGroupViewModel.class);
    presenter.attachView(this, sharingGroupId, groupNameKey);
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
  public void navigateBack() {
    navigationPresenter.onBack();
  }

  @Override
  public void setGroupName(String name) {
    MaterialEditText groupNameEditText = (MaterialEditText) getCachedView(ViewIds.group_name_edit_field);
    groupNameEditText.setText(name);
  }

  @Override
  public void setCheckerVisibility(int visibility) {
    ImageView checkerImage = (ImageView) getCachedView(ViewIds.checker_image);
    checkerImage.setVisibility(visibility);
  }

  @Override
  public void showNote() {
    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getString(R.string.create_team_promo_screen_group_to_share_note));
    String allHostsText = getString(R.string.create_team_promo_screen_group_to_share_note_all_hosts);
    // Bold is applied to the all-hosts fragment of the note.
    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
    SpanUtils.setSpanForSubstring(spannableStringBuilder, allHostsText, boldSpan);
    AppCompatTextView groupNoteText = (AppCompatTextView) getCachedView(ViewIds.group_note_text);
    // BufferType.SPANNABLE keeps the span added by SpanUtils when the TextView stores the text.
    groupNoteText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
  }

  @Override
  public void showGroupParameters(GroupItemValues groupParameters) {
    AppCompatTextView headerText = (AppCompatTextView) getCachedView(ViewIds.header_text);
    // The header shows the group's title and the footer its host count text, both taken ready-made
    // from GroupItemValues.
    headerText.setText(groupParameters.getGroupTitle());
    AppCompatTextView footerText = (AppCompatTextView) getCachedView(ViewIds.footer_text);
    footerText.setText(groupParameters.getHostCountText());
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Emptying the cache drops views of the destroyed hierarchy, so a later view is looked up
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
    // Example: the first lookup of continue_button runs findViewById and stores the result, and
    // later lookups hit the map. A null result is stored but reads back as a miss, so the search
    // repeats.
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
   * The listener classes use this to read the presenter when an event fires, so they see the value
   * set in onViewCreated.
   */
  public static final ShareHostWithGroupPresenter getPresenter(ShareHostWithGroupFragment fragment) {
    return fragment.presenter;
  }
}
