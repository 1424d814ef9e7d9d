package pl.com.galmelix.xml.crypto;

import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class XorCipherC extends AbstractSerializer {

    public static final String label;
    private static final String[] keys;

    public XorCipherC(String header) {
        setHeader(header);
    }

    public byte[] transform(String eof, String encoding) {
        return serializeWith(keys[0], eof, encoding);
    }

    // decodes the packed string constants of this class
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u0007';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 57;
                        break;
                    case 1:
                        mask = 93;
                        break;
                    case 2:
                        mask = 21;
                        break;
                    case 3:
                        mask = 21;
                        break;
                    case 4:
                        mask = 39;
                        break;
                    case 5:
                        mask = 67;
                        break;
                    default:
                        mask = 100;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (47 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            keys = decoded;
            label = XorCipherC.keys[1];
            break;
        }
    }
}
