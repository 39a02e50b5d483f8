package sdk.core.display.value;

/**
 * One text of a displayed secure message.
 */
public class DisplayValue {
    private final String text;

    public DisplayValue(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
