/*
 * Builds the toolbar, drawer toggle and bottom navigation. Each drawer entry either shows a screen
 * in the content container with a back-stack entry or starts another activity, mostly for a
 * result. It watches the insensitive preferences for the unauthorized flag and asks for the master
 * password whenever the flag is set, both at creation and on later changes. On every resume, the
 * bottom bar hides on tablets and the change-password entry follows the login state.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.app.changepassword.ChangePasswordActivity;
import com.server.auditor.ssh.client.interfaces.TitleProvider;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.debug.DebugPanelFragment;
import com.server.auditor.ssh.client.help.HelpDeskFragment;
import com.server.auditor.ssh.client.fragments.loginregistration.MasterPasswordActivity;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileFragment;
import com.server.auditor.ssh.client.keymanager.SshKeyGenActivity;

/**
 * The main screen: a navigation drawer with one entry per screen, a content container, a bottom
 * navigation view and the floating action menu that hosted fragments adjust. In-app notifications
 * that ask to be acted on are routed from here (InAppNotificationRouterActivity).
 */
public class SshNavigationDrawerActivity extends InAppNotificationRouterActivity implements LifecycleObserver,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request codes passed with the started activities; all three LoginActivity entries share
     * REQUEST_LOGIN.
     */
    private static final int REQUEST_GENERATE_KEY = 1;
    private static final int REQUEST_LOGIN = 2;
    private static final int REQUEST_RELOGIN = 3;
    private static final int REQUEST_PLANS = 4;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle toggle;
    private BottomNavigationView bottomNavigationView;
    // Held here: the preferences keep their listeners only weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener reLoginListener = (preferences, key) -> {
        // Fires for any key change, but only the unauthorized flag leads to a check, and the check
        // reads the flag's value. Clearing the flag to false therefore prompts nothing.
        if ("unauthorized_request".equals(key)) {
            askForReLogin();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssh_navigation_drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar before the toggle is built on it.
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // syncState sets the home icon to match the drawer's current open or closed state.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.navigation_view);
        // Every drawer selection comes to onNavigationItemSelected below.
        navigationView.setNavigationItemSelectedListener(this);
        bottomNavigationView = findViewById(R.id.bottom_navigation_view);
        // the hint comes back once the last screen shown in the container is closed
        getSupportFragmentManager().addOnBackStackChangedListener(() -> findViewById(R.id.main_screen_hint)
                .setVisibility(getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE));
        // SshNavigationDrawerActivity_LifecycleAdapter calls back on ON_RESUME.
        getLifecycle().addObserver(this);
        // A REST call refused with 401 sets the flag (RetrofitHelper), now or in an earlier run.
        TermiusStorage.getInstance().getInsensitiveKeyValueRepository().registerOnSharedPreferenceChangeListener(reLoginListener);
        // Also checked once at start, because the listener only hears changes made after it is
        // registered.
        askForReLogin();
        // An ended trial or team subscription (kept by the sync from the server's profile) takes over the start.
        ExpiredSubscriptionHandlerKt.showExpiredSubscriptionScreenIfNeeded(this, TermiusStorage.getInstance().getInsensitiveKeyValueRepository());
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration in onCreate, so a destroyed activity is not asked to start
        // MasterPasswordActivity.
        TermiusStorage.getInstance().getInsensitiveKeyValueRepository().unregisterOnSharedPreferenceChangeListener(reLoginListener);
        super.onDestroy();
    }

    private void askForReLogin() {
        // The default is false, so no prompt appears when the flag was never written.
        if (TermiusStorage.getInstance().getInsensitiveKeyValueRepository().getBoolean("unauthorized_request", false)) {
            // Each time the flag is set, and each creation while it is set, starts another prompt.
            startActivityForResult(new Intent(this, MasterPasswordActivity.class), REQUEST_RELOGIN);
        }
    }

    /**
     * Called through the lifecycle observer registered in onCreate, in addition to onResume below.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void updateBottomNavigationViewVisibility() {
        // Read from resources, so the value follows the current configuration.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        bottomNavigationView.setVisibility(isTablet ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // changing the password needs an account; the user profile will offer it too
        NavigationView navigationView = findViewById(R.id.navigation_view);
        // Re-evaluated on each resume, so logging in or out elsewhere shows or hides the entry on
        // return.
        navigationView.getMenu().findItem(R.id.change_password).setVisible(TermiusStorage.getInstance().isLoggedIn());
    }

    /** A screen that took the action bar gives it back with the bar's own navigation listener: Home toggles the drawer. */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Returns true when the toggle handled the tap; otherwise the normal menu handling
        // decides.
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes for every entry, including ones this method does not recognise.
        drawerLayout.closeDrawer(GravityCompat.START);
        if (item.getItemId() == R.id.keychain) {
            // the generator answers RESULT_OK and broadcasts the refresh of the key list
            startActivityForResult(new Intent(this, SshKeyGenActivity.class), REQUEST_GENERATE_KEY);
            return true;
        }
        // Help, debug, groups, notifications and account are shown in the container, while the
        // other entries start activities.
        if (item.getItemId() == R.id.help_desk) {
            showScreen(new HelpDeskFragment());
            return true;
        }
        if (item.getItemId() == R.id.debug_panel) {
            showScreen(new DebugPanelFragment());
            return true;
        }
        if (item.getItemId() == R.id.groups) {
            showScreen(new GroupsFragment());
            return true;
        }
        if (item.getItemId() == R.id.notifications) {
            showScreen(new NotificationsFragment());
            return true;
        }
        if (item.getItemId() == R.id.login) {
            // LoginActivity answers 1 once logged in
            startActivityForResult(new Intent(this, LoginActivity.class).setAction("sa_action_login"), REQUEST_LOGIN);
            return true;
        }
        if (item.getItemId() == R.id.sign_up) {
            // any other action shows the sign-up form, or logs in with the saved credentials
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
            return true;
        }
        if (item.getItemId() == R.id.start_trial) {
            // 117: the premium trial; LoginActivity answers 3 once registered
            startActivityForResult(new Intent(this, LoginActivity.class).setAction("sa_action_registration_for_trial")
                    .putExtra("future_type", 117), REQUEST_LOGIN);
            return true;
        }
        if (item.getItemId() == R.id.change_password) {
            startActivity(new Intent(this, ChangePasswordActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.account) {
            showScreen(new UserProfileFragment());
            return true;
        }
        if (item.getItemId() == R.id.plans) {
            // the chooser ends its own host with its result; this screen stays
            startActivityForResult(new Intent(this, ChoosePlanActivity.class).putExtra("show_basic_plan", true), REQUEST_PLANS);
            return true;
        }
        // An unrecognised entry returns false, so the navigation view does not mark it as
        // selected.
        return false;
    }

    /** Shows a screen in the content container; Back returns to the one before. */
    private void showScreen(Fragment screen) {
        // Hidden right away, and the back-stack listener shows it again once the stack is empty.
        findViewById(R.id.main_screen_hint).setVisibility(View.GONE);
        // Each screen adds a back-stack entry, so after opening three screens, three Back presses
        // return to the hint.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, screen)
                .addToBackStack(null)
                .commit();
        // A screen that is not a TitleProvider keeps whatever title was set before.
        if (screen instanceof TitleProvider) {
            setTitle(((TitleProvider) screen).getTitleResId());
        }
    }

    /**
     * Carries the drawer's listeners to screens (ListenerManagerHolder); no member is called yet.
     */
    public static class ListenerManager {
    }
}
