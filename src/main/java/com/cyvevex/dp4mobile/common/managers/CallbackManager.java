package com.cyvevex.dp4mobile.common.managers;

import android.app.Activity;
import android.content.Intent;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

/**
 * Hands the outcome of a flow in dialog mode back to the app that started this one for a result
 * (the value as the result's text), and ends this one.
 */
public final class CallbackManager {
    private static final CallbackManager instance = new CallbackManager();

    private CallbackManager() {
    }

    public static CallbackManager getInstance() {
        return instance;
    }

    public void finishWithResult(String value) {
        finish(Activity.RESULT_OK, value);
    }

    public void finishWithError(ControllerException error) {
        finish(Activity.RESULT_FIRST_USER, error.getMessage());
    }

    public void cancel() {
        finish(Activity.RESULT_CANCELED, null);
    }

    private void finish(int resultCode, String text) {
        Activity activity = DPMobileApplication.getCurrentActivity();
        activity.setResult(resultCode, new Intent().putExtra(Intent.EXTRA_TEXT, text));
        activity.finish();
    }
}
