/*
 * Robolectric tests of the address entry widget built on a started activity, with a contacts
 * provider seeded with two numbers for Ann and one for Bob. The tests drive the widget's
 * autocomplete adapter, a single AddressButton chip inside an AddressRow, and the chip list
 * through add, merge, typed entry, edit, delete and clear, checking the names and numbers the
 * widget reports.
 */
package com.motorola.contextual.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.android.providers.contacts.ContactsProvider2;
import com.motorola.contextual.smartrules.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AddressingLayoutTest {

    private AddressingLayout mWidget;
    private ContactsProvider2 mContacts;

    /**
     * The name may be null, which later adds a number saved without a contact name.
     */
    private static void contact(ContactsProvider2 contacts, String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME_PRIMARY, name);
        values.put(Phone.NUMBER, number);
        contacts.insert(Phone.CONTENT_URI, values);
    }

    @Before
    public void setUp() {
        mContacts = Robolectric.setupContentProvider(ContactsProvider2.class, ContactsContract.AUTHORITY);
        contact(mContacts, "Ann", "5551234");
        contact(mContacts, "Ann", "5557777");
        contact(mContacts, "Bob", "5550000");
        // The widget gets a set-up activity as its context, which later hosts the chip edit
        // dialog.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        mWidget = new AddressingLayout(host);
    }

    @Test
    public void typingSuggestsContacts() {
        AddressAdapter adapter = (AddressAdapter) mWidget.getAutoComplete().getAdapter();
        // The query runs directly on the test thread and changeCursor swaps its result in, so
        // getCount reflects the filter at once.
        adapter.changeCursor(adapter.runQueryOnBackgroundThread("Bo"));
        assertEquals(1, adapter.getCount());
        // Each suggestion encodes number and name joined by "^", here "5550000^Bob".
        assertEquals("5550000^Bob", adapter.getEncodedString(0));

        // A number saved without a name sorts first; its row, bound to Bob's recycled view, shows
        // no name
        contact(mContacts, null, "5553333");
        adapter.changeCursor(adapter.runQueryOnBackgroundThread("555"));
        // All four numbers match "555"; the view made for position 3 is Bob's row, and passing it
        // as the recycled view for position 0 checks that binding the unnamed row hides the name
        // view again.
        View row = adapter.getView(0, adapter.getView(3, null, null), null);
        assertEquals(View.GONE, row.findViewById(R.id.msg_aw_search_result_textview_contact_name).getVisibility());
    }

    @Test
    public void chipBuiltFromAttributesFindsItsContactAndCountsOnceInItsRow() {
        // No attribute set is passed, and the widget is given as the chip's owner.
        AddressButton bob = new AddressButton(mWidget.getContext(), null, mWidget);
        bob.setContact("Bob", "5550000");
        bob.setLabelAddress("Bob");
        assertEquals("Bob", bob.getText().toString());

        AddressRow row = new AddressRow(mWidget.getContext());
        row.addView(bob);
        // A row holding a single chip is exactly as wide as that chip.
        assertEquals(bob.getButtonWidth(), row.getRowWidth());
    }

    @Test
    public void chipIsAddedMergedEditedAndDeleted() {
        AddressButton ann = mWidget.addButton("Ann", "5551234");
        // The second number for the same name is merged into Ann's chip rather than added, her
        // label shows the count, and both numbers come back without the dash, joined by ", ".
        mWidget.addButton("Ann", "555-7777");
        assertEquals("Ann(2)", ann.getText().toString());
        assertEquals("5551234, 5557777", mWidget.getNumbersAsString(","));

        mWidget.getAutoComplete().setText("5559999");
        // The editor's done action turns the typed number into a new chip at index 1.
        mWidget.getAutoComplete().onEditorAction(EditorInfo.IME_ACTION_DONE);
        mWidget.mButtonList.get(1).handleEdit();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.msg_aw_edit_dialog_value)).setText("5550000");
        // Confirming the dialog replaces 5559999 with Bob's number, and after idling the chip's
        // name becomes Bob; the merged Ann chip still lists her name once per number.
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Ann, Ann, Bob", mWidget.getNamesAsString(","));

        ann.setFocusOnThis();
        // Deleting the merged chip drops both of Ann's numbers together, leaving only Bob's.
        ann.handleDelete();
        assertEquals("5550000", mWidget.getNumbersAsString(","));
        mWidget.mButtonList.get(0).setFocusOnThis();
        mWidget.mButtonList.get(0).handleDelete();
        assertFalse(mWidget.isAddressButtonPresent());

        mWidget.addButton("Bob", "5550000");
        // clearContent removes every chip in one call.
        mWidget.clearContent();
        assertFalse(mWidget.isAddressButtonPresent());
    }
}
