package com.cyvevex.digipass.sdk.utils.biometricsensor;

/**
 * Outcome of a biometric prompt started by BiometricSensorSDK.authenticate. Exactly one of onLockout,
 * onCancel, onError or onSuccess ends the prompt; onInfo may come any number of times before.
 */
public interface BiometricSensorCallback
{
	/** The sensor is locked out: the user must fall back to another way. */
	void onLockout();

	/** The user cancelled, or the prompt was closed. */
	void onCancel();

	/** Information on the running prompt (e.g. "move the finger"); the prompt goes on. */
	void onInfo(int code, String message);

	/** The prompt ended with an error; -5212 carries the platform's message. */
	void onError(int errorCode, String errorMessage);

	/** The user was recognised. */
	void onSuccess();
}
