/*
 * Drives a form for generating an SSH key. The user picks a key type and size from popup menus,
 * enters a title and an optional passphrase, then taps generate in the toolbar. The nested
 * ViewModel holds type, size and rounds as LiveData, and observers registered here write those
 * values back into the views. The rounds field and its LiveData are kept in step in both
 * directions. Generation is a coroutine on the main scope: it shows a progress dialog, runs the
 * work on a single worker thread, and is tracked in keyGenJob so a second request is refused while
 * one runs.
 */
package com.server.auditor.ssh.client.keymanager

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.textfield.TextInputLayout
import com.rengwuxian.materialedittext.MaterialEditText
import com.crystalnix.terminal.transport.ssh.keys.SshKeyType
import com.crystalnix.terminal.utils.logging.ExceptionLogger
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.SshBaseFragmentActivity
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.pincode.PinCodeHelper
import com.server.auditor.ssh.client.pincode.PinScreenActivity
import com.server.auditor.ssh.client.utils.dialogs.DialogUtils
import com.server.auditor.ssh.client.utils.PopupMenuHelper
import com.server.auditor.ssh.client.utils.SimpleTextWatcher
import com.server.auditor.ssh.client.utils.ThemeUtils
import com.server.auditor.ssh.client.utils.ToolbarTinter
import com.server.auditor.ssh.client.widget.UnsyncedDataDialog
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors

/**
 * The title field, passphrase field, save-passphrase checkbox and lock toggle live only in the
 * views; type, size and rounds live in the ViewModel. generateKey reads both sources.
 */
class SshKeyGenActivity : SshBaseFragmentActivity() {
    /**
     * Obtained through ViewModelProvider, so the selections outlive configuration changes. Its
     * defaults (ED25519, 256, 100 rounds) match the ED25519 branch of
     * keyTypeMenuItemClickListener.
     */
    class SshKeyGenViewModel : ViewModel() {
        private val keyType = MutableLiveData<SshKeyType>()
        private val keySize = MutableLiveData<Int>()
        private val rounds = MutableLiveData<Int>()

        /**
         * Set in generateKey from the passphrase field just before the job starts; the shown code
         * never writes it back into the view.
         */
        var passphrase: String? = null

        init {
            keyType.value = SshKeyType.ED25519
            keySize.value = 256
            rounds.value = 100
        }

        /**
         * Returns the MutableLiveData itself, so the activity both observes it and assigns new
         * values through it.
         */
        val keySizeLiveData
            get() = keySize

        val keyTypeLiveData
            get() = keyType

        val roundsLiveData
            get() = rounds
    }

