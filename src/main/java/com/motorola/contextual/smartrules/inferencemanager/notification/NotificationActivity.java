/*
 * Lets the user import extra inference rules from a file on the device. A button or a menu item
 * shows a progress dialog that cannot be dismissed and starts a background ImportRules thread. The
 * thread reads the file, broadcasts its XML to the rules importer when it is non-empty, schedules
 * a delayed clear-data broadcast, and then messages the UI handler, which updates the text and
 * dismisses the dialog. The dialog is also dismissed on pause, resume, configuration change and
 * destroy, so it does not survive those transitions.
 */
package com.motorola.contextual.smartrules.inferencemanager.notification;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.motorola.contextual.smartrules.R;
import com.motorola.contextual.smartrules.inferencemanager.ruleinferer.Constants;
import com.motorola.contextual.smartrules.inferencemanager.ruleinferer.InferenceUtils;
import com.motorola.contextual.smartrules.rulesimporter.RulesImporter;

public class NotificationActivity extends Activity implements Constants.InferenceIntents, Constants.InferenceConstants {

    private static final int LOADING_PROG_DIALOG = 0;

    private TextView tvMain = null;

    private Button bAdditional = null;

    /**
     * Created in onCreate on the UI thread, so messages the worker sends to it are handled on the
     * UI thread, where tvMain may be changed.
     */
    private volatile Handler handle = null;

    private static final int IMPORT_RULES = 1;

    public static final String TAG = NotificationActivity.class.getSimpleName();

    private ProgressDialog mProgDialog = null;

    private Context mContext = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

	    mContext = getApplicationContext();

        tvMain = (TextView) findViewById(R.id.tvMain);

        handle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Any message, whatever its what value, marks the import as finished: the text is
                // updated and the progress dialog is dismissed.
                tvMain.setText("Additional rules if you had placed, have been imported from " +
                        "/system/inference/inference.rules");
                cancelProgDialog();
            }
        };

        bAdditional = (Button) findViewById(R.id.bAdditional);
        bAdditional.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tvMain.setText("Please wait...Inference Engine setup in progress");

                // The first call builds the dialog through onCreateDialog. After cancelProgDialog
                // removes it, the next call builds a new one.
                showDialog(LOADING_PROG_DIALOG);

                ImportRules iRules = new ImportRules(handle, NotificationActivity.this.getApplicationContext());
                iRules.start();
            }
        });
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean tStatus = super.onMenuItemSelected(featureId, item);
        switch (item.getItemId()) {
        case IMPORT_RULES:
            tvMain.setText(mContext.getString(R.string.setup_in_progress));
            showDialog(LOADING_PROG_DIALOG);

            // Unlike the button path, this passes the activity itself, but the constructor reduces
            // it to the application context either way.
            ImportRules iRules = new ImportRules(handle, NotificationActivity.this);
            iRules.start();
            return true;
        }

        return tStatus;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case LOADING_PROG_DIALOG:
            mProgDialog = new ProgressDialog(this);
            mProgDialog.setMessage(mContext.getString(R.string.setup_in_progress));
            mProgDialog.setIndeterminate(true);
            // Not cancelable, so the back key cannot dismiss it while the import runs; only
            // cancelProgDialog removes it.
            mProgDialog.setCancelable(false);
            dialog = mProgDialog;
            break;
        default:
            dialog = null;
            break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelProgDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "Config has changed");
        cancelProgDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelProgDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        cancelProgDialog();
    }

    /**
     * Clearing the field keeps a second cancel harmless; removing the managed dialog lets
     * onCreateDialog build a fresh dialog next time.
     */
    private void cancelProgDialog() {
        if (mProgDialog != null) {
            mProgDialog.cancel();
            removeDialog(LOADING_PROG_DIALOG);
            mProgDialog = null;
        }
    }

    private class ImportRules extends Thread {
        private Handler handle = null;
        private Context context = null;
        private Handler threadHandler = null;

        public ImportRules(Handler handler, Context ctx) {
            handle = handler;
            context = ctx.getApplicationContext();
            // One step below normal priority, so the file read and the broadcast yield to threads
            // running at normal priority.
            this.setPriority(NORM_PRIORITY - 1);

            // Created in the constructor, which runs on the calling UI thread, so this handler is
            // bound to the main looper. Its delayed message is handled there even after run has
            // returned, since the worker thread has no looper of its own.
            threadHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    Intent intent = new Intent(CUSTOM_INTENT_CLEAR_DATA);
                    context.getApplicationContext().sendBroadcast(intent);

                }
            };
        }

        @Override
        public void run() {
            String fileToImport = fetchXmlFromFile(INFERENCE_DEV_FILE_WITH_PATH);
            // Empty file contents skip both the import broadcast and the later clear-data
            // broadcast.
            if (fileToImport.length() > 0) {
                Intent i = new Intent(RULES_IMPORTER_ACTION);
                i.putExtra(RulesImporter.IMPORT_TYPE, 8);
                i.putExtra(RULES_IMPORTER_EXTRA_XML, fileToImport);
                mContext.sendBroadcast(i);

                // Schedules the clear-data broadcast to run about 3000 ms later on the main
                // thread. The message's what value is not read.
                threadHandler.sendEmptyMessageDelayed(-1, 3000);

            }
            // Sent whether or not anything was imported, so the progress dialog is dismissed in
            // both cases.
            handle.sendEmptyMessage(5);
        }

        private String fetchXmlFromFile(String filePath) {
            String contents = InferenceUtils.getFileContents(filePath);
            Log.i(TAG, "contents of file: " + contents);
            return contents;
        }

    }
}
