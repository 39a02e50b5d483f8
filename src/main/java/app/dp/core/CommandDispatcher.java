/*
 * Connects the shared ConfigManager to Android UI and background threads. The command entry points
 * run the inherited implementation inside an AsyncTask, which takes the work off the UI thread.
 * These are button clicks, handleCommand, cancelCommand and handleSecondaryCommand. A clicked
 * CommandButton stays unclickable until its command finishes. pendingCount, guarded by the public
 * lock, counts outstanding work: acquireIfIdle claims it only at zero, and decrementPendingCount
 * never takes it below zero.
 */
package app.dp.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import app.dp.ConfigurationParser;
import app.dp.ConfigurationResult;
import app.dp.ui.widgets.CommandButton;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.models.config.office.OfficeLocation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.locks.ReentrantLock;

public class CommandDispatcher extends ConfigManager implements
        View.OnClickListener, DialogInterface.OnCancelListener {
    /**
     * Both fields are public; any other code that touches pendingCount must hold this lock to keep
     * the counter consistent.
     */
    public ReentrantLock lock = new ReentrantLock();
    public int pendingCount = 0;

    // Runs the inherited command handling off the UI thread, then the optional callback
    private void executeCommand(final int commandId, final Runnable callback) {
        AsyncTask<Integer, Void, Void> task = new AsyncTask<Integer, Void, Void>() {
            @Override
            public Void doInBackground(Integer... commandArgs) {
                // Calls the superclass version explicitly. Calling handleCommand here would reach
                // the override below and start another task again and again.
                CommandDispatcher.super.handleCommand(commandArgs[0]);
                return null;
            }

            @Override
            public void onPostExecute(Void param) {
                // onPostExecute runs on the UI thread after the command returns, which is where a
                // clicked button gets re-enabled.
                if (callback != null)
                    callback.run();
            }
        };
        task.execute(commandId);
    }

    @Override
    public String getExtraText() {
        return fylsn.d_2.a(4571);
    }

    // Status 0 gives 1, status -4601 gives 2, any other status is an error
    @Override
    public byte readConfigurationStatus() throws ControllerException {
        // The asset is read in full, its lines joined with no separators, and then parsed. A
        // return code of -4601 yields 2.
        final String errorMessage = fylsn.d_2.a(4568);
        BufferedReader reader = null;
        try {
            // Opens the asset through the current activity, so an activity must be available.
            reader = new BufferedReader(new InputStreamReader(
                    DPMobileApplication.getCurrentActivity().getAssets()
                            .open(fylsn.d_2.a(4569))));

            StringBuilder json = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null)
                json.append(line);

            ConfigurationResult jsonResponse = ConfigurationParser
                    .parse(json.toString());
            final int responseStatus = jsonResponse.getReturnCode();

            if (responseStatus == 0)
                return 1;
            else if (responseStatus == -4601)
                return 2;
            else
                throw new ControllerException(fylsn.d_2.a(4570)
                        + jsonResponse.getErrorMessage());
        } catch (ControllerException ce) {
            // An exception for an unexpected status is rethrown as it is, so the catch-all below
            // does not wrap it a second time.
            throw ce;
        } catch (Exception e) {
            throw new ControllerException(errorMessage, e);
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    // A close failure is also wrapped. Because it is thrown from finally, it
                    // replaces any exception already on its way out.
                    throw new ControllerException(errorMessage, e);
                }
        }
    }

    @Override
    public void incrementPendingCount() {
        lock.lock();
        pendingCount++;
        lock.unlock();
    }

    @Override
    public void resetPendingCount() {
        lock.lock();
        pendingCount = 0;
        lock.unlock();
    }

    @Override
    public boolean acquireIfIdle() {
        lock.lock();
        // The check and the increment happen under one hold of the lock, so two threads cannot
        // both see zero. At count 0 a call returns true and leaves 1, and the next call returns
        // false.
        if (pendingCount == 0) {
            pendingCount++;
            lock.unlock();
            return true;
        }
        lock.unlock();
        return false;
    }

    @Override
    public void decrementPendingCount() {
        lock.lock();
        // At zero, an extra decrement is ignored rather than making the count negative.
        if (pendingCount > 0)
            pendingCount--;
        lock.unlock();
    }

    @Override
    public void onClick(View view) {
        if (view instanceof CommandButton) {
            // The button is disabled before the task starts, so repeated taps cannot queue
            // duplicate commands. The callback re-enables it only after the background work ends.
            view.setClickable(false);
            executeCommand(((CommandButton) view).getCommandId(),
                    new Runnable() {
                        public void run() {
                            view.setClickable(true);
                        }
                    });
        }
    }

    @Override
    public String getSecondaryText() {
        return fylsn.d_2.a(4567);
    }

    @Override
    public String getPrimaryText() {
        return fylsn.d_2.a(4566);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling the dialog goes through cancelCommand, which also runs off the UI thread.
        cancelCommand();
    }

    @Override
    public void handleCommand(int commandId) {
        executeCommand(commandId, null);
    }

    @Override
    public void cancelCommand() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... commandArgs) {
                // Calls the superclass version explicitly, since the override here would just
                // start another task.
                CommandDispatcher.super.cancelCommand();
                return null;
            }
        };
        task.execute();
    }

    @Override
    public void handleSecondaryCommand(final int commandId) {
        // Unlike a button click, no callback follows, so nothing on the UI side waits for
        // completion.
        AsyncTask<Integer, Void, Void> task = new AsyncTask<Integer, Void, Void>() {
            @Override
            public Void doInBackground(Integer... commandArgs) {
                CommandDispatcher.super.handleSecondaryCommand(commandArgs[0]);
                return null;
            }
        };
        task.execute(commandId);
    }

    @Override
    public boolean hasRequiredFeature() {
        // Asks the current activity's package manager, so a current activity is required.
        return DPMobileApplication.getCurrentActivity().getPackageManager()
                .hasSystemFeature(fylsn.d_2.a(4572));
    }

    @Override
    public void openOfficeLocation(OfficeLocation officeLocation)
            throws ControllerException {
        try {
            Intent intent = new Intent(fylsn.d_2.a(4573));
            intent.setData(Uri.parse(officeLocation.getUrl()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DPMobileApplication.getCurrentActivity().startActivity(intent);
            // This runs only if startActivity did not throw. Any failure, such as a bad URL or no
            // activity to handle the intent, is wrapped with the URL appended.
            onOfficeLocationOpened();
        } catch (Exception e) {
            throw new ControllerException(fylsn.d_2.a(4574)
                    + officeLocation.getUrl(), e);
        }
    }

    public static void installInstance() {
        instance = new CommandDispatcher();
    }
}
