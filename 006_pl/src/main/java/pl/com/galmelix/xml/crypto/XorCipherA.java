package pl.com.galmelix.xml.crypto;

import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class XorCipherA extends AbstractSerializer {

    public static final String label;
    private static final String[] keys;

    public XorCipherA(String header) {
        setHeader(header);
    }

    public byte[] transform(String eof, String encoding) {
        return serializeWith(keys[1], eof, encoding);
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
                        mask = 108;
                        break;
                    case 1:
                        mask = 67;
                        break;
                    case 2:
                        mask = 18;
                        break;
                    case 3:
                        mask = 121;
                        break;
                    case 4:
                        mask = 30;
                        break;
                    case 5:
                        mask = 114;
                        break;
                    default:
                        mask = 82;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (89 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            keys = decoded;
            label = XorCipherA.keys[0];
            break;
        }
    }
}
