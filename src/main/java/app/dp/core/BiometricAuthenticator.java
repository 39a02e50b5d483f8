/*
 * Adapts the biometric sensor SDK and a secure storage to the BiometricKeyManager contract.
 * authenticate starts an asynchronous prompt, then blocks the calling thread on a lock condition
 * until a BiometricCallback method passes a status through setResult. The waiting thread and the
 * callback share the fields result, resultReady, lock and condition. saveKey, loadKey and
 * deleteKey each open the storage through openSecureStorage, which binds it to a key derived from
 * the device and can fall back to a legacy key. After a save or delete, the storage is upgraded to
 * the current binding key.
 */
package app.dp.core;

import android.content.Context;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.digipass.sdk.utils.biometricsensor.BiometricSensorSDKException;
import com.cyvevex.digipass.sdk.utils.devicebinding.DeviceBindingManager;
import com.cyvevex.digipass.sdk.utils.devicebinding.DeviceBindingParams;
import com.cyvevex.digipass.sdk.utils.devicebinding.DeviceBindingSDKException;
import com.cyvevex.digipass.sdk.utils.securestorage.SecureStorage;
import com.cyvevex.digipass.sdk.utils.securestorage.SecureStorageSDKException;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.BiometricKeyManager;
import com.cyvevex.dp4mobile.common.utils.SdkHelper;

