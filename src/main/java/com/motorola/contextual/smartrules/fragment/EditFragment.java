package com.motorola.contextual.smartrules.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.motorola.contextual.smartrules.R;

/**
 * Puts the Save and Cancel items of an edit screen in the host's action bar. The host handles
 * them in onOptionsItemSelected as R.id.edit_save and R.id.edit_cancel.
 */
public class EditFragment extends Fragment {

    private static final String OPTION = "option";

    /** Bit of the option that enables Save: option 3 has it, option 2 does not. */
    private static final int SAVE_ENABLED = 1;

    /**
     * @param option - 3 shows Save enabled, 2 shows it disabled
     * @param flag - not read: edit_menu holds no item that depends on it
     */
    public static EditFragment newInstance(int option, boolean flag) {
        EditFragment fragment = new EditFragment();
        Bundle args = new Bundle();
        // flag is not stored, so it has no effect on the menu.
        args.putInt(OPTION, option);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_menu, menu);
        // Only the lowest bit is tested: 3 & 1 = 1 enables Save, 2 & 1 = 0 disables it, and any
        // odd option enables it. A fragment created without newInstance has no arguments and
        // throws here.
        menu.findItem(R.id.edit_save).setEnabled((getArguments().getInt(OPTION) & SAVE_ENABLED) != 0);
    }
}
