/*
 * Lets the user change their master password by entering the old and new passwords, grading the
 * new one as it is typed, and sending the change once required checks pass. Text watchers keep
 * both values in ChangePasswordViewModel and feed PasswordStrengthStatusViewModel, whose observed
 * Strength decides whether the change button is enabled and which warnings, suggestions and
 * breach-check views are visible. A zxcvbn score of 3 or more unlocks the button and offers an
 * optional breach check, which can disable the button again. Submitting first checks connectivity,
 * then trims both fields, validates that neither is empty, and passes them to
 * ChangePasswordHelper. The status code it returns is turned into a toast, a field error or
 * closing the screen.
 */
package com.server.auditor.ssh.client.app.changepassword;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Placeholder;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.nulabinc.zxcvbn.Strength;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.fragments.loginregistration.PasswordStrengthStatusViewModel;
import com.server.auditor.ssh.client.utils.ConnectivityChecker;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.ToolbarTinter;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsEvents;
import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics;
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder;
import com.server.auditor.ssh.client.widget.PasswordStrengthBar;
import com.server.auditor.ssh.client.widget.validation.ErrorCallback;
import com.server.auditor.ssh.client.widget.validation.FieldErrorPresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;

/**
 * Most views are looked up through getCachedView, so every helper below reads the same view
 * instances once the layout has been inflated in onCreate.
 */
public final class ChangePasswordActivity extends SshBaseFragmentActivity {

    /**
     * Holds no state; its constructor is private, so this field is its only instance.
     */
    public static final Companion Companion = new Companion();

    private ChangePasswordViewModel changePasswordViewModel;
    private PasswordStrengthStatusViewModel passwordStrengthStatusViewModel;
    private FieldErrorPresenter oldPasswordManager;
    private FieldErrorPresenter newPasswordManager;

    private ProgressDialogBuilder progressDialogBuilder;
    private ChangePasswordHelper changePasswordHelper;
    /**
     * Maps view ids to views found by getCachedView; it is created lazily on first lookup.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * Reused by both password fields as the required-field rule; the type parameter T is not used
     * by the check.
     */
    static final class NonEmptyValidator<T> implements ErrorCallback<String> {
        static final NonEmptyValidator INSTANCE = new NonEmptyValidator();

        @Override
        public final boolean isValid(String it) {
            // TextUtils.isEmpty treats null and a zero-length string alike, so either one fails
            // the rule.
            return !TextUtils.isEmpty(it);
        }
    }

    /**
     * Both presenters are validated before the results are combined, so an empty old password and
     * an empty new password each get their own error at the same time, not just the first one
     * found.
     */
    private final boolean validateRequiredFields() {
        boolean oldPasswordValid = oldPasswordManager.validate(R.string.required_field, NonEmptyValidator.INSTANCE);
        return newPasswordManager.validate(R.string.required_field, NonEmptyValidator.INSTANCE) && oldPasswordValid;
    }

