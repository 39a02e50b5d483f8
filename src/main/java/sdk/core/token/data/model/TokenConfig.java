package sdk.core.token.data.model;

/**
 * Token configuration types.
 */
public final class TokenConfig {

    private TokenConfig() {
    }

    /**
     * The data fields of one token rule: their number and the shortest and longest length of each.
     */
    public static class FieldLengths {
        private final int[] minimums;
        private final int[] lengths;

        public FieldLengths(int[] minimums, int[] lengths) {
            this.minimums = minimums;
            this.lengths = lengths;
        }

        public byte getCount() {
            return (byte) lengths.length;
        }

        /** The longest length of each field. */
        public int[] getLengths() {
            return lengths;
        }

        /** The shortest length of each field. */
        public int[] getMinimums() {
            return minimums;
        }
    }
}
