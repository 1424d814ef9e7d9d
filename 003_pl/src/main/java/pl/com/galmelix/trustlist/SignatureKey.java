/*
 * Encryptor that takes a header at construction and derives bytes by passing a header, a pin and a
 * fixed entry from its string table to the inherited buildPayload. Its static block decodes two
 * strings, the first exposed as defaultLabel.
 */
package pl.com.galmelix.trustlist;

import pl.com.galmelix.xml.element3.AbstractEncryptor;

public class SignatureKey extends AbstractEncryptor {

    public static final String defaultLabel;
    private static final String[] names;

    static
    {
        // Decodes length-prefixed records from one block only, XORing each char with 78 ^ mask
        // where mask cycles every 7 positions; at j = 0 that is 78 ^ 115 = 61.
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 11;
        int index = -1;
        while(true)
        {
            index++;
            char[] chars = data.substring(index, index + partLength).toCharArray();
            int j = 0;
            do
            {
                int mask;
                switch(j % 7)
                {
                case 0:
                    mask = 115;
                    break;

                case 1:
                    mask = 121;
                    break;

                case 2:
                    mask = 119;
                    break;

                case 3:
                    mask = 104;
                    break;

                case 4:
                    mask = 57;
                    break;

                case 5:
                    mask = 86;
                    break;

                default:
                    mask = 14;
                    break;
                }
                chars[j] = (char)(chars[j] ^ (78 ^ mask));
                j++;
            } while(j < chars.length);
            decoded[count++] = (new String(chars)).intern();
            if((index += partLength) < dataLength)
            {
                partLength = data.charAt(index);
                continue;
            }
            break;
        }
        names = decoded;
        defaultLabel = names[0];
    }

    public SignatureKey(String header)
    {
        setHeader(header);
    }

    /**
     * The header argument goes straight to buildPayload; the one set by the constructor is not
     * used here.
     */
    public byte[] deriveBytes(String header, String pin)
    {
        return buildPayload(names[1], header, pin);
    }
}