    /**
     * Shows the progress dialog, then hands the already trimmed passwords to the helper; the
     * dialog is dismissed first thing in the callback, whatever the result.
     */
    private final void sendPasswordChange(String newPassword, String oldPassword) {
        progressDialogBuilder.show(this);
        changePasswordHelper.changePassword(newPassword, oldPassword, new ChangePasswordHelper.ChangeResultCallback() {
            @Override
            public final void onResult(int statusCode, String message) {
                progressDialogBuilder.dismiss();
                // A status of -1 is reported as missing connectivity, and 0 as an unexpected
                // error; any other value is treated as a response status code.
                if (statusCode != -1) {
                    if (statusCode != 0) {
                        switch (statusCode) {
                            // 200 and 201 both count as success: a long toast is shown and the
                            // activity finishes, so no other branch runs.
                            case 200:
                            case 201:
                                Toast.makeText(ChangePasswordActivity.this, R.string.password_changed_successfully, Toast.LENGTH_LONG).show();
                                finish();
                                return;
                            case 400:
                                // The callback always returns false, so the check always fails and
                                // the error text is shown on the old-password field, which also
                                // takes focus.
                                oldPasswordManager.validate(R.string.error_old_password, new ErrorCallback<String>() {
                                    @Override
                                    public final boolean isValid(String it) {
                                        ((MaterialEditText) getCachedView(ViewIds.old_password)).requestFocus();
                                        return false;
                                    }
                                });
                                SAFactory.getInstance().getStorage().remove(null);
                                break;
                            default:
                                switch (statusCode) {
                                    // For 429 the message passed in by the helper is shown on the
                                    // old-password field in place of a fixed string.
                                    case 429:
                                        oldPasswordManager.validateWithMessage(message, new ErrorCallback<String>() {
                                            @Override
                                            public final boolean isValid(String it) {
                                                ((MaterialEditText) getCachedView(ViewIds.old_password)).requestFocus();
                                                return false;
                                            }
                                        });
                                        SAFactory.getInstance().getStorage().remove(null);
                                        break;
                                    // 487 is deliberately left without any toast or field error.
                                    case 487:
                                        break;
                                    // Any other code, for example 500, gets the generic failure
                                    // toast.
                                    default:
                                        Toast.makeText(ChangePasswordActivity.this, R.string.password_change_failed, Toast.LENGTH_LONG).show();
                                        SAFactory.getInstance().getStorage().remove(null);
                                        break;
                                }
                        }
                    } else {
                        // Uses the same always-failing callback as the 400 branch, but with the
                        // generic unexpected-error text.
                        oldPasswordManager.validateWithMessage(getString(R.string.login_registration_unexpected_error), new ErrorCallback<String>() {
                            @Override
                            public final boolean isValid(String it) {
                                ((MaterialEditText) getCachedView(ViewIds.old_password)).requestFocus();
                                return false;
                            }
                        });
                        SAFactory.getInstance().getStorage().remove(null);
                    }
                } else {
                    Toast.makeText(ChangePasswordActivity.this, R.string.toast_internet_available, Toast.LENGTH_LONG).show();
                    SAFactory.getInstance().getStorage().remove(null);
                }
            }
        });
    }

    /**
     * Must run after the layout is inflated, since each presenter wraps the MaterialEditText found
     * by getCachedView.
     */
    private final void initPasswordManagers() {
        oldPasswordManager = new FieldErrorPresenter((MaterialEditText) getCachedView(ViewIds.old_password));
        newPasswordManager = new FieldErrorPresenter((MaterialEditText) getCachedView(ViewIds.new_password));
    }

