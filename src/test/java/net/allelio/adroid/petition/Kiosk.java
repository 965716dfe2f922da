package net.allelio.adroid.petition;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Drives the kiosk as a signer would, on a device with its external storage mounted. */
final class Kiosk {

    private static PausedExecutorService background;

    private Kiosk() {
    }

    /**
     * A new app process: external storage mounted, no gesture store opened yet, and background
     * tasks held until idle() runs them.
     */
    static void newProcess() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReflectionHelpers.setStaticField(PetitionActivity.class, "sStore", null);
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Starts the app as Android does: the package's launcher intent names the activity. */
    @SuppressWarnings("unchecked")
    static ActivityController<PetitionActivity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (ActivityController<PetitionActivity>) Robolectric.buildActivity(cls, intent).setup();
    }

    /** One stroke across the signature pad. */
    static void draw(Activity activity) {
        GestureOverlayView pad = activity.findViewById(R.id.gestures_overlay);
        long down = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i,
                    MotionEvent.ACTION_MOVE, 10 + 20 * i, 10 + 8 * i, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, 210, 90, 0));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills the form, signs on the pad and presses Sign. */
    static void sign(Activity activity, String name, String phone, String email, String address) {
        type(activity, R.id.full_name_txt, name);
        type(activity, R.id.mobile_txt, phone);
        type(activity, R.id.email_txt, email);
        type(activity, R.id.address_txt, address);
        draw(activity);
        activity.findViewById(R.id.signBtn).performClick();
        idle();
    }

    /** Admin, the password, Enter: returns the activity that the login starts, or null. */
    static Activity login(PetitionActivity activity, String password) throws ClassNotFoundException {
        ActivityController<? extends Activity> opened = open(activity, password);
        if (opened == null) {
            return null;
        }
        idle();
        return opened.get();
    }

    /** As login, but returns while the opened screen's background tasks still wait. */
    static ActivityController<? extends Activity> open(PetitionActivity activity, String password)
            throws ClassNotFoundException {
        activity.handleLogin(null);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.password_edit)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started == null) {
            return null;
        }
        Class<? extends Activity> cls =
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, started).setup();
    }

    /** Fills the settings tab and presses Update. */
    static void saveSettings(Activity controlPanel, String password, String toEmail, String url,
            String title) {
        ActionBar bar = controlPanel.getActionBar();
        bar.selectTab(bar.getTabAt(1));
        idle();
        type(controlPanel, R.id.passwordEdit, password);
        type(controlPanel, R.id.toEmailEdit, toEmail);
        type(controlPanel, R.id.petitionUrlEdit, url);
        type(controlPanel, R.id.petitionTitleEdit, title);
        controlPanel.findViewById(R.id.updateButton).performClick();
        idle();
    }

    /** Runs the background tasks, then what they hand back to the main thread. */
    static void idle() {
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
