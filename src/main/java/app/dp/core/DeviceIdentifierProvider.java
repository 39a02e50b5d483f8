package app.dp.core;

import android.content.pm.PackageManager;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.digipass.sdk.utils.devicebinding.DeviceBindingSDKException;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.DeviceIdManager;
import com.cyvevex.dp4mobile.common.utils.SdkHelper;

/**
 * SDK binding errors are rethrown as ControllerException carrying a message from ErrorMessages.
 * The original exception is not attached.
 */
public class DeviceIdentifierProvider extends DeviceIdManager {

	@Override
	public String getDeviceFingerprint(String deviceBindingType)
			throws ControllerException {
		try {
			String packageName = SdkHelper.invokeSdk(fylsn.d_2.a(4529),
					fylsn.d_2.a(4530));
			com.cyvevex.digipass.sdk.utils.devicebinding.b_2 params = new com.cyvevex.digipass.sdk.utils.devicebinding.b_2(
					packageName, DPMobileApplication.getCurrentActivity());

			// A null binding type or any non-matching value takes the else branch, which sets both
			// flags the opposite way.
			if (deviceBindingType != null
					&& deviceBindingType.equals(fylsn.d_2.a(4531))) {
				params.e(false);
				params.f(true);
			} else {
				params.e(true);
				params.f(false);
			}

			return com.cyvevex.digipass.sdk.utils.devicebinding.a_2.e(params);
		} catch (DeviceBindingSDKException e) {
			throw new ControllerException(
					com.cyvevex.dp4mobile.common.managers.ErrorMessages.getMessage(e.a()));
		}
	}

	@Override
	public String getAlternateDeviceFingerprint(String deviceBindingType)
			throws ControllerException {
		try {
			String packageName = SdkHelper.invokeSdk(fylsn.d_2.a(4532),
					fylsn.d_2.a(4533));
			com.cyvevex.digipass.sdk.utils.devicebinding.b_2 params = new com.cyvevex.digipass.sdk.utils.devicebinding.b_2(
					packageName, DPMobileApplication.getCurrentActivity());
			// Unlike getDeviceFingerprint, this flag is always true here. Only the second flag
			// depends on the binding type.
			params.e(true);

			if (deviceBindingType != null
					&& deviceBindingType.equals(fylsn.d_2.a(4534)))
				params.f(true);
			else
				params.f(false);

			return com.cyvevex.digipass.sdk.utils.devicebinding.a_2.e(params);
		} catch (DeviceBindingSDKException e) {
			throw new ControllerException(
					com.cyvevex.dp4mobile.common.managers.ErrorMessages.getMessage(e.a()));
		}
	}

	@Override
	public String getDeviceId() {
		// Without the permission only the Android ID is returned. With it, the Android ID is
		// followed by the second device ID.
		if (DPMobileApplication.getCurrentActivity().checkSelfPermission(
				fylsn.d_2.a(4535)) != PackageManager.PERMISSION_GRANTED)
			return DPMobileApplication.getAndroidId();

		StringBuffer deviceIdBuffer = new StringBuffer();
		deviceIdBuffer.append(DPMobileApplication.getAndroidId());
		try {
			deviceIdBuffer.append(DPMobileApplication.getDeviceId2());
		} catch (SecurityException e) {
			deviceIdBuffer
					.append(fylsn.d_2.a(4536));
		}

		return deviceIdBuffer.toString();
	}

	@Override
	public String getPreviousDeviceFingerprint() throws ControllerException {
		// Delegates to the legacy fingerprint, so it is also null when the permission is missing.
		return getLegacyDeviceFingerprint();
	}

	@Override
	public String getLegacyDeviceFingerprint() throws ControllerException {
		// A missing permission yields null rather than an exception, so callers must handle null.
		if (DPMobileApplication.getCurrentActivity().checkSelfPermission(
				fylsn.d_2.a(4537)) != PackageManager.PERMISSION_GRANTED)
			return null;

		try {
			String packageName = SdkHelper.invokeSdk(fylsn.d_2.a(4538),
					fylsn.d_2.a(4539));

			return com.cyvevex.digipass.sdk.utils.devicebinding.a_2.d(packageName,
					DPMobileApplication.getCurrentActivity());
		} catch (DeviceBindingSDKException e) {
			throw new ControllerException(
					com.cyvevex.dp4mobile.common.managers.ErrorMessages.getMessage(e.a()));
		}
	}

	public static void installInstance() {
		instance = new DeviceIdentifierProvider();
	}
}
