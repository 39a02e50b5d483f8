package dp.sdk.android.core.common.api.handlers;

/**
 * Marks a class that shows errors to the user.
 */
public interface ErrorHandler {
}
