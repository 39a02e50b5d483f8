package com.cyvevex.digipass.mobile.android.views.activities;

import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKActivity;

/**
 * The scanner as DigipassActivity starts it: when the app goes idle while it scans (its window had
 * focus when it was paused, then it stopped, not for a configuration change), it ends with
 * result 3, on which DigipassActivity checks the session and exits.
 */
public class KillableQRCodeScannerSDKActivity extends QRCodeScannerSDKActivity {

    private boolean hadWindowFocus;

    @Override
    public void onPause() {
        super.onPause();
        hadWindowFocus = hasWindowFocus();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (hadWindowFocus && !isFinishing() && !isChangingConfigurations()) {
            setResult(3);
            finish();
        }
    }
}
