/*
 * Lets the user pick one song from the external media store and returns it as the result for a
 * one-shot play-song action. onCreate recovers any earlier chosen song id from the FIRE_URI extra,
 * registers for media-scanner-finished and eject broadcasts, and starts a background QuerySongs
 * thread. That thread fills mCursor and posts an empty message to mHandler. On the main thread the
 * handler then shows an error dialog (null cursor or no rows) or binds the cursor to the list.
 * Tapping a row or its radio button builds the result intent and finishes. Each matching broadcast
 * reruns the query.
 */
package com.motorola.contextual.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.motorola.contextual.smartrules.R;

import java.net.URISyntaxException;

public class PlaysongActivity extends ListActivity implements Constants, SimpleCursorAdapter.ViewBinder {
    private static final String TAG = "QA" + PlaysongActivity.class.getSimpleName();
    /**
     * Written by the QuerySongs thread and read by mHandler; the message is sent after the
     * assignment, so the handler sees the new value.
     */
    private Cursor mCursor = null;
    /**
     * Id of the song chosen earlier, or null; the row with this id is shown pre-checked.
     */
    private String mEditId = null;
    private Button mCancelButton = null;

    /**
     * Dialog ids are positive, so mDialogId > 0 means an error dialog has been created.
     */
    private static final int NULL_CURSOR = 1;
    private static final int ZERO_ROWS = 2;

    /**
     * Last dialog id created, 0 until then; the receiver uses it to dismiss the error dialog once
     * a scan finishes.
     */
    private int          mDialogId = 0;
    /**
     * Media broadcasts carry file: data URIs, and a filter with no data scheme would not match
     * them.
     */
    private static final String SCHEME = "file";

    private SimpleCursorAdapter mAdapter = null;

