package sdk.core.display.detail;

import sdk.core.display.value.DisplayValue;
import sdk.core.display.value.ValuePair;

/**
 * A secure message as shown to the user (see dp.core.message.api.MessageParser for its format):
 * the key index its response is signed with, its flags, and its texts. Display type 0 shows the
 * message and the label/value pairs, 2 only the header, any other the message and the value.
 */
public class DisplayDetail {
    public static final int TRANSACTION = 1;
    public static final int CONFIRMABLE = 2;
    public static final int DISPLAY_ONLY = 4;
    public static final int WARNING = 8;

    private final int keyIndex;
    private final int flags;
    private final int type;
    private final DisplayValue header;
    private final DisplayValue message;
    private final DisplayValue value;
    private final ValuePair[] pairs;

    public DisplayDetail(int keyIndex, int flags, int type, String header, String message, String value,
                         ValuePair[] pairs) {
        this.keyIndex = keyIndex;
        this.flags = flags;
        this.type = type;
        this.header = new DisplayValue(header);
        this.message = new DisplayValue(message);
        this.value = new DisplayValue(value);
        this.pairs = pairs;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    /** A transaction is answered with a signed response; anything else is information only. */
    public boolean isTransaction() {
        return (flags & TRANSACTION) != 0;
    }

    public boolean isConfirmable() {
        return (flags & CONFIRMABLE) != 0;
    }

    /** The message must be shown (and confirmed) before it is signed. */
    public boolean isDisplayOnly() {
        return (flags & DISPLAY_ONLY) != 0;
    }

    public boolean hasWarning() {
        return (flags & WARNING) != 0;
    }

    public boolean hasContent() {
        return !header.getText().isEmpty() || !message.getText().isEmpty() || !value.getText().isEmpty()
                || pairs.length > 0;
    }

    public int getType() {
        return type;
    }

    public DisplayValue getHeader() {
        return header;
    }

    public DisplayValue getMessage() {
        return message;
    }

    public DisplayValue getValue() {
        return value;
    }

    public ValuePair[] getPairs() {
        return pairs;
    }
}
