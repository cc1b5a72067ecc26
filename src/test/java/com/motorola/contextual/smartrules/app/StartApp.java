/*
 * Launches the app's launcher activity the way the system would and prints its visible texts, one
 * line per list row or other text. It also draws an approximate picture of the window to
 * target/start-app.png. The content providers and `EngineStandIn` must be registered before the
 * activity is built, because the launcher's setup reads from them. `rows` and `paint` walk the
 * same view tree after the main looper has been idled.
 */
package com.motorola.contextual.smartrules.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider2;
import com.android.providers.contacts.CallLogProvider;
import com.android.providers.contacts.ContactsProvider2;
import com.android.providers.telephony.SmsProvider;
import com.motorola.android.providers.settings.SettingsProvider;
import com.motorola.situation.engine.EngineStandIn;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app (not a test; surefire's default includes leave it out): launches the launcher
 * activity as the system would, with the stand-ins of stubs/ in place, prints the screen's rows
 * and writes a picture of the window to target/start-app.png.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        handStandInsTo(app);

        // The launch intent comes from the package manager. `asSubclass` throws a
        // ClassCastException if the named class is not an Activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // `visible()` attaches the window so that the views are laid out and have real sizes,
        // which the picture below needs.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        ShadowLooper.idleMainLooper();

        View window = activity.getWindow().getDecorView();
        List<String> rows = new ArrayList<String>();
        rows(window, rows);
        System.out.println("== " + launcher.getName() + " ==");
        for (String row : rows) {
            System.out.println(row);
        }

        // The image has the decor view's size; `BufferedImage` throws an IllegalArgumentException
        // if either size is 0.
        BufferedImage image = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        paint(window, g);
        // The path is relative to the working directory, so running from the project root puts the
        // picture in its target folder.
        File png = new File("target/start-app.png");
        ImageIO.write(image, "png", png);
        System.out.println("== window: " + png.getAbsolutePath() + " ==");
    }

    /** the phone's providers and the outside rules engine, as the tests hand them in */
    private static void handStandInsTo(Application app) {
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider2.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CalendarProvider2.class, CalendarContract.AUTHORITY);
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(SettingsProvider.class, "com.motorola.android.providers.settings");
        // Registered last, after the providers, so that the launcher sees everything in place when
        // it starts.
        EngineStandIn.handTo(app);
    }

    /** one line for each list row (its texts joined) and for each other visible text */
    private static void rows(View view, List<String> rows) {
        // Views that are INVISIBLE or GONE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        } else if (view instanceof TextView) {
            if (((TextView) view).length() > 0) rows.add(((TextView) view).getText().toString());
        } else if (view instanceof ListView) {
            for (int i = 0; i < ((ListView) view).getChildCount(); i++) {
                List<String> texts = new ArrayList<String>();
                rows(((ListView) view).getChildAt(i), texts);
                rows.add("  [row] " + String.join(" | ", texts));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    /** draws the views' colour backgrounds, images and texts where the layout put them */
    private static void paint(View view, Graphics2D g) throws Exception {
        // Hidden views and their children are not drawn.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Only plain colour backgrounds are painted; `Color(int, true)` keeps the ARGB alpha, and
        // other drawable kinds are ignored.
        if (view.getBackground() instanceof ColorDrawable) {
            g.setColor(new Color(((ColorDrawable) view.getBackground()).getColor(), true));
            g.fillRect(at[0], at[1], view.getWidth(), view.getHeight());
        }
        Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
        if (drawable != null) {
            // The image's resource id is turned into an entry name and looked up as a PNG under
            // src/main/res/drawable. Images without such a file are skipped, and found ones are
            // scaled to the view's size.
            int res = shadowOf(drawable).getCreatedFromResId();
            File file = new File("src/main/res/drawable/" + view.getResources().getResourceEntryName(res) + ".png");
            if (file.exists()) {
                g.drawImage(ImageIO.read(file), at[0], at[1], view.getWidth(), view.getHeight(), null);
            }
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            g.setColor(new Color(text.getCurrentTextColor(), true));
            // The view's pixel text size is rounded to a whole point size for the AWT font.
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.round(text.getTextSize())));
            String line = text.getText().toString();
            int x = at[0] + text.getTotalPaddingLeft();
            // For horizontally centred text the line is centred within the view. For example, a
            // width of 200 and a string width of 80 give x = left + 60; all other gravities start
            // after the left padding.
            if ((text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
                x = at[0] + (view.getWidth() - g.getFontMetrics().stringWidth(line)) / 2;
            }
            // `drawString` takes the baseline, so the font ascent is added to the top padding.
            g.drawString(line, x, at[1] + text.getTotalPaddingTop() + g.getFontMetrics().getAscent());
        }
        // Children are painted after their parent, so their backgrounds cover the parent's own
        // drawing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                paint(((ViewGroup) view).getChildAt(i), g);
            }
        }
    }
}
