/*
 * Produces device identifiers and binding fingerprints for the shared DeviceIdManager.
 * Fingerprints come from the device binding SDK, using the package name obtained through SdkHelper
 * and the current activity, and the binding type decides which identifiers are enabled. An SDK
 * error becomes a ControllerException whose message is looked up from the error code. getDeviceId
 * and getLegacyDeviceFingerprint first check a runtime permission and fall back when it is not
 * granted.
 */
package app.dp.core;

import android.content.pm.PackageManager;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.digipass.sdk.utils.devicebinding.DeviceBindingManager;
import com.cyvevex.digipass.sdk.utils.devicebinding.DeviceBindingParams;
import com.cyvevex.digipass.sdk.utils.devicebinding.DeviceBindingSDKException;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.DeviceIdManager;
import com.cyvevex.dp4mobile.common.utils.SdkHelper;

public class DeviceIdentifierProvider extends DeviceIdManager {

	@Override
	public String getDeviceFingerprint(String deviceBindingType)
			throws ControllerException {
		try {
			String packageName = SdkHelper.invokeSdk(fylsn.d_2.a(4529),
					fylsn.d_2.a(4530));
			DeviceBindingParams params = new DeviceBindingParams(
					packageName, DPMobileApplication.getCurrentActivity());

			// A matching binding type enables only the device ID; anything else, null included,
			// enables only the Android ID.
			if (deviceBindingType != null
					&& deviceBindingType.equals(fylsn.d_2.a(4531))) {
				params.setAndroidIdEnabled(false);
				params.setDeviceIdEnabled(true);
			} else {
				params.setAndroidIdEnabled(true);
				params.setDeviceIdEnabled(false);
			}

			return DeviceBindingManager.getDeviceBinding(params);
		} catch (DeviceBindingSDKException e) {
			throw new ControllerException(
					com.cyvevex.dp4mobile.common.managers.ErrorMessages.getMessage(e.getErrorCode()));
		}
	}

	@Override
	public String getAlternateDeviceFingerprint(String deviceBindingType)
			throws ControllerException {
		try {
			String packageName = SdkHelper.invokeSdk(fylsn.d_2.a(4532),
					fylsn.d_2.a(4533));
			DeviceBindingParams params = new DeviceBindingParams(
					packageName, DPMobileApplication.getCurrentActivity());
			// Unlike getDeviceFingerprint, the Android ID stays enabled here, and a matching type
			// adds the device ID to it.
			params.setAndroidIdEnabled(true);

			if (deviceBindingType != null
					&& deviceBindingType.equals(fylsn.d_2.a(4534)))
				params.setDeviceIdEnabled(true);
			else
				params.setDeviceIdEnabled(false);

			return DeviceBindingManager.getDeviceBinding(params);
		} catch (DeviceBindingSDKException e) {
			throw new ControllerException(
					com.cyvevex.dp4mobile.common.managers.ErrorMessages.getMessage(e.getErrorCode()));
		}
	}

	@Override
	public String getDeviceId() {
		// Without the permission, only the Android ID is returned.
		if (androidx.core.content.ContextCompat.checkSelfPermission(DPMobileApplication.getCurrentActivity(),
				fylsn.d_2.a(4535)) != PackageManager.PERMISSION_GRANTED)
			return DPMobileApplication.getAndroidId();

		StringBuffer deviceIdBuffer = new StringBuffer();
		deviceIdBuffer.append(DPMobileApplication.getAndroidId());
		try {
			// The telephony ID is appended right after the Android ID with no separator. If
			// reading it throws SecurityException, a fixed fallback string is appended instead.
			deviceIdBuffer.append(DPMobileApplication.getTelephonyDeviceId());
		} catch (SecurityException e) {
			deviceIdBuffer
					.append(fylsn.d_2.a(4536));
		}

		return deviceIdBuffer.toString();
	}

	@Override
	public String getPreviousDeviceFingerprint() throws ControllerException {
		// Delegates entirely, so both methods share the permission check and the null result.
		return getLegacyDeviceFingerprint();
	}

	@Override
	public String getLegacyDeviceFingerprint() throws ControllerException {
		// Returns null rather than throwing when the permission is missing, so callers must handle
		// null.
		if (androidx.core.content.ContextCompat.checkSelfPermission(DPMobileApplication.getCurrentActivity(),
				fylsn.d_2.a(4537)) != PackageManager.PERMISSION_GRANTED)
			return null;

		try {
			String packageName = SdkHelper.invokeSdk(fylsn.d_2.a(4538),
					fylsn.d_2.a(4539));

			return DeviceBindingManager.legacyBinding(packageName,
					DPMobileApplication.getCurrentActivity());
		} catch (DeviceBindingSDKException e) {
			throw new ControllerException(
					com.cyvevex.dp4mobile.common.managers.ErrorMessages.getMessage(e.getErrorCode()));
		}
	}

	public static void installInstance() {
		instance = new DeviceIdentifierProvider();
	}
}
