/*
 * Round-trips a forwarding rule through the view model and the rule database adapter. A fresh
 * model's defaults are checked, then its fields are set, and the model is converted and inserted.
 * A second model loads the stored row by its local id, and every field is compared, the unset
 * remote port included.
 */
package com.server.auditor.ssh.client.models.rule;

import static org.junit.Assert.assertEquals;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.RuleDBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RuleViewModelTest {

    @Test
    public void ruleIsStoredAndReadBack() {
        RuleViewModel editor = new RuleViewModel();
        assertEquals("Local Rule", editor.getType());
        assertEquals("", editor.getLocalPortText());
        editor.setHostId(7L);
        editor.setLocalPort(8080);
        editor.setHost("db.internal");
        editor.setLabel("db");

        RuleDBAdapter rules = SAFactory.getInstance().getRuleDBAdapter();
        // add returns the local id that getItemByLocalId reads back, so the second model reads
        // exactly the row inserted here.
        long id = rules.add(editor.toRuleDBModel());

        RuleViewModel loaded = new RuleViewModel();
        loaded.loadFromModel(rules.getItemByLocalId(id));
        assertEquals("Local Rule", loaded.getType());
        assertEquals(Long.valueOf(7), loaded.getHostId());
        assertEquals("8080", loaded.getLocalPortText());
        assertEquals("0", loaded.getRemotePortText()); // an unset port is stored as 0
        assertEquals("db.internal", loaded.getHost());
        assertEquals("db", loaded.getLabel());
    }
}
