/*
 * Runs the app under Robolectric as an interactive shell. main starts StubServer on stubs/data and
 * runs the run test through JUnit; run prepares the device, launches the launcher activity, then
 * reads one command per line from standard input. Activities are kept in stack, with their request
 * codes in the parallel requestCodes list. launch pushes onto both lists, and closeFinished pops
 * finished activities, delivers their results and resumes the one below. After every command, step
 * runs the app for a while so that activities it started are launched and finished ones closed
 * before the next prompt.
 */
package com.velvilix.host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;

import com.velvilix.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: boots the app under Robolectric as Android would (the Application from the
 * manifest, then the launcher activity from its MAIN/LAUNCHER intent), keeps its activity stack,
 * and lets a person drive it with typed commands (see README).
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    /**
     * Oldest activity first, so the last element is the one on screen; its indexes match those of
     * requestCodes.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /**
     * -1 marks an activity that was not started for a result, so closing it delivers nothing.
     */
    private final List<Integer> requestCodes = new ArrayList<>();

    /**
     * Counts screenshots so that each show writes a new file.
     */
    private int shots;

    public static void main(String[] args) throws Exception {
        // The optional first argument is a folder of videos handed to Host.prepareDevice; an empty
        // value means none.
        System.setProperty("host.videos", args.length > 0 ? args[0] : "");
        StubServer.start(new File("stubs/data"));
        boolean ok = JUnitCore.runClasses(AppHost.class).wasSuccessful();
        StubServer.stop();
        // The exit code is 0 only when the JUnit run succeeded.
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String videos = System.getProperty("host.videos", "");
        Host.prepareDevice(videos.isEmpty() ? null : new File(videos));
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock shows the time of day
        Host.pass(200);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Request code -1, because the launcher activity expects no result.
        launch(launcher, -1);
        step(300);
        System.out.println("ready: type help");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            // Splits into at most three parts, so the last part keeps its spaces: "type search
            // hello world" gives w[2] = "hello world".
            String[] w = line.trim().split("\\s+", 3);
            try {
                if (!command(w)) {
                    break;
                }
            } catch (Exception e) {
                // A failing command is reported and the loop goes on.
                System.out.println("error: " + e);
            }
            step(200);
            // An empty stack means the last activity has finished, which ends the session.
            if (stack.isEmpty()) {
                System.out.println("the app has closed");
                break;
            }
            System.out.println("ok");
        }
        while (!stack.isEmpty()) {
            // Remaining activities are torn down from the top down.
            stack.remove(stack.size() - 1).pause().stop().destroy();
        }
    }

    private boolean command(String[] w) throws Exception {
        switch (w[0]) {
            case "tap": {
                // The optional third word picks among several visible views that share the id.
                View view = find(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0);
                if (disabled(view, w[1])) {
                    break;
                }
                CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
                ClickableSpan[] links = text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class) : null;
                // A TextView whose text holds a ClickableSpan gets its first span's onClick
                // instead of a click on the whole view.
                if (links != null && links.length > 0) {
                    links[0].onClick(view); // a link inside the text
                } else {
                    view.performClick();
                }
                break;
            }
            case "longtap": {
                View view = find(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0);
                if (!disabled(view, w[1])) {
                    view.performLongClick();
                }
                break;
            }
            case "row": case "longrow": {
                View view = find(w[1], 0);
                // The id may name the list itself or a container holding one; listIn returns the
                // first AbsListView found depth-first.
                AdapterView<?> list = (AdapterView<?>) (view instanceof AdapterView ? view : listIn(view));
                int pos = Integer.parseInt(w[2]);
                // Children exist only for visible rows: with first visible position 5, row 7 is
                // child 2, and a row off screen gives null.
                View row = list.getChildAt(pos - list.getFirstVisiblePosition());
                long id = list.getAdapter().getItemId(pos);
                if (disabled(row, w[1] + " row " + pos)) {
                    break;
                }
                // a row with its own listeners takes the touch itself, as on a device
                if (w[0].equals("row") && row.hasOnClickListeners()) {
                    row.performClick();
                } else if (w[0].equals("row")) {
                    list.performItemClick(row, pos, id);
                } else if (list.getOnItemLongClickListener() == null) {
                    row.performLongClick();
                } else {
                    list.getOnItemLongClickListener().onItemLongClick(list, row, pos, id);
                }
                break;
            }
            case "touch": case "swipe": {
                View view = find(w[1], 0);
                // Without coordinates the touch lands at the view's centre, measured relative to
                // the view.
                String[] at = (w.length > 2 ? w[2] : view.getWidth() / 2 + " " + view.getHeight() / 2).split("\\s+");
                int end = w[0].equals("swipe") ? 2 : 0; // a touch ends where it began
                touch(view, Float.parseFloat(at[0]), Float.parseFloat(at[1]), Float.parseFloat(at[end]), Float.parseFloat(at[end + 1]));
                break;
            }
            // Sets the text directly, with no key events; a missing third word clears the field.
            case "type": ((TextView) find(w[1], 0)).setText(w.length > 2 ? w[2] : ""); break;
            case "back": key(KeyEvent.KEYCODE_BACK); break;
            // A number is used as a raw key code; a name gets the KEYCODE_ prefix, so "MENU"
            // becomes KEYCODE_MENU.
            case "key": key(w[1].matches("\\d+") ? Integer.parseInt(w[1]) : KeyEvent.keyCodeFromString("KEYCODE_" + w[1])); break;
            case "open": {
                String[] rest = w.length > 2 ? w[2].split("\\s+") : new String[] {""};
                Intent intent = new Intent(w[1]).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A leading slash means a file path, which becomes a file Uri; anything else is
                // parsed as a Uri. An optional second word is the MIME type.
                Uri uri = rest[0].startsWith("/") ? Uri.fromFile(new File(rest[0])) : Uri.parse(rest[0]);
                intent.setDataAndType(uri, rest.length > 1 ? rest[1] : null);
                launch(intent, -1);
                break;
            }
            // Any word other than mobile selects Wi-Fi.
            case "net": Host.network(w[1].equals("mobile") ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI); break;
            case "wait": step(Long.parseLong(w[1])); break;
            case "show": show(); break;
            case "quit": return false;
            default:
                System.out.println("commands: tap ID [N] | longtap ID [N] | row ID POS | longrow ID POS | touch ID [X Y]"
                        + " | swipe ID X0 Y0 X1 Y1 | type ID TEXT | back"
                        + " | key NAME | open ACTION URI|PATH [MIME] | net wifi|mobile | wait MS | show | quit");
        }
        return true;
    }

    /** A disabled view (or a disabled row) takes no touch, as on a device. */
    private static boolean disabled(View view, String name) {
        boolean off = !view.isEnabled();
        // Also asks the adapter whether the row's position is enabled, since an adapter can
        // disable a row while its view stays enabled.
        if (view.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) view.getParent();
            off |= !list.getAdapter().isEnabled(list.getPositionForView(view));
        }
        if (!off) {
            return false;
        }
        System.out.println(name + " is disabled");
        return true;
    }

    /**
     * A finger goes down at (x0, y0) inside the view, moves to (x1, y1) in steps and lifts: the
     * MotionEvents go through the window the view is in, as a device sends them.
     */
    private void touch(View view, float x0, float y0, float x1, float y1) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Dialog dialog = dialog();
        // Events go to the dialog when the view lies in the dialog's window, otherwise to the top
        // activity.
        Window.Callback window = dialog != null && view.getRootView() == dialog.getWindow().getDecorView() ? dialog : top();
        long down = SystemClock.uptimeMillis();
        // A touch without movement has no intermediate steps: steps 0 gives DOWN, one MOVE at the
        // start point, then UP. A swipe gives DOWN, eleven MOVEs at fractions 0 to 1 in tenths,
        // then UP at the end point.
        int steps = x0 == x1 && y0 == y1 ? 0 : 10;
        for (int i = -1; i <= steps + 1; i++) {
            int action = i < 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.max(0, Math.min(i, steps)) / (float) Math.max(steps, 1);
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    at[0] + x0 + (x1 - x0) * f, at[1] + y0 + (y1 - y0) * f, 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            window.dispatchTouchEvent(event);
            event.recycle();
            // Passing 20 ms between events lets queued work in the app run before the next event.
            Host.pass(20);
        }
    }

    private static View listIn(View view) {
        if (view instanceof AbsListView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog counts; when the latest dialog has been dismissed, find, key and
        // touch fall back to the activity.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View find(String idName, int index) {
        Application app = RuntimeEnvironment.getApplication();
        // Tries the app's ids first, then the platform's. A name unknown to both leaves id 0, and
        // the name is then looked up as a view tag.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android"); // a platform view (a dialog's list)
        }
        View view = null;
        // A showing dialog is searched first, so an id present in both the dialog and the activity
        // resolves to the dialog's view.
        if (dialog() != null) {
            view = dialog().findViewById(id);
        }
        if (view == null) {
            view = id != 0 ? onScreen(top().getWindow().getDecorView(), id, index) : top().getWindow().getDecorView().findViewWithTag(idName);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName);
        }
        return view;
    }

    /** The index-th view with the id that is on screen (pages of a ViewPager share ids), else the first. */
    private static View onScreen(View root, int id, int index) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        for (View view : found) {
            // index is counted down only for views that are shown and have a visible area, so
            // index 1 means the second such view.
            if (view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect()) && index-- == 0) {
                return view;
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(View view, int id, List<View> out) {
        if (view.getId() == id) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    private void key(int code) {
        Window.Callback target = dialog() != null ? dialog() : top();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, code);
            target.dispatchKeyEvent(event);
        }
    }

    private void launch(Intent intent, int requestCode) throws Exception {
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("no activity for " + intent);
                return;
            }
            name = info.activityInfo.name;
        }
        // CLEAR_TOP finishes activities from the top down through the first one of the target
        // class, that one included, before a new instance is started.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                stack.get(i).get().finish();
                if (stack.get(i).get().getClass().getName().equals(name)) {
                    break;
                }
            }
            closeFinished();
        }
        // A singleTop activity already on top receives the intent through onNewIntent instead of
        // getting a new instance.
        if (!stack.isEmpty() && top().getClass().getName().equals(name)
                && "singleTop".equals(launchMode(top()))) {
            stack.get(stack.size() - 1).pause().newIntent(intent).resume();
            return;
        }
        if (!stack.isEmpty()) {
            // The covered activity is paused, stopped and hidden; closeFinished shows it again
            // when it returns to the top.
            stack.get(stack.size() - 1).pause().stop().get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        // setup takes the new activity through create, start and resume.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // Applies the orientation the manifest declares for the activity, if any.
        int orientation = controller.get().getPackageManager().getActivityInfo(controller.get().getComponentName(), 0).screenOrientation;
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            controller.get().setRequestedOrientation(orientation);
        }
        stack.add(controller);
        requestCodes.add(requestCode);
    }

    private static String launchMode(Activity activity) {
        try {
            int mode = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).launchMode;
            // Only singleTop is told apart; every other mode, and any lookup failure, counts as
            // standard.
            return mode == ActivityInfo.LAUNCH_SINGLE_TOP ? "singleTop" : "standard";
        } catch (Exception e) {
            return "standard";
        }
    }

    /** Runs the app for ms, starting the activities it asks for and closing the finished ones. */
    private void step(long ms) throws Exception {
        // The loop runs at least once and keeps going against the real clock, passing 20 ms per
        // round.
        long until = System.currentTimeMillis() + ms;
        do {
            Host.pass(20);
            // Robolectric hands the started activities newest first: launch them in start order
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
                started.add(0, next);
            }
            for (ShadowActivity.IntentForResult intent : started) {
                launch(intent.intent, intent.requestCode);
            }
            closeFinished();
        } while (System.currentTimeMillis() < until);
    }

    private void closeFinished() {
        // Scans from the top down, so removing an entry does not shift the entries still to be
        // checked.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (!controller.get().isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            int requestCode = requestCodes.remove(i);
            // Only the top activity is still resumed; the covered ones were already paused and
            // stopped in launch.
            if (wasTop) {
                controller.pause();
            }
            controller.stop().destroy();
            if (wasTop && !stack.isEmpty()) {
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                // A result is sent to the activity below only when the closed one was started for
                // a result, carrying the code and intent it set.
                if (requestCode >= 0) {
                    ShadowActivity result = shadowOf(controller.get());
                    shadowOf(below.get()).callOnActivityResult(requestCode, result.getResultCode(), result.getResultIntent());
                }
                // The activity below is restarted, resumed and shown again, undoing the hiding
                // done in launch.
                below.restart().resume().get().getWindow().getDecorView().setVisibility(View.VISIBLE);
            }
        }
        // Reports the top activity as the only running task, so code that reads the running tasks
        // sees the current screen.
        if (!stack.isEmpty()) {
            // the running task, as ActivityManager.getRunningTasks reports it
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = top().getComponentName();
            shadowOf(top().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        }
    }

    private void show() throws Exception {
        Activity activity = top();
        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getSimpleName());
        dump(root, "  ");
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("dialog:");
            dump(dialog.getWindow().getDecorView(), "  ");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("last toast: " + toast);
        }
        // The screenshot draws the activity first and then the dialog over it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            // The dialog is centred by shifting the canvas by half the size difference; for
            // example, a 1080-wide screen and a 900-wide dialog shift it by 90.
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        File file = new File("target/screen-" + (++shots) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void dump(View view, String indent) {
        // Views that are hidden or have no visible area are skipped together with all their
        // children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Only positive ids are printed; a view without an id has -1.
        if (view.getId() > 0) {
            try {
                // Ids that do not come from resources have no entry name, so the number is printed
                // instead.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof Checkable && ((Checkable) view).isChecked()) {
            line.append(" [checked]");
        }
        if (!view.isEnabled()) {
            line.append(" [disabled]");
        }
        if (view instanceof AdapterView) {
            line.append(" rows=").append(((AdapterView<?>) view).getCount());
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
