/*
 * Drives the missed-call editor activity end to end. A contact is stored, a number is chosen in
 * the addressing widget, and the rule is saved. The result intent's extras are then checked.
 * Finally the editor is reopened from the returned edit URI, to show that the saved choice is
 * restored.
 */
package com.motorola.contextual.smartprofile.sensors.missedcallsensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioButton;

import com.android.providers.contacts.ContactsProvider2;
import com.motorola.contextual.address.AddressingLayout;
import com.motorola.contextual.smartrules.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MissedCallTest {

    @Test
    public void savesChosenNumbersAndReopensThem() throws Exception {
        ContentValues ann = new ContentValues();
        ann.put(Phone.DISPLAY_NAME_PRIMARY, "Ann");
        ann.put(Phone.NUMBER, "5551234");
        // The contacts provider holds Ann with the number 5551234, which lets the saved
        // description and edit URI carry her name as well as the number.
        Robolectric.setupContentProvider(ContactsProvider2.class, ContactsContract.AUTHORITY)
                .insert(Phone.CONTENT_URI, ann);

        MissedCall editor = Robolectric.buildActivity(MissedCall.class).setup().get();
        // Choosing "selected numbers" leaves save disabled until at least one number has been
        // entered.
        editor.findViewById(R.id.selected_numbers_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(editor).getOptionsMenu().findItem(R.id.edit_save).isEnabled());
        AddressingLayout widget = (AddressingLayout) editor.findViewById(R.id.recipients_editor_smartprofile);
        widget.getAutoComplete().setText("5551234");
        // The done action commits the typed text as a recipient, and that is what turns the save
        // menu item on.
        widget.getAutoComplete().onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(editor).getOptionsMenu().findItem(R.id.edit_save).isEnabled());

        shadowOf(editor).clickMenuItem(R.id.edit_save);
        // Waits at most 100 × 50 ms = 5 s for the activity to finish before its result is read, so
        // a slow save fails the assertions below instead of hanging.
        for (int i = 0; i < 100 && !editor.isFinishing(); i++) Thread.sleep(50);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        // The chosen numbers come back as the event target state; with a single number this is
        // just "5551234".
        assertEquals("5551234", result.getStringExtra("com.motorola.rulescomposer.EventTargetState"));
        String editUri = result.getStringExtra("com.motorola.rulescomposer.EditUri");
        // The edit URI stores the current mode as the name and the number. Passing the URI as the
        // message shows the whole string when the assertion fails.
        assertTrue(editUri, editUri.contains("S.CURRENT_MODE=Ann:3-5551234;"));
        assertTrue(result.getStringExtra("com.motorola.rulescomposer.EventDescription").endsWith("Ann"));
        // The sensor expression in EXTRA_TEXT is compared as an exact string.
        assertEquals("((#sensor;name=com.motorola.contextual.MissedCall55512343;p0=true;end))",
                result.getStringExtra(Intent.EXTRA_TEXT));

        // Parsing the returned edit URI back into an intent reopens the editor in the state that
        // was just saved.
        MissedCall reopened = Robolectric.buildActivity(MissedCall.class, Intent.parseUri(editUri, 0)).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(((RadioButton) reopened.findViewById(R.id.selected_numbers_button)).isChecked());
        assertFalse(((RadioButton) reopened.findViewById(R.id.all_incoming_calls_button)).isChecked());
        AddressingLayout reopenedWidget = (AddressingLayout) reopened.findViewById(R.id.recipients_editor_smartprofile);
        // The widget's numbers, joined with commas, hold the single saved number.
        assertEquals("5551234", reopenedWidget.getNumbersAsString(","));
    }
}
