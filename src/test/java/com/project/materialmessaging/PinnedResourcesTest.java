/*
 * Checks that each fixed resource number still resolves to the resource named beside it. It asks
 * the app's Resources for the number's type name and entry name and compares "type/entry" with the
 * pin. There is one assertion per pin, run in table order, so the first stale number fails the
 * test.
 */
package com.project.materialmessaging;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The holders' view injectors use view ids as numbers; res/values/public.xml keeps them at the
 * views they stand for.
 */
@RunWith(RobolectricTestRunner.class)
public class PinnedResourcesTest {

    /**
     * Each row pairs a number with the "type/entry" name it must resolve to, so pinning another
     * view means adding a row here.
     */
    private static final Object[][] PINS = {
        {2131558498, "id/name"},
        {2131558499, "id/collage_maker"},
        {2131558500, "id/mms_message_one"},
        {2131558501, "id/multi_part_section"},
        {2131558502, "id/mms_message_two"},
        {2131558503, "id/extended_multi_part_section"},
        {2131558504, "id/mms_message_three"},
        {2131558505, "id/mms_message_four"},
        {2131558507, "id/contact_photo_container"},
        {2131558508, "id/known_contact_image"},
        {2131558509, "id/unknown_contact_switcher"},
        {2131558510, "id/unknown_contact_letter"},
        {2131558632, "id/mms_selected_switcher"},
        {2131558633, "id/mms_contact_image"},
        {2131558635, "id/mms_lock"},
        {2131558636, "id/image_text"},
        {2131558637, "id/mms_sender_name"},
        {2131558638, "id/mms_me_image"},
        {2131558639, "id/mms_status_container"},
        {2131558640, "id/mms_sent"},
        {2131558641, "id/mms_resend"},
    };

    @Test
    public void numbersInTheCodeNameTheirResources() {
        Application app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        for (Object[] pin : PINS) {
            int id = (Integer) pin[0];
            // A number with no resource makes getResourceTypeName throw
            // Resources.NotFoundException, which fails the test before the comparison.
            assertEquals(pin[1], res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
        }
    }
}
