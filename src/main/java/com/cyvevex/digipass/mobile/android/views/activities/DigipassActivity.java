/*
 * Renders controller-supplied screens and turns user actions into numeric commands. ConfigManager
 * pushes ScreenModel objects into displayScreen, which rebuilds the view tree on the UI thread.
 * Buttons, menu items, back presses and dialog choices travel back through ConfigManager.onCommand
 * or selectChoice. Widgets and raw values are kept in fieldValues by item id so the controller can
 * read them later through getFieldValue. onResume chooses between a permission check, replaying
 * status-bar notifications, reloading the current screen or running IntentTask, which works on a
 * background thread. The ready, busy and awaitingResult flags coordinate lifecycle callbacks with
 * that background work and with the blocking dialog methods.
 */
package com.cyvevex.digipass.mobile.android.views.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.btultrasign.R;
import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.digipass.mobile.android.core.ErrorDialog;
import com.cyvevex.digipass.sdk.utils.notification.client.TokenRequester;
import com.cyvevex.digipass.sdk.utils.notification.client.exceptions.NotificationSDKClientException;
import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKException;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.managers.Platform;
import com.cyvevex.dp4mobile.common.managers.SessionActivator;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.models.NotificationModel;
import com.cyvevex.dp4mobile.common.models.content.element.Layout;
import com.cyvevex.dp4mobile.common.models.screen.ScreenModel;
import com.cyvevex.dp4mobile.common.models.screen.field.AmountItem;
import com.cyvevex.dp4mobile.common.models.screen.field.ButtonItem;
import com.cyvevex.dp4mobile.common.models.screen.field.CardItem;
import com.cyvevex.dp4mobile.common.models.screen.field.ErrorResult;
import com.cyvevex.dp4mobile.common.models.screen.field.FieldItem;
import com.cyvevex.dp4mobile.common.models.screen.field.FieldPair;
import com.cyvevex.dp4mobile.common.models.screen.field.FieldRowItem;
import com.cyvevex.dp4mobile.common.models.screen.field.GroupItem;
import com.cyvevex.dp4mobile.common.models.screen.field.ItemDescriptor;
import com.cyvevex.dp4mobile.common.models.screen.field.ItemSpec;
import com.cyvevex.dp4mobile.common.models.screen.field.PairItem;
import com.cyvevex.dp4mobile.common.models.screen.field.ProgressItem;
import com.cyvevex.dp4mobile.common.models.screen.field.Section;
import com.cyvevex.dp4mobile.common.models.screen.field.TextItem;
import com.cyvevex.dp4mobile.common.models.screen.field.TimestampItem;
import com.cyvevex.dp4mobile.common.utils.AbstractStaticProperties;
import com.cyvevex.dp4mobile.common.utils.TextUtils2;

import app.ui.controller.screen.host.ScreenHost;
import app.ui.views.main.screen.display.callbacks.ScreenCallbacks;
import app.ui.views.main.screen.display.utils.LayoutUtils;
import app.ui.views.main.screen.display.utils.SessionHelper;
import app.ui.views.main.screen.display.utils.ViewStyler;
import app.ui.views.main.screen.display.widgets.DateTimeWidget;
import app.ui.views.main.screen.display.widgets.ItemViews;
import app.ui.views.main.screen.display.widgets.LayoutHelper;
import app.dp.core.SessionTimer;

import guard.StringDecoder;
import guard.WindowFlags;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Acts as the ScreenHost that ConfigManager draws into, as the ScreenCallbacks target, and as the
 * SessionHelper listener that receives onSessionExpired while a screen with a session timeout is
 * shown.
 */
public class DigipassActivity extends Activity implements ScreenHost, ScreenCallbacks, SessionHelper.Listener {
	/**
	 * Integer.MAX_VALUE marks "not captured yet". Because the field is static, the first captured
	 * orientation survives activity re-creation until finish kills the process.
	 */
	public static int savedOrientation = Integer.MAX_VALUE;

	private ScreenModel screenModel;
	/**
	 * Maps an item id to an EditText, a DateTimeWidget or a plain String; ids 12 and 15 carry the
	 * scanned or typed scan value and its mode for command 17.
	 */
	private SparseArray<Object> fieldValues = new SparseArray<Object>();
	/**
	 * Copied from the screen model in showScreen and reset to 0 before intent or notification
	 * flows start; getState may report the screen's state instead.
	 */
	private int state;
	/**
	 * True from launching the scanner until the next onResume, so idle handling clears the screen
	 * rather than exiting while the scanner is in front.
	 */
	private boolean awaitingResult = false;
	/**
	 * True while a dialog built by showMessage or showChoice, or a progress dialog, is up;
	 * onSessionExpired sends no command while it is set.
	 */
	private boolean busy = false;
	/**
	 * Source for onPrepareOptionsMenu; when empty the menu is not shown, and clearScreen empties
	 * it for every new screen.
	 */
	private ArrayList<ItemDescriptor> menuItems = new ArrayList<ItemDescriptor>();
	/**
	 * Views collected while one screen is built, only when the screen has navigation buttons, then
	 * handed to LayoutHelper.linkViews.
	 */
	private ArrayList<View> actionViews = new ArrayList<View>();
	private ActionReceiver actionReceiver;
	private Menu optionsMenu;
	private ProgressDialog progressDialog;
	private AlertDialog messageDialog;
	private AlertDialog inputDialog;
	private ProgressUpdater progressRunnable = new ProgressUpdater();
	/**
	 * Polling interval in milliseconds for ProgressUpdater, and also the remaining time at or
	 * below which the countdown counts as finished.
	 */
	public int pollDelay = 50;
	private DisplayMetrics displayMetrics;
	private ProgressBar progressBar;
	private DateTimeWidget dateTimeWidget;
	private Handler uiHandler = new Handler();
	/**
	 * Latest intent from onCreate or onNewIntent; startIntentTask hands it to IntentTask and sets
	 * it to null so the same intent is not processed twice.
	 */
	private Intent pendingIntent;
	private IntentTask intentTask;
	/**
	 * Volatile because IntentTask sets it on a background thread while handleIdle polls it on the
	 * main thread; startIntentTask sets it false before the task starts.
	 */
	private volatile boolean ready = true;
	/**
	 * Marks that the message on screen came from a scanner error, so cancelling that message sends
	 * command 0 instead of onMessageCancelled.
	 */
	private boolean errorShown = false;
	private LinearLayout rootLayout;
	private SessionHelper sessionHelper;
	/**
	 * Number of status-bar notification intents fired by clearStatusNotifications that
	 * handleNotificationIntent has not yet counted down.
	 */
	private int pendingCount = 0;
	/**
	 * Set when no status-bar notifications were active; the next displayScreen then opens the
	 * notification chooser if the chooser is enabled.
	 */
	private boolean clearPending = false;
	/**
	 * Captured in onPause so that onStop treats the stop as idleness only when the activity still
	 * had window focus as it paused.
	 */
	private boolean hadWindowFocus = false;

