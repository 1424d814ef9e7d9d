/*
 * Holds an issuer string and a serial-number string set through plain setters, and joins them with
 * two fixed text pieces in toString. The pieces are computed once, when the class loads, by the
 * static block below.
 */
package pl.com.galmelix.crypto.library.wrappers;

/**
 * Przechowanie wartości atrybutu issuer i serial do serializacji.
 */
public class IssuerAndSerialNumberWrapper {
   
    public IssuerAndSerialNumberWrapper() {
   
    }
   
    /**
     * Zwróc zawartość atrybutu Issuer.
     * @return string
     */
    public String getIssuer() {
        return issuer;
    }

    /**
     * Ustaw wartość atrybutu Issuer.
     * @param issuer
     */
    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    /**
     * Zwróc wartość seriala.
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Ustaw wartość seriala.
     * @param serialNumber
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Zwróć zawartość obiektu w postaci łańcucha.
     */
    @Override
    public String toString() {
        // Output order is piece 1, issuer, piece 0, serial number. An unset issuer is appended by
        // StringBuilder as the text null, while an unset serial number adds nothing because it
        // starts as an empty string.
        return new StringBuilder()
                .append(decodedStrings[1])
                .append(this.issuer)
                .append(decodedStrings[0])
                .append(this.serialNumber)
                .toString();
    }

    private String issuer = null;

    private String serialNumber = "";

    private static final String decodedStrings[];
    /**
     * Each pass takes chunkLength characters after pos, XORs every character with 67 ^ key, and
     * interns the result. The key cycles through seven values by index % 7. The first length is
     * the tab character (9), and later lengths are read from the character at pos.
     */
    static
    {
        String strings[] = new String[2];
        int count = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\t';
        int pos = -1;
        // kolejne fragmenty poprzedzone znakiem długości
        while (true)
        {
            // ++pos runs before pos + chunkLength is evaluated, so both bounds use the advanced
            // position, and starting pos at -1 makes the first chunk begin at 0.
            char chars[] = encoded.substring(++pos, pos + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int key;
                switch(index % 7)
                {
                    case 0:
                    key = 93;
                    break;

                    case 1:
                    key = 18;
                    break;

                    case 2:
                    key = 29;
                    break;

                    case 3:
                    key = 116;
                    break;

                    case 4:
                    key = 1;
                    break;

                    case 5:
                    key = 51;
                    break;

                    default:
                    key = 50;
                    break;
                }
                // For example, index 8 gives 8 % 7 = 1, key 18 and mask 67 ^ 18 = 81.
                chars[index] = (char)(chars[index] ^ (67 ^ key));
            }
            while (++index < chars.length);

            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) >= length)
            {
                break;
            }
            chunkLength = encoded.charAt(pos);
        }
        decodedStrings = strings;
    }
}