    /**
     * Parent of every coroutine launched in scope, so cancelling it in onDestroy also cancels
     * keyGenJob.
     */
    private val job: CompletableJob = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)
    /**
     * One thread, so calls to generate() run one after another; the dispatcher is closed in
     * onDestroy.
     */
    private val executorDispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    /**
     * Null until the first generation starts; isKeyGenerationRunning treats null as not running.
     */
    private var keyGenJob: Job? = null
    private lateinit var sshKeyGenViewModel: SshKeyGenViewModel
    private lateinit var popupMenuHelper: PopupMenuHelper
    private lateinit var progressDialog: ProgressDialog

    /**
     * Builds a new listener on each access; its click goes through the same running-job check as a
     * direct generate tap.
     */
    private val startKeyGenerationListener: DialogInterface.OnClickListener
        get() = DialogInterface.OnClickListener { _, _ -> startKeyGenerationOrWarn() }

    /**
     * Only changes the icon's look: full alpha with a title, half alpha without. The item stays
     * clickable, so validateTitle still guards the generate action.
     */
    private fun updateSaveItemAlpha(saveItem: MenuItem) {
        val title = findViewById<MaterialEditText>(ViewIds.title_gen_key)
        if (!TextUtils.isEmpty(title.text)) {
            saveItem.icon.alpha = resources.getInteger(R.integer.save_item_alpha_100)
        } else {
            saveItem.icon.alpha = resources.getInteger(R.integer.save_item_alpha_50)
        }
    }

    /**
     * Runs from onCreateOptionsMenu, after the content view exists. It sets the starting alpha
     * once, then updates it on every text change.
     */
    private fun setupTitleWatcher(saveItem: MenuItem) {
        updateSaveItemAlpha(saveItem)
        val sshKeyTitleEditText = findViewById<MaterialEditText>(ViewIds.title_gen_key)
        sshKeyTitleEditText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                updateSaveItemAlpha(saveItem)
            }
        })
    }

    /**
     * Sets or clears the field error, so an old "required" message disappears once a title is
     * entered. Only emptiness is checked, so a title of spaces passes.
     */
    private fun validateTitle(): Boolean {
        val sshKeyTitleEditText = findViewById<MaterialEditText>(ViewIds.title_gen_key)
        val sshKeyTitleLayoutTextInput = findViewById<TextInputLayout>(ViewIds.title_gen_key_layout)
        var isValid = true

        if (sshKeyTitleEditText.text == null || sshKeyTitleEditText.text?.isEmpty()!!) {
            sshKeyTitleLayoutTextInput.error = getString(R.string.required_field)
            isValid = false
        } else {
            sshKeyTitleLayoutTextInput.error = null
        }
        return isValid
    }

    /**
     * Wires three pieces: the passphrase watcher, the reveal toggle guarded by the PIN, and the
     * two-way binding between the rounds field and roundsLiveData.
     */
    private fun setupInputListeners() {
        val passphraseView = findViewById<MaterialEditText>(ViewIds.generate_passphrase)
        passphraseView.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                // The save checkbox is enabled only while a passphrase is typed. Rounds are shown
                // only for ED25519 with a passphrase, which is the same rule applyKeyType uses, so
                // both places must change together.
                val isPassphraseExist = !TextUtils.isEmpty(editable)
                findViewById<CheckBox>(ViewIds.check_box_save_passphrase).isEnabled = isPassphraseExist
                val roundsViewLayout = findViewById<TextInputLayout>(ViewIds.ed_keygen_rounds_layout)
                roundsViewLayout.visibility =
                    if (isPassphraseExist && sshKeyGenViewModel.keyTypeLiveData.value == SshKeyType.ED25519) View.VISIBLE else View.GONE
            }
        })

        val pinCodeHelper = PinCodeHelper()
        val keyValueStorage = TermiusStorage.getInstance().keyValueStorage
        // The PIN state is read once when listeners are set up and captured by the click listener
        // below.
        val isPinCodeSet = pinCodeHelper.isPinCodeSet(keyValueStorage)
        val unlockButton = findViewById<ToggleButton>(ViewIds.pass_lock_button)
        unlockButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val v = view as ToggleButton

                // Checked means the user wants the passphrase shown. With a PIN, the check is
                // undone and the PIN screen opens with request code 100; onActivityResult checks
                // the toggle again only on RESULT_OK. Without a PIN, the passphrase is shown at
                // once by removing the transformation method.
                if (v.isChecked) {
                    if (isPinCodeSet) {
                        val pinIntent = Intent(this@SshKeyGenActivity, PinScreenActivity::class.java)
                        pinIntent.action = "pin_screen_action_confirm_4"
                        v.isChecked = false
                        startActivityForResult(pinIntent, 100)
                    } else {
                        // themeId 0 selects the blue drawables and any other value the green ones.
                        // onActivityResult repeats the same choice.
                        if (TermiusStorage.getInstance().themeId == 0) {
                            findViewById<ToggleButton>(ViewIds.pass_lock_button).setBackgroundResource(R.drawable.btn_pass_unlock_blue)
                        } else {
                            findViewById<ToggleButton>(ViewIds.pass_lock_button).setBackgroundResource(R.drawable.btn_pass_unlock_green)
                        }
                        findViewById<MaterialEditText>(ViewIds.generate_passphrase).transformationMethod = null
                    }
                } else {
                    if (TermiusStorage.getInstance().themeId == 0) {
                        findViewById<ToggleButton>(ViewIds.pass_lock_button).setBackgroundResource(R.drawable.btn_pass_lock_blue)
                    } else {
                        findViewById<ToggleButton>(ViewIds.pass_lock_button).setBackgroundResource(R.drawable.btn_pass_lock_green)
                    }
                    findViewById<MaterialEditText>(ViewIds.generate_passphrase).transformationMethod = PasswordTransformationMethod()
                }
            }
        })

        val roundsTextView = findViewById<MaterialEditText>(ViewIds.ed_keygen_rounds_text)
        roundsTextView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Empty or non-digit text is ignored, so the LiveData keeps its last valid value.
                // For example, typing "12a" leaves rounds unchanged.
                if (p0 == null || !TextUtils.isDigitsOnly(p0) || p0.isEmpty()) {
                    return
                }
                // toIntOrNull guards against digit strings too large for Int. For example,
                // "99999999999" yields null and is ignored.
                val rounds = p0.toString().toIntOrNull() ?: return
                // Skipping equal values means the observer below does not fire. The observer in
                // turn compares the text before calling setText, so the two directions cannot feed
                // each other in a loop.
                if (sshKeyGenViewModel.roundsLiveData.value != rounds) {
                    sshKeyGenViewModel.roundsLiveData.value = rounds
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })

        // Fills the field from the ViewModel: "100" on first start, or the kept value after a
        // configuration change.
        sshKeyGenViewModel.roundsLiveData.observe(this, Observer { rounds ->
            val roundsString = rounds.toString()
            if (findViewById<MaterialEditText>(ViewIds.ed_keygen_rounds_text).text.toString() != roundsString)
                findViewById<MaterialEditText>(ViewIds.ed_keygen_rounds_text).setText(roundsString)
        })
    }

    /**
     * Request code 100 matches the PIN launch. Any other result leaves the toggle unchecked and
     * the passphrase masked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                val button = findViewById<ToggleButton>(ViewIds.pass_lock_button)
                button.isChecked = true
                if (TermiusStorage.getInstance().themeId == 0) {
                    button.setBackgroundResource(R.drawable.btn_pass_unlock_blue)
                } else {
                    button.setBackgroundResource(R.drawable.btn_pass_unlock_green)
                }
                findViewById<MaterialEditText>(ViewIds.generate_passphrase).transformationMethod = null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays. It is set
        // before the content view is inflated.
        if (TermiusStorage.getInstance().isSecureScreenEnabled) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE)
        }
        initContentView(R.layout.ssh_key_gen_layout)
        // The ViewModel must exist before setupInputListeners, whose listeners and observer read
        // sshKeyGenViewModel.
        sshKeyGenViewModel = ViewModelProvider(this).get(SshKeyGenViewModel::class.java)
        setupToolbar()
        setupInputListeners()
        setupKeyTypeClickListener()
        // Created in onCreate, so the lateinit is ready when onStart checks for a running job.
        progressDialog = ProgressDialog(this)

        val saveCheckbox = findViewById<CheckBox>(ViewIds.check_box_save_passphrase)
        // Unchecked on every creation; its enabled state is driven by the passphrase watcher.
        saveCheckbox.isChecked = false

        // LiveData delivers once the activity is started, so applyKeyType first runs with the
        // initial or kept type after onCreate returns.
        sshKeyGenViewModel.keyTypeLiveData.observe(this, Observer { type ->
            applyKeyType(type)
        })

        sshKeyGenViewModel.keySizeLiveData.observe(this, Observer { size ->
            val keySizeValue = findViewById<TextView>(ViewIds.ssh_key_size_value)
            keySizeValue.text = size.toString()
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The unsynced menu is inflated first. The generate_key_menu items therefore come last,
        // and setupTitleWatcher takes the last item.
        if (TermiusStorage.getInstance().hasUnsyncedData()) {
            menuInflater.inflate(R.menu.unsynced_menu, menu)
        }

        menuInflater.inflate(R.menu.generate_key_menu, menu)
        setupTitleWatcher(menu.getItem(menu.size() - 1))
        ThemeUtils.tintMenu(menu, false)
        return true
    }

    /**
     * Generate validates the title, then checks for an existing key with that title. If one
     * exists, a dialog is shown whose listener starts generation; otherwise generation starts
     * directly. Other items, such as home-up, go to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var isConsumed = true

        when (item.itemId) {
            R.id.generate -> {
                if (validateTitle()) {
                    val sshKeyDBAdapter = SAFactory.getInstance().sshKeyDBAdapter
                    val title = findViewById<MaterialEditText>(ViewIds.title_gen_key)

                    if (sshKeyDBAdapter.isSshKeyExists(title.text.toString())) {
                        DialogUtils.showSshKeyExistsDialog(this, startKeyGenerationListener)
                    } else {
                        startKeyGenerationOrWarn()
                    }
                }
            }
            R.id.unsynced_data -> {
                val message = getString(R.string.unsynced_title)
                // Fills the placeholder in the unsynced title string with "key".
                val resourceName = String.format(message, "key")
                UnsyncedDataDialog(this,resourceName, item).show()
                // After the dialog opens, the menu icon switches to the attention drawable at half
                // alpha.
                item.setIcon(R.drawable.ic_unsynced_attention)
                item.icon.alpha = resources.getInteger(R.integer.save_item_alpha_50)
            }
            else -> isConsumed = super.onOptionsItemSelected(item)
        }
        return isConsumed
    }

    /**
     * Creates popupMenuHelper before any popup can open. The type row opens the key type menu.
     */
    private fun setupKeyTypeClickListener() {
        popupMenuHelper = PopupMenuHelper(this)

        val keyTypeLayout = findViewById<RelativeLayout>(ViewIds.ssh_key_type_layout)
        keyTypeLayout.setOnClickListener { showKeyTypePopup() }
    }

    /**
     * Each size popup anchors at the size label. Its listener writes into keySizeLiveData, whose
     * observer in onCreate updates the shown value.
     */
    private fun showRsaSizePopup() {
        val keySizeLabel = findViewById<TextView>(ViewIds.ssh_key_size_label)
        popupMenuHelper.show(
            R.menu.rsa_key_size_popup_menu, keySizeLabel,
            PopupMenuItemListener(this::rsaSizeItemClickListener)
        )
    }

    private fun showDsaSizePopup() {
        val keySizeLabel = findViewById<TextView>(ViewIds.ssh_key_size_label)
        popupMenuHelper.show(
            R.menu.dsa_key_size_popup_menu, keySizeLabel,
            PopupMenuItemListener(this::dsaSizeItemClickListener)
        )
    }

    private fun showEcdsaSizePopup() {
        val keySizeLabel = findViewById<TextView>(ViewIds.ssh_key_size_label)
        popupMenuHelper.show(
            R.menu.ecdsa_key_size_popup_menu, keySizeLabel,
            PopupMenuItemListener(this::ecdsaSizeItemClickListener)
        )
    }

    /**
     * Returns true for any id; an unmatched id leaves the size unchanged.
     */
    private fun rsaSizeItemClickListener(menuItem: MenuItem): Boolean {
        when(menuItem.itemId) {
            R.id.rsa_key_size_1024 -> sshKeyGenViewModel.keySizeLiveData.value = 1024
            R.id.rsa_key_size_2048 -> sshKeyGenViewModel.keySizeLiveData.value = 2048
            R.id.rsa_key_size_4096 -> sshKeyGenViewModel.keySizeLiveData.value = 4096
        }
        return true
    }

    private fun dsaSizeItemClickListener(menuItem: MenuItem): Boolean {
        when(menuItem.itemId) {
            R.id.dsa_key_size_1024 -> sshKeyGenViewModel.keySizeLiveData.value = 1024
            R.id.dsa_key_size_2048 -> sshKeyGenViewModel.keySizeLiveData.value = 2048
            R.id.dsa_key_size_4096 -> sshKeyGenViewModel.keySizeLiveData.value = 4096
        }
        return true
    }

    /**
     * The ECDSA choices are the curve sizes 256, 384 and 521, not arbitrary lengths.
     */
    private fun ecdsaSizeItemClickListener(menuItem: MenuItem): Boolean {
        when(menuItem.itemId) {
            R.id.ecdsa_key_size_256 -> sshKeyGenViewModel.keySizeLiveData.value = 256
            R.id.ecdsa_key_size_384 -> sshKeyGenViewModel.keySizeLiveData.value = 384
            R.id.ecdsa_key_size_521 -> sshKeyGenViewModel.keySizeLiveData.value = 521
        }
        return true
    }

    /**
     * Home-as-up is handled by super.onOptionsItemSelected. The toolbar elements are tinted with
     * the theme's toolbarElementColor.
     */
    private fun setupToolbar() {
        val toolbar = findViewById<androidx.appcompat.widget.Toolbar>(com.server.auditor.ssh.client.R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setTitle(R.string.key_generator)
            setDisplayHomeAsUpEnabled(true)
        }

        toolbar.let {
            ToolbarTinter.tint(it, ThemeUtils.getThemeColor(this, R.attr.toolbarElementColor))
        }
    }

    /**
     * Shows the dialog again when the job is still active, for example after returning from the
     * background, where onStop dismissed it.
     */
    override fun onStart() {
        super.onStart()
        if (isKeyGenerationRunning()) {
            progressDialog.show()
        }
    }

    /**
     * Only the dialog goes away; the generation job keeps running.
     */
    override fun onStop() {
        super.onStop()
        if (progressDialog.isShowing)
            progressDialog.dismiss()
    }

    override fun onDestroy() {
        // A generation still running is dropped with the screen; its worker thread ends when done.
        job.cancel()
        executorDispatcher.close()
        super.onDestroy()
    }

    private fun isProgressDialogShowing() = progressDialog.isShowing

    /**
     * A null job counts as not running.
     */
    private fun isKeyGenerationRunning() = keyGenJob?.isActive ?: false

    /**
     * Both the direct path and the key-exists dialog come through here, so at most one job started
     * here is active at a time.
     */
    private fun startKeyGenerationOrWarn() {
        if (isKeyGenerationRunning()) {
            Toast.makeText(this@SshKeyGenActivity, getString(R.string.toast_alreay_generate),
                Toast.LENGTH_LONG).show()
        } else {
            generateKey()
        }
    }

    // Collects the entered values and starts the generation job
    private fun generateKey() {
        // An empty field gives an empty string, not null.
        sshKeyGenViewModel.passphrase = findViewById<MaterialEditText>(ViewIds.generate_passphrase).text.toString()
        val title = findViewById<MaterialEditText>(ViewIds.title_gen_key).text.toString()
        val isSavePassphrase = findViewById<CheckBox>(ViewIds.check_box_save_passphrase).isChecked
        val passphrase = sshKeyGenViewModel.passphrase
        // The fallbacks apply only to a null value; the ViewModel's init sets all three values.
        val size = getSshKeySize()
        val type = getSshKeyType()
        val rounds = getGenerationRounds()
        keyGenJob = getKeyGenerator(title, passphrase, size, type, rounds, isSavePassphrase)
    }

    private fun showProgressDialog() {
        with(progressDialog) {
            setTitle(resources.getString(R.string.title_progressdialog_key_gen))
            setMessage(resources.getString(R.string.progressdialog_key_gen))
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    /**
     * Launched on Main: the dialog is shown there, withContext moves generate() to the worker
     * thread, and the result is handled back on Main. If onDestroy cancels the scope during
     * generation, the coroutine is cancelled when withContext returns, and neither result branch
     * runs.
     */
    private fun getKeyGenerator(
        title: String,
        passphrase: String?,
        size: Int,
        type: SshKeyType,
        rounds: Int,
        isSavePassphrase: Boolean
    ): Job = scope.launch {
        // The dialog cannot be cancelled, so neither back nor an outside touch hides it while the
        // job runs.
        showProgressDialog()

        val isSuccess = withContext(executorDispatcher) {
            val keyGenerator = KeyGenerator(title, passphrase, size, type, rounds, isSavePassphrase)
            keyGenerator.generate()
        }

        if (isSuccess) {
            // The key is saved: the result, finishing and the refresh broadcast follow, also when
            // onStop has dismissed the dialog.
            if (isProgressDialogShowing()) {
                progressDialog.cancel()
            }
            // The result is set before finish, so the calling screen receives RESULT_OK.
            setResult(Activity.RESULT_OK)
            finish()
            val localBroadcastManager = LocalBroadcastManager.getInstance(this@SshKeyGenActivity)
            localBroadcastManager.sendBroadcast(Intent("com.crystalnix.gloria.SA_REFRESH_SSH_KEYS"))
        } else {
            // On failure, the result and finish happen only while the dialog is showing. If onStop
            // has already dismissed it, the screen stays open; in both cases the failure toast
            // appears.
            if (isProgressDialogShowing()) {
                progressDialog.cancel()
                setResult(Activity.RESULT_CANCELED)
                finish()
            }

            Toast.makeText(this@SshKeyGenActivity, R.string.key_generation_has_been_failed, Toast.LENGTH_LONG)
                .show()
        }
    }


    /**
     * First shows the size row and hides rounds, then the branch adjusts. RSA, DSA and ECDSA keep
     * the size row and bind it to their own popup. ED25519 hides the size row and shows rounds
     * only when a passphrase is typed. Unexpected types are only logged.
     */
    private fun applyKeyType(keyType: SshKeyType) {
        val keySizeLayout = findViewById<RelativeLayout>(ViewIds.ssh_key_size_layout)
        keySizeLayout.visibility = View.VISIBLE

        val roundsTextInput = findViewById<TextInputLayout>(ViewIds.ed_keygen_rounds_layout)
        roundsTextInput.visibility = View.GONE

        val keyTypeValue = findViewById<TextView>(ViewIds.ssh_key_type_value)
        keyTypeValue.text = keyType.toString()

        when (keyType) {
            SshKeyType.RSA -> keySizeLayout.setOnClickListener { showRsaSizePopup() }
            SshKeyType.DSA -> keySizeLayout.setOnClickListener { showDsaSizePopup() }
            SshKeyType.ED25519 -> {
                keySizeLayout.setOnClickListener(null)
                keySizeLayout.visibility = View.GONE
                val passphrase = findViewById<MaterialEditText>(ViewIds.generate_passphrase).text
                roundsTextInput.visibility = if (TextUtils.isEmpty(passphrase)) View.GONE else View.VISIBLE
            }
            SshKeyType.ECDSA -> keySizeLayout.setOnClickListener { showEcdsaSizePopup() }
            else -> ExceptionLogger.logException(IllegalArgumentException("Key type has unexpected value"))
        }

        val keySize = findViewById<TextView>(ViewIds.ssh_key_size_value)
        // keyTypeMenuItemClickListener sets the type before the size, so this line first shows the
        // old size. For example, going from RSA 4096 to ECDSA writes "4096" here, then the size
        // observer writes "521".
        keySize.text = sshKeyGenViewModel.keySizeLiveData.value.toString()
    }

    /**
     * Falls back to RSA only when the value is null.
     */
    private fun getSshKeyType(): SshKeyType {
        return sshKeyGenViewModel.keyTypeLiveData.value ?: SshKeyType.RSA
    }

    private fun getSshKeySize(): Int {
        return sshKeyGenViewModel.keySizeLiveData.value ?: 4096
    }

    private fun getGenerationRounds(): Int {
        return sshKeyGenViewModel.roundsLiveData.value ?: 100
    }


    /**
     * The type popup anchors at the type label, and its choices go to
     * keyTypeMenuItemClickListener.
     */
    private fun showKeyTypePopup() {
        val keyTypeLabel = findViewById<TextView>(ViewIds.ssh_key_type_label)
        popupMenuHelper.show(
            R.menu.key_type_popup_menu, keyTypeLabel,
            PopupMenuItemListener(this::keyTypeMenuItemClickListener)
        )
    }

    /**
     * Every type change resets the size to that type's default, so earlier picks are discarded.
     * For example, RSA 2048, then ECDSA, then RSA gives 4096.
     */
    private fun keyTypeMenuItemClickListener(menuItem: MenuItem): Boolean {
        when(menuItem.itemId) {
            R.id.rsa_key_type -> {
                sshKeyGenViewModel.keyTypeLiveData.value = SshKeyType.RSA
                sshKeyGenViewModel.keySizeLiveData.value = 4096 // RSA's default key size
            }
            R.id.dsa_key_type -> {
                sshKeyGenViewModel.keyTypeLiveData.value = SshKeyType.DSA
                sshKeyGenViewModel.keySizeLiveData.value = 4096 // DSA's default key size
            }
            R.id.ecdsa_key_type -> {
                sshKeyGenViewModel.keyTypeLiveData.value = SshKeyType.ECDSA
                sshKeyGenViewModel.keySizeLiveData.value = 521 // ECDSA's default key size
            }
            R.id.ed25519_key_type -> {
                sshKeyGenViewModel.keyTypeLiveData.value = SshKeyType.ED25519
                sshKeyGenViewModel.keySizeLiveData.value = 256 // ED25519's default key size
            }
        }
        return true
    }
}
