/*
 * Runs the app through Host and narrates it. After the launch and after each step from the taps
 * property, it reports intents for other apps, any new toast, and the visible texts of the screens
 * with a picture of each. act turns one step into a click, a key press, a permission grant, an
 * alarm or passing time, and host.follow then applies what that step started or finished before
 * show reports it. The two counters persist across steps, so picture numbers keep rising and each
 * toast is printed once.
 */
package com.lorratec.android.simplealarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The README's start, not part of the test run: the app under Robolectric, its host here. It
 * starts the launcher activity from the manifest with the stand-ins of stubs/ registered, follows
 * what the app starts, and prints the texts of each screen and saves a PNG of it in
 * target/screens. -Dtaps=a,b,... then acts as the user and the system would, one step at a time:
 * a view id name (welcome_setting) or text:Shown text clicks that view, back presses the back key, allow
 * grants the permissions that the screen asked for, * alarm lets the clock reach the next scheduled alarm, wait:N lets N minutes pass.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private final Host host = new Host();
    private int shots = 0;
    private int toastsShown = 0;

    @Test
    public void start() throws IOException {
        Host.installStandIns();
        sampleData();
        host.launch();
        show("start");
        // An unset property gives one empty string, which the empty check skips, so only the start
        // is reported.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) {
                continue;
            }
            act(tap.trim());
            host.follow();
            show(tap.trim());
        }
    }

    private void act(String tap) {
        Activity top = host.top();
        if (tap.equals("back")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Both down and up go to the showing dialog when there is one, otherwise to the top
            // activity, as a key press on a device would.
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dispatchKeyEvent(key);
                } else {
                    top.dispatchKeyEvent(key);
                }
            }
        } else if (tap.equals("allow")) {
            ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
            // The permissions are granted first, then the callback gets a zero for each,
            // PackageManager.PERMISSION_GRANTED, the same answer a user's allow gives.
            shadowOf(host.app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        } else if (tap.equals("alarm")) {
            host.fireAlarm();
        } else if (tap.startsWith("wait:")) {
            // idleFor moves the main looper's clock on by N minutes and runs what falls due on the
            // way, e.g. wait:5 runs five minutes of ticks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(Long.parseLong(tap.substring(5))));
        } else if (tap.startsWith("text:")) {
            // The showing dialog is searched before the activity. The match is then climbed to its
            // first clickable ancestor, because a text often sits inside the view that takes the
            // click.
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = null;
            if (dialog != null && dialog.isShowing()) {
                view = findText(dialog.getWindow().getDecorView(), tap.substring(5));
            }
            if (view == null) {
                view = findText(top.getWindow().getDecorView(), tap.substring(5));
            }
            while (view != null && !view.isClickable()) {
                view = (View) view.getParent();
            }
            view.performClick();
        } else {
            // Any other step is a view id name, looked up in the app's resources, e.g.
            // welcome_setting.
            top.findViewById(top.getResources().getIdentifier(tap, "id", top.getPackageName())).performClick();
        }
    }

    /** What a device would hold: calendar events. */
    private void sampleData() {
        // Three events at one, 26 and 72 hours ahead, the last lasting 48 hours, each with its own
        // display color.
        long now = System.currentTimeMillis();
        long hour = 60 * 60 * 1000L;
        Host.addEvent(1, "Team meeting", now + hour, now + 2 * hour, 0, null, null, 0xFF2E7D32);
        Host.addEvent(2, "Dentist", now + 26 * hour, now + 27 * hour, 0, null, null, 0xFFC62828);
        Host.addEvent(3, "Trip", now + 72 * hour, now + 120 * hour, 0, null, null, 0xFF6A1B9A);
    }

    /**
     * Depth-first search in child order for the first TextView whose text equals the given one
     * exactly; null when none does.
     */
    private View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void show(String step) throws IOException {
        System.out.println("---- after " + step + " ----");
        // Intents are cleared once printed, so each is reported just after the step that caused
        // it.
        for (android.content.Intent intent : host.outside) {
            System.out.println("the system would open: " + intent);
        }
        host.outside.clear();
        // Comparing with the count already seen prints each toast once, after the step that showed
        // it.
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (host.top() == null) {
            System.out.println("the app has finished");
            return;
        }
        // At the start every screen that was opened is shown, the last one on top.
        int first = step.equals("start") ? 0 : host.stack.size() - 1;
        for (int i = first; i < host.stack.size(); i++) {
            show(host.stack.get(i).get());
        }
    }

    private void show(Activity top) throws IOException {
        String name = top.getClass().getSimpleName();
        // BellService.IS_SERVICE_RUNNING marks screens printed while the alarm rings.
        System.out.println("== " + name + (BellService.IS_SERVICE_RUNNING ? " (alarm ringing)" : "") + " ==");
        print(top.getWindow().getDecorView(), "  ");
        save(top.getWindow().getDecorView(), name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is printed only with the top activity, so lower screens listed at the
        // start do not repeat it.
        if (top == host.top() && dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            print(dialog.getWindow().getDecorView(), "    ");
            save(dialog.getWindow().getDecorView(), name + "-dialog");
        }
    }

    private void print(View view, String indent) {
        // A hidden view is skipped along with its children. Nested views keep the same indent, so
        // the output is a flat list in tree order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Checkable views get [x] or [ ]; one without text prints the mark alone.
            String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
            System.out.println(indent + state + ((TextView) view).getText());
        } else if (view instanceof CompoundButton) {
            System.out.println(indent + (((CompoundButton) view).isChecked() ? "[x]" : "[ ]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private void save(View view, String name) throws IOException {
        // A view that has not been laid out has no size, and Bitmap.createBitmap refuses a zero
        // width or height, so such a view gets no picture.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The rising two-digit counter keeps pictures in step order, e.g. 03-AlarmSetting.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (picture: " + file.getPath() + ")");
    }
}
