package com.server.auditor.ssh.client.models.rule;

import static org.junit.Assert.assertEquals;

import com.server.auditor.ssh.client.database.models.RuleDBModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RuleViewModelTest {

    @Test
    public void ruleRoundTripsThroughItsDatabaseModel() {
        RuleViewModel editor = new RuleViewModel();
        assertEquals("Local Rule", editor.getType());
        assertEquals("", editor.getLocalPortText());
        editor.setHostId(7L);
        editor.setLocalPort(8080);
        editor.setHost("db.internal");
        editor.setLabel("db");

        RuleDBModel stored = editor.toRuleDBModel();
        assertEquals(0, stored.getRemotePort()); // an unset port is stored as 0

        RuleViewModel loaded = new RuleViewModel();
        loaded.loadFromModel(stored);
        assertEquals("Local Rule", loaded.getType());
        assertEquals(Long.valueOf(7), loaded.getHostId());
        assertEquals("8080", loaded.getLocalPortText());
        assertEquals("0", loaded.getRemotePortText());
        assertEquals("db.internal", loaded.getHost());
        assertEquals("db", loaded.getLabel());
    }
}