    /**
     * Wires the submit paths: the button click and the keyboard action on the new-password field
     * both lead to verifyInternetThenSubmit.
     */
    private final void setupInputListeners() {
        // One delegate instance is shared by both password fields.
        SilentAccessibilityDelegate delegate = new SilentAccessibilityDelegate();
        ((EditText) getCachedView(ViewIds.old_password)).setAccessibilityDelegate(delegate);
        ((EditText) getCachedView(ViewIds.new_password)).setAccessibilityDelegate(delegate);
        ((Button) getCachedView(ViewIds.change_password_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                verifyInternetThenSubmit();
            }
        });
        ((EditText) getCachedView(ViewIds.new_password)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent e) {
                // When a KeyEvent comes with the action, only the key-down half is handled, so one
                // Enter press does not submit twice.
                if (e != null && e.getAction() != KeyEvent.ACTION_DOWN) return false;
                // Uses the standard EditorInfo action ids: 6 (done) gives 6 & 6 = 6 and is
                // accepted, 0 (no action, as from a hardware Enter key) is accepted, while 1
                // (none) gives 1 & 6 = 0 and is rejected.
                if ((actionId & 6) == 0 && actionId != 0) return false;
                Button changePasswordButton = (Button) getCachedView(ViewIds.change_password_button);
                // The keyboard path obeys the same enabled state as the button, which the strength
                // observer controls, so a weak or breached password cannot be submitted this way.
                if (!changePasswordButton.isEnabled()) return false;
                v.clearFocus();
                verifyInternetThenSubmit();
                return true;
            }
        });
        // Created here, before onDestroy can query it, and reused for every submission.
        progressDialogBuilder = new ProgressDialogBuilder(
                getString(R.string.dialog_changing_password_title),
                getString(R.string.dialog_changing_password_message)
        );
    }

    private final void setupToolbar() {
        setSupportActionBar((Toolbar) getCachedView(ViewIds.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.change_master_password_title);
        }
        // Tints the toolbar icons with the theme's toolbarElementColor attribute after the action
        // bar has been set up.
        ToolbarTinter.tint((Toolbar) getCachedView(ViewIds.toolbar), ThemeUtils.getThemeColor(this, R.attr.toolbarElementColor));
    }

    /**
     * Must run after both view models and the views exist. The final setText calls restore saved
     * values and fire the watchers registered here.
     */
    private final void setupStrengthObservers() {
        LinearLayout passwordStrengthBar = (PasswordStrengthBar) getCachedView(ViewIds.password_strength_bar);
        passwordStrengthBar.setVisibility(View.VISIBLE);
        // Observing with this activity as owner ties the subscription to its lifecycle, so updates
        // stop after it is destroyed.
        passwordStrengthStatusViewModel.getStrength().observe(this, new Observer<Strength>() {
            @Override
            public final void onChanged(Strength score) {
                if (score != null) {
                    Button changePasswordButton = (Button) getCachedView(ViewIds.change_password_button);
                    // Every new score first disables the button; only a score of 3 or 4 on
                    // zxcvbn's 0–4 scale turns it back on below.
                    changePasswordButton.setEnabled(false);
                    setStrengthBarValue(score);
                    // The placeholder is shown on each update and is hidden again whenever a
                    // warning, a suggestion or the breach-check link takes its place.
                    Placeholder placeholder1 = (Placeholder) getCachedView(ViewIds.placeholder1);
                    placeholder1.setVisibility(View.VISIBLE);
                    if (score.getScore() >= 3) {
                        Button changeButton = (Button) getCachedView(ViewIds.change_password_button);
                        changeButton.setEnabled(true);
                        hidePasswordStrengthMessages();
                        // The Strength passed here is the one the breach-check click listener
                        // keeps and may lower to 0 later.
                        showHibpCheckButton(score);
                        AppCompatTextView hibpInfo = (AppCompatTextView) getCachedView(ViewIds.hibp_info);
                        hibpInfo.setVisibility(View.GONE);
                    } else {
                        showStrengthFeedback(score);
                    }
                }
            }
        });
        EditText newPassword = (EditText) getCachedView(ViewIds.new_password);
        newPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Any earlier breach-check result is cleared before the equality check, so it is
                // reset even when the text has not changed.
                passwordStrengthStatusViewModel.resetCheck();
                String pass = String.valueOf(s);
                // Skips re-grading when the text matches the stored value, as happens when
                // onCreate restores the saved password after recreation.
                boolean unchanged = Objects.equals(pass, changePasswordViewModel.getNewPassword());
                if (unchanged) {
                    return;
                }
                passwordStrengthStatusViewModel.evaluatePassword(pass);
                changePasswordViewModel.setNewPassword(pass);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        EditText oldPassword = (EditText) getCachedView(ViewIds.old_password);
        oldPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String pass = String.valueOf(s);
                // The old password becomes the single user-input entry given to the strength
                // evaluator.
                passwordStrengthStatusViewModel.setUserInputs(CollectionsKt.listOf(pass));
                // The old field is restored before the new one, so these user inputs are in place
                // before the restored new password is graded.
                changePasswordViewModel.setOldPassword(pass);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        ((EditText) getCachedView(ViewIds.old_password)).setText(changePasswordViewModel.getOldPassword());
        ((EditText) getCachedView(ViewIds.new_password)).setText(changePasswordViewModel.getNewPassword());
    }

    private final void setStrengthBarValue(Strength score) {
        ((PasswordStrengthBar) getCachedView(ViewIds.password_strength_bar)).setStrength(score);
    }

    /**
     * Hides the warning and both suggestion lines but leaves the placeholder and the breach-check
     * views as they are.
     */
    private final void hidePasswordStrengthMessages() {
        AppCompatTextView warning = (AppCompatTextView) getCachedView(ViewIds.password_strength_warning);
        warning.setVisibility(View.GONE);
        AppCompatTextView suggestion1 = (AppCompatTextView) getCachedView(ViewIds.password_strength_suggestion1);
        suggestion1.setVisibility(View.GONE);
        AppCompatTextView suggestion2 = (AppCompatTextView) getCachedView(ViewIds.password_strength_suggestion2);
        suggestion2.setVisibility(View.GONE);
    }

    /**
     * Hides all three breach-check views: the link, the progress row and the info line.
     */
    private final void hideHibpViews() {
        AppCompatTextView hibpEvents = (AppCompatTextView) getCachedView(ViewIds.check_password_hibp_events);
        hibpEvents.setVisibility(View.GONE);
        LinearLayout hibpProgress = (LinearLayout) getCachedView(ViewIds.hibp_checking_progress);
        hibpProgress.setVisibility(View.GONE);
        AppCompatTextView hibpInfo = (AppCompatTextView) getCachedView(ViewIds.hibp_info);
        hibpInfo.setVisibility(View.GONE);
    }

    /**
     * Called for scores below 3. An empty password hides every message and breach view; otherwise
     * the breach views are hidden and zxcvbn's English feedback is shown.
     */
    private final void showStrengthFeedback(Strength score) {
        CharSequence password = score.getPassword();
        boolean isNotEmpty = password.length() > 0;
        if (isNotEmpty) {
            hideHibpViews();
            String warningMessage = score.getFeedback().getWarning(Locale.ENGLISH);
            showPasswordWarning(warningMessage);
            List<String> suggestions = score.getFeedback().getSuggestions(Locale.ENGLISH);
            showPasswordSuggestions(suggestions);
        } else {
            hidePasswordStrengthMessages();
            hideHibpViews();
        }
    }

    /**
     * An empty warning hides the warning line and leaves the placeholder untouched; a non-empty
     * one replaces the placeholder.
     */
    private final void showPasswordWarning(String warning) {
        boolean isNotEmpty = warning.length() > 0;
        if (isNotEmpty) {
            Placeholder placeholder = (Placeholder) getCachedView(ViewIds.placeholder1);
            placeholder.setVisibility(View.GONE);
            AppCompatTextView tvWarning = (AppCompatTextView) getCachedView(ViewIds.password_strength_warning);
            tvWarning.setText(warning);
            AppCompatTextView strengthWarning = (AppCompatTextView) getCachedView(ViewIds.password_strength_warning);
            strengthWarning.setVisibility(View.VISIBLE);
        } else {
            AppCompatTextView value = (AppCompatTextView) getCachedView(ViewIds.password_strength_warning);
            value.setVisibility(View.GONE);
        }
    }

    /**
     * At most two suggestions are shown. With three, for example, indexes 0 and 1 are displayed
     * and index 2 is ignored; with exactly one, the second line is hidden.
     */
    private final void showPasswordSuggestions(List<String> suggestions) {
        if (!suggestions.isEmpty()) {
            Placeholder placeholder = (Placeholder) getCachedView(ViewIds.placeholder1);
            placeholder.setVisibility(View.GONE);
            AppCompatTextView suggestion1 = (AppCompatTextView) getCachedView(ViewIds.password_strength_suggestion1);
            suggestion1.setText(suggestions.get(0));
            AppCompatTextView strengthSuggestion1 = (AppCompatTextView) getCachedView(ViewIds.password_strength_suggestion1);
            strengthSuggestion1.setVisibility(View.VISIBLE);
            if (suggestions.size() > 1) {
                AppCompatTextView suggestion2 = (AppCompatTextView) getCachedView(ViewIds.password_strength_suggestion2);
                suggestion2.setText(suggestions.get(1));
                AppCompatTextView strengthSuggestion2 = (AppCompatTextView) getCachedView(ViewIds.password_strength_suggestion2);
                strengthSuggestion2.setVisibility(View.VISIBLE);
            } else {
                AppCompatTextView value = (AppCompatTextView) getCachedView(ViewIds.password_strength_suggestion2);
                value.setVisibility(View.GONE);
            }
        } else {
            AppCompatTextView value = (AppCompatTextView) getCachedView(ViewIds.password_strength_suggestion1);
            value.setVisibility(View.GONE);
            AppCompatTextView value2 = (AppCompatTextView) getCachedView(ViewIds.password_strength_suggestion2);
            value2.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the new password straight from the field at click time, not from the view model, and
     * forwards the breach count to the callback.
     */
    private final void checkPasswordHibp(final Function1<? super Integer, Unit> callback) {
        EditText newPassword = (EditText) getCachedView(ViewIds.new_password);
        passwordStrengthStatusViewModel.checkPasswordPwned(String.valueOf(newPassword.getText()), callback);
    }

    /**
     * Attached to both password fields in setupInputListeners.
     */
    static final class SilentAccessibilityDelegate
            extends View.AccessibilityDelegate {
        // Skips the default initialization so the event is left unpopulated.
        @Override
        public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        }
    }

    /**
     * Swaps the breach-check link for the progress row while a check runs.
     */
    private final void showHibpProgress() {
        AppCompatTextView hibpEvents = (AppCompatTextView) getCachedView(ViewIds.check_password_hibp_events);
        hibpEvents.setVisibility(View.GONE);
        LinearLayout value = (LinearLayout) getCachedView(ViewIds.hibp_checking_progress);
        value.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the breach area to its idle state: the placeholder and progress row are hidden and
     * the link is shown. Each call attaches a new listener bound to this score.
     */
    private final void showHibpCheckButton(Strength score) {
        Placeholder placeholder = (Placeholder) getCachedView(ViewIds.placeholder1);
        placeholder.setVisibility(View.GONE);
        LinearLayout hibpProgress = (LinearLayout) getCachedView(ViewIds.hibp_checking_progress);
        hibpProgress.setVisibility(View.GONE);
        AppCompatTextView hibpEvents = (AppCompatTextView) getCachedView(ViewIds.check_password_hibp_events);
        hibpEvents.setVisibility(View.VISIBLE);
        ((AppCompatTextView) getCachedView(ViewIds.check_password_hibp_events)).setOnClickListener(new HibpCheckClickListener(score));
    }

    /**
     * Handles a tap on the breach-check link for the Strength it was created with.
     */
    final class HibpCheckClickListener implements View.OnClickListener {
        /**
         * Kept so a found breach can set this same object's score to 0 and redraw the bar with it.
         */
        final Strength strength;

        HibpCheckClickListener(Strength strength) {
            this.strength = strength;
        }

        /**
         * Receives the breach count; a positive value means breached, zero means clean, and a
         * negative value is treated as a failed check.
         */
        final class HibpResultCallback implements Function1<Integer, Unit> {

            final class OpenPasswordInfoListener implements View.OnClickListener {
                @Override
                public final void onClick(View it) {
                    // The address comes from a string resource; if no app can open it, it is shown
                    // as text in a dialog.
                    String url = getString(R.string.how_we_check_passwords);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        new AlertDialog.Builder(ChangePasswordActivity.this)
                                .setTitle(R.string.message_could_not_open_browser)
                                .setMessage(url)
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                }
            }

            @Override
            public final Unit invoke(Integer breaches) {
                // Whatever the result, the progress row and the link are hidden and the info line
                // is shown; the failure branch then reverses this.
                AppCompatTextView hibpEvents = (AppCompatTextView) getCachedView(ViewIds.check_password_hibp_events);
                hibpEvents.setVisibility(View.GONE);
                LinearLayout hibpProgress = (LinearLayout) getCachedView(ViewIds.hibp_checking_progress);
                hibpProgress.setVisibility(View.GONE);
                AppCompatTextView hibpInfo = (AppCompatTextView) getCachedView(ViewIds.hibp_info);
                hibpInfo.setVisibility(View.VISIBLE);
                ((AppCompatTextView) getCachedView(ViewIds.hibp_info)).setOnClickListener(new OpenPasswordInfoListener());
                // Breached: suggestions are cleared, the breach warning is shown, the bar drops to
                // score 0 and the button stays disabled until the text changes.
                if (breaches > 0) {
                    AppCompatTextView suggestion1 = (AppCompatTextView) getCachedView(ViewIds.password_strength_suggestion1);
                    suggestion1.setText("");
                    AppCompatTextView strengthSuggestion1 = (AppCompatTextView) getCachedView(ViewIds.password_strength_suggestion1);
                    strengthSuggestion1.setVisibility(View.GONE);
                    AppCompatTextView suggestion2 = (AppCompatTextView) getCachedView(ViewIds.password_strength_suggestion2);
                    suggestion2.setText("");
                    AppCompatTextView strengthSuggestion2 = (AppCompatTextView) getCachedView(ViewIds.password_strength_suggestion2);
                    strengthSuggestion2.setVisibility(View.GONE);
                    AppCompatTextView warning = (AppCompatTextView) getCachedView(ViewIds.password_strength_warning);
                    warning.setText(getString(R.string.password_was_breached_message));
                    AppCompatTextView strengthWarning = (AppCompatTextView) getCachedView(ViewIds.password_strength_warning);
                    strengthWarning.setVisibility(View.VISIBLE);
                    strength.setScore(0);
                    ((PasswordStrengthBar) getCachedView(ViewIds.password_strength_bar)).setStrength(strength);
                    ((Button) getCachedView(ViewIds.change_password_button)).setEnabled(false);
                    AvoAnalytics.getInstance().trackPasswordPwnedCheck(AnalyticsEvents.PwnedStatus.YES);
                } else if (breaches == 0) {
                    AppCompatTextView warning = (AppCompatTextView) getCachedView(ViewIds.password_strength_warning);
                    warning.setText("");
                    AppCompatTextView strengthWarning = (AppCompatTextView) getCachedView(ViewIds.password_strength_warning);
                    strengthWarning.setVisibility(View.GONE);
                    AppCompatTextView suggestion1 = (AppCompatTextView) getCachedView(ViewIds.password_strength_suggestion1);
                    suggestion1.setText(getString(R.string.password_is_not_pwned_message));
                    AppCompatTextView strengthSuggestion1 = (AppCompatTextView) getCachedView(ViewIds.password_strength_suggestion1);
                    strengthSuggestion1.setVisibility(View.VISIBLE);
                    AppCompatTextView suggestion2 = (AppCompatTextView) getCachedView(ViewIds.password_strength_suggestion2);
                    suggestion2.setText("");
                    AppCompatTextView strengthSuggestion2 = (AppCompatTextView) getCachedView(ViewIds.password_strength_suggestion2);
                    strengthSuggestion2.setVisibility(View.GONE);
                    ((Button) getCachedView(ViewIds.change_password_button)).setEnabled(true);
                    AvoAnalytics.getInstance().trackPasswordPwnedCheck(AnalyticsEvents.PwnedStatus.NO);
                } else {
                    showHibpCheckButton(strength);
                    AppCompatTextView warning = (AppCompatTextView) getCachedView(ViewIds.password_strength_warning);
                    warning.setText(getString(R.string.hibp_checking_something_went_wrong));
                    AppCompatTextView strengthWarning = (AppCompatTextView) getCachedView(ViewIds.password_strength_warning);
                    strengthWarning.setVisibility(View.VISIBLE);
                    AppCompatTextView suggestion1 = (AppCompatTextView) getCachedView(ViewIds.password_strength_suggestion1);
                    suggestion1.setText("");
                    AppCompatTextView strengthSuggestion1 = (AppCompatTextView) getCachedView(ViewIds.password_strength_suggestion1);
                    strengthSuggestion1.setVisibility(View.GONE);
                    AppCompatTextView suggestion2 = (AppCompatTextView) getCachedView(ViewIds.password_strength_suggestion2);
                    suggestion2.setText("");
                    AppCompatTextView strengthSuggestion2 = (AppCompatTextView) getCachedView(ViewIds.password_strength_suggestion2);
                    strengthSuggestion2.setVisibility(View.GONE);
                    AppCompatTextView info = (AppCompatTextView) getCachedView(ViewIds.hibp_info);
                    info.setVisibility(View.GONE);
                    ((Button) getCachedView(ViewIds.change_password_button)).setEnabled(true);
                }
                return Unit.INSTANCE;
            }
        }

        @Override
        public final void onClick(View it) {
            // The button stays disabled while the check runs; the result callback decides whether
            // it comes back on.
            Button changeButton = (Button) getCachedView(ViewIds.change_password_button);
            changeButton.setEnabled(false);
            hidePasswordStrengthMessages();
            showHibpProgress();
            checkPasswordHibp(new HibpResultCallback());
        }
    }

    /**
     * Everything below runs inside the connectivity result callback, not at the time of the tap.
     */
    private final void verifyInternetThenSubmit() {
        ConnectivityChecker.checkInternetConnection(new Function1<Boolean, Unit>() {
            @Override
            public final Unit invoke(Boolean checkResult) {
                if (checkResult) {
                    // The result arrives later, so the fields are read only if the activity is
                    // still at least RESUMED; otherwise the code falls through to the toast.
                    Lifecycle lifecycle = getLifecycle();
                    Lifecycle.State lifecycleState = lifecycle.getCurrentState();
                    boolean isAtLeast = lifecycleState.isAtLeast(Lifecycle.State.RESUMED);
                    if (isAtLeast) {
                        EditText newPassword = (EditText) getCachedView(ViewIds.new_password);
                        String newPass = String.valueOf(newPassword.getText());
                        String trimedPass = newPass;
                        int startIndex = 0;
                        // For an empty field endIndex starts at -1, the loop is skipped, and
                        // subSequence(0, 0) yields an empty string.
                        int endIndex = trimedPass.length() - 1;
                        boolean startFound = false;

                        // Trims characters up to ' ' from both ends.
                        while (startIndex <= endIndex) {
                            // The index reads from the front until the first character above ' '
                            // is found, then from the back. For "  ab " startIndex ends at 2 and
                            // endIndex at 3, giving "ab".
                            int index = startFound ? endIndex : startIndex;
                            boolean match = trimedPass.charAt(index) <= ' ';
                            if (startFound) {
                                if (!match) {
                                    break;
                                }
                                endIndex--;
                            } else if (match) {
                                startIndex++;
                            } else {
                                startFound = true;
                            }
                        }

                        // endIndex is inclusive, hence the + 1; a field of only spaces, such as "
                        // ", ends with startIndex 2 and endIndex 1 and gives "".
                        newPass = trimedPass.subSequence(startIndex, endIndex + 1).toString();
                        EditText oldPassword = (EditText) getCachedView(ViewIds.old_password);
                        String oldPass = String.valueOf(oldPassword.getText());
                        String trimedOldPass = oldPass;
                        startIndex = 0;
                        endIndex = trimedOldPass.length() - 1;
                        startFound = false;

                        // The same trim, applied to the old password with the indexes and flag
                        // reset.
                        while (startIndex <= endIndex) {
                            int index = startFound ? endIndex : startIndex;
                            boolean match = trimedOldPass.charAt(index) <= ' ';
                            if (startFound) {
                                if (!match) {
                                    break;
                                }
                                endIndex--;
                            } else if (match) {
                                startIndex++;
                            } else {
                                startFound = true;
                            }
                        }

                        oldPass = trimedOldPass.subSequence(startIndex, endIndex + 1).toString();
                        // The required-field check reads the untrimmed fields through their
                        // presenters, while the request uses the trimmed values.
                        if (validateRequiredFields()) {
                            sendPasswordChange(newPass, oldPass);
                            return Unit.INSTANCE;
                        }
                        return Unit.INSTANCE;
                    }
                }
                // Reached when there is no connection, and also when the activity is no longer
                // resumed.
                Toast.makeText(ChangePasswordActivity.this, R.string.toast_internet_available, Toast.LENGTH_LONG).show();
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    protected void inflateContentLayout(int layoutId) {
        // Sets a fixed container layout first, then inflates the requested layout into its
        // content_frame.
        setContentView(R.layout.login_flat_toolbar_scroll_activity_container);
        ViewGroup parentView = (ViewGroup) findViewById(R.id.content_frame);
        View.inflate(this, layoutId, parentView);
        View rootContentView = findViewById(R.id.rootContentView);
        // Hands the root content view and its parent to the base-class hook.
        attachContentViews(rootContentView, parentView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TermiusStorage termiusStorage = TermiusStorage.getInstance();
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays while it is
        // shown.
        if (termiusStorage.isSecureScreenEnabled())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Both view models are scoped to this activity, so typed passwords and strength state
        // survive recreation.
        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        changePasswordViewModel = viewModelProvider.get(ChangePasswordViewModel.class);
        viewModelProvider = new ViewModelProvider(this);
        passwordStrengthStatusViewModel = viewModelProvider.get(PasswordStrengthStatusViewModel.class);
        // The order matters: views are inflated before any lookup, listeners and the progress
        // dialog exist before submission, and the observers run last because their setText calls
        // trigger the watchers.
        inflateContentLayout(R.layout.change_password_activity);
        setupToolbar();
        setupInputListeners();
        initPasswordManagers();
        changePasswordHelper = new ChangePasswordHelper(this);
        setupStrengthObservers();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed here so it does not outlive the window.
        if (progressDialogBuilder.isShowing()) {
            progressDialogBuilder.dismiss();
        }
        // Releases the helper created in onCreate before the base class tears down.
        changePasswordHelper.release();
        super.onDestroy();
    }

    /**
     * findViewById runs only on a cache miss. A missing id stores null, so later lookups of that
     * id search again.
     */
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public static void changePassword(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
        context.startActivity(new Intent(context, ChangePasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
