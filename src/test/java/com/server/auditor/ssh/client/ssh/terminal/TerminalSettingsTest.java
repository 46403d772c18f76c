/*
 * Reads terminal settings from a key-value repository over a private shared-preferences file named
 * "terminal". The file is first empty, giving the defaults, and is then read again after values
 * are written under the keys the settings use. A new TerminalSettings is built after the write, so
 * every value checked there comes from the stored preferences.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.server.auditor.ssh.client.app.KeyValueRepository;

import lib.terminal.core.KeyAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TerminalSettingsTest {

    private final KeyValueRepository repository = new KeyValueRepository(
            RuntimeEnvironment.getApplication().getSharedPreferences("terminal", Context.MODE_PRIVATE));

    @Test
    public void readsTheStoredSettingsAndTheirDefaults() {
        TerminalSettings defaults = new TerminalSettings(repository);
        assertEquals(new KeyAction("Disabled"), defaults.getVolumeUpAction());
        // With nothing stored the shake threshold is 3.834, compared within 1e-9.
        assertEquals(3.834, defaults.getShakeThreshold(), 1e-9);
        assertTrue(defaults.isBellEnabled());
        assertEquals("Material Light", defaults.getStyleName());

        // Writes one value for each setting checked below; a new settings object is built after
        // apply, so every value comes from storage.
        repository.edit().putString("volumeUp", "Tab").putInt("shake_sensitivity", 0)
                .putBoolean("bell_settings", false).putBoolean("preventSleeping", true)
                .putString("terminal_style_setting", "Monokai").apply();
        TerminalSettings stored = new TerminalSettings(repository);
        assertEquals(new KeyAction("Tab"), stored.getVolumeUpAction());
        assertEquals(6.48, stored.getShakeThreshold(), 1e-9); // sensitivity below 1 counts as 1
        assertFalse(stored.isBellEnabled());
        assertTrue(stored.isPreventSleeping());
        assertEquals("Monokai", stored.getStyleName());
    }
}
