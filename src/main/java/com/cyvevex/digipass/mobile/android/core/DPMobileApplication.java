/*
 * Application subclass that holds process-wide static state (the current activity, the asset
 * manager and the screen density) and, in onCreate, installs the app's services in a fixed
 * sequence. Other classes read this state through the static getters. Errors raised while no
 * activity exists wait in ErrorDialog.pending until setCurrentActivity receives an activity.
 */
package com.cyvevex.digipass.mobile.android.core;

import android.app.Activity;
import android.content.res.AssetManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.utils.AbstractStaticProperties;

import dp.sdk.android.core.common.services.AppInitializer;
import app.dp.core.AssetResourceProvider;
import app.dp.core.BiometricAuthenticator;
import app.dp.core.CommandDispatcher;
import app.dp.core.DeviceIdentifierProvider;
import app.dp.core.FileCredentialStore;
import app.dp.core.GeolocationChecker;
import app.dp.core.HttpTransport;
import app.dp.core.PinPromptController;
import app.dp.core.ProductInfoProvider;
import app.dp.core.RetryingNotifier;
import app.dp.core.SecureKeyValueStore;

import shield.Bootstrap;
import shield.GuardedApplication;
import shield.StringDecoder;

public class DPMobileApplication extends GuardedApplication {
    private static Activity currentActivity;
    private static AssetManager assets;
    /**
     * A value of -1 means updateDensity has not run yet.
     */
    private static int screenDensity = -1;

    static {
        // Runs once when the class is loaded, before onCreate or any static getter runs.
        Bootstrap.initialize();
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
        // A null activity leaves the pending error waiting; otherwise showError posts it and only
        // then is it cleared.
        if (activity != null && ErrorDialog.pending != null) {
            ErrorDialog.showError(ErrorDialog.pending);
            ErrorDialog.pending = null;
        }
    }

    public static String getAndroidId() {
        // Needs a current activity, because its content resolver is queried with a key from
        // StringDecoder.
        return Settings.Secure.getString(getCurrentActivity().getContentResolver(), StringDecoder.decode(500));
    }

    public static AssetManager getAssetManager() {
        return assets;
    }

    /**
     * Needs a current activity; the service name comes from StringDecoder and the result is cast
     * to TelephonyManager.
     */
    public static String getTelephonyDeviceId() {
        return ((TelephonyManager) getCurrentActivity()
                .getSystemService(StringDecoder.decode(501))).getDeviceId();
    }

    public static int getScreenDensity() {
        return screenDensity;
    }

    public static void updateDensity(Display display) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        screenDensity = displayMetrics.densityDpi;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Must be set before the properties load, because StaticProperties.openSource reads
            // assets through getAssetManager.
            assets = getAssets();

            // Must come before getInstance, because it assigns the instance whose loadFromSource
            // then reads through openSource.
            StaticProperties.initialize();
            AbstractStaticProperties.getInstance().loadFromSource();
            // The installs run in this order, and an exception in any of them skips all later
            // ones.
            DeviceIdentifierProvider.installInstance();
            ContextDataManager.initialize();
            SecureKeyValueStore.install(this);
            FileCredentialStore.install(this);
            HttpTransport.install();
            CommandDispatcher.installInstance();
            ProductInfoProvider.installInstance();
            GeolocationChecker.installInstance(this);
            AppInitializer.start();
            AssetResourceProvider.installInstance();
            BiometricAuthenticator.installInstance(this);
            PinPromptController.install();
            RetryingNotifier.install(this);
        } catch (Exception error) {
            // Application.onCreate normally runs before any activity exists, so showError usually
            // stores this error as pending.
            error.printStackTrace();
            ErrorDialog.showError(error.fillInStackTrace());
        }
    }
}
