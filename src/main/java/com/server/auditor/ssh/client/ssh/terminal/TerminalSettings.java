/*
 * Reads terminal preferences from a KeyValueRepository once, in the constructor, and exposes them
 * through getters. There are no setters, so an existing instance does not see later changes to the
 * stored values. Gesture and volume-key preferences become KeyAction objects built from stored
 * strings. The shake sensitivity is turned into a numeric threshold, and the bell, sleep and style
 * options are kept as plain values.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import com.server.auditor.ssh.client.app.KeyValueRepository;

import lib.terminal.core.KeyAction;

public class TerminalSettings {

    private KeyAction fingerprintDownAction;

    private KeyAction fingerprintLeftAction;

    private KeyAction fingerprintRightAction;

    private KeyAction fingerprintUpAction;

    private KeyAction shakeAction;

    /**
     * Not stored directly; it is derived in the constructor from the integer "shake_sensitivity"
     * preference.
     */
    private double shakeThreshold;

    private KeyAction volumeDownAction;

    private KeyAction volumeUpAction;

    private boolean preventSleeping;

    private boolean showAdditionalPopup;

    private boolean bellSettings = false;

    private boolean bellVibration = false;

    private boolean bellSound = false;

    private String tabsSetting;

    private String styleName;

    public TerminalSettings(KeyValueRepository keyValueRepository) {
        // Every action key falls back to the string "Disabled" when it is absent, and KeyAction
        // receives that string as it is.
        this.fingerprintUpAction = new KeyAction(keyValueRepository.getString("fingerprintUp", "Disabled"));
        this.fingerprintDownAction = new KeyAction(keyValueRepository.getString("fingerprintDown", "Disabled"));
        this.fingerprintLeftAction = new KeyAction(keyValueRepository.getString("fingerprintLeft", "Disabled"));
        this.fingerprintRightAction = new KeyAction(keyValueRepository.getString("fingerprintRight", "Disabled"));
        this.volumeUpAction = new KeyAction(keyValueRepository.getString("volumeUp", "Disabled"));
        this.volumeDownAction = new KeyAction(keyValueRepository.getString("volumeDown", "Disabled"));
        this.shakeAction = new KeyAction(keyValueRepository.getString("shake_action", "Disabled"));

        // A higher sensitivity gives a lower shake threshold.
        double sensitivity = keyValueRepository.getInt("shake_sensitivity", 50);
        // Sensitivity below 1 is raised to 1 and then inverted, so sensitivity 100 gives 101 - 100
        // + 20 = 21 and sensitivity 1 gives 120. The default of 50 gives 71.
        this.shakeThreshold = 101 - (sensitivity >= 1 ? sensitivity : 1) + 20;
        // Scales the value as a percentage of 5.4. The default 71 becomes 71 / 100 * 5.4 = 3.834,
        // and the clamped minimum sensitivity of 1 gives 120 / 100 * 5.4 = 6.48.
        this.shakeThreshold = this.shakeThreshold / 100.0d * 5.4d;

        this.preventSleeping = keyValueRepository.getBoolean("preventSleeping", false);
        this.showAdditionalPopup = keyValueRepository.getBoolean("additional_popup_showing_settings", true);

        // When these three bell keys are absent they default to true, which replaces the false
        // field initializers because those run before the constructor body.
        this.bellSettings = keyValueRepository.getBoolean("bell_settings", true);
        this.bellVibration = keyValueRepository.getBoolean("bell_vibration", true);
        this.bellSound = keyValueRepository.getBoolean("bell_sound", true);

        this.tabsSetting = keyValueRepository.getString("terminal_tabs_settings", "show_always");
        // Falls back to "Material Light" when no style is stored.
        this.styleName = keyValueRepository.getString("terminal_style_setting", "Material Light");
    }

    public KeyAction getFingerprintDownAction() {
        return this.fingerprintDownAction;
    }

    public KeyAction getFingerprintLeftAction() {
        return this.fingerprintLeftAction;
    }

    public KeyAction getFingerprintRightAction() {
        return this.fingerprintRightAction;
    }

    public KeyAction getFingerprintUpAction() {
        return this.fingerprintUpAction;
    }

    public KeyAction getShakeAction() {
        return this.shakeAction;
    }

    public double getShakeThreshold() {
        return this.shakeThreshold;
    }

    public String getStyleName() {
        return this.styleName;
    }

    public KeyAction getVolumeDownAction() {
        return this.volumeDownAction;
    }

    public KeyAction getVolumeUpAction() {
        return this.volumeUpAction;
    }

    /**
     * Returns only the "bell_settings" flag; vibration and sound are read separately through
     * isBellVibration and isBellSound.
     */
    public boolean isBellEnabled() {
        return this.bellSettings;
    }

    public boolean isPreventSleeping() {
        return preventSleeping;
    }

    public boolean isBellSound() {
        return bellSound;
    }

    public boolean isBellVibration() {
        return bellVibration;
    }
}
