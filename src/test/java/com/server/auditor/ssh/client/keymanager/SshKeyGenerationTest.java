/*
 * Drives key generation from the drawer's keychain entry under Robolectric. Each generator screen
 * is built from the intent that the drawer started for a result, filled in through its views, and
 * triggered through its generate menu item. Generation runs in the background, so awaitFinish
 * polls the main looper until the screen finishes with RESULT_OK. The stored key is then read back
 * from the database adapter by local id and parsed with JSch to check its type, size and
 * encryption. A local broadcast receiver counts the refresh notices sent for saved keys, and the
 * last test covers the PIN check that guards revealing the passphrase.
 */
package com.server.auditor.ssh.client.keymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.encryption.EncryptionUtil;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SshKeyGenerationTest {

    /**
     * Filled by the receiver from listenForRefresh; its size tells how many generations completed
     * with a refresh notice.
     */
    private final List<Intent> refreshBroadcasts = new ArrayList<>();

    @Test
    public void keychainEntryGeneratesAndStoresKeys() throws Exception {
        SshNavigationDrawerActivity main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        listenForRefresh(main);
        // The lookups below assume each saved key takes the next local id, starting at 1.
        SshKeyDBAdapter keys = SAFactory.getInstance().getSshKeyDBAdapter();

        // an empty title is refused
        SshKeyGenActivity generator = openGenerator(main);
        // Generating with no title sets the required-field error on the title layout and keeps the
        // screen open.
        shadowOf(generator).clickMenuItem(R.id.generate);
        assertEquals(generator.getString(R.string.required_field),
                ((TextInputLayout) generator.findViewById(R.id.title_gen_key_layout)).getError());
        assertFalse(generator.isFinishing());

        // RSA 2048 without passphrase
        generator = openGenerator(main);
        // Type and size are chosen from popup menus that open when their rows are tapped.
        pickFromPopup(generator, R.id.ssh_key_type_layout, R.id.rsa_key_type);
        pickFromPopup(generator, R.id.ssh_key_size_layout, R.id.rsa_key_size_2048);
        type(generator, R.id.title_gen_key, "server key");
        shadowOf(generator).clickMenuItem(R.id.generate);
        awaitFinish(generator);
        // Exactly one refresh broadcast for the one saved key.
        assertEquals(1, refreshBroadcasts.size());
        SshKeyDBModel rsa = keys.getItemByLocalId(1);
        assertEquals("server key", rsa.getTitle());
        // JSch parses the stored private and public key texts, so its key type, size and
        // encryption state confirm the options that were chosen.
        KeyPair rsaPair = KeyPair.load(new JSch(), rsa.getPrivateKey().getBytes(), rsa.getPublicKey().getBytes());
        assertEquals(KeyPair.RSA, rsaPair.getKeyType());
        assertEquals(2048, rsaPair.getKeySize());
        assertFalse(rsaPair.isEncrypted());

        // ED25519 (the default type) with a passphrase, under the same title: confirmed first
        generator = openGenerator(main);
        type(generator, R.id.title_gen_key, "server key");
        // The save-passphrase box is disabled while the passphrase is empty.
        assertFalse(generator.findViewById(R.id.check_box_save_passphrase).isEnabled());
        type(generator, R.id.generate_passphrase, "secret phrase");
        // Typing a passphrase shows the rounds field.
        assertEquals(View.VISIBLE, generator.findViewById(R.id.ed_keygen_rounds_layout).getVisibility());
        ((CheckBox) generator.findViewById(R.id.check_box_save_passphrase)).setChecked(true);
        shadowOf(generator).clickMenuItem(R.id.generate);
        // Accepting the title confirmation starts the generation.
        confirmLatestDialog();
        // a second tap while the key is being made (100 bcrypt rounds) does not start another one
        shadowOf(generator).clickMenuItem(R.id.generate);
        // Confirming again while the first key is still being made only shows the
        // already-generating toast.
        confirmLatestDialog();
        assertEquals(generator.getString(R.string.toast_alreay_generate), ShadowToast.getTextOfLatestToast());
        awaitFinish(generator);
        assertEquals(2, refreshBroadcasts.size());
        SshKeyDBModel ed = keys.getItemByLocalId(2);
        assertEquals("ED25519", ed.getKeyType());
        // The passphrase is stored with the key because saving it was checked.
        assertEquals("secret phrase", ed.getPassphrase());
        KeyPair edPair = KeyPair.load(new JSch(), ed.getPrivateKey().getBytes(), ed.getPublicKey().getBytes());
        assertEquals(KeyPair.ED25519, edPair.getKeyType());
        assertTrue(edPair.isEncrypted());
        // decrypt fails for the wrong phrase and succeeds for the right one, so the private key is
        // encrypted with that passphrase.
        assertFalse(edPair.decrypt("wrong phrase"));
        assertTrue(edPair.decrypt("secret phrase"));
        // No third key, so the repeated tap saved nothing.
        assertNull(keys.getItemByLocalId(3));
    }

    @Test
    public void aKeyMadeWhileTheScreenIsStoppedStillEndsIt() throws Exception {
        SshNavigationDrawerActivity main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        listenForRefresh(main);
        // The controller is kept so the test can drive the generator's lifecycle directly.
        ActivityController<SshKeyGenActivity> controller = startGenerator(main);
        SshKeyGenActivity generator = controller.get();
        type(generator, R.id.title_gen_key, "away key");
        type(generator, R.id.generate_passphrase, "secret phrase");
        shadowOf(generator).clickMenuItem(R.id.generate);
        // Idles once, so the generation is under way before the screen is stopped.
        shadowOf(Looper.getMainLooper()).idle();
        // the user leaves while the key is made (100 bcrypt rounds): onStop dismisses the dialog
        controller.pause().stop();
        // Even though it was stopped, the screen still finishes with RESULT_OK, and the key is
        // saved and announced.
        awaitFinish(generator);
        assertEquals(1, refreshBroadcasts.size());
        assertEquals("away key", SAFactory.getInstance().getSshKeyDBAdapter().getItemByLocalId(1).getTitle());
    }

    @Test
    public void dsaKeysOfEverySizeThatTheMenuOffers() throws Exception {
        SshNavigationDrawerActivity main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        // sizes[i] pairs with items[i]; the last size has no menu item and is reached through
        // DSA's default.
        int[] sizes = {1024, 2048, 4096};
        int[] items = {R.id.dsa_key_size_1024, R.id.dsa_key_size_2048};
        for (int i = 0; i < sizes.length; i++) {
            SshKeyGenActivity generator = openGenerator(main);
            pickFromPopup(generator, R.id.ssh_key_type_layout, R.id.dsa_key_type);
            // 4096 is DSA's default, which the provider refuses: the parameters are computed
            if (i < items.length) pickFromPopup(generator, R.id.ssh_key_size_layout, items[i]);
            type(generator, R.id.title_gen_key, "dsa " + sizes[i]);
            shadowOf(generator).clickMenuItem(R.id.generate);
            awaitFinish(generator);
            // Each round adds one key, so round i stores local id i + 1.
            SshKeyDBModel dsa = SAFactory.getInstance().getSshKeyDBAdapter().getItemByLocalId(i + 1);
            KeyPair pair = KeyPair.load(new JSch(), dsa.getPrivateKey().getBytes(), dsa.getPublicKey().getBytes());
            assertEquals(KeyPair.DSA, pair.getKeyType());
            assertEquals(sizes[i], pair.getKeySize());
        }
    }

    @Test
    public void revealingThePassphraseAsksForThePinWhenOneIsSet() {
        SshNavigationDrawerActivity main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        // the lock code as the lock screens keep it: the SHA-1 text of the PIN, in the encrypted storage
        TermiusStorage.getInstance().getKeyValueStorage().put("70696E5F73637265656E5F6C6F636B5F636F6465",
                EncryptionUtil.getSHA1("1234").getBytes());
        SshKeyGenActivity generator = openGenerator(main);
        EditText passphrase = generator.findViewById(R.id.generate_passphrase);
        ToggleButton reveal = generator.findViewById(R.id.pass_lock_button);
        reveal.performClick();
        // With a PIN set, the toggle stays off and a PIN screen is started for a result instead.
        assertFalse(reveal.isChecked());
        ShadowActivity.IntentForResult pinRequest = shadowOf(generator).getNextStartedActivityForResult();
        assertEquals(PinScreenActivity.class.getName(), pinRequest.intent.getComponent().getClassName());

        // The PIN screen is built from the recorded intent and checked on its own; its result is
        // handed to the generator below through receiveResult.
        PinScreenActivity pinScreen = Robolectric.buildActivity(PinScreenActivity.class, pinRequest.intent).setup().get();
        type(pinScreen, R.id.pin_code_input, "4321");
        pinScreen.findViewById(R.id.pin_code_confirm).performClick();
        // A wrong PIN keeps the PIN screen open.
        assertFalse(pinScreen.isFinishing());
        type(pinScreen, R.id.pin_code_input, "1234");
        pinScreen.findViewById(R.id.pin_code_confirm).performClick();
        assertTrue(pinScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pinScreen).getResultCode());

        // The passphrase stays masked until the PIN result arrives.
        assertTrue(passphrase.getTransformationMethod() instanceof PasswordTransformationMethod);
        shadowOf(generator).receiveResult(pinRequest.intent, Activity.RESULT_OK, null);
        assertTrue(reveal.isChecked());
        // After RESULT_OK the toggle turns on and the masking is removed.
        assertNull(passphrase.getTransformationMethod());
    }

    private void listenForRefresh(SshNavigationDrawerActivity main) {
        // LocalBroadcastManager is one per process, so the generator's refresh broadcasts reach
        // this receiver even though it is registered through the drawer.
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshBroadcasts.add(intent);
            }
        }, new IntentFilter("com.crystalnix.gloria.SA_REFRESH_SSH_KEYS"));
    }

    private static SshKeyGenActivity openGenerator(SshNavigationDrawerActivity main) {
        return startGenerator(main).get();
    }

    /**
     * Taps the keychain item, checks that the drawer started the generator for a result, and
     * builds the generator from that same intent with setup().
     */
    private static ActivityController<SshKeyGenActivity> startGenerator(SshNavigationDrawerActivity main) {
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.keychain, 0);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SshKeyGenActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SshKeyGenActivity.class, intent).setup();
    }

    /**
     * Presses the positive button of the newest dialog, which is an androidx AlertDialog, then
     * runs the queued main-thread work.
     */
    private static void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickFromPopup(Activity activity, int rowId, int itemId) {
        activity.findViewById(rowId).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the chosen item, as a tap in the menu would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    private static void type(Activity activity, int viewId, String text) {
        ((EditText) activity.findViewById(viewId)).setText(text);
    }

    /**
     * Sleeps 20 ms and idles the looper each round, so the result posted by the background work
     * gets handled; it fails unless the screen finished with RESULT_OK.
     */
    private static void awaitFinish(SshKeyGenActivity activity) throws InterruptedException {
        // a DSA 4096 key searches its primes, which takes long on a busy machine
        long deadline = System.currentTimeMillis() + 180_000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
