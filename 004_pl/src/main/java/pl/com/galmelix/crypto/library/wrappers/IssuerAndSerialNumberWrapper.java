/*
 * Holds an issuer name and a serial number as mutable strings. toString renders them with two
 * fixed labels, which are unpacked once when the class loads.
 */
package pl.com.galmelix.crypto.library.wrappers;

/**
 * Wrapper dla identyfikatora podmiotu
 * 
 */
public class IssuerAndSerialNumberWrapper {

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        // The issuer comes first, after TEXTS[1], and the serial follows TEXTS[0]. A null issuer
        // prints as "null". The serial defaults to an empty string, so an unset serial adds
        // nothing.
        result.append(TEXTS[1]).append(issuer)
                .append(TEXTS[0]).append(serialNumber)
                .toString();

        return result.toString();

    }

    private String issuer = null;
    private String serialNumber = ""; //$NON-NLS-1$

    private static final String[] TEXTS;

    static {
        String[] texts = new String[2];
        unpackTexts("", '\t', 18, texts, 0);
        TEXTS = texts;
    }

    /**
     * Rozpakowuje teksty zapisane jako kolejne fragmenty poprzedzone długością i
     * maskowane operacją XOR.
     * 
     * @return indeks za ostatnim zapisanym tekstem
     */
    private static int unpackTexts(String packed, int firstLength, int key, String[] target, int index) {
        // Each fragment's chars are XORed with key ^ mask(i). For example, at i = 0 with key 18
        // that is 18 ^ 89 = 75. After a fragment, the next char gives the next fragment's length.
        // Unpacking stops once the position reaches the end of the string.
        int position = 0;
        int length = firstLength;
        while (true) {
            char[] chars = packed.substring(position, position + length).toCharArray();
            int i = 0;
            do {
                chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
            } while (++i < chars.length);
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= packed.length())
                return index;
            length = packed.charAt(position++);
        }
    }

    /**
     * The mask repeats every seven positions, so index 7 uses the same value as index 0.
     */
    private static int mask(int index) {
        switch (index % 7) {
        case 0:
            return 89;
        case 1:
            return 107;
        case 2:
            return 12;
        case 3:
            return 61;
        case 4:
            return 13;
        case 5:
            return 103;
        default:
            return 100;
        }
    }

}
