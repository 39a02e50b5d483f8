package sdk.core.display.value;

/**
 * A label and its value in a displayed secure message.
 */
public class ValuePair {
    private final DisplayValue key;
    private final DisplayValue value;

    public ValuePair(DisplayValue key, DisplayValue value) {
        this.key = key;
        this.value = value;
    }

    public DisplayValue getKey() {
        return key;
    }

    public DisplayValue getValue() {
        return value;
    }
}
