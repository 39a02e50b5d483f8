package sdk.core.token.data.model;

/**
 * A generated code: the response, and the host code when one was asked for (else null).
 */
public class TransactionResult {
    private final String response;
    private final String secondResponse;

    public TransactionResult(String response, String secondResponse) {
        this.response = response;
        this.secondResponse = secondResponse;
    }

    public String getResponse() {
        return response;
    }

    public String getSecondResponse() {
        return secondResponse;
    }

    /** The response in groups of four characters separated by a space, for reading aloud. */
    public String getFormattedValue() {
        return response.replaceAll("(.{4})(?=.)", "$1 ");
    }
}
