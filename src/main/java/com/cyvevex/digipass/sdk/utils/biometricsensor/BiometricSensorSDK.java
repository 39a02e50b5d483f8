package com.cyvevex.digipass.sdk.utils.biometricsensor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

import java.util.concurrent.Executor;

/**
 * Biometric sensor: tells whether the device has one and whether it can be used now, and runs the
 * platform's biometric prompt, reporting through a BiometricSensorCallback.
 *
 * Error codes: -5200 internal, -5201 null context or activity, -5202 null callback or parameters,
 * -5203 biometrics not available, -5212 the prompt's error (with the platform's message).
 */
public class BiometricSensorSDK
{
	// Signal of the running prompt, so closePrompt() can close it
	private static CancellationSignal current;

	/**
	 * Supported: a fingerprint, face or iris sensor is present (Android 10 and later).
	 */
	public static boolean isSupported(Context context) throws BiometricSensorSDKException
	{
		if (context == null)
			throw new BiometricSensorSDKException(-5201);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
			return false;
		PackageManager packageManager = context.getPackageManager();
		return packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)
				|| packageManager.hasSystemFeature(PackageManager.FEATURE_FACE)
				|| packageManager.hasSystemFeature(PackageManager.FEATURE_IRIS);
	}

	/**
	 * Available: supported, and the platform can authenticate now (a biometric is enrolled and the
	 * sensor is ready).
	 */
	public static boolean isAvailable(Context context) throws BiometricSensorSDKException
	{
		try
		{
			return isSupported(context)
					&& context.getSystemService(BiometricManager.class).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
		}
		catch (BiometricSensorSDKException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new BiometricSensorSDKException(-5200, e);
		}
	}

	/**
	 * Shows the prompt over the activity. The outcome comes later through the callback, on the
	 * activity's main thread.
	 */
	public static void authenticate(final BiometricSensorCallback callback, Activity activity, BiometricPromptParams parameters) throws BiometricSensorSDKException
	{
		if (activity == null)
			throw new BiometricSensorSDKException(-5201);
		if (callback == null || parameters == null)
			throw new BiometricSensorSDKException(-5202);
		if (!isAvailable(activity))
			throw new BiometricSensorSDKException(-5203);
		try
		{
			Executor executor = activity.getMainExecutor();
			String cancelText = parameters.cancelText != null ? parameters.cancelText : activity.getString(android.R.string.cancel);
			BiometricPrompt prompt = new BiometricPrompt.Builder(activity)
					.setTitle(parameters.title)
					.setSubtitle(parameters.userPrompt)
					.setDescription(parameters.dialogMessage)
					.setConfirmationRequired(parameters.confirmationRequired)
					.setNegativeButton(cancelText, executor, (dialog, which) -> callback.onCancel())
					.build();
			CancellationSignal signal = new CancellationSignal();
			current = signal;
			prompt.authenticate(signal, executor, new BiometricPrompt.AuthenticationCallback()
			{
				@Override
				public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result)
				{
					callback.onSuccess();
				}

				@Override
				public void onAuthenticationHelp(int helpCode, CharSequence helpString)
				{
					callback.onInfo(helpCode, String.valueOf(helpString));
				}

				@Override
				public void onAuthenticationError(int errorCode, CharSequence errString)
				{
					if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED || errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED)
						callback.onCancel();
					else if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT || errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT)
						callback.onLockout();
					else
						callback.onError(-5212, String.valueOf(errString));
				}
			});
		}
		catch (Exception e)
		{
			throw new BiometricSensorSDKException(-5200, e);
		}
	}

	/**
	 * Closes the running prompt, if any; its callback then reports a cancel.
	 */
	public static void closePrompt()
	{
		CancellationSignal signal = current;
		current = null;
		if (signal != null)
			signal.cancel();
	}
}