	static {
		// Registers the class with StringDecoder before any instance runs; every action, key, log
		// text and preference name in the class is fetched with StringDecoder.get.
		StringDecoder.register(DigipassActivity.class, 88);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ErrorDialog.log(this, StringDecoder.get(1879));

		super.onCreate(savedInstanceState);

		try {
			// The receiver listens for two actions: the first one leads to handleIdle and the
			// second is only logged, see ActionReceiver.
			IntentFilter filter = new IntentFilter(StringDecoder.get(1880));
			filter.addAction(StringDecoder.get(1881));
			actionReceiver = new ActionReceiver();
			registerReceiver(actionReceiver, filter);

			// Kept for onResume, which runs after onCreate and decides how this intent is
			// processed.
			pendingIntent = getIntent();

			requestWindowFeature(Window.FEATURE_NO_TITLE);

			// FLAG_SECURE blocks screenshots and display on non-secure outputs; it is applied
			// unless the lowercased first string contains the second.
			if (!StringDecoder.get(1882).toLowerCase().contains(StringDecoder.get(1883))) {
				Window window = getWindow();
				WindowFlags.setFlags(window, WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
			}

			setContentView(R.layout.activity_digipass);
			rootLayout = (LinearLayout) findViewById(R.id.root_layout);

			// Registers this instance with the application object and refreshes display density
			// before any screen is built.
			DPMobileApplication.setCurrentActivity(this);
			DPMobileApplication.updateDensity(getWindowManager().getDefaultDisplay());

			// Captures the orientation only once per process, so re-creation after a rotation
			// keeps the first value.
			if (savedOrientation == Integer.MAX_VALUE) {
				savedOrientation = getRequestedOrientation();
			}

			// Configuration.ORIENTATION_PORTRAIT and ActivityInfo.SCREEN_ORIENTATION_PORTRAIT both
			// equal 1, so a requested portrait orientation is locked again on every create.
			if (savedOrientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			displayMetrics = getResources().getDisplayMetrics();

			String property = AbstractStaticProperties.getProperty(StringDecoder.get(1884));
			// Shows a placeholder built from a property value until the first ScreenModel reaches
			// displayScreen.
			ItemViews.showPlaceholder(this, rootLayout, StringDecoder.get(1885) + property);

		} catch (Exception e) {
			e.printStackTrace();
			// Failures during setup are shown in an error dialog instead of ending the activity.
			ErrorDialog.showError(e);
		}
	}

	@Override
	public void onDestroy() {
		ErrorDialog.log(this, StringDecoder.get(1886));

		super.onDestroy();

		try {
			// Pairs with the registerReceiver call in onCreate; the gc call is only a hint to the
			// runtime.
			unregisterReceiver(actionReceiver);
			System.gc();
		} catch (Exception e) {
			ErrorDialog.showError(e);
		}
	}

	@Override
	public void onPause() {
		ErrorDialog.log(this, StringDecoder.get(1889));

		super.onPause();

		// hasWindowFocus is read here because by onStop the window may already have lost focus.
		hadWindowFocus = hasWindowFocus();
	}

	@Override
	public void onResume() {
		ErrorDialog.log(this, StringDecoder.get(1897));

		super.onResume();

		try {

			// A true result means a rationale or settings dialog is now showing. Answering it
			// pauses and resumes the activity, so this check runs again on the next onResume
			// before anything else.
			if (checkPermissions()) {
				return;
			}

			// Check for stale notifications
			if (!awaitingResult && !TokenRequester.hasToken(pendingIntent)) {
				// A plain launch, with no scanner result pending and no notification token, first
				// replays any active status-bar notifications.
				clearStatusNotifications();
			}

			// Branch order: a return from the scanner runs IntentTask only for a notification
			// intent; an existing screen plus a URL in the intent runs IntentTask; an existing
			// screen without a URL is redrawn; the first launch or any notification intent runs
			// IntentTask. For example, reopening from recents with a screen shown and no new
			// intent simply redraws that screen.
			if (awaitingResult) {
				// In case we launched a sub activity
				awaitingResult = false;
				if (TokenRequester.hasToken(pendingIntent)) {
					startIntentTask();
				}
			} else if (screenModel != null && !TokenRequester.hasToken(pendingIntent) && pendingIntent != null && pendingIntent.getDataString() != null
					&& !pendingIntent.getDataString().isEmpty()) {
				// The intent carries a url
				startIntentTask();
			} else if (screenModel != null && !TokenRequester.hasToken(pendingIntent)) {
				// Reload the current screen
				displayScreen(screenModel);
			} else {
				// This branch covers the first launch (no screenModel) and intents for which TokenRequester.hasToken
				// is true.
				startIntentTask();
			}
		} catch (NotificationSDKClientException ns) {
			// ignored
		} catch (Exception e) {
			ErrorDialog.showError(e);
		}
	}

	@Override
	public void onStop() {
		ErrorDialog.log(this, StringDecoder.get(1898));

		super.onStop();

		// Leaving the foreground while focused (home button, another app) counts as idleness; a
		// stop without focus does not.
		if (hadWindowFocus) {
			handleIdle();
		}
	}

	/**
	 * Runs on the caller's thread, which is the main thread for both onStop and ActionReceiver, so
	 * its sleeps block the UI briefly.
	 */
	public void handleIdle() {

		try {

			// Make sure the ready flag has been set
			int tries = 0;

			// Waits at most 5 × 100 ms = 500 ms for IntentTask to finish, then continues even if
			// ready is still false.
			while (!ready && tries < 5) {
				Thread.sleep(100);
				tries++;
			}

			// While the scanner is in front this activity stops, yet the session must not end, so
			// only the screen is cleared.
			if (!awaitingResult) {
				checkSessionAndExit();
			} else {
				clearScreen();
			}

		} catch (Exception e) {
			ErrorDialog.showError(e);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		ErrorDialog.log(this, StringDecoder.get(1887));

		super.onNewIntent(intent);

		// Only stores the intent; the onResume that follows processes it.
		pendingIntent = intent;
	}

	/**
	 * Receives the two actions registered in onCreate; only the first triggers idle handling.
	 */
	public class ActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ErrorDialog.log(this, StringDecoder.get(477));

			// getAction is compared against the same strings used to build the IntentFilter, so
			// each broadcast matches one branch.
			if (intent.getAction().equals(StringDecoder.get(1880))) {
				ErrorDialog.log(this, StringDecoder.get(479));
				handleIdle();
			} else if (intent.getAction().equals(StringDecoder.get(1881))) {
				ErrorDialog.log(this, StringDecoder.get(481));
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			ErrorDialog.log(this, StringDecoder.get(1871));

			errorShown = false;

			// Request code 0 is the scanner started in showScreen; other request codes are
			// ignored.
			switch (requestCode) {
			case 0:
				ErrorDialog.log(this, StringDecoder.get(1872) + resultCode);

				switch (resultCode) {
				// Scan successful
				case RESULT_OK: {
					// The scanned text is stored under id 12. The scanner's type is mapped to a
					// mode string under id 15: type 1 gives "0", type 2 gives "1", anything else
					// gives "0". Command 17 then lets the controller read both through
					// getFieldValue.
					String value = data.getStringExtra(StringDecoder.get(20));
					fieldValues.put(12, value);
					int type = data.getIntExtra(StringDecoder.get(21), 0);
					int mode;
					switch (type) {
					case 1:
						mode = 0;
						break;
					case 2:
						mode = 1;
						break;
					default:
						mode = 0;
					}
					fieldValues.put(15, Integer.toString(mode));
					ConfigManager.getInstance().onCommand(17);
					break;
				}
				// Result code 2 means a scanner failure; the error code replaces a placeholder in
				// a settings text, and errorShown makes cancelling the message send command 0.
				case 2: {
					// Scan error
					QRCodeScannerSDKException ex = (QRCodeScannerSDKException) data.getSerializableExtra(StringDecoder.get(14));
					String scanErrorMessage = TextUtils2.replaceAll(
							AppContext.getInstance().getSettings().getText(StringDecoder.get(1874)).getValue(),
							StringDecoder.get(1875), Integer.toString(ex.getErrorCode()));
					ControllerException ce = new ControllerException(scanErrorMessage, ex);
					errorShown = true;
					showMessage(new ErrorResult(ce));
					break;
				}
				// RESULT_CANCELED is 0, so a back press in the scanner becomes the same command 0
				// as a back press here.
				case RESULT_CANCELED: {
					// Explicit cancel
					ConfigManager.getInstance().onCommand(0);
					break;
				}
				// Result code 3 from the scanner is treated like idleness: exit or restart the
				// session according to settings.
				case 3: {
					checkSessionAndExit();
					break;
				}
				}
				break;
			}

		} catch (Exception e) {
			ErrorDialog.showError(e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			ErrorDialog.log(this, StringDecoder.get(1888) + item.getTitle());

			// Menu items are added with their ItemDescriptor id as the item id, so the id is the
			// command itself.
			ConfigManager.getInstance().onCommand(item.getItemId());
		} catch (Exception e) {
			ErrorDialog.showError(e);
		}

		return true;
	}

	@Override
	public void onBackPressed() {
		try {
			ErrorDialog.log(this, StringDecoder.get(1878));

			// On state 22 the temporary calendar held by DateTimeWidget is cleared so the next
			// date screen starts fresh.
			if (state == 22) {
				DateTimeWidget.reset();
			}

			ConfigManager.getInstance().onCommand(0);
		} catch (Exception e) {
			ErrorDialog.showError(e);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			ErrorDialog.log(this, StringDecoder.get(1890));

			// Kept so clearScreen can clear and close the menu when the next screen arrives.
			optionsMenu = menu;

			// Returning false keeps the options menu from appearing when the screen defines no
			// menu items.
			if (menuItems.size() == 0) {
				return false;
			}

			menu.clear();

			for (ItemDescriptor menuItem : menuItems) {
				MenuItem item = menu.add(Menu.NONE, menuItem.getId(), 0, menuItem.getDisplay().getLabel());
				// Icons go through getIconDrawable and so get the same square size as header
				// icons.
				item.setIcon(getIconDrawable(menuItem));
			}
		} catch (Exception e) {
			ErrorDialog.showError(e);
		}

		return true;
	}

	/**
	 * Returns true when it has shown a dialog and false when nothing is missing. It considers
	 * three permissions: the legacy one only up to API 28, the required one and the optional one.
	 * Only the first missing permission is explained and requested; the rest are handled on later
	 * resumes. Stored denied-forever flags decide whether the optional one is skipped and whether
	 * the settings dialog replaces the request.
	 */
	private boolean checkPermissions() throws PackageManager.NameNotFoundException {
		PackageManager pm = getPackageManager();
		// get all the requested permissions
		PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);

		// A manifest that requests no permissions is treated as a fatal setup error.
		if (pi.requestedPermissions == null) {
			throw new RuntimeException(StringDecoder.get(1855));
		}

		String optionalPermission = StringDecoder.get(1847);
		String requiredPermission = StringDecoder.get(12);
		String legacyPermission = StringDecoder.get(1849);

		// keep only the permissions handled here
		List<String> lsAndroidPermission = new ArrayList<String>();

		for (String p : pi.requestedPermissions) {
			// Build.VERSION_CODES.P is API 28; on newer systems the legacy permission is never
			// asked for.
			if (p.equals(legacyPermission) && android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
				lsAndroidPermission.add(p);
			}
			if (p.equals(requiredPermission)) {
				lsAndroidPermission.add(p);
			}
			if (p.equals(optionalPermission)) {
				lsAndroidPermission.add(p);
			}
		}

		// keep only the permissions not granted yet

		List<String> lsMissingPermission = new ArrayList<String>();
		List<String> lsMissingPermissionNotForDialog = new ArrayList<String>();
		for (String p : lsAndroidPermission) {
			if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
				// add the missing permission
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {
					// the permission was refused before
					lsMissingPermissionNotForDialog.add(p);
				} else {
					// no rationale to show
					lsMissingPermission.add(p);
				}
			}
		}
		// Permissions with no rationale pending come first, and ones already refused once come
		// last, so the first request goes to a permission not refused before.
		lsMissingPermission.addAll(lsMissingPermissionNotForDialog);

		// Read some stored values
		SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);

		// Skip the optional permission when the stored flag is set
		if(sharedPref.getBoolean(StringDecoder.get(1892), false)){
			// The optional permission is dropped once onRequestPermissionsResult recorded it as
			// denied forever, so the user is not asked again.
			lsMissingPermission.remove(optionalPermission);
		}

		// Finally check the results
		if (lsMissingPermission.isEmpty()) {
			// All needed permissions are present
			return false;
		} else {
			// check if the blocking permissions are permanently rejected
			for (String p : lsMissingPermission) {
				// The two flags are written by onRequestPermissionsResult; only the legacy and
				// required permissions can block here, the optional one never does.
				boolean legacyBlocked = p.equals(legacyPermission) && sharedPref.getBoolean(StringDecoder.get(1896), false);
				boolean requiredBlocked = p.equals(requiredPermission) && sharedPref.getBoolean(StringDecoder.get(1894), false);
				if(legacyBlocked || requiredBlocked){
					String msg = getString(R.string.MandatoryPermissionsMissing);
					// The dialog cannot be cancelled; its OK button starts an intent carrying this
					// package's name in a URI, as a new task, so the user can grant the permission
					// outside the app.
					showMessageDialog(msg, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent();
							i.setAction(StringDecoder.get(489));
							String pkg = getPackageName();
							Uri uri = Uri.fromParts(StringDecoder.get(490), pkg, null);
							i.setData(uri);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						}
					});
					// Stops the loop at the first blocked permission; the caller then returns from
					// onResume.
					return true;
				}

			}
		}

		String msg;
		// The text shown depends only on the first missing permission. For example, with the
		// required and optional ones missing and none refused before, the camera usage text is
		// shown first.
		if (lsMissingPermission.get(0).equals(legacyPermission)) {
			msg = getString(R.string.ReadPhoneStateUsageDescription);
		} else if (lsMissingPermission.get(0).equals(requiredPermission)) {
			msg = getString(R.string.CameraUsageDescription);
		} else if (lsMissingPermission.get(0).equals(optionalPermission)) {
			msg = getString(R.string.LocationUsageDescription);
		} else {
			throw new RuntimeException(StringDecoder.get(1853) + lsMissingPermission + StringDecoder.get(1854));
		}

		showMessageDialog(msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only one permission is requested per dialog, with request code 0, which
				// onRequestPermissionsResult matches.
				ActivityCompat.requestPermissions(DigipassActivity.this, new String[] { lsMissingPermission.get(0) }, 0);
			}
		});
		return true;
	}

	/**
	 * Not cancellable, so the only way out is the OK button and its listener.
	 */
	private void showMessageDialog(String msg, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
		builder.setCancelable(false);
		builder.setMessage(msg);
		builder.setPositiveButton(android.R.string.ok, listener);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 0: {
			// remember the permissions denied without a rationale to show
			SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();

			for (int i = 0; i < permissions.length; i++) {
				// Denied with no rationale to show means the user chose not to be asked again.
				// Example: camera denied with "don't ask again" gives PERMISSION_DENIED and a
				// rationale of false, so the flag becomes true.
				boolean denyForever = ((grantResults[i] == PackageManager.PERMISSION_DENIED) && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]));

				if (permissions[i].equals(StringDecoder.get(1847))) {
					editor.putBoolean(StringDecoder.get(1892), denyForever);
				}else if (permissions[i].equals(StringDecoder.get(12))) {
					editor.putBoolean(StringDecoder.get(1894), denyForever);
				}else if (permissions[i].equals(StringDecoder.get(1849))) {
					editor.putBoolean(StringDecoder.get(1896), denyForever);
				}

			}
			// commit writes synchronously, so the onResume that follows the permission prompt
			// already sees the new flags.
			editor.commit();
		}
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();

		try {
			ErrorDialog.log(this, StringDecoder.get(1868));

			// Killing the process after finish also discards static state such as savedOrientation
			// and all controller singletons.
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
			ErrorDialog.showError(e);
		}
	}

	@Override
	public void onUserInteraction() {
		try {
			super.onUserInteraction();

			// Every touch or key interaction is reported to ConfigManager before the event is
			// handled.
			ConfigManager.onUserActivity();
		} catch (Exception e) {
			ErrorDialog.showError(e);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The biometric prompt is closed before the state is saved, which happens when the
		// activity leaves the foreground.
		com.cyvevex.digipass.sdk.utils.biometricsensor.BiometricSensorSDK.closePrompt();

		super.onSaveInstanceState(outState);
	}

	/**
	 * Blocks the calling thread until the UI thread has built the dialog, not until the user
	 * chooses. If called on the UI thread, runOnUiThread runs the body at once, finished is
	 * already true, and the wait is skipped.
	 */
	@Override
	public void showChoice(Section section) {
		final Lock lock = new ReentrantLock();
		final Condition condition = lock.newCondition();
		final Boolean[] finished = new Boolean[] { false };

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					ErrorDialog.log(this, StringDecoder.get(293) + section.getValue());

					lock.lock();

					final AlertDialog.Builder builder = ItemViews.createChoiceDialogBuilder(DigipassActivity.this, section);

					// Dialog positions are mapped to entry weights, so selectChoice receives the
					// entry's weight and not its position.
					final Hashtable<Integer, Integer> weights = new Hashtable<Integer, Integer>();
					int entriesSize = section.getEntries().size();
					CharSequence[] entries = new CharSequence[entriesSize];

					for (int i = 0; i < entriesSize; ++i) {
						Section.Entry entry = section.getEntries().get(i);
						entries[i] = entry.getLabel();
						weights.put(i, entry.getWeight());
					}

					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ConfigManager.getInstance().selectChoice(weights.get(which));
							busy = false;
						}
					};

					builder.setItems(entries, listener);
					messageDialog = builder.show();

					ViewStyler.styleList(messageDialog.getListView(), section.getTitle());

					for (int i = 0; i < entriesSize; ++i) {
						ViewStyler.styleButton(messageDialog.getButton(i), section.getEntries().get(i).getWeight());
					}

					// Stays true until a choice is made, which keeps session expiry from sending
					// command 20 while the list is open.
					busy = true;
				} catch (Exception e) {
					ErrorDialog.showError(e);
				} finally {
					// Set inside the finally block, so even a failed dialog build wakes the
					// waiting caller.
					finished[0] = true;
					condition.signal();
					lock.unlock();
				}
			}
		});

		lock.lock();

		try {
			// The flag, and not the signal alone, ends the wait: it covers a runnable that
			// finished before this thread took the lock, and spurious wakeups.
			while (!finished[0]) {
				condition.await();
			}
		} catch (InterruptedException e) {
		} finally {
			lock.unlock();
		}
	}

	@Override
	public String getFieldValue(int id) {
		ErrorDialog.log(this, StringDecoder.get(1866) + id);

		String s = null;

		try {
			Object obj = fieldValues.get(id, null);
			if (obj == null) {
				s = null;
			} else if (obj instanceof EditText) {
				EditText textView = (EditText) obj;
				s = textView.getText().toString();
			} else if (obj instanceof DateTimeWidget) {
				DateTimeWidget w = (DateTimeWidget) obj;
				// A date value can be read only once: the widget is removed and DateTimeWidget's
				// temporary state is reset after the read.
				s = Long.toString(w.getTimeLong());
				fieldValues.remove(id);
				DateTimeWidget.reset();
			} else if (obj instanceof String) {
				s = (String) obj;
			}

		} catch (Exception e) {
			ErrorDialog.showError(e);
		}

		return s;
	}

	@Override
	public void dismissProgress() {
		try {
			ErrorDialog.log(this, StringDecoder.get(1867));

			// busy is cleared only when a progress dialog actually existed.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
				busy = false;
			}
		} catch (Exception e) {
			ErrorDialog.showError(e);
		}
	}

	@Override
	public void setState(int value) {
		state = value;
	}

	/**
	 * When state was overwritten (for example set to 0 by IntentTask) while a screen with state 40
	 * is shown and ConfigManager has a current screen, 40 is returned instead of 0.
	 */
	@Override
	public int getState() {
		if (screenModel != null && state != screenModel.getState() && ConfigManager.getInstance().getCurrentScreen() != null) {
			return screenModel.getState();
		} else {
			return state;
		}
	}

	@Override
	public void onSessionExpired() {
		try {
			// Expiry during an open dialog is ignored; the next expiry after the dialog closes
			// sends command 20.
			if (!busy) {
				ConfigManager.getInstance().onCommand(20);
			}
		} catch (Exception e) {
			ErrorDialog.showError(e);
		}
	}

	@Override
	public void exit() {
		try {
			ErrorDialog.log(this, StringDecoder.get(1869));

			// Shuts down the controller before finish, because finish also kills the process.
			ConfigManager.getInstance().shutdown();

			finish();
		} catch (Exception e) {
			ErrorDialog.showError(e);
		}
	}

	/**
	 * Lets the controller change the shown model in place; nothing happens before the first screen
	 * exists.
	 */
	@Override
	public void updateScreen(String value) {
		if (screenModel != null) {
			screenModel.update(value);
			displayScreen(screenModel);
		}
	}

	@Override
	public void displayScreen(final ScreenModel screenModel) {
		ErrorDialog.log(this, StringDecoder.get(1870) + screenModel.getTitle());

		this.screenModel = screenModel;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (DigipassActivity.this.screenModel != null) {
						clearScreen();
						showScreen();
						// progressBar is non-null only if showScreen just built an amount
						// countdown, so polling starts only for such screens.
						if (progressBar != null) {
							uiHandler.postDelayed(progressRunnable, pollDelay);
						}

						// Register for session changes
						if (DigipassActivity.this.screenModel.hasSessionTimeout()) {
							// A new SessionHelper is made for each screen with a session timeout;
							// clearScreen stops the previous one.
							sessionHelper = new SessionHelper(DigipassActivity.this, DigipassActivity.this);
							sessionHelper.start();
						}
					}

					// A status-bar check that found nothing defers the chooser until a screen has
					// been drawn.
					if (clearPending && AppContext.getInstance().getNotificationSettings().isChooserEnabled()) {
						clearPending = false;
						showNotificationChooser();
					}
				} catch (Exception e) {
					ErrorDialog.showError(e);
				}
			}
		});
	}

	@SuppressLint("NewApi")
	private void showScreen() throws ControllerException {
		state = screenModel.getState();

		if (screenModel.isScanner()) {
			// When the first string, lowercased, contains the second, a text dialog replaces the
			// camera scanner. Its result is written to the same ids 12 and 15, with mode "0",
			// before command 17.
			if (StringDecoder.get(1839).toLowerCase().contains(StringDecoder.get(1840))) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(StringDecoder.get(1841));
				final EditText input = new EditText(this);
				ViewStyler.styleInput(input, 999);
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				input.setLines(1);
				input.setHeight(displayMetrics.heightPixels);
				input.setGravity(Gravity.TOP | Gravity.START);
				alertDialog.setView(input);

				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						fieldValues.put(12, input.getText().toString());
						fieldValues.put(15, String.valueOf(0));
						ConfigManager.getInstance().onCommand(17);
						inputDialog.dismiss();
						inputDialog = null;
					}
				};

				alertDialog.setPositiveButton(StringDecoder.get(1842), listener);

				alertDialog.setCancelable(false);

				listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						ConfigManager.getInstance().onCommand(0);
						inputDialog.dismiss();
						inputDialog = null;
					}
				};

				alertDialog.setNegativeButton(StringDecoder.get(1843), listener);

				// Prevents a second input dialog from stacking when the screen is redrawn while
				// one is open.
				if (inputDialog == null || !inputDialog.isShowing()) {
					inputDialog = alertDialog.create();
					ViewStyler.styleList(inputDialog.getListView(), StringDecoder.get(1844));
					inputDialog.show();
				}
			} else {
				Intent scannerIntent = new Intent(this, KillableQRCodeScannerSDKActivity.class);
				String extraName = StringDecoder.get(1845);
				// Scan type 0 sends 1, 1 sends 2, and any other value sends 3 in the scanner
				// extra.
				switch (screenModel.getScanType()) {
				case 0:
					scannerIntent.putExtra(extraName, 1);
					break;
				case 1:
					scannerIntent.putExtra(extraName, 2);
					break;
				default:
					scannerIntent.putExtra(extraName, 3);
				}
				startActivityForResult(scannerIntent, 0);
				// Set after the launch call so the onStop caused by the scanner clears the screen
				// instead of ending the session.
				awaitingResult = true;
			}
		} else {
			rootLayout.removeAllViews();

			final boolean showNavigationButtons = screenModel.hasNavigationButtons();
			// State 40 is the only state that passes a portrait lock to the main layout.
			final boolean lockPortrait = screenModel.getState() == 40;
			LayoutInflater inflater = (LayoutInflater) getSystemService(StringDecoder.get(1846));
			inflater.inflate(R.layout.header, rootLayout);

			Layout titleStyle = screenModel.getTitleLayout();
			TextView titleTextView = (TextView) findViewById(R.id.header_title);
			titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
			titleTextView.setText(screenModel.getTitle());
			titleTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);

			// Without a title style, the title is auto-fitted: the width of the first
			// header-button icon is reserved, and the text shrinks 1 px at a time until it fits.
			// Example: width 1080 px and icon 96 px give 984 px; a title measuring 1100 px at 60
			// px keeps shrinking until its measured width is 984 px or less.
			if (titleStyle == null) {
				int iconWidth = 0;
				List<ItemSpec> items = screenModel.getItems();
				if (items != null) {
					for (ItemSpec item : items) {
						if (item instanceof ItemDescriptor) {
							ItemDescriptor menuItem = (ItemDescriptor) item;
							if (menuItem.isHeaderButton()) {
								iconWidth = getIconDrawable(menuItem).getBitmap().getWidth();
								break;
							}
						}
					}
				}

				int width;
				// HONEYCOMB_MR2 is API 13, where Display.getSize first appears; older systems use
				// the deprecated getWidth.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
					width = getWindowManager().getDefaultDisplay().getWidth();
				} else {
					Point point = new Point();
					getWindowManager().getDefaultDisplay().getSize(point);
					width = point.x;
				}

				int availableWidth = width - iconWidth;

				float textSize = titleTextView.getTextSize();

				// The size is set before the measurement, so the loop ends with the last size that
				// fits already applied.
				do {
					titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					textSize -= 1;
				} while (titleTextView.getPaint().measureText(screenModel.getTitle()) > availableWidth);

				int color = Color.rgb(screenModel.getTitleColor().getRed(), screenModel.getTitleColor().getGreen(),
						screenModel.getTitleColor().getBlue());
				titleTextView.setTextColor(color);
				titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			} else {
				ItemViews.applyLayout(this, titleTextView, titleStyle, null);
			}

			RelativeLayout headerContainer = (RelativeLayout) findViewById(R.id.header_container);
			int color = Color.rgb(screenModel.getHeaderColor().getRed(), screenModel.getHeaderColor().getGreen(),
					screenModel.getHeaderColor().getBlue());
			headerContainer.setBackgroundColor(color);

			// The notification button is wired only when the model supplies an icon; pressing it
			// opens the chooser.
			if (screenModel.getNotificationIcon() != null) {
				ImageButton notifBtn = (ImageButton) findViewById(R.id.header_notification);
				int dim = LayoutUtils.getIconSize(displayMetrics);
				BitmapDrawable drawable = loadScaledIcon(screenModel.getNotificationIcon(), dim);
				notifBtn.setImageDrawable(drawable);
				notifBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showNotificationChooser();
					}
				});
			}

			int orientation = getResources().getConfiguration().orientation;

			String backgroundAssetName = screenModel.getBackground();

			// A ProgressItem as the first item switches the screen to the EULA layout; every other
			// screen goes through the generic main layout.
			if (screenModel.getItems() != null && screenModel.getItems().get(0) instanceof ProgressItem) {
				ProgressItem progressItem = (ProgressItem) screenModel.getItems().get(0);
				showEula(screenModel, progressItem);
			} else {
				LinearLayout mainLayout = LayoutUtils.createMainLayout(rootLayout, backgroundAssetName, screenModel.getBackgroundStyle(),
						screenModel.getBackgroundFill(), showNavigationButtons, lockPortrait);

				ViewStyler.styleLayout(mainLayout, screenModel.getState());

				// Cleared before the fields and buttons are built, so linkViews links only this
				// screen's views, fields first and buttons last.
				actionViews.clear();

				addFields(screenModel.getItems(), showNavigationButtons, mainLayout, screenModel.getButtonLayout(), screenModel.getFieldLayout());

				addButtons(screenModel.getButtons(), showNavigationButtons, mainLayout, screenModel.getButtonLayout());

				LayoutHelper.linkViews(actionViews);
			}
		}
	}

	private BitmapDrawable getIconDrawable(ItemDescriptor menuItem) throws ControllerException {
		int dim = LayoutUtils.getIconSize(displayMetrics);
		return loadScaledIcon(menuItem.getDisplay().getIconName(), dim);
	}

	/**
	 * Scales the loaded bitmap to a dim × dim square; the target density DENSITY_DEFAULT (160 dpi)
	 * keeps the drawable from being rescaled again.
	 */
	private BitmapDrawable loadScaledIcon(String name, int dim) throws ControllerException {
		Bitmap bitmap = LayoutUtils.loadDrawable(name).getBitmap();
		bitmap = Bitmap.createScaledBitmap(bitmap, dim, dim, true);
		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
		drawable.setTargetDensity(DisplayMetrics.DENSITY_DEFAULT);
		return drawable;
	}

	private void addButtons(List<ButtonItem> buttons, boolean showNavigationButtons, LinearLayout mainLayout, Layout defStyle) {
		if (buttons != null) {
			LinearLayout buttonLayout = ItemViews.createButtonLayout(this);
			mainLayout.addView(buttonLayout);

			for (ButtonItem button : buttons) {
				// Null and hidden buttons are skipped without a view, so they take no place in the
				// button row.
				if (button == null || button.isHidden()) {
					continue;
				}

				Button buttonView = ItemViews.createButton(this, button.getId(), button.getCaption().getText(),
						ScreenCallbacks.DEFAULT_BUTTON_WEIGHT, defStyle);
				buttonLayout.addView(buttonView);
				// ConfigManager is the click listener for every button, which tells buttons apart
				// by the view id set from the ButtonItem id.
				buttonView.setOnClickListener(ConfigManager.getInstance());
				if (showNavigationButtons) {
					actionViews.add(buttonView);
				}
			}
		}
	}

	private void addFields(List<ItemSpec> items, boolean showNavigationButtons, LinearLayout mainLayout, Layout defTextStyle, Layout defEditStyle)
			throws ControllerException {
		if (items != null) {
			// Builds views from a shallow copy, so the loop cannot fail with a concurrent change
			// if the model's list changes while views are being built.
			ArrayList<ItemSpec> itemsCopy = new ArrayList<ItemSpec>(items.size());

			for (ItemSpec item : items) {
				itemsCopy.add(item);
			}

			for (ItemSpec item : itemsCopy) {
				if (item instanceof FieldItem) {
					FieldItem fieldItem = (FieldItem) item;
					EditText field = ItemViews.createEditField(this, fieldItem, mainLayout, showNavigationButtons, actionViews, defEditStyle);
					// The EditText itself is stored, so getFieldValue later reads what the user
					// typed and not the initial value.
					fieldValues.put(fieldItem.getId(), field);
				} else if (item instanceof FieldRowItem) {
					FieldRowItem rowItem = (FieldRowItem) item;

					TextView textView = ItemViews.createTextView(this, rowItem.getLabel().getText(), rowItem.getLabel().getLayout(), null);
					ViewStyler.styleLabel(textView, rowItem.getLabelId());
					mainLayout.addView(textView);

					TextView valueText = ItemViews.createTextView(this, rowItem.getValue().getText(), rowItem.getValue().getLayout(), null);
					ViewStyler.styleValue(valueText, rowItem.getValueId());
					mainLayout.addView(valueText);

					int paddingTop = valueText.getPaddingTop();
					int paddingLeft = valueText.getPaddingLeft();
					int paddingRight = valueText.getPaddingRight();
					int paddingBottom = valueText.getPaddingBottom();
					// An extra 12 dp below each value separates one label and value row from the
					// next.
					paddingBottom += LayoutUtils.dpToPx(12);

					valueText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				} else if (item instanceof ItemDescriptor) {
					ItemDescriptor itemDesc = (ItemDescriptor) item;
					if (itemDesc.isHeaderButton()) {
						// The header button lives in the header that showScreen inflated, so this
						// lookup depends on the header having been inflated first.
						ImageButton imageButton = (ImageButton) findViewById(R.id.header_settings);
						BitmapDrawable drawable = getIconDrawable(itemDesc);
						imageButton.setContentDescription(itemDesc.getDisplay().getLabel());
						ItemViews.setupHeaderButton(imageButton, itemDesc, drawable);
					} else {
						ItemViews.addItemView(itemDesc, mainLayout, state, displayMetrics, screenModel.hasSessionTimeout(), showNavigationButtons,
								actionViews);
					}
				} else if (item instanceof FieldPair) {
					FieldPair fieldPair = (FieldPair) item;
					ItemViews.addFieldPair(this, fieldPair, mainLayout, showNavigationButtons, actionViews);
				} else if (item instanceof GroupItem) {
					GroupItem fieldGroup = (GroupItem) item;
					ItemViews.addGroup(this, fieldGroup, mainLayout, showNavigationButtons, actionViews);
				} else if (item instanceof AmountItem) {
					AmountItem progressItem = (AmountItem) item;
					// The amount item drives a countdown: duration in seconds × 1000 sets both the
					// timer and the bar range, so 30 s gives 30000 ms. Setting progressBar makes
					// displayScreen start ProgressUpdater.
					SessionTimer.getInstance().restartIfExpired();
					int seconds = progressItem.getDurationSeconds();
					int total = seconds * 1000;
					SessionTimer.getInstance().setTimeoutMillis(total);
					LayoutInflater inflater = LayoutInflater.from(this);
					progressBar = (ProgressBar) inflater.inflate(R.layout.progressbar, null);
					LayoutUtils.addProgressBar(progressBar, progressItem, mainLayout, total, showNavigationButtons, actionViews);
				} else if (item instanceof TimestampItem) {
					TimestampItem dateItem = (TimestampItem) item;

					// A calendar kept from earlier edits is reused, so a redrawn date screen shows
					// the date the user last chose.
					if (DateTimeWidget.getTmpCalendar() != null) {
						dateTimeWidget = DateTimeWidget.create(dateItem, DateTimeWidget.getTmpCalendar(), mainLayout);
					} else {
						dateTimeWidget = DateTimeWidget.create(dateItem, null, mainLayout);
					}

					// init is called again with the picker's own current values only to attach the
					// change listener. Each change rebuilds the temporary calendar from the new
					// date plus the time picker's hour and minute.
					DateTimeWidget.getDatePicker().init(DateTimeWidget.getDatePicker().getYear(), DateTimeWidget.getDatePicker().getMonth(),
							DateTimeWidget.getDatePicker().getDayOfMonth(), new DatePicker.OnDateChangedListener() {
								@SuppressLint("NewApi")
								@Override
								public void onDateChanged(DatePicker view, int year, int month, int day) {
									Calendar tmpCal = Calendar.getInstance(TimeZone.getTimeZone(StringDecoder.get(178)));
									TimePicker tp = DateTimeWidget.getTimePicker();
									int hour, min;

									// API 23 (M) added getHour and getMinute; older systems use
									// getCurrentHour and getCurrentMinute.
									if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
										hour = tp.getCurrentHour();
										min = tp.getCurrentMinute();
									} else {
										hour = tp.getHour();
										min = tp.getMinute();
									}

									tmpCal.set(year, month, day, hour, min);

									DateTimeWidget.setTmpCalendar(tmpCal);
								}
							});

					DateTimeWidget.getTimePicker().setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
						@Override
						public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
							// The time listener keeps the date from the date picker and replaces
							// only hour and minute in the temporary calendar.
							Calendar tmpCalendar = Calendar.getInstance(TimeZone.getTimeZone(StringDecoder.get(496)));
							tmpCalendar.set(DateTimeWidget.getDatePicker().getYear(), DateTimeWidget.getDatePicker().getMonth(),
									DateTimeWidget.getDatePicker().getDayOfMonth(), hourOfDay, minute);

							DateTimeWidget.setTmpCalendar(tmpCalendar);
						}
					});

					// getFieldValue turns this widget into epoch milliseconds on the next read.
					fieldValues.put(dateItem.getId(), dateTimeWidget);
				} else if (item instanceof TextItem) {
					TextItem textItem = (TextItem) item;
					TextView textView = ItemViews.createTextItemView(textItem);
					if (showNavigationButtons) {
						actionViews.add(textView);
					}
					mainLayout.addView(textView);
				} else if (item instanceof CardItem) {
					CardItem cardItem = (CardItem) item;
					ItemViews.addCard(cardItem.getContent(), mainLayout, state, screenModel.hasSessionTimeout(), showNavigationButtons, actionViews);
				} else if (item instanceof PairItem) {
					PairItem pairItem = (PairItem) item;
					ItemViews.addPair(this, pairItem, mainLayout, showNavigationButtons, actionViews, defTextStyle);
				}
			}
		}
	}

	private void clearScreen() {
		// Touches views, so it must run on the UI thread; every caller reaches it through
		// runOnUiThread or a UI callback.
		InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.get(1859));
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}

		for (int i = 0; i < fieldValues.size(); ++i) {
			int key = fieldValues.keyAt(i);
			Object obj = fieldValues.get(key);
			// Field text is wiped before the map is cleared, so values typed on the old screen do
			// not stay in the dropped widgets.
			if (obj instanceof EditText) {
				((EditText) obj).getText().clear();
			}
		}

		fieldValues.clear();
		menuItems.clear();

		if (optionsMenu != null) {
			optionsMenu.clear();
			optionsMenu.close();
		}

		if (sessionHelper != null) {
			sessionHelper.stop();
			sessionHelper = null;
		}

		// A non-null progressBar also means polling is active, so the callback is removed and the
		// timer reset only in that case.
		if (progressBar != null) {
			uiHandler.removeCallbacks(progressRunnable);
			SessionTimer.getInstance().reset();
			progressBar = null;
		}

		if (messageDialog != null && messageDialog.isShowing()) {
			messageDialog.dismiss();
		}

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void showMessage(ErrorResult errorResult) {
		final Lock lock = new ReentrantLock();
		final Condition condition = lock.newCondition();
		final Boolean[] finished = new Boolean[] { false };

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					ErrorDialog.log(this, StringDecoder.get(651) + errorResult.getMessage());

					lock.lock();

					if (errorResult.isProgress()) {
						progressDialog = ProgressDialog.show(DigipassActivity.this, null, errorResult.getMessage(), true, false);
						busy = true;
					} else {
						final AlertDialog.Builder builder = new AlertDialog.Builder(DigipassActivity.this);
						StringBuffer message = new StringBuffer().append(errorResult.getMessage());
						errorResult.getDetails();
						builder.setMessage(message.toString());

						// The message has no buttons, so it is closed by cancelling (back or a
						// touch outside). A fatal result ends the app, a scanner error sends
						// command 0, and anything else is reported as a cancelled message.
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								try {
									if (errorResult.isFatal()) {
										finish();
									} else if (errorShown) {
										ConfigManager.getInstance().onCommand(0);
										errorShown = false;
									} else {
										ConfigManager.getInstance().onMessageCancelled();
									}

									busy = false;
								} catch (Exception e) {
									ErrorDialog.showError(e);
								}
							}
						});

						messageDialog = builder.show();
						View textView = messageDialog.findViewById(android.R.id.message);
						textView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
						ViewStyler.styleMessage(textView, errorResult.getMessageId());
						// busy stays true until the dialog is cancelled, which keeps session
						// expiry from acting under an open message.
						busy = true;
					}
				} catch (Exception e) {
					ErrorDialog.showError(e);
				} finally {
					finished[0] = true;
					condition.signal();
					lock.unlock();
				}
			}
		});

		lock.lock();

		try {
			while (!finished[0]) {
				condition.await();
			}
		} catch (InterruptedException e) {
		} finally {
			lock.unlock();
		}
	}

	@SuppressLint("NewApi")
	public void showEula(ScreenModel screenModel, ProgressItem eula) throws ControllerException {
		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(StringDecoder.get(1860));
			inflater.inflate(R.layout.eula, rootLayout);

			RelativeLayout eulaLayout = (RelativeLayout) findViewById(R.id.eula_container);

			if (screenModel.getBackgroundStyle() != null) {
				LayoutUtils.applyBackground(screenModel.getBackgroundStyle(), eulaLayout);
			}

			BitmapDrawable backgroundDrawable = LayoutUtils.loadDrawable(screenModel.getBackground());
			LayoutHelper backgroundHelper = new LayoutHelper(eulaLayout, backgroundDrawable, screenModel.getBackgroundFill());
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				eulaLayout.setBackgroundDrawable(backgroundHelper);
			} else {
				eulaLayout.setBackground(backgroundHelper);
			}

			ViewStyler.styleLayout(eulaLayout, screenModel.getState());

			// Load the EULA text
			TextView eulaView = (TextView) eulaLayout.findViewById(R.id.eula_text);
			String eulaString = readAssetText(eula.getFileName());

			String chunk;

			// Append the text in chunks of at most 4096 characters, split at a separator where possible
			while (eulaString.length() > 0) {
				int chunkSize = eulaString.length() > 4096 ? 4096 : eulaString.length();
				chunk = eulaString.substring(0, chunkSize);
				int i = -1;

				if (chunkSize == 4096) {
					i = chunk.lastIndexOf(StringDecoder.get(1861));
					if (i != -1) {
						chunk = chunk.substring(0, i);
					}
				}

				eulaView.append(chunk.toString());

				chunkSize = chunk.length();

				eulaString = eulaString.substring(chunkSize + (i != -1 ? 1 : 0));
			}

			ItemViews.applyLayout(this, eulaView, eula.getLayout(), null);

			// Reads the first two buttons of the model: the one with id 17 is wired to the OK view
			// and sends 17, and any other goes to the cancel view and sends 0.
			for (int i = 0; i < 2; ++i) {
				ButtonItem button = screenModel.getButtons().get(i);
				Button buttonView;

				if (button.getId() == 17) {
					buttonView = ((Button) eulaLayout.findViewById(R.id.command_ok));
					ViewStyler.styleButton(buttonView, button.getId());
					buttonView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ConfigManager.getInstance().onCommand(17);
						}
					});
				} else {
					buttonView = ((Button) eulaLayout.findViewById(R.id.command_cancel));
					ViewStyler.styleButton(buttonView, button.getId());
					buttonView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ConfigManager.getInstance().onCommand(0);
						}
					});
				}

				buttonView.setText(button.getCaption().getText());

				Layout buttonStyle = screenModel.getButtonLayout();

				if (buttonStyle != null) {
					ItemViews.applyLayout(this, buttonView, buttonStyle, null);
				}
			}

		} catch (Exception e) {
			// Any failure, including a missing asset or fewer than two buttons, is rethrown as one
			// ControllerException.
			throw new ControllerException(StringDecoder.get(1862), e);
		}
	}

	/**
	 * Reads the asset one byte at a time into memory, and ByteArrayOutputStream.toString decodes
	 * it with the platform default charset. The stream is closed in finally, and an IOException
	 * from close reaches the caller.
	 */
	public String readAssetText(String assetName) throws ControllerException, IOException {
		InputStream inputStream = null;

		try {
			inputStream = DPMobileApplication.getAssetManager().open(StringDecoder.get(1863) + assetName);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			int ch = inputStream.read();
			while (ch != -1) {
				buffer.write(ch);
				ch = inputStream.read();
			}
			return buffer.toString();
		} catch (Resources.NotFoundException e) {
			throw new ControllerException(StringDecoder.get(1865), e);
		} catch (IOException e) {
			throw new ControllerException(StringDecoder.get(1864), e);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	private class ProgressUpdater implements Runnable {
		@Override
		public void run() {
			try {
				// Each tick sets the bar to the timer's remaining milliseconds; the bar's maximum
				// was set to the full duration in addFields.
				int remaining = (int) SessionTimer.getInstance().remainingMillis();

				progressBar.setProgress(remaining);

				// With pollDelay at 50, the countdown ends once 50 ms or less remain. Command 29
				// is sent once and the runnable stops rescheduling itself.
				if (progressBar.getProgress() <= pollDelay) {
					ConfigManager.getInstance().onCommand(29);
				} else {
					uiHandler.postDelayed(this, pollDelay);
				}
			} catch (Exception e) {
				ErrorDialog.showError(e);
			}
		}
	}

	private void checkSessionAndExit() {
		// Waits at most 10 × 100 ms for AppContext to exist. If it is still null, the settings
		// lookup throws and the catch ends the app through finish.
		try {
			int tries = 0;

			while (AppContext.getInstance() == null && tries < 10) {
				Thread.sleep(100);
				tries++;
			}

			// The exit-on-idle setting picks between ending the app and starting over with the
			// controller's state restored.
			if (AppContext.getInstance().getSettings().isExitOnIdle()) {
				finish();
			} else {
				restartSession(true);
			}
		} catch (Exception e) {
			finish();
		}
	}

	private void restartSession(final boolean restoreState) {
		ErrorDialog.log(this, StringDecoder.get(1858));

		ConfigManager.getInstance().resetSession(restoreState);
		// The screen and scanner flag are cleared on the calling thread, so the next onResume
		// treats the activity as a first launch and runs IntentTask.
		screenModel = null;
		awaitingResult = false;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					clearScreen();

					rootLayout.removeAllViews();

					// The UI reset uses the same placeholder pattern as onCreate, after
					// clearScreen has stopped timers and dialogs.
					String property = AbstractStaticProperties.getProperty(StringDecoder.get(504));
					ItemViews.showPlaceholder(DigipassActivity.this, rootLayout, StringDecoder.get(505) + property);
				} catch (Exception e) {
					ErrorDialog.showError(e);
				}
			}
		});
	}

	/**
	 * Processes one intent off the UI thread: a notification token goes to
	 * handleNotificationIntent; otherwise a non-empty data URL activates a session and anything
	 * else sends start command 18.
	 */
	private class IntentTask extends AsyncTask<Intent, Void, Void> {

		@Override
		public Void doInBackground(Intent... params) {
			try {
				Intent pendingIntent = params[0];

				if (TokenRequester.hasToken(pendingIntent)) {
					// this is a notification
					handleNotificationIntent(pendingIntent);
				} else {
					// Written from the background thread; showScreen sets it again once the
					// resulting screen is drawn.
					state = 0;

					// This activity is registered as the host before any command is sent, so the
					// screen produced by that command has somewhere to appear.
					ConfigManager.getInstance().setScreenHost(DigipassActivity.this);

					// if the pending url is not empty, try to activate the
					// session
					String pendingUrl = pendingIntent == null ? null : pendingIntent.getDataString();
					// When ByteStringUtils.isNullOrEmpty(pendingUrl) is false, the URL activates a session; otherwise
					// command 18 is sent.
					if (!com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils.isNullOrEmpty(pendingUrl)) {
						SessionActivator.activate(pendingUrl);
					} else {
						ConfigManager.getInstance().onCommand(18);
					}
				}
			} catch (NotificationSDKClientException ns) {
				// ignored
			} catch (Exception e) {
				ErrorDialog.showError(e);
			}

			// Set after both success and failure, so handleIdle never waits more than its own
			// limit for this task.
			ready = true;
			return null;
		}
	}

	/**
	 * With the intent's boolean flag set, the notification is only parsed and counts down
	 * pendingCount. Otherwise the first notification with nothing pending becomes current, starts
	 * the flow and replays the status bar, which can raise pendingCount. Later ones count down.
	 * When the count reaches zero, the current notification is selected and acknowledged, or the
	 * chooser opens if none is current and the chooser is enabled.
	 */
	private void handleNotificationIntent(Intent intent) {
		try {
			if (TokenRequester.hasToken(intent)) {
				String notificationAction = TokenRequester.getTokenExtra(intent);
				HashMap<String, String> parameters = null;

				// get the parameters if any
				try {
					// parameters stays null when getDataExtras throws, and parseNotification then receives
					// null.
					parameters = TokenRequester.getDataExtras(intent);
				} catch (NotificationSDKClientException ncce) {

				}

				if (TokenRequester.getBooleanFlag(intent)) {
					Platform.parseNotification(notificationAction, parameters, true, false);
					if (pendingCount > 0) {
						pendingCount--;
					}
				} else {
					if (pendingCount == 0 && Platform.getCurrentNotification() == null) {
						// Only this branch stores a current notification; the true and false
						// arguments differ from the other parse calls only in the fourth argument.
						Platform.setCurrentNotification(Platform.parseNotification(notificationAction, parameters, true, true));
						state = 0;

						ConfigManager.getInstance().setScreenHost(this);

						ConfigManager.getInstance().onCommand(18);

						// Clear pending status bar notifications
						clearStatusNotifications();
					} else if (pendingCount > 0) {
						pendingCount--;
						Platform.parseNotification(notificationAction, parameters, true, false);
					}

					if (pendingCount == 0) {
						// No more pending notifications
						if (Platform.getCurrentNotification() != null) {
							// Handle the last received notification
							Platform.selectNotification(Platform.getCurrentNotification());
							acknowledgeNotification();

							Platform.setCurrentNotification(null);
						} else if (AppContext.getInstance().getNotificationSettings().isChooserEnabled()) {
							// Prompt the user to notification selection
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showNotificationChooser();
								}
							});
						}
					}
				}
			}
		} catch (NotificationSDKClientException ns) {
			// Ignore
		} catch (ControllerException ce) {
			// Ignore
		}
	}

	/**
	 * Runs only on API 23 (M) and above, where getActiveNotifications exists. Active notifications
	 * are sorted oldest first, and each with a content intent and a tag other than the excluded
	 * one is counted and fired. Then all are cancelled. With none active, clearPending defers the
	 * chooser to the next displayScreen.
	 */
	private void clearStatusNotifications() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(StringDecoder.get(1856));
			StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();

			if (activeNotifications != null && activeNotifications.length > 0) {
				// First sort by earliest
				Arrays.sort(activeNotifications, new Comparator<StatusBarNotification>() {

					@Override
					public int compare(StatusBarNotification statusBarNotification, StatusBarNotification t1) {
						return Long.compare(statusBarNotification.getPostTime(), t1.getPostTime());
					}
				});

				// The count restarts at zero, so it reflects only the notifications fired by this
				// call.
				pendingCount = 0;

				for (int i = 0; i < activeNotifications.length; i++) {
					if (activeNotifications[i].getNotification() != null
							&& activeNotifications[i].getNotification().contentIntent != null) {

						String notificationTag = activeNotifications[i].getTag();
						if (!StringDecoder.get(1857).equals(notificationTag)) {

							// Fire the pending notification intent
							pendingCount++;

							try {
								// A cancelled PendingIntent is ignored, but it was already counted
								// in pendingCount.
								activeNotifications[i].getNotification().contentIntent.send();
							} catch (PendingIntent.CanceledException e) {
							}
						}
					}
				}

				notificationManager.cancelAll();
			} else {
				clearPending = true;
			}
		}
	}

	private void startIntentTask() {
		// ready goes false before the task starts, so an onStop right after this call waits for
		// the task.
		ready = false;

		// The controller's pending URL is dropped only at state 0 with no dialog open, so an
		// intent arriving mid-dialog does not lose it.
		if (state == 0 && !busy) {
			ConfigManager.getInstance().setPendingUrl(null);
		}

		intentTask = new IntentTask();
		intentTask.execute(pendingIntent);
		pendingIntent = null;
	}

	/**
	 * Resets the session without restoring state, marks a notification as pending and sends
	 * command 802, which starts that flow in this host.
	 */
	private void acknowledgeNotification() {
		ConfigManager.getInstance().resetSession(false);
		ConfigManager.getInstance().setScreenHost(this);
		Platform.setNotificationPending(true);
		clearPending = false;
		ConfigManager.getInstance().onCommand(802);
	}

	/**
	 * One stored notification is acknowledged directly. With more than one, or more than one still
	 * pending, a list is shown newest first. Example: stored [A, B, C] is shown as [C, B, A];
	 * tapping position 0 maps to 3 − 1 − 0 = 2, which is C.
	 */
	private void showNotificationChooser() {
		final ArrayList<NotificationModel> notifications = SessionManager.getStore().getNotifications();

		if (notifications.size() == 1) {
			acknowledgeNotification();
		} else if (notifications.size() > 1 || pendingCount > 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
			builder.setTitle(AppContext.getInstance().getNotificationSettings().getChooserTitle());

			final String[] names = new String[notifications.size()];
			for (int i = 0; i < notifications.size(); i++) {
				names[i] = notifications.get(i).getTitle();
			}
			// Arrays.asList wraps the array itself, so reversing the list reverses names in place.
			Collections.reverse(Arrays.asList(names));

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						Platform.selectNotification(notifications.get(names.length - 1 - which));
						acknowledgeNotification();
					} catch (ControllerException ce) {
						ce.printStackTrace();
					}
				}
			};

			builder.setItems(names, listener);

			AlertDialog alert = builder.create();
			alert.show();
		}
	}
}
