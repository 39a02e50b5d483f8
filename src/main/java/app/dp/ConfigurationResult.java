package app.dp;

/**
 * The configuration status: a return code (0 ready) and the error message that goes with it.
 */
public class ConfigurationResult {
    private final int returnCode;
    private final String errorMessage;

    public ConfigurationResult(int returnCode, String errorMessage) {
        this.returnCode = returnCode;
        this.errorMessage = errorMessage;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
