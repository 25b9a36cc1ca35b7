/*
 * Saves two blacklist entries under the SugarApp application and checks
 * BlacklistUtils.isBlacklisted for single numbers and for a recipient list.
 */
package com.project.materialmessaging.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.orm.SugarApp;
import com.project.materialmessaging.classes.BlacklistThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = SugarApp.class)
public class BlacklistUtilsTest {

    @Test
    public void blacklistMatchesTheSameSetOfNumbersOnly() {
        new BlacklistThread("Spam", "5551234").save();
        new BlacklistThread("Group", "5550001,5550002").save();

        // The dash in 555-1234 is ignored when matching the stored 5551234.
        assertTrue(BlacklistUtils.isBlacklisted("555-1234"));
        assertFalse(BlacklistUtils.isBlacklisted("5559999"));
        // a group entry matches the same recipients only, not one of them alone
        assertTrue(BlacklistUtils.isBlacklisted(new ArrayList<>(Arrays.asList("5550002", "5550001"))));
        assertFalse(BlacklistUtils.isBlacklisted("5550001"));
    }
}
