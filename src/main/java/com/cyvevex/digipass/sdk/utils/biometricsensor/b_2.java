package com.cyvevex.digipass.sdk.utils.biometricsensor;

import android.content.Context;

/**
 * Texts and options of the biometric prompt, made with the nested builder.
 */
public class b_2
{
	final Context context;
	final String title;
	final String dialogMessage;
	final String userPrompt;
	final boolean confirmationRequired;
	final String cancelText;

	private b_2(a_2 builder)
	{
		this.context = builder.context;
		this.title = builder.title;
		this.dialogMessage = builder.dialogMessage;
		this.userPrompt = builder.userPrompt;
		this.confirmationRequired = builder.confirmationRequired;
		this.cancelText = builder.cancelText;
	}

	public static class a_2
	{
		private final Context context;
		private String title;
		private String dialogMessage;
		private String userPrompt;
		private boolean confirmationRequired;
		private String cancelText;

		public a_2(Context context)
		{
			this.context = context;
		}

		/** Title of the prompt. */
		public a_2 o(String title)
		{
			this.title = title;
			return this;
		}

		/** Message shown in the prompt. */
		public a_2 m(String dialogMessage)
		{
			this.dialogMessage = dialogMessage;
			return this;
		}

		/** Line telling the user what to do, under the title. */
		public a_2 n(String userPrompt)
		{
			this.userPrompt = userPrompt;
			return this;
		}

		/** Whether the user confirms on screen after being recognised. */
		public a_2 q(boolean confirmationRequired)
		{
			this.confirmationRequired = confirmationRequired;
			return this;
		}

		/** Text of the cancel button; the platform's "Cancel" when not given. */
		public a_2 p(String cancelText)
		{
			this.cancelText = cancelText;
			return this;
		}

		public b_2 e()
		{
			return new b_2(this);
		}
	}
}
