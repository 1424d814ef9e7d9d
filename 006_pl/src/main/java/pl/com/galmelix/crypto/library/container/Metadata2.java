/*
 * A simple name/value holder whose matchesName tells whether the stored name equals one fixed
 * reference name, ignoring case; that reference name is built once when the class loads and is
 * shared by all instances.
 */
package pl.com.galmelix.crypto.library.container;

public class Metadata2 {
    private String name = null;
    private String value = null;

    private static final String referenceName;

    // decodes the packed reference name
    static {
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 60;
                    break;
                case 1:
                    mask = 82;
                    break;
                case 2:
                    mask = 98;
                    break;
                case 3:
                    mask = 63;
                    break;
                case 4:
                    mask = 90;
                    break;
                case 5:
                    mask = 46;
                    break;
                default:
                    mask = 86;
                    break;
            }
            // Each character is XORed with 126 ^ mask, and the mask repeats every 7 positions; for
            // index 8, 8 % 7 = 1 gives mask 82, so the XOR value is 126 ^ 82 = 44.
            chars[i] = (char) (chars[i] ^ (126 ^ mask));
            i++;
        } while (i < chars.length);
        referenceName = new String(chars).intern();
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * A null name returns false before equalsIgnoreCase is reached, so a holder whose name was
     * never set never matches.
     */
    public boolean matchesName() {
        if (name == null)
          return false;
        return referenceName.equalsIgnoreCase(name);
    }
}
