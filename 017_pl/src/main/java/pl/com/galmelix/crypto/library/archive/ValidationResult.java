/*
 * Carries the key and value that ResultParser extracts and tells whether the key equals, ignoring
 * case, a string built at class load by XOR-ing each character with a key chosen by its position.
 */
package pl.com.galmelix.crypto.library.archive;

public class ValidationResult {
    private static final String text;

    static {
        char[] chars = "".toCharArray();
        // Each character is XOR-masked with a five-value key cycle.
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Position 7 gives 7 % 5 = 2, so that character is XOR-ed with 35.
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        text = new String(chars).intern();
    }

    /**
     * Both stay null until set, and the setters accept null.
     */
    private String key;
    private String value;

    public ValidationResult() {
        this.key = null;
        this.value = null;
    }

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    public void setKey(String key2) {
        this.key = key2;
    }

    public void setValue(String value2) {
        this.value = value2;
    }

    public boolean isDefaultKey() {
        String str = this.key;
        // A null key yields false, since equalsIgnoreCase returns false for a null argument.
        return text.equalsIgnoreCase(str);
    }
}
