package com.motorola.contextual.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.motorola.contextual.actions.Utils;
import com.motorola.contextual.commonutils.StringUtils;
import com.motorola.contextual.smartrules.R;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Base class that sets up layout for addressing rows with the text box at the end.
 */
public class AddressingLayout extends LinearLayout {
    private Context mContext;

    protected String mAddressToSetFocusTo;
    protected int mLayoutWidth = -1;
    protected boolean mButtonHasFocus = false;
    protected ArrayList<AddressButton> mButtonList = new ArrayList<AddressButton>();
    /*
     * When the AddressingWidget is set to handle population of buttons without focus, we force a
     * loss of focus on this Widget. After the first forced loss, this behavior is turned off once
     * the wait time has passed.
     */
    private long mFirstTimeForcedFocusLoss = -1;
    private static final long TIME_TO_WAIT_TO_TURN_OFF_FORCED_DRAWING = 3000;// 3 seconds

    /*
     * mPopulateFromNumbers is a variable to populate from an array of numbers.
     */
    protected boolean mPopulateFromNumbers = false;
    protected String mPopulateFromTheseNumbers;
    protected String mDelimiter;

    protected int mFocusIndex;
    protected AddressAutoComplete mTextView;
    protected boolean mSetFocusOnButtonAfterDrawing = false;
    protected boolean mAddingButtonsinDraw = false;
    protected boolean mSizeChanged = false;

    protected ArrayList<AddressButton> mGroupButtonsList = null;
    
    protected boolean mInitTaskStarted = false;

    private static final int MINIMUM_HEIGHT = 30;
    
    protected boolean mAddingButtonOnBackgroundResolve = false;

    private boolean mAnyButtonHasFocus = false;
    private boolean mTextBoxHasFocus = false;
    private boolean mAddTextButtonFromTextBox = false;
    private boolean mWidgetHasFocus = false;

    private boolean mAddressButtonPresent = false;

    // This is set to true when a non-editable view wants to show a list of AddressButtons inside
    // it. This is used when a widget populates itself from the contents of another widget, and it
    // wants to initialize and display itself without having any form of user interaction.
    protected boolean mHandleWidgetPopulationWithoutFocus = false;

    // Hint for the AddressAutoComplete Text View. This will be unset when there is an entry in the
    // row with the AddressAutoComplete View
    private String mTextViewHint = null;
    
    private Handler mHandler = new Handler();
    
    private float mFontSize = 16;
    private boolean mSetFocusOnAddressAutoCompleteView = true;

    public interface AddressButtonWatcher {
        /**
         * Broadcasts that an AddressButton was added
         */
        public void addressButtonAdded();
        
        /**
         * Broadcasts that an AddressButton was removed
         */
        public void addressButtonRemoved();
    }
    
    private AddressButtonWatcher mAddressButtonWatcher;

