/*
 * Runs the app by hand as a Robolectric test. run reads key labels from the keys property and
 * keeps a stack of activity controllers with the front screen on top. For each label it clicks the
 * matching button, drains the main looper and prints the front screen. It then reports and
 * dismisses any new dialog and pushes any screen the click started. press, find and html are
 * shared with the other tests, which click keys without draining the looper or printing.
 */
package org.sellara.homeworkcalculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start, doing its host's part: launches MainActivity, presses the keys given in
 * -Dkeys by their labels on the screen in front and prints that screen after each key. A key that
 * starts another screen brings it to the front; BACK closes the screen in front.
 * Run: mvn -q test -Dtest=Start -Dkeys="1 / 2 + 1 / 3 ="
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * The top controller is the screen in front; BACK pops it and new screens are pushed onto it.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        screens.push(Robolectric.buildActivity(MainActivity.class).setup());
        // An empty or blank property splits into a single empty string, which the check below
        // skips.
        for (String key : System.getProperty("keys", "").trim().split("\\s+")) {
            if (key.isEmpty())
                continue;
            System.out.println("> " + key);
            Activity front = screens.peek().get();
            if (key.equals("BACK")) {
                // Popping takes the screen through pause, stop and destroy; an empty stack ends
                // the run, as leaving the app would.
                screens.pop().pause().stop().destroy();
                if (screens.isEmpty())
                    return;
                print(screens.peek().get());
                continue;
            }
            Button button = find(front.findViewById(android.R.id.content), key);
            if (button == null) {
                System.out.println("no key labelled " + key + " on " + front.getClass().getSimpleName());
                continue;
            }
            // getLatestAlertDialog keeps returning older dialogs, so only a dialog different from
            // the one before this click is reported.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            button.performClick();
            // Idling runs work the click posted, so the printed screen and any dialog reflect the
            // press.
            shadowOf(Looper.getMainLooper()).idle();
            print(front);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != before) {
                System.out.println("dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage());
                dialog.dismiss();
            }
            // getNextStartedActivity uses up the recorded intent, so each started screen is pushed
            // once.
            Intent next = shadowOf(front).getNextStartedActivity();
            if (next != null) {
                // The screen class comes from the intent's component name; asSubclass throws if it
                // is not an Activity.
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screens.push(Robolectric.buildActivity(screen, next).setup());
                print(screens.peek().get());
            }
        }
    }

    /** Presses the keys, labels separated by spaces, on the activity's screen. */
    static void press(Activity activity, String keys) {
        // Labels are split on single spaces; a label with no button makes find return null, and
        // the click then throws.
        for (String key : keys.split(" "))
            find(activity.findViewById(android.R.id.content), key).performClick();
    }

    /** The button labelled label in the view tree under view, or null. */
    static Button find(View view, String label) {
        // The search is depth-first in child order, so when labels repeat the earliest button
        // wins.
        if (view instanceof Button && ((Button) view).getText().toString().equals(label))
            return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static void print(Activity activity) {
        System.out.println(activity.getClass().getSimpleName());
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // A view is named by its resource entry name, or by its class name when it has no id.
        String name = view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
        // Buttons are skipped as keys. A WebView prints its HTML, and its own children are not
        // walked.
        if (view instanceof WebView)
            System.out.println(name + ": " + html((WebView) view));
        else if (view instanceof TextView && !(view instanceof Button))
            System.out.println(name + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup && !(view instanceof WebView))
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }

    /** The HTML the WebView last loaded. */
    static String html(WebView view) {
        // A WebView that has loaded nothing gives an empty string.
        return shadowOf(view).getLastLoadData() == null ? "" : shadowOf(view).getLastLoadData().data;
    }
}
