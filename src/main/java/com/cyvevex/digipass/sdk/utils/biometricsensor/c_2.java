package com.cyvevex.digipass.sdk.utils.biometricsensor;

/**
 * Outcome of a biometric prompt started by a_2.f. Exactly one of a, b, d or e ends the prompt;
 * c may come any number of times before.
 */
public interface c_2
{
	/** The sensor is locked out: the user must fall back to another way. */
	void a();

	/** The user cancelled, or the prompt was closed. */
	void b();

	/** Information on the running prompt (e.g. "move the finger"); the prompt goes on. */
	void c(int code, String message);

	/** The prompt ended with an error; -5212 carries the platform's message. */
	void d(int errorCode, String errorMessage);

	/** The user was recognised. */
	void e();
}