    /**
     * Constructor that just receives a context
     * 
     * @param context
     *            - Local context of the calling app
     */
    public AddressingLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * Constructor that just receives a context and attribute set.
     * 
     * @param context
     *            - Local context of the calling app
     * @param attrs
     *            - AttributeSet for the current layout
     */
    public AddressingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }
    
    /**
     * This method will clear the content of the widget. After calling this method, the widget will 
     * contain an empty AddressAutoComplete.
     */
    public void clearContent() {
        mInitTaskStarted = false;
        // This relies on the last child being the text box row, whose first child is the
        // AddressAutoComplete. The row is kept and re-added as the only child, so the text box
        // object survives the clear.
        AddressRow lastRow = (AddressRow)getChildAt(getChildCount() - 1);
        if(lastRow != null) {
            AddressAutoComplete autoComplete = (AddressAutoComplete)lastRow.getChildAt(0);
            if(autoComplete != null) {
                autoComplete.setText("");
            }
        }
        removeAllViews();
        addView(lastRow, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        resetBooleanState();
        mAddressButtonPresent = false;
        // Button references are dropped from their rows and this parent before the list is
        // emptied, so removed buttons do not keep the layout reachable.
        resetButtonsAddressingParentToNull();
        mButtonList.clear();
    }
    
    /**
     * This method sets a hint for the AddressAutoComplete text view. The hint is only visible when
     * the widget is empty.
     * 
     * @param hint
     *            The hint to be displayed in the AddressAutoComplete
     */
    public void setHint(String hint) {
        mTextViewHint = hint;
        if (mTextView != null) {
            mTextView.setHint(mTextViewHint);
            if (mTextViewHint != null && getChildCount() == 1) {
                // With a hint and no button rows, the text box row becomes visible so the hint can
                // be seen.
                makeLastRowVisible();
            }
        }
    }
    
    protected void resetBooleanState() {
        mButtonHasFocus = false;
        mSetFocusOnButtonAfterDrawing = false;
        mAddingButtonsinDraw = false;
        mSizeChanged = false;
        mAnyButtonHasFocus = false;
        mTextBoxHasFocus = false;
        mAddTextButtonFromTextBox = false;
        mWidgetHasFocus = false;
    }

    /**
     * This method should be called by activities using this widget when the
     * onActivityForResult is called.
     * 
     * @param requestCode
     *            The requestCode for onActivityForResult
     * @param resultCode
     *            The resultCode for onActivityForResult
     * @param data
     *            It is the Intent that onActivityForResult gives
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result moves focus to the text box.
        if (resultCode == Activity.RESULT_OK) {
            setFocusOnTextView();
        }
    }

    protected void setFocusListener() {
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    handleGainFocus();
                }
            }
        });
    }

    /**
     * Whenever onGainFocus is called on some view this code is called. if some button has focus, we
     * don't need to set it to focus on the text box again.
     */
    protected void handleGainFocus() {
        // Focus is redirected only when no button and not the text box holds focus, so moving
        // between buttons is not undone.
        if (!mAnyButtonHasFocus && !mTextBoxHasFocus) {
            setFocusOnTextView();
        }
    }

    /**
     * Converts text in the text box to a button. If we are in the middle of handling focus change,
     * we need to be able to convert pending text in the text box to an address button.
     */
    public void convertTextToButton() {
        if (mTextView != null) {
            // Keeps setFocusOnTextView from requesting text box focus while a pending entry
            // becomes a button. This matters when this runs because the text box is losing focus.
            // The flag is restored at the end.
            mSetFocusOnAddressAutoCompleteView = false;
            Editable editable = mTextView.getText();
            if (editable != null) {
                String text = editable.toString();
                if (!StringUtils.isEmpty(text)) {
                    mAddTextButtonFromTextBox = true;
                    text = text.trim();
                    AddressUtils.createButtonFromUserInput(text, mContext, this);
                }
                // The text box is cleared even when it held only whitespace, so blank input never
                // becomes a button.
                editable.clear();
            }
        }
        mSetFocusOnAddressAutoCompleteView = true;
    }

    public void onFocusLost(View child) {
        mWidgetHasFocus = false;
        
        // Convert text when the text box loses focus. But not when an Address Button loses focus
        // because the last row turns invisible when the button loses focus. This causes an
        // infinite recursion loop.
        if (child instanceof AddressAutoComplete) {
            convertTextToButton();
        }
        
        // Focus moving between children of the widget also fires a loss. The widget only counts as
        // unfocused when no child, or the same child, still holds focus.
        View focusedChildInWidget = getFocusedChildInWidget();
        // If the focused child in the widget, is same as the one that lost focus then change the
        // status. This is required because when the focus moves between views in the widget, the
        // lost focus event is triggered, and until the new view gains focus, we don't know if the
        // widget has really lost focus or not.
        if (focusedChildInWidget == null || focusedChildInWidget == child) {
            /*
             * If only the last row exists, make it invisible; otherwise make it gone.
             */
            View lastChild = null; 
            int childCount = getChildCount();
            if(childCount >= 1) {
                lastChild = getChildAt(childCount - 1);
            }
            if (lastChild != null) {
                // A lone text box row is made invisible rather than gone, so it keeps its height
                // and the widget does not collapse. With buttons present, the row is removed from
                // layout.
                if (childCount == 1) {
                    setLastRowVisibility(lastChild, View.INVISIBLE);
                } else if (childCount > 1) {
                    if (lastChild.getVisibility() != View.GONE) {
                        setLastRowVisibility(lastChild, View.GONE);
                    }
                }
            }
            setBackgroundResource(R.drawable.textfield_bg_default_holo_dark);
        }
        
        if(child instanceof AddressAutoComplete) {
            mTextBoxHasFocus = false;
        } else if(child instanceof AddressButton) {
            mAnyButtonHasFocus = false;
        }
    }
    
    /**
     * This method is called whenever focus is gained by the view that has focus in the addressing widget
     * 
     * @param child - The view that gained focus
     */ 
    public void onGainFocus(View child) {
        setBackgroundResource(R.drawable.editbox_background_focus_yellow);
        mWidgetHasFocus = true;

        makeLastRowVisible();

        // Button highlights are cleared when the text box gains focus. A button gaining focus
        // updates the focus index instead.
        if (child instanceof AddressAutoComplete) {
            for (AddressButton addressButton : mButtonList) {
                addressButton.clearFocus();
            }
            setFocusOnTextView();
            mTextBoxHasFocus = true;
        } else if (child instanceof AddressButton) {
            // This will handle the case where the user changes focus from on button to another
            // Set the focus index and the focus state since it has changed
            updateFocusStateOnButton((AddressButton)child);
            mAnyButtonHasFocus = true;
        }
    }

    /**
     * Checks if the last row is visible or not, and updates the visibility if needed.
     * 
     * @return true if the last row visibility was updated
     */
    protected boolean makeLastRowVisible() {
        View lastChild = getChildAt(getChildCount() - 1);
        if (lastChild != null) {
            if (lastChild.getVisibility() != View.VISIBLE) {
                setLastRowVisibility(lastChild, View.VISIBLE);
                return true;
            }
        }
        return false;
    }
    
    protected boolean makeLastRowGone() {
        View lastChild = getChildAt(getChildCount() - 1);
        if (lastChild != null) {
            if (lastChild.getVisibility() != View.GONE) {
                setLastRowVisibility(lastChild, View.GONE);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Adds a new button to mLayout so that it can be shown to the screen.
     * 
     * @param newButton
     *            is the button which should be added.
     */
    protected AddressButton addNewButton(AddressButton newButton) {
        // indexOf relies on AddressButton.equals, so an equal but distinct button counts as
        // already present.
        int index = mButtonList.indexOf(newButton);

        if (index != -1) {
            // check if the names are different. If names are same, check for extra numbers
            if (mButtonList.get(index).getName() != null
                    && mButtonList.get(index).getName().equalsIgnoreCase(newButton.getName())) {
                // With the same name and no shared number, only the first number of the new button
                // is merged into the existing one. getNumbers() must therefore be non-empty here.
                if (!numberExists(mButtonList.get(index).getNumbers(), newButton.getNumbers())) {
                    mButtonList.get(index).setNumber(newButton.getNumbers().get(0));
                    mButtonList.get(index).setLabelAddressWithCountText(newButton.getName());
                }
            } else {
                // Equal buttons with different names: the old entry is removed and the new one is
                // appended, followed by a full relayout.
                resetButtons(newButton, index, true, true);
            }
        } else {
            mButtonList.add(newButton);
            addButtonToRow(newButton);
        }

        // While AddButtonsTask is populating, focus is not pulled to the text box, so a widget
        // filled without user interaction does not grab focus.
        if (!mAddingButtonsinDraw) {
            setFocusOnTextView();
        }
        InputMethodManager imm = (InputMethodManager)mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean fullScreenKeyboard = ((imm != null) && (imm.isFullscreenMode()));
        boolean activeKeyboard = ((imm != null) && (mTextView != null) && imm.isActive(mTextView));

        Configuration config = mContext.getResources().getConfiguration();
        boolean hardKeyboardHidden = config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES;

        /*
         * make toast
         */
        if ((mTextView != null) && (newButton != null) && !mAddingButtonsinDraw
                && fullScreenKeyboard && mTextView.hasFocus() && activeKeyboard
                    && hardKeyboardHidden) {
            if(!mTextView.getBackKeyPressed()) {
                Toast.makeText(mContext, R.string.msg_aw_address_added,
                    Toast.LENGTH_SHORT).show();
            } else {
                mTextView.clearBackKeyPressed();
            }
        }
        // Buttons added during population collapse the text box row when the widget is unfocused,
        // so only the buttons are shown.
        if (mAddingButtonsinDraw) {
            if (!hasFocus()) {
                makeLastRowGone();
            }
        }
        adjustHeightOfParent();
        // This flag is set even when the button was merged into an existing one, and it is only
        // cleared once the last button is removed or the widget is cleared.
        mAddressButtonPresent = true;
        if(mAddressButtonWatcher != null) {
            mAddressButtonWatcher.addressButtonAdded();
        }
        scrollDown();
        if (newButton != null) {
            newButton.setTextSize(mFontSize);
        }
        return newButton;
    }
    
    /**
     * Moves focus to the text box at the end and updates its hint and the focus state.
     */
    protected void setFocusOnTextView() {
        if (mTextView != null) {
            if (mTextViewHint != null) {
                String hint = null;
                // The hint is cleared whenever button rows exist, and it is applied only when a
                // hint was configured.
                if (getChildCount() == 1) {
                    hint = mTextViewHint;
                }
                mTextView.setHint(hint);
            }
            setTextViewFocusState();
            if (!mTextView.hasFocus()) {
                if(mSetFocusOnAddressAutoCompleteView) {
                    mTextView.requestFocus();
                }
            }
        }
    }

    private void setTextViewFocusState() {
        mButtonHasFocus = false;
    }

    /**
     * Removes the all the buttons and adds them back based on where they fit in.
     * 
     * @param newButton
     *            button to be added to the list. pass null for no button to be added.
     * @param index
     *            of the button to be removed from the list.
     * @param addButton
     *            this is true, when newButton should be added after removing the index button.
     * @param removeIndex
     *            this is true, when you removing the index button.
     */
    protected void resetButtons(AddressButton newButton, int index, boolean addButton,
            boolean removeIndex) {
        /*
         * Remove the Buttons from the layout. Don't try to remove the last row as that contains
         * the end text box.
         */
        removeViews(0, getChildCount() - 1);

        // Removal and replacement only happen when removeIndex is true. With removeIndex false the
        // index argument is ignored, which is why the relayout methods pass -1.
        if (removeIndex) {
            // The replacement is appended at the end of the list, not put back at the removed
            // index, so a replaced button moves to the last position.
            mButtonList.remove(index);
            if (addButton) {
                mButtonList.add(newButton);
            }
        }

        int size = mButtonList.size();
        for (int i = 0; i < size; i++) {
            addButtonToRow(mButtonList.get(i));
        }
    }

    /**
     * Removes the button from the message window and also does necessary cleanup on the button so
     * that focus goes to the text box.
     * 
     * @param button
     *            which is to be removed.
     * @return the focus index, or -1 if the button is null
     */
    protected int removeButton(AddressButton button) {
        int focusIndex = -1;
        if (button != null) {
            int index = mButtonList.indexOf(button);
            if (index != -1) {
                removeButton(index);
            }
            focusIndex = mFocusIndex;
        }
        return focusIndex;
    }

    /**
     * Removes the currently focused button.
     */
    protected void removeFocusedButton() {
        removeButton(mFocusIndex);
    }

    /**
     * Removes the button from the message window and also does necessary cleanup on the button so
     * that focus goes to the text box.
     * 
     * @param index
     *            of the button which is to be removed.
     */
    protected void removeButton(int index) {
        // Remove the current button and move on to the next/previous button
        resetButtons(null, index, false, true);

        // Set the focus on the next button and getting the focus state right
        int numButtonList = mButtonList.size();
        // After a removal, focus goes to the button that slid into the same index, or to the new
        // last button if the removed one was last. With no buttons left, focus returns to the text
        // box and the focus flags are cleared.
        if (index < numButtonList) {
            setFocusOnButton(index);
        } else if (numButtonList > 0) {
            setFocusOnButton(index - 1);
        } else {
            mAddressButtonPresent = false;
            resetBooleanState();
            setFocusOnTextView();
        }
        if(mAddressButtonWatcher != null) {
            mAddressButtonWatcher.addressButtonRemoved();
        }
        adjustHeightOfParent();
    }

    /**
     * this is where we add the auto complete textview in the last row.
     */
    private void addAutoComplete() {
        LinearLayout lastRow = new AddressRow(mContext);

        mTextView = new AddressAutoComplete(mContext, this, R.drawable.msg_aw_blank_background,
                R.string.msg_aw_group_label, true);

        lastRow.addView(mTextView, 0, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, 1));
        setLastRowVisibility(lastRow, View.INVISIBLE);
        addView(lastRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
    }

    /**
     * Interface to accept key events, and shift focus appropriately
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return super.dispatchKeyEvent(event);
        }
        boolean refresh = true;
        int numButtonList = mButtonList.size();
        // Delete removes the focused button only while a button is focused. Key-up events skip all
        // of this and go straight to the default handling.
        if (mButtonHasFocus && keyCode == KeyEvent.KEYCODE_DEL) {
            removeButton(mFocusIndex);
        } else if (mButtonHasFocus && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (mFocusIndex < numButtonList - 1) {
                mFocusIndex++;
                setFocusOnButton(mFocusIndex);
            } else {
                // Past the last button: move the focus to the text box at the end.
                setFocusOnTextView();
            }
        } else if (mTextView != null && cursorAtBeginning() && mTextView.hasFocus()
                && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DEL)) {
            if (numButtonList > 0) {
                setFocusOnButton(numButtonList - 1);
            }
        } else {
            refresh = super.dispatchKeyEvent(event);
        }
        return refresh;
    }

    /**
     * @return true if the text box has no selection and the cursor is at position 0
     */
    private boolean cursorAtBeginning() {
        boolean retValue = false;
        if (mTextView != null) {
            int startCursorPosition = mTextView.getSelectionStart();
            int endCursorPosition = mTextView.getSelectionEnd();

            // The cursor only counts as at the beginning when there is no selection and the caret
            // is at offset 0.
            if (startCursorPosition == endCursorPosition && endCursorPosition == 0) {
                retValue = true;
            }
        }
        return retValue;
    }

    /**
     * Get the offset to use when identifying the last child. By default, we simply return 1
     * 
     * @return the offset from the last child
     */
    protected int getLastChildOffset() {
        return 1;
    }

    /**
     * After a button was created from the text box, resets the focused button's background and
     * moves focus to the last button. Also forces the loss of focus when the widget is populated
     * without focus.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This is a one-shot flag set by convertTextToButton. On the next draw the new button's
        // highlight is cleared and, if the widget still has focus, focus moves to the last button.
        if(mAddTextButtonFromTextBox) {
            mAddTextButtonFromTextBox = false;
            AddressButton button = getFocusedButton();
            if(button != null) {
                button.setRegularBackgroundState();
            }
            if(mWidgetHasFocus) {
                setFocusOnLastButton();
            }
        }
        // A widget populated without focus is forced into the unfocused look on every draw. The
        // first forced loss records a timestamp, and the first draw more than 3000 ms later turns
        // the forcing off.
        if (mHandleWidgetPopulationWithoutFocus && !hasFocus()) {
            // If we want to force drawing of a non-editable widget, set it to lose focus at this
            // point.
            onFocusLost(mTextView);
            if (mFirstTimeForcedFocusLoss == -1) {
                mFirstTimeForcedFocusLoss = System.currentTimeMillis();
            }
            // Only wait for a few seconds before turning off forced rendering.
            else if (System.currentTimeMillis() - mFirstTimeForcedFocusLoss > TIME_TO_WAIT_TO_TURN_OFF_FORCED_DRAWING) {
                setHandleWidgetPopulationWithoutFocus(false);
            }
        }
    }

    /**
     * Handle functionality when the widget's width changed.
     */
    protected void handleWidthChanged() {
        // After a width change, focus goes back to the text box if the widget has focus and the
        // text box is empty or unfocused.
        if (mTextView != null && (!mTextView.hasText() || !mTextView.hasFocus())) {
            if (hasFocus()) {
                setFocusOnTextView();
            }
        }
    }

    private View getFocusedChildInWidget() {
        View result = getFocusedChild();
        if (result != null && result instanceof AddressRow) {
            result = ((AddressRow)result).getFocusedChild();
        }
        return result;
    }

    private AddressButton getFocusedButton() {
        AddressButton button = null;
        int size = mButtonList.size();
        for (int i = 0; i < size; i++) {
            if (mButtonList.get(i).hasFocusedBackground()) {
                button = mButtonList.get(i);
                break;
            }
        }

        return button;
    }

    /**
     * For a widget which doesn't gain focus, setting this to true allows for the population of the
     * buttons from an external source. Set this to true only when this widget is not focusable (in
     * AddressWidget terms, a non-editable path) and it needs to populate itself independent from
     * any user interaction. Other classes may call this method. It is also set to false internally
     * once the forced drawing wait time has passed.
     * 
     * @param handleWidgetPopulationWithoutFocus
     *            True if you need to populate, false if you'd like to stop populating.
     */
    public void setHandleWidgetPopulationWithoutFocus(boolean handleWidgetPopulationWithoutFocus) {
        mHandleWidgetPopulationWithoutFocus = handleWidgetPopulationWithoutFocus;
    }

    public AutoCompleteTextView getAutoComplete() {
        return mTextView;
    }

    protected boolean shouldShowInputAsEmail() {
        return false;
    }

    /**
     * This method can be used by classes that want to know if we are displaying a dialog box that
     * allows editing of the contents of the AddressButton.
     * 
     * @return true if an editing dialog is being shown
     */
    public boolean isShowingEditDialog() {
        boolean toReturn = false;
        for (AddressButton button : mButtonList) {
            if (button.getEditDialog() != null) {
                toReturn = true;
                break;
            }
        }
        return toReturn;
    }

    // For a last row that will have hint text, the hint is only shown when this row has no buttons
    // and an already visible row is left visible.
    protected void setLastRowVisibility(View lastRow, int visibility) {
        // GONE is always applied. Other values are applied only to a row that is not already
        // visible, so an already visible row is never hidden to INVISIBLE while a hint is set.
        if (mTextViewHint == null || visibility == View.GONE) {
            lastRow.setVisibility(visibility);
        } else {
            String hint = null;
            // The hint shows only when the text box row is the sole child, meaning no button rows
            // exist.
            if (getChildCount() == 1) {
                hint = mTextViewHint;
            }
            if(mTextView != null) {
                mTextView.setHint(hint);
            }
            if (lastRow.getVisibility() != View.VISIBLE) {
                lastRow.setVisibility(visibility);
            }
        }
    }

    /**
     * Creates a new address button. Used by subclasses to create custom Address buttons and pass
     * them to addButton.
     * 
     * @return Instance of AddressButton
     */
    public AddressButton getNewButton() {
        AddressButton button = new AddressButton(mContext, this);
        return button;
    }

    /**
     * initialize and sets up the layout
     */
    protected void init() {
        setMinimumHeight(MINIMUM_HEIGHT);
        addAutoComplete();
        this.setOrientation(VERTICAL);
        this.setFocusable(true);
        setFocusListener();
        setClickable(true);
        setClickListener();
        setFocusableInTouchMode(true);
    }

    /**
     * After every completion of populating buttons, this function will be called. It will remove
     * the focus so that the screen isn't showing a highlight around widget.
     */
    protected void handlePopulatingAddressButtonsComplete() {
        AutoCompleteTextView autoComplete = getAutoComplete();
        onFocusLost(autoComplete);
    }
    
    /**
     * Set a new maximum height for the scroll view.
     */
    protected void adjustHeightOfParent() {
        if(getParent() instanceof AddressScrollView) {
            ((AddressScrollView)getParent()).adjustHeightIfNeeded();
        }
    }
    
    public boolean isAddressButtonPresent() {
        return mAddressButtonPresent;
    }

    private void scrollDown() {
        if(getParent() instanceof AddressScrollView) {
            // This is posted so the bottom is read after the new button has been laid out.
            mHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    int addressingLayoutBottom = getBottom(); 
                    AddressScrollView parent = (AddressScrollView)getParent();
                    // Scrolls by the gap between this layout's bottom and the visible bottom of
                    // the scroll view, which brings the newest row into view. A negative gap
                    // scrolls up.
                    int scrollViewBottom = parent.getScrollY() + parent.getHeight();
                    if(parent.isSmoothScrollingEnabled()) {
                        parent.smoothScrollBy(0, addressingLayoutBottom - scrollViewBottom);
                    } else {
                        parent.scrollBy(0, addressingLayoutBottom - scrollViewBottom);
                    }
                }
            });
        }
    }
    
    @Override
    protected void onSizeChanged (final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(mLayoutWidth != -1) {
            // mLayoutWidth != -1 indicates that draw was called at least once
            mSizeChanged = true;
        }
        if(getParent() instanceof AddressScrollView) {
            mHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    AddressScrollView parent = (AddressScrollView)getParent();
                    // A transition from a zero size marks the first layout, so the scroll view's
                    // maximum height is first reset to WRAP_CONTENT. The work is posted to run
                    // after this layout pass.
                    if(oldw == 0 && oldh == 0) {
                        parent.setMaxHeight(LayoutParams.WRAP_CONTENT);
                    }
                    parent.updateSize(w, h, oldw, oldh);
                    scrollDown();
                }
            });
        }
    }

    /**
     * Creates a new address adapter for this widget.
     */
    protected AddressAdapter getAddressAdapter() {
        AddressAdapter nameAdapter = new AddressAdapter(mContext, null, this);
        return nameAdapter;
    }

    /*
     * Compares two arrays to see if there are any common elements.
     */
    public boolean numberExists(ArrayList<String> arrayA, ArrayList<String> arrayB) {

        // Comparison ignores case. A null list means no match, and elements must not be null.
        if (arrayA != null && arrayB != null) {
            for (int i = 0; i < arrayA.size(); i++) {
                for (int j = 0; j < arrayB.size(); j++) {
                    if (arrayA.get(i).equalsIgnoreCase(arrayB.get(j))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * This method returns all the known numbers in the addressing widget (in most cases from
     * Smartrules contacts table) with the supplied delimiter. The delimiter returned has a space
     * after it.
     * 
     * @param delimiter
     *            - Separator to use between the numbers
     * @return The method returns null if the delimiter is empty or null.
     */
    public String getKnownNumbersAsString(String delimiter) {
        String toReturn;
        if (StringUtils.isEmpty(delimiter)) {
            toReturn = null;
        } else {
            String[] numbers = getNumbersAsArray();
            StringBuilder result = new StringBuilder();
            
            for (int i = 0, numLen = numbers.length; i < numLen; i++) {
                if(Utils.isKnownContact(mContext, numbers[i])) {
                    result.append(numbers[i]);
                    result.append(delimiter).append(" ");
                }
            }
            if (result.length() > 0) {
                // Trims the trailing delimiter and its following space; with delimiter "," and
                // numbers a, b the buffer "a, b, " becomes "a, b". The guard keeps an empty result
                // from being cut into a negative range.
                result.delete(result.length() - delimiter.length() - 1, result.length()); // 1 for space
            }
            toReturn = result.toString();
        }
        return toReturn;
    }
    
    /**
     * This method returns all the unknown numbers in the addressing widget (in most cases not in
     * Smartrules contacts table) with the supplied delimiter. The delimiter returned has a space
     * after it.
     * 
     * @param delimiter
     *            - Separator to use between the numbers
     * @return The method returns null if the delimiter is empty or null.
     */
    public String getUnknownNumbersAsString(String delimiter) {
        String toReturn;
        if (StringUtils.isEmpty(delimiter)) {
            toReturn = null;
        } else {
            String[] numbers = getNumbersAsArray();
            StringBuilder result = new StringBuilder();
            
            for (int i = 0, numLen = numbers.length; i < numLen; i++) {
                if(!Utils.isKnownContact(mContext, numbers[i])) {
                    result.append(numbers[i]);
                    result.append(delimiter).append(" ");
                }
            }
            if (result.length() > 0) {
                // Same trailing trim as for known numbers: the last delimiter plus the one space
                // appended after it is removed, and only when something was appended.
                result.delete(result.length() - delimiter.length() - 1, result.length()); // 1 for space
            }
            toReturn = result.toString();
        }
        return toReturn;
    }

    /**
     * This method returns, for every number in the addressing widget, 1 if it is a known contact
     * and 0 otherwise, with the supplied delimiter. The delimiter returned has a space after it.
     * 
     * @param delimiter
     *            - Separator to use between the flags
     * @return The method returns null if the delimiter is empty or null.
     */
    public String getKnownFlagsAsString(String delimiter) {
        String toReturn;
        if (StringUtils.isEmpty(delimiter)) {
            toReturn = null;
        } else {
            String[] numbers = getNumbersAsArray();
            StringBuilder result = new StringBuilder();
            
            for (int i = 0, numLen = numbers.length; i < numLen; i++) {
                result.append(Utils.isKnownContact(mContext, numbers[i]) ? 1 : 0);
                // The separator is only written between entries, so no trailing trim is needed
                // here, unlike the known and unknown lists.
                if (i != (numLen -1)) {
                    result.append(delimiter).append(" ");
                }
            }
            toReturn = result.toString();
        }
        return toReturn;
    }

    /**
     * This method returns all the numbers in the addressing widget with the supplied delimiter.
     * The delimiter returned has a space after it.
     * 
     * @param delimiter
     *            - Separator to use between the numbers
     * @return The method returns null if the delimiter is empty or null.
     */
    public String getNumbersAsString(String delimiter) {
        String toReturn;
        if (StringUtils.isEmpty(delimiter)) {
            toReturn = null;
        } else {
            String[] numbers = getNumbersAsArray();
            StringBuilder result = new StringBuilder();
            
            for (int i = 0, numLen = numbers.length; i < numLen; i++) {
                result.append(numbers[i]);
                if (i != (numLen -1)) {
                    result.append(delimiter).append(" ");
                }
            }
            toReturn = result.toString();
        }
        return toReturn;
    }

    public String[] getNumbersAsArray() {
        List<String> numbers = getNumbers();
        return numbers.toArray(new String[numbers.size()]);
    }

    public List<String> getNumbers() {
        ArrayList<String> numbers = new ArrayList<String>();
        for (int i = 0; i < mButtonList.size(); i++) {
            mButtonList.get(i).addNumbers(numbers);
        }
        // loop through the uninitialized addresses
        addUnInitializedAddresses(numbers);
        return numbers;
    }

    /**
     * This method returns all the known names in the addressing widget with the supplied delimiter.
     * The delimiter returned has a space after it.
     * 
     * @param delimiter
     *            - Separator to use between the names
     * @return The method returns null if the delimiter is empty or null.
     */
    public String getKnownNamesAsString(String delimiter) {
        String toReturn;
        if (StringUtils.isEmpty(delimiter)) {
            toReturn = null;
        } else {
            String[] numbers = getNumbersAsArray();
            StringBuilder knownNames = new StringBuilder();
            for (int i = 0; i < numbers.length; i++) {
                if(Utils.isKnownContact(mContext, numbers[i])) {
                    knownNames.append(AddressPhoneRawContactsInterface.getContactDisplayName(numbers[i], mContext));
                    knownNames.append(delimiter).append(" ");
                }
            }
            if (knownNames.length() > 0) {
                // Removes the last delimiter and its space, so two known names joined with ";"
                // give "A; B" rather than "A; B; ".
                knownNames.delete(knownNames.length() - delimiter.length() - 1, knownNames.length()); // 1 for space
            }
            toReturn = knownNames.toString();
        }
        return toReturn;
    }

    /**
     * This method returns all the names in the addressing widget with the supplied delimiter. The
     * delimiter returned has a space after it.
     * 
     * @param delimiter
     *            - Separator to use between the names
     * @return The method returns null if the delimiter is empty or null.
     */
    public String getNamesAsString(String delimiter) {
        return getNamesAsString(delimiter, true);
    }

    /**
     * This method returns all the names in the addressing widget with the supplied delimiter. The
     * delimiter returned has a space after it
     * 
     * @param delimiter
     *            - Separator to use between the names
     * @param combineDuplicateContacts
     *            - Passed on to each button when its names are collected.
     * @return The method returns null if the delimiter is empty or null.
     */
    public String getNamesAsString(String delimiter, boolean combineDuplicateContacts) {
        String toReturn;
        if (StringUtils.isEmpty(delimiter)) {
            toReturn = null;
        } else {
            String[] names = getNamesAsArray(combineDuplicateContacts);
            StringBuilder result = new StringBuilder();
            
            for (int i = 0, numLen = names.length; i < numLen; i++) {
                result.append(names[i]);
                if (i != (numLen -1)) {
                    result.append(delimiter).append(" ");
                }
            }
            toReturn = result.toString();
        }
        return toReturn;
    }

    public String[] getNamesAsArray() {
        return getNamesAsArray(true);
    }

    public String[] getNamesAsArray(boolean combineDuplicateContacts) {
        List<String> names = getNames(combineDuplicateContacts);
        return names.toArray(new String[names.size()]);
    }

    public List<String> getNames() {
        return getNames(true);
    }

    public List<String> getNames(boolean combineDuplicateContacts) {
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < mButtonList.size(); i++) {
            mButtonList.get(i).addNames(names, combineDuplicateContacts);
        }
        addUnInitializedAddresses(names);// loop through the uninitialized addresses
        return names;
    }

    /**
     * This method calculates and returns number of addresses in this addressing widget.
     * @return number of addresses
     */
    public int getNumOfAddresses() {
        int numOfAddr = 0;
        for (int i = 0; i < mButtonList.size(); i++) {
            numOfAddr += mButtonList.get(i).getNumOfAddresses();
        }
        
        numOfAddr += getNumOfUnInitializedAddresses();
        return numOfAddr;
    }
    
    /**
     * This method returns number of uninitialized addresses in the addressing widget.
     * @return number of unintialized addresses
     */
    private int getNumOfUnInitializedAddresses() {
        int numOfUnInitializedAddr = 0;
        // The numbers waiting for population are counted as addresses until the task has turned
        // them into buttons. Tokens that are empty after trimming are skipped.
        if (mPopulateFromNumbers) {
            StringTokenizer stNumbers = new StringTokenizer(mPopulateFromTheseNumbers, mDelimiter);

            while (stNumbers.hasMoreTokens()) {
                String addr = stNumbers.nextToken().trim();
                if(!StringUtils.isEmpty(addr)) {
                    numOfUnInitializedAddr++;
                }
            }
        }
        return numOfUnInitializedAddr;
    }

    /**
     * This method returns uninitialized addresses.
     * @param addresses - Array list to which uninitialized addresses will be added.
     */
    private void addUnInitializedAddresses(ArrayList<String> addresses) {
        // Pending numbers are added after the button addresses, so callers see them before the
        // widget has been drawn.
        if (mPopulateFromNumbers) {
            StringTokenizer stNumbers = new StringTokenizer(mPopulateFromTheseNumbers, mDelimiter);

            while (stNumbers.hasMoreTokens()) {
                String addr = stNumbers.nextToken().trim();
                if (!StringUtils.isEmpty(addr)) {
                    addresses.add(addr);
                }
            }
        }
    }

    /**
     * Set the numbers to auto populate. The buttons are created the next time the widget is
     * drawn.
     * 
     * @param names
     *            - A string that contains the names separated by the delimiter
     * @param numbers
     *            - A string that contains mobile numbers separated by the delimiter
     * @param delimiter
     *            - The string used to separate names and numbers
     */
    public void populateFromNumbers(String names, String numbers, String delimiter) {
        // Both values must be non-empty; otherwise the call is ignored and earlier pending numbers
        // are kept. The names argument is not used.
        if (!StringUtils.isEmpty(numbers) && !StringUtils.isEmpty(delimiter)) {
            mPopulateFromTheseNumbers = numbers;
            mDelimiter = delimiter;
            mPopulateFromNumbers = true;
        }
    }

    /**
     * Sets the background resource.
     * 
     * @param resid
     *            - The id of the drawable that is used to set as the background of this view.
     */
    protected void setBackground(int resid) {
        if(getResources() != null) {
            // Nothing happens when getResources() returns null.
            this.setBackgroundDrawable(getResources().getDrawable(resid));
        }
    }

    /**
     * This is where the clickListener is set.
     */
    protected void setClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click anywhere on the layout requests focus, which the focus listener forwards
                // to the text box when neither a button nor the text box already has it.
                AddressingLayout.this.requestFocus();
            }
        });
    }

    /**
     * Adds a new button with passed in address to mLayout.
     */
    public AddressButton addButton(String address) {
        AddressButton addressButton = null;
        if (!StringUtils.isEmpty(address)) {
            address = address.trim();
            addressButton = addButton(getNewButton(), address);
        }
        return addressButton;
    }
    
    /**
     * Sets the passed in name and number in the address button -- this is used to group multiple
     * addresses under the same button. Only set name and number as existing contact when you know
     * for sure its existing or else it will interfere on how the display name is determined in
     * {@link AddressButton}.
     * 
     * @param name
     *            - Name of the contact
     * @param number
     *            - Number of the contact
     * @return The added address button
     */
    public AddressButton addButton(String name, String number) {
        AddressButton addressButton = null;
        if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(number)) {
            name = name.trim();
            number = number.trim();
            // create button -- this will set the label address to the name
            addressButton = addButton(getNewButton(), name, number);
        }
        return addressButton;
    }

    // Function to add button. Button is tied to the widget so we don't allow setting of the button
    private AddressButton addButton(AddressButton addressButton, String address) {
        addressButton.setLabelAddress(address);
        return addNewButton(addressButton);
    }
    
    // Function to add button. Button is tied to the widget so we don't allow setting of the button
    private AddressButton addButton(AddressButton addressButton, String name, String number) {
        addressButton.setContact(name, number);
        addressButton.setLabelAddress(name);
        return addNewButton(addressButton);
    }
    
    /**
     * Adds a new button as part of the widget. This just adds the button.
     * 
     * @param button
     *            - An instance of the AddressButton with valid names and numbers set.
     */
    public AddressButton addButton(AddressButton button) {
        AddressButton addressButton = null;
        if (button != null) {
            addressButton = addNewButton(button);
        }
        return addressButton;
    }

    protected void addButtonToRow(AddressButton addressButton) {
        // The button is detached from any previous row first, because resetButtons re-adds buttons
        // that may still belong to an old row.
        addressButton.setParentToNull();
        int numOfChildren = getChildCount();
        int lastChildOffset = getLastChildOffset();
        // When only the trailing rows exist there is no button row yet, so the first button always
        // starts a new row.
        if(numOfChildren == lastChildOffset) {
            addNewRow(addressButton);
        } else {
            // The row that takes new buttons sits just before the trailing rows counted by
            // getLastChildOffset(); with three children and an offset of 1 this is index 1.
            int rowIndex = numOfChildren - (lastChildOffset + 1);
            AddressRow currentRow = (AddressRow)getChildAt(rowIndex);
            if(currentRow != null) {
                int currentChildInRowCount = currentRow.getChildCount();
                int currentRowWidth = currentRow.getRowWidth() + addressButton.getButtonWidth();
                // Wraps to a new row once the row width plus the new button would reach the width
                // between paddings. mLayoutWidth stays -1 until the first draw, so before that the
                // comparison is always true and every button gets its own row.
                if(currentRowWidth >= (mLayoutWidth - getPaddingLeft() - getPaddingRight())) {
                    addNewRow(addressButton);
                } else {
                    currentRow.addView(addressButton, currentChildInRowCount, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT));
                }
            }
        }
   }

    private void addNewRow(AddressButton button) {
        AddressRow newRow = new AddressRow(mContext);
        newRow.addView(button, 0, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        // Inserts the new row before the trailing rows so the text box row always stays last.
        addView(newRow, getChildCount() - getLastChildOffset(), new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
    
    /**
     * Sets the focus on the button. The button which needs focus has to be already added
     * 
     * @param button
     *            - Instance of AddressButton to which focus is to be set
     */
    public void setFocusOnButton(AddressButton button) {
        if (button != null) {
            int index = mButtonList.indexOf(button);
            if (index != -1) {
                setFocusOnButton(index);
            }
        }
    }

    /**
     * set focus on a specific index of a button. Make sure the focus index and focus flag are
     * properly set.
     * 
     * @param index
     *            is button we would like to put focus on.
     */
    protected void setFocusOnButton(int index) {
        setButtonFocusState(index);
        // This reads mFocusIndex, which setButtonFocusState has just set to index. An index
        // outside the list throws.
        mButtonList.get(mFocusIndex).requestFocus();
    }

    /**
     * This method sets the focus index to the new value and sets the focus flag.
     * 
     * @param index
     *            is the button that is currently focused.
     */
    protected void setButtonFocusState(int index) {
        mFocusIndex = index;
        mButtonHasFocus = true;
    }
    
    /**
     * This will set the focus on the last button.
     */
    public void setFocusOnLastButton() {
        if(mButtonList.size() > 0) {
            setFocusOnButton(mButtonList.size() - 1);
        }
    }

    /**
     * This takes in an address and sets the focus of the button with that address in mLayout.
     * 
     * @param address
     *            is the address of button which needs to get focus.
     */
    void setFocusOnButtonWithAddress(String address) {
        if (!StringUtils.isEmpty(address)) {
            int size = mButtonList.size();
            for (int i = 0; i < size; i++) {
                if (mButtonList.get(i).hasAddress(address)) {
                    setFocusOnButton(i);
                    break;
                }
            }
        }
    }

    /**
     * update focus state on a button when you change focus
     * 
     * @param button
     *            is the button that currently has focus.
     */
    protected void updateFocusStateOnButton(AddressButton button) {
        if (button != null) {
            int index = mButtonList.indexOf(button);
            if (index != -1) {
                setButtonFocusState(index);
            }
        }
    }

    /**
     * This function reformats the buttons on the message screen depending on window width
     */
    protected void relayoutButtons() {
        resetButtons(null, -1, false, false);
        // This assumes mFocusIndex is still valid for mButtonList. With an empty list, get()
        // throws.
        setFocusOnButton(mFocusIndex);
    }

    /**
     * This function reformats the buttons on the message screen depending on window width, without
     * setting focus on a button. It is used when the width of the widget changes.
     */
    protected void relayoutButtonsWithoutSettingFocus() {
        resetButtons(null, -1, false, false);
    }

    /**
     * only override this method to respond to onpaint -- use background thread for heavy logic.
     */
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int newWidth = getCurrentWidth();

        // The first draw only records the width. Later draws lay out the buttons again only when
        // onSizeChanged fired after that first draw and the width between paddings really differs.
        if (mLayoutWidth == -1) { // first time initialization
            mLayoutWidth = newWidth;
        } else if (mSizeChanged && newWidth != mLayoutWidth) {
            /*
             * Do not recalculate positions when enterText called uselessly, when interacting with
             * dialogs or similar non-deliberate actions, but reposition addressing widgets when
             * width really changed (e.g. because of screen orientation change).
             */
            mLayoutWidth = newWidth;
            resetBooleanState();
            relayoutButtonsWithoutSettingFocus();
            handleWidthChanged();
        }

        // The user wants to populate this widget from textboxes.
        if (mPopulateFromNumbers) {
            if (!mInitTaskStarted) {
                mInitTaskStarted = true;
                new AddButtonsTask().execute();
            }
        }
    }

    /**
     * This function returns exactly what the current width is between padding.
     */
    private int getCurrentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void populateFromNumbers() {
        // mPopulateFromNumbers = false so the numbers are only populated once, since
        // mPopulateFromTheseNumbers is set to null at the end.
        mPopulateFromNumbers = false;
        // Tokens are split on any character of mDelimiter, not on the whole string. Blank tokens
        // are not skipped here, but addButton(String) ignores them.
        StringTokenizer stNumbers = new StringTokenizer(mPopulateFromTheseNumbers, mDelimiter);

        while (stNumbers.hasMoreTokens()) {
            String number = stNumbers.nextToken().trim();
            String name = AddressPhoneRawContactsInterface.getContactDisplayName(number, mContext);
            if (name != null) {
                addButton(name, number);
            } else {
                AddressButton button = addButton(number);
                if(button != null) {
                    // Unknown numbers that can receive messages also get a contact entry using the
                    // number as the name.
                    if (AddressUtils.isMessagableNumber(number)) {
                        button.setContact(number, number);
                    }
                }
            }
        }
        mPopulateFromTheseNumbers = null;
    }
    
    public void closeCursor() {
        if (mTextView != null)
            mTextView.closeCursor();
    }

    /**
     * Get the width of the AddressingLayout.
     * mLayoutWidth is initialized only when draw is called. 
     * @return the mLayoutWidth
     */
    public int getLayoutWidth() {
        return mLayoutWidth;
    }
    
    protected void resetButtonsAddressingParentToNull() {
        for (AddressButton button : mButtonList) {
            button.setParentToNull();
            button.setAddressingParentToNull();
        }
    }
    
    /* This AsyncTask handles all initial button adding. */
    class AddButtonsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            mAddingButtonsinDraw = true;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The check is repeated because population may already have run, and
            // populateFromNumbers clears the flag so the numbers are added only once.
            if (mPopulateFromNumbers) {
                populateFromNumbers();
            }
            
            if (mSetFocusOnButtonAfterDrawing) {
                mSetFocusOnButtonAfterDrawing = false;
                setFocusOnButtonWithAddress(mAddressToSetFocusTo);
            }
            // mAddingButtonsinDraw stays true through population, so addNewButton skips text box
            // focus and toasts for these buttons.
            mAddingButtonsinDraw = false;
            mInitTaskStarted = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Currently nothing to do on background thread. Hence simply returning null.
            return null;
        }
    }
    
    public String cleanUpPhoneNumber(String phoneNumber) {
        return AddressUtils.cleanUpPhoneNumber(phoneNumber);
    }
    
    public void setAddressButtonWatcher(AddressButtonWatcher watcher) {
        mAddressButtonWatcher = watcher;
    }
}