import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BiometricAuthenticator extends BiometricKeyManager {
	private final Context context;
	private final BiometricCallback callback;
	/**
	 * Holds the status and optional message that authenticate returns; setResult writes it from
	 * the callback and the waiting caller reads it.
	 */
	private Map.Entry<Integer, String> result;

	/**
	 * The await loop tests this flag, so a signal sent before the caller starts waiting is not
	 * lost and a spurious wakeup simply waits again.
	 */
	private boolean resultReady;

	/**
	 * A new lock and condition are created on each authenticate call, so setResult always signals
	 * those of the latest call.
	 */
	private Lock lock;
	private Condition condition;

	private BiometricAuthenticator(Context context) {
		this.context = context;
		this.callback = new BiometricCallback();
	}

	/**
	 * Callbacks map to the status that authenticate() returns: onLockout() gives 3, onCancel() gives
	 * 2, onError() gives 1 and onSuccess() gives 0. onInfo() sets nothing, so a waiting caller keeps
	 * waiting.
	 */
	private class BiometricCallback implements com.cyvevex.digipass.sdk.utils.biometricsensor.BiometricSensorCallback {
		@Override
		public void onLockout() {
			setResult(3, null);
		}

		@Override
		public void onCancel() {
			setResult(2, null);
		}

		@Override
		public void onError(int errorCode, String errorMessage) {
			// Only error code -5212 passes its message on to the caller; every other error reports
			// status 1 with a null message.
			if (errorCode == -5212)
				setResult(1, errorMessage);
			else
				setResult(1, null);
		}

		@Override
		public void onSuccess() {
			setResult(0, null);
		}

		@Override
		public void onInfo(int code, String message) {
		}
	}

	// Hands the sensor outcome to the thread waiting in authenticate()
	private void setResult(int status, String errorMessage) {
		result =
				new AbstractMap.SimpleEntry<Integer, String>(status, errorMessage);
		lock.lock();
		resultReady = true;
		condition.signal();
		lock.unlock();
	}

	@Override
	public Map.Entry<Integer, String> authenticate(String title, int dialogImageResourceId, String dialogMessage, String userPromptMessage, String cancelButtonText, boolean onScreenConfirm) {
		// The default is status 1 with no message. It is returned unchanged when biometrics are
		// unavailable, when the SDK throws, or when the wait is interrupted before any callback
		// sets a result.
		result = new AbstractMap.SimpleEntry<Integer, String>(1, null);
		if (!isBiometricAvailable())
			return result;
		// The flag is reset and a fresh lock and condition are created before the prompt is shown,
		// so a callback from this prompt signals the condition that this call waits on.
		resultReady = false;
		lock = new ReentrantLock();
		condition = lock.newCondition();
		try {
			com.cyvevex.digipass.sdk.utils.biometricsensor.BiometricPromptParams.Builder builder = new com.cyvevex.digipass.sdk.utils.biometricsensor.BiometricPromptParams.Builder(context);
			builder.setTitle(title);
			builder.setDialogMessage(dialogMessage);
			builder.setUserPrompt(userPromptMessage);
			builder.setConfirmationRequired(onScreenConfirm);
			// Cancel text is applied only when on-screen confirmation is requested; otherwise
			// cancelButtonText is ignored.
			if (onScreenConfirm)
				builder.setCancelText(cancelButtonText);
			com.cyvevex.digipass.sdk.utils.biometricsensor.BiometricPromptParams parameters = builder.build();
			com.cyvevex.digipass.sdk.utils.biometricsensor.BiometricSensorSDK.authenticate(callback, DPMobileApplication.getCurrentActivity(), parameters);
			// The lock is taken only after the prompt starts. A callback that arrives before this
			// point has already set resultReady, so the loop returns without waiting.
			lock.lock();
			while (!resultReady)
				condition.await();
		} catch (BiometricSensorSDKException e) {
		} catch (InterruptedException e) {
		} finally {
			// If the SDK call threw before the lock was taken, the lock is not held, so the unlock
			// is guarded to avoid IllegalMonitorStateException.
			if (((ReentrantLock) lock).isHeldByCurrentThread())
				lock.unlock();
		}

		return result;
	}

	@Override
	public boolean canAuthenticate() {
		return isBiometricAvailable();
	}

	@Override
	public boolean isBiometricSupported() {
		try {
			return com.cyvevex.digipass.sdk.utils.biometricsensor.BiometricSensorSDK.isSupported(context);
		} catch (BiometricSensorSDKException e) {
			return false;
		}
	}

	@Override
	public boolean isBiometricAvailable() {
		try {
			return com.cyvevex.digipass.sdk.utils.biometricsensor.BiometricSensorSDK.isAvailable(context);
		} catch (BiometricSensorSDKException e) {
			return false;
		}
	}

	@Override
	public boolean isFallbackAllowed() {
		return false;
	}

	/**
	 * A binding type equal to the configured constant enables only the device ID; any other value,
	 * null included, enables only the Android ID.
	 */
	private String createBindingKey() throws DeviceBindingSDKException, ControllerException {
		String packageName = SdkHelper.invokeSdk(fylsn.d_2.a(4956), fylsn.d_2.a(4957));

		final String bindingType = AppContext.getInstance().getSettings().getDeviceBindingType();
		DeviceBindingParams params = new DeviceBindingParams(packageName, context);
		if (bindingType != null && bindingType.equals(fylsn.d_2.a(4958)))
		{
			params.setAndroidIdEnabled(false);
			params.setDeviceIdEnabled(true);
		}
		else
		{
			params.setAndroidIdEnabled(true);
			params.setDeviceIdEnabled(false);
		}
		return DeviceBindingManager.getDeviceBinding(params);
	}

	private String createFallbackBindingKey() throws DeviceBindingSDKException, ControllerException {
		String packageName = SdkHelper.invokeSdk(fylsn.d_2.a(4959), fylsn.d_2.a(4960));
		return DeviceBindingManager.legacyBinding(packageName, context);
	}

	// Opens the storage with the current binding key; if that fails, tries the legacy key
	// and re-protects the storage with the current key, else deletes the storage.
	private SecureStorage openSecureStorage() {
		final String dataKeyName = fylsn.d_2.a(4961);
		final int mode = 320;
		try {
			// If deriving the binding key itself fails with DeviceBindingSDKException or
			// ControllerException, the storage is neither retried nor deleted, and null is
			// returned.
			return SecureStorage.create(dataKeyName, createBindingKey(), mode, context);
		} catch (SecureStorageSDKException e) {
			try {
				if (AppContext.getInstance().getSettings().isLegacyBindingEnabled()) {
					SecureStorage storage = SecureStorage.create(dataKeyName, createFallbackBindingKey(), mode, context);
					storeBindingKey(storage);
					return storage;
				}
				// With legacy binding disabled, storage that cannot be opened with the current key
				// is deleted and null is returned, so every stored key is lost.
				SecureStorage.delete(dataKeyName, context);
			} catch (SecureStorageSDKException | DeviceBindingSDKException | ControllerException e1) {
				try {
					// This runs when opening with the legacy key fails or the delete above throws.
					// Deletion is tried again, and a failure here is ignored, leaving null as the
					// result.
					SecureStorage.delete(dataKeyName, context);
				} catch (SecureStorageSDKException e2) {
				}
			}
		} catch (DeviceBindingSDKException dbe) {
		} catch (ControllerException ce) {
		}
		return null;
	}

	private void storeBindingKey(SecureStorage storage) {
		// Re-protects the storage under a freshly derived binding key with the same mode used to
		// open it; every failure is ignored.
		try {
			final String binding = createBindingKey();
			storage.upgrade(binding, 320, context);
		} catch (SecureStorageSDKException e) {
		} catch (DeviceBindingSDKException e) {
		} catch (ControllerException e) {
		}
	}

	@Override
	public void saveKey(String keyToSave, String keyId) {
		SecureStorage storage = openSecureStorage();
		// A null storage means it could not be opened or was deleted, so the save is dropped
		// without an error.
		if (storage == null)
			return;
		try {
			storage.putString(keyId, keyToSave);
			// After each write the storage is upgraded to the current binding key.
			storeBindingKey(storage);
		} catch (SecureStorageSDKException e) {
		}
	}

	@Override
	public String loadKey(String keyId) {
		SecureStorage storage = openSecureStorage();
		if (storage == null)
			return null;
		try {
			// Any storage error gives null, the same as a storage that could not be opened.
			return storage.get(keyId);
		} catch (SecureStorageSDKException e) {
			return null;
		}
	}

	@Override
	public void deleteKey(String keyId) {
		SecureStorage storage = openSecureStorage();
		if (storage == null)
			return;
		try {
			storage.remove(keyId);
			storeBindingKey(storage);
		} catch (SecureStorageSDKException e) {
		}
	}

	public static void installInstance(Context context) {
		// The constructor is private, so this is the only way to create an instance, and it
		// replaces the inherited shared one.
		BiometricKeyManager.instance = new BiometricAuthenticator(context);
	}
}
