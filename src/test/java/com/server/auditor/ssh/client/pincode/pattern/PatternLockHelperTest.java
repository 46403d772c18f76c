/*
 * Checks that a pattern set on the pattern lock helper survives a save and a reload through the
 * key-value storage taken from the app's storage singleton. It also checks that matching depends
 * on the order of the cells, and that resetting and then saving leaves later helpers with no
 * pattern. Each stage builds a new helper and calls loadPattern before asking it, so the asserts
 * test what the storage holds and not what one helper remembers.
 */
package com.server.auditor.ssh.client.pincode.pattern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.encryption.keyring.KeyValueStorage;
import com.server.auditor.ssh.client.pincode.pattern.widget.LockPatternView.Cell;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatternLockHelperTest {

    private final List<Cell> lShape = Arrays.asList(new Cell(0, 0), new Cell(1, 0), new Cell(2, 0), new Cell(2, 1));
    /**
     * The same four cells in reverse order; it must not match, which shows that order counts.
     */
    private final List<Cell> reversed = Arrays.asList(new Cell(2, 1), new Cell(2, 0), new Cell(1, 0), new Cell(0, 0));

    @Test
    public void setSaveMatchAndReset() {
        KeyValueStorage storage = TermiusStorage.getInstance().getKeyValueStorage();
        PatternLockHelper helper = new PatternLockHelper(storage);
        // On a fresh start the storage holds no pattern, so both checks are false.
        helper.loadPattern();
        assertFalse(helper.hasStoredPattern());
        assertFalse(helper.isPatternSet());

        helper.setPattern(lShape);
        helper.savePattern();

        // a fresh helper reads the pattern back from the encrypted storage
        PatternLockHelper reloaded = new PatternLockHelper(storage);
        reloaded.loadPattern();
        assertTrue(reloaded.hasStoredPattern());
        assertTrue(reloaded.isPatternSet());
        assertTrue(reloaded.matchesPattern(lShape));
        assertFalse(reloaded.matchesPattern(reversed));

        // The reset is written only by the following save; a helper loaded afterwards is unset and
        // matches nothing.
        reloaded.resetPattern();
        reloaded.savePattern();
        PatternLockHelper disabled = new PatternLockHelper(storage);
        disabled.loadPattern();
        assertFalse(disabled.isPatternSet());
        assertFalse(disabled.matchesPattern(lShape));
    }
}
