package com.motorola.contextual.smartrules.util;

import android.content.Context;
import com.motorola.contextual.smartrules.inferencemanager.ruleinferer.InferenceUtils;

import java.util.ArrayList;

/**
 * The publisher filter lists that ship with the app as assets, one entry a line: black.keylist
 * holds the keys of the publishers that the rules builder does not offer, white.keylist the
 * packages of the publisher activities that it offers. The two are used one or the other: an
 * empty white list lets every package through.
 */
public class PublisherFilterlist {

    private static final String BLACKLIST_ASSET = "black.keylist";
    private static final String WHITELIST_ASSET = "white.keylist";

    private static PublisherFilterlist sInstance;

    private ArrayList<String> mBlacklist;
    private ArrayList<String> mWhitelist;

    private PublisherFilterlist() {
    }

    /**
     * synchronized so that two threads never create two instances.
     */
    public static synchronized PublisherFilterlist getPublisherFilterlistInst() {
        if (sInstance == null) sInstance = new PublisherFilterlist();
        return sInstance;
    }

    /**
     * @return true when the black list holds the publisher key
     */
    public boolean isBlacklisted(Context context, String publisherKey) {
        // The lists are read from the assets on first use and kept for as long as the instance
        // lives.
        load(context);
        return mBlacklist.contains(publisherKey);
    }

    /**
     * @return true when the white list is empty or holds the package of the publisher's activity
     */
    public boolean isWhitelisted(Context context, String activityPkgUri) {
        load(context);
        // An empty white list admits every package; an empty black list blocks nothing.
        return mWhitelist.isEmpty() || mWhitelist.contains(activityPkgUri);
    }

    /**
     * A loaded black list marks both lists as loaded. synchronized so that two threads never read
     * the assets at the same time.
     */
    private synchronized void load(Context context) {
        if (mBlacklist == null) {
            mBlacklist = readList(context, BLACKLIST_ASSET);
            mWhitelist = readList(context, WHITELIST_ASSET);
        }
    }

    private static ArrayList<String> readList(Context context, String asset) {
        ArrayList<String> list = new ArrayList<String>();
        // Lines are trimmed and blank ones dropped, so a trailing newline or carriage return
        // leaves no empty or padded entry.
        for (String line : InferenceUtils.getFileFromAssets(context, asset).split("\\n")) {
            if (line.trim().length() > 0) list.add(line.trim());
        }
        return list;
    }
}
