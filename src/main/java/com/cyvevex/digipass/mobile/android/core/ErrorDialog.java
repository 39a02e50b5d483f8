/*
 * Turns a Throwable and its chain of causes into text and shows that text in an alert dialog over
 * DPMobileApplication's current activity. When no activity exists, showError stores the error in
 * pending, and DPMobileApplication.setCurrentActivity replays it later.
 */
package com.cyvevex.digipass.mobile.android.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

import dp.sdk.android.core.common.api.handlers.ErrorHandler;

import shield.StringDecoder;

public class ErrorDialog implements ErrorHandler {
    /**
     * An error reported while no activity exists (at start); shown once one is set.
     */
    static Throwable pending;

    public static void showError(final Throwable error) {
        // Dialogs must be built on the UI thread, over the current activity.
        if (DPMobileApplication.getCurrentActivity() == null) {
            // Each call overwrites pending, so only the latest error is kept.
            pending = error;
            return;
        }
        // The runnable fetches the current activity again when it runs.
        DPMobileApplication.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            DPMobileApplication.getCurrentActivity()
                    );
                    builder.setMessage(describeError(error));
                    builder.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling rethrows the original error wrapped in an Error on
                                // the UI thread, so the failure is not just dismissed.
                                throw new Error(error);
                            }
                        }
                    );
                    builder.show();
                } catch (Throwable dialogError) {
                    describeError(dialogError);
                }
            }
        });
    }

    /**
     * Walks from error down its causes and builds one fragment per throwable; error must not be
     * null. A ControllerException adds only its message. Any other throwable adds a decoded prefix
     * and its class name, plus a decoded separator and its message when that message is non-empty.
     * Example: a ControllerException caused by an IOException with message x gives the controller
     * message, the joiner, then the prefix, java.io.IOException, the separator and x.
     */
    public static String describeError(Throwable error) {
        StringBuffer message = new StringBuffer();
        StringBuffer fragment;
        boolean first = true;

        do {
            fragment = new StringBuffer();

            if (error instanceof ControllerException) {
                ControllerException controllerException = (ControllerException) error;
                fragment.append(controllerException.getMessage());
                error = controllerException.getCause();
            } else {
                fragment.append(StringDecoder.decode(1503));
                fragment.append(error.getClass().getName());

                if (!TextUtils.isEmpty(error.getMessage())) {
                    fragment.append(StringDecoder.decode(1504));
                    fragment.append(error.getMessage());
                }

                error = error.getCause();
            }

            // Each cause follows the one it caused, after a separator.
            if (!first) {
                message.append(StringDecoder.decode(1505));
            }
            message.append(fragment.toString());
            first = false;

        } while (error != null);

        return message.toString();
    }

    public static void log(Object source, String message) {}
}
