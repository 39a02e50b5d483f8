/*
 * Asserts nothing, so it fails only if a step throws; its value lies in the text it writes to
 * standard output. The launcher activity is found through the package manager rather than named,
 * so the run follows the manifest.
 */
package com.cyvevex.digipass.mobile.android.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the program under Robolectric (the manifest's application and launcher activity) and
 * prints what its first screen shows, then what it shows once the permissions it asks are allowed:
 * mvn -q -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs the tasks the application's onCreate posted before the activity is created.
        shadowOf(Looper.getMainLooper()).idle();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        System.out.println(app.getClass().getName() + " started " + controller.get().getClass().getName());
        print(controller.get());

        // the user allows what the manifest asks for
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Pausing and resuming makes onResume run again, now with every requested permission
        // granted.
        controller.pause().resume();
        // A hundred rounds of idle plus a 10 ms sleep, about one second, so work on other threads
        // can post back to the main looper and be run.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("-- the permissions allowed:");
        print(controller.get());
    }

    private static void print(Activity activity) {
        print(activity.findViewById(android.R.id.content));
        // getShownDialogs also keeps dialogs already dismissed, so isShowing limits the output to
        // those still on screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                System.out.println("[dialog] " + shadowOf((AlertDialog) dialog).getMessage());
            }
        }
    }

    private static void print(View view) {
        // Depth-first: a visible TextView prints itself, then any children print in order; isShown
        // also hides views whose ancestor is hidden.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
