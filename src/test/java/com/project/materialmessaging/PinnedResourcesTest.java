package com.project.materialmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The code uses resource numbers directly (BaseActivity, the dialogs, the holders' view injectors,
 * the widget); res/values/public.xml keeps them at the resources they stand for.
 */
@RunWith(RobolectricTestRunner.class)
public class PinnedResourcesTest {

    private static final Object[][] PINS = {
        {2130772167, "attr/colorPrimary"},
        {2130772168, "attr/colorPrimaryDark"},
        {2130772172, "attr/colorControlHighlight"},
        {2130968602, "layout/blacklist_item"},
        {2130968634, "layout/overflow_text_view"},
        {2130968636, "layout/scheduled_item"},
        {2130968637, "layout/search_item"},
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
        {2131558735, "id/widget_conversation"},
        {2131755044, "string/cancel"},
        {2131755049, "string/close"},
        {2131755082, "string/delete"},
        {2131755089, "string/conversation_date_disabled_message"},
        {2131755090, "string/conversation_date_enabled_message"},
        {2131755091, "string/conversation_list_dividers_disabled_message"},
        {2131755092, "string/conversation_list_dividers_enabled_message"},
        {2131755106, "string/methods_clear"},
        {2131755110, "string/confirm_delete"},
        {2131755172, "string/blocked_conversations"},
        {2131755173, "string/scheduled_messages"},
        {2131755189, "string/audio"},
        {2131755194, "string/image"},
        {2131755201, "string/video"},
        {2131755293, "string/signature_hint"},
        {2131755323, "string/vcard"},
        {2131820605, "style/AlertDialogTheme"},
        {2131820684, "style/MessagerDialogAnimation"},
    };

    @Test
    public void numbersInTheCodeNameTheirResources() {
        Application app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        for (Object[] pin : PINS) {
            int id = (Integer) pin[0];
            assertEquals(pin[1], res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
        }

        // The pinned rows hold the views their adapters look up.
        LayoutInflater inflater = LayoutInflater.from(app);
        assertTrue(inflater.inflate(2130968602, null).findViewById(R.id.name) instanceof TextView);
        View scheduled = inflater.inflate(2130968636, null);
        assertTrue(scheduled.findViewById(R.id.conversation_recipients) instanceof TextView);
        assertTrue(scheduled.findViewById(R.id.preview) instanceof TextView);
        assertTrue(scheduled.findViewById(R.id.date) instanceof TextView);
        View search = inflater.inflate(2130968637, null);
        assertTrue(search.findViewById(R.id.contact_name) instanceof TextView);
        assertTrue(search.findViewById(R.id.message) instanceof TextView);
    }
}
