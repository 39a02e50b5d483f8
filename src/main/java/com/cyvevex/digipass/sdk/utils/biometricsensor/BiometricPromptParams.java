package com.cyvevex.digipass.sdk.utils.biometricsensor;

import android.content.Context;

/**
 * Texts and options of the biometric prompt, made with the nested builder.
 */
public class BiometricPromptParams
{
	final Context context;
	final String title;
	final String dialogMessage;
	final String userPrompt;
	final boolean confirmationRequired;
	final String cancelText;

	private BiometricPromptParams(Builder builder)
	{
		this.context = builder.context;
		this.title = builder.title;
		this.dialogMessage = builder.dialogMessage;
		this.userPrompt = builder.userPrompt;
		this.confirmationRequired = builder.confirmationRequired;
		this.cancelText = builder.cancelText;
	}

	public static class Builder
	{
		private final Context context;
		private String title;
		private String dialogMessage;
		private String userPrompt;
		private boolean confirmationRequired;
		private String cancelText;

		public Builder(Context context)
		{
			this.context = context;
		}

		/** Title of the prompt. */
		public Builder setTitle(String title)
		{
			this.title = title;
			return this;
		}

		/** Message shown in the prompt. */
		public Builder setDialogMessage(String dialogMessage)
		{
			this.dialogMessage = dialogMessage;
			return this;
		}

		/** Line telling the user what to do, under the title. */
		public Builder setUserPrompt(String userPrompt)
		{
			this.userPrompt = userPrompt;
			return this;
		}

		/** Whether the user confirms on screen after being recognised. */
		public Builder setConfirmationRequired(boolean confirmationRequired)
		{
			this.confirmationRequired = confirmationRequired;
			return this;
		}

		/** Text of the cancel button; the platform's "Cancel" when not given. */
		public Builder setCancelText(String cancelText)
		{
			this.cancelText = cancelText;
			return this;
		}

		public BiometricPromptParams build()
		{
			return new BiometricPromptParams(this);
		}
	}
}