    /**
     * Attached as the tag of each radio button, so its click listener can still get the row's id
     * and name after the cursor has moved on.
     */
    private static class KeyValues {
        String songName;
        String idOfSong;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.playsong_list);
        mCancelButton = (Button) findViewById(R.id.btn_cancel);
        mCancelButton.setOnClickListener( new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     finish();
                 }
       });

        // FIRE_URI holds a serialized intent; its songid extra is the song picked when this action
        // was last set up.
        String fireUri = getIntent().getStringExtra("com.motorola.intent.extra.FIRE_URI");
        if(fireUri != null){
            try {
                mEditId = Intent.parseUri(fireUri, 0).getStringExtra("com.motorola.intent.extra.songid");
            } catch (URISyntaxException e) {
                // On a malformed URI, mEditId stays null and no row is pre-checked.
                Log.w(TAG, "Received Exception when parseUri");
            }
        }

        IntentFilter iFilter;
        iFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        iFilter.addDataScheme(SCHEME);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mSDCardReceiver, iFilter);

        // The media-store query runs off the main thread; results come back through mHandler.
        Thread t = new Thread(new QuerySongs());
        t.start();

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mSDCardReceiver);
        super.onDestroy();
    }

    /**
     * The Handler is built with the activity, on the main thread, so handleMessage runs there and
     * may touch views and dialogs.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null == mCursor) {
                Log.e(TAG, " Cursor null");
                showDialog(NULL_CURSOR);
            } else {
                // moveToFirst returns false for an empty result, which gets the "no audio files"
                // dialog.
                if (!mCursor.moveToFirst()) {
                    Log.e(TAG, " There are zero rows in the table ");
                    showDialog(ZERO_ROWS);
                } else {
                    // Columns map in order: display name to song_name, artist to artist_name, _ID
                    // to selected_song; setViewValue does the actual binding.
                    String[] from = {
                            MediaStore.MediaColumns.DISPLAY_NAME,
                            MediaStore.Audio.Media.ARTIST,
                            BaseColumns._ID
                    };

                    int[] to = {R.id.song_name, R.id.artist_name, R.id.selected_song};
                    mAdapter = new SimpleCursorAdapter(PlaysongActivity.this, R.layout.playsong_list_item, mCursor, from, to);
                    mAdapter.setViewBinder(PlaysongActivity.this);

                    setListAdapter(mAdapter);
                }
            }
        }
    };

    /**
     * This runnable is spawned when we need to query the media store for songs.
     */
    private final class QuerySongs implements Runnable {

        @Override
        public void run() {
            try {
                // The cursor is managed by the activity. If the query throws, mCursor keeps its
                // previous value, which is null on the first run.
                mCursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                        BaseColumns._ID,
                        MediaStore.MediaColumns.DISPLAY_NAME,
                        MediaStore.Audio.Media.ARTIST
                    }, null, null, null);
            } catch (Exception e) {
                Log.e(TAG, "Received exception while querying " + e.toString());
            }

            // The message is sent whether or not the query succeeded, so the handler always
            // reports one of its three outcomes.
            Message responseMsg = Message.obtain();
            responseMsg.setTarget(mHandler);
            responseMsg.sendToTarget();
        }

    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // Returning true for every view stops SimpleCursorAdapter from doing its own binding.
        int viewId = view.getId();

        if (viewId == R.id.song_name) {
            if (view instanceof TextView) {
                ((TextView) view).setText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
            }
        } else if (viewId == R.id.artist_name) {
            if (view instanceof TextView) {
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));

                // The media store's "<unknown>" artist placeholder is replaced by a localized
                // label.
                if (artist.equals("<unknown>")) {
                    artist = getString(R.string.unknown_artist);
                }
                ((TextView) view).setText(artist);
            }
        } else if (viewId == R.id.selected_song) {
            if (view instanceof RadioButton) {
                RadioButton rbutton = (RadioButton) view;

                // Row views are reused by the list, so the checked state is cleared before it may
                // be set again for this row.
                rbutton.setChecked(false);
                // Keeping the radio button unfocusable lets the row itself still receive list item
                // clicks.
                rbutton.setFocusable(false);
                rbutton.setFocusableInTouchMode(false);

                KeyValues tagValues = new KeyValues();
                tagValues.idOfSong = cursor.getString(cursor.getColumnIndexOrThrow(BaseColumns._ID));
                tagValues.songName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));

                view.setTag(tagValues);

                // Only the row whose id matches the earlier choice is checked.
                if ((mEditId != null) && mEditId.equals(tagValues.idOfSong)) {
                    rbutton.setChecked(true);
                }

                // A tap on the radio button itself returns that song directly, skipping
                // onListItemClick.
                rbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyValues tagValues = (KeyValues) v.getTag();
                        setResult(Activity.RESULT_OK, prepareResultIntent(tagValues));
                        finish();
                    }
                });
            }
        }

        return true;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // With a cursor adapter, the item is the shared cursor moved to this row.
        Cursor c = (Cursor) l.getItemAtPosition(position);

        KeyValues tagValues = new KeyValues();
        // With no cursor, the activity finishes without a result, so the caller sees
        // RESULT_CANCELED.
        if (null != c) {

            tagValues.idOfSong = c.getString(c.getColumnIndexOrThrow(BaseColumns._ID));
            tagValues.songName = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));

            RadioButton rbutton = (RadioButton) v.findViewById(R.id.selected_song);
            rbutton.setChecked(true);

            setResult(Activity.RESULT_OK, prepareResultIntent(tagValues));
        }

        finish();
    }

    private Intent prepareResultIntent(KeyValues tagValues) {
        Intent intent = new Intent("com.motorola.intent.action.QUICK_ONESHOT");
        // The description is the play_song_set text with the song's display name appended.
        intent.putExtra("DESCRIPTION", getString(R.string.play_song_set) + tagValues.songName);
        intent.putExtra("com.motorola.intent.extra.ACTION_KEY", PLAYSONG_ACTION_KEY);
        intent.putExtra("com.motorola.intent.extra.ACTION_STRING", getString(R.string.play_song));
        intent.putExtra("com.motorola.intent.extra.SETTING_STRING", tagValues.songName);
        // This is the same extra name onCreate reads back from FIRE_URI to pre-check the row.
        intent.putExtra("com.motorola.intent.extra.songid", tagValues.idOfSong);

        return intent;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle b) {
        AlertDialog alert = null;
        // Remembered so the media receiver can dismiss this dialog later.
        mDialogId = id;

        switch (id) {
            case NULL_CURSOR: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String s = Environment.getExternalStorageState();

                int res = R.string.sdcard_error_message;

                // Shared or unmounted storage gets the "busy" text, removed storage the "missing"
                // text, and any other state the generic error.
                if (s.equals(Environment.MEDIA_SHARED) || s.equals(Environment.MEDIA_UNMOUNTED)) {
                    res = R.string.sdcard_busy_message;
                } else if (s.equals(Environment.MEDIA_REMOVED)) {
                    res = R.string.sdcard_missing_message;
                }

                builder.setTitle(getString(R.string.error));
                builder.setMessage(res);
                builder.setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dismissDialog(NULL_CURSOR);
                        finish();
                    }
                });

                alert = builder.create();
                break;
            }

            case ZERO_ROWS: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.error));
                builder.setMessage(R.string.sdcard_no_audio_files);
                builder.setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dismissDialog(ZERO_ROWS);
                        finish();
                    }
                });

                alert = builder.create();
                break;
            }

        }

        return alert;
    }

    private BroadcastReceiver mSDCardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The thread is created first but started only after the intent and its action pass
            // the null checks.
            Thread t = new Thread(new QuerySongs());

            if (null == intent) {
                Log.e(TAG, "Null intent");
                return;
            }

            String action = intent.getAction();

            if (null == action) {
                Log.e(TAG, "Null action");
                return;
            }

            // Only a finished scan dismisses the error dialog; an eject just requeries.
            if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED) && mDialogId > 0) {
                dismissDialog(mDialogId);
            }
            // The songs are re-queried for either broadcast, and the handler rebinds or shows a
            // dialog from the new result.
            t.start();
        }
    };

}
