/*
 * Reacts to the end of a step. Result 17 moves the configuration's current account into the
 * session store, saves the store, then picks the next screen from the account count, the
 * auto-advance setting and the detailed flag. Every other result resets, and it shows the start
 * screen only in a multi, locked flow with more than one entry. onCompleted shows the active
 * choice section, and selectDefault resets and returns to the start screen.
 */
package com.cyvevex.dp4mobile.common.managers.flow;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.models.account.Account;
import com.cyvevex.dp4mobile.common.models.screen.ScreenFlags;
import com.cyvevex.dp4mobile.common.models.screen.SectionFactory;

import app.ui.controller.screen.host.ScreenHost;

public class ResultController extends SelectionFlow {

	public ResultController(ScreenHost context) {
		super(context);
	}

	@Override
	public void onOtherState(final int result) {}

	@Override
	public void selectDefault() {
		finishActivity();
	}

	@Override
	public void onCompleted() {
		context.showChoice(SectionFactory.buildActiveSection());
	}

	private void finishActivity() {
		resetAndNavigate();
		ConfigManager.getInstance().showStart();
	}

	@Override
	public void onResult(int result) {
		try {
			switch (result) {
			case 17:
				Account account = ConfigManager.getInstance().getCurrentAccount();
				SessionManager.getStore().getAccounts().add(account);
				// The current account is cleared before save, so save runs with the account
				// already in the store's list and no current account set.
				ConfigManager.getInstance().setCurrent(null);
				SessionManager.getInstance().save();

				// If at least one account exists
				if (SessionManager.getStore().getAccounts().size() > 0) {
					// If an auto advance screen should be displayed
					if (AppContext.getInstance().getSettings().isAutoAdvance() && !ScreenFlags.isDetailed()) {
						resetAndNavigate();
						ConfigManager.getInstance().showCompletion();
					}
					else {
						// Set the top account as the current one
						Account first = SessionManager.getStore().getAccounts().get(0);
						ConfigManager.getInstance().setCurrent(first);

						finishActivity();
					}
				}
				else {
					resetAndNavigate();
					ConfigManager.getInstance().showMainMenu(false);
				}
				break;
			default:
				resetAndNavigate();
				// Without all three conditions the flow is only reset and no screen is shown.
				if (ScreenFlags.isMulti() && ScreenFlags.isLocked() && ScreenFlags.getCount() > 1) {
					ConfigManager.getInstance().showStart();
				}
				break;
			}
		}
		catch (final ControllerException e) {
			context.showError(SectionFactory.errorResult(e));
		}
	}
}
