/*
 * Command-line entry point that opens a hardware token provider and generates a key for its first
 * key/certificate entry. Both inputs come from a static two-entry table. The first entry is passed
 * to the provider constructor, and the second becomes the password for the PasswordContainer.
 */
package pl.com.galmelix.crypto.provider.hardware;

import pl.com.galmelix.cert.issue.CertPasswordHandler;
import pl.com.galmelix.crypto.provider.PasswordContainer;

public class KeyGenMain
{

    public static void main(String[] args) throws Exception {
        String[] kws = {constants[0], constants[1]};
        HardwareProvider hardwareTokenService = new HardwareProvider(kws[0]);
        hardwareTokenService.open();
        // get(0) throws if the provider reports no key/certificate entries.
        hardwareTokenService.generateKey(hardwareTokenService.getKeyCertList()
                .get(0), new PasswordContainer(new CertPasswordHandler(kws[1].toCharArray())));
    }
    
    private static final String[] constants;

    static {
        // Decodes length-prefixed segments of the packed constant table
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first segment is 0x14 (20) characters long. Each later segment's length is the
        // character right after the previous segment. For example, once offset reaches 20 and text
        // remains, the character at 20 gives the length and the segment starts at 21.
        int segmentLength = 0x14;
        int offset = 0;
        while (true) {
            char[] chars = packed
                    .substring(offset, offset + segmentLength)
                    .toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                case 0:
                    mask = 0x40;
                    break;
                case 1:
                    mask = 0x46;
                    break;
                case 2:
                    mask = 0x1f;
                    break;
                case 3:
                    mask = 0x34;
                    break;
                case 4:
                    mask = 0x72;
                    break;
                case 5:
                    mask = 0x29;
                    break;
                default:
                    mask = 0x48;
                    break;
                }
                chars[pos] = (char) (chars[pos] ^ (0x70 ^ mask));
                pos++;
            } while (pos < chars.length);
            // The table has two slots, so the packed text must hold at most two segments; a third
            // would throw ArrayIndexOutOfBoundsException during class initialization.
            decoded[count++] = new String(chars).intern();
            offset += segmentLength;
            if (offset >= packedLength) {
                break;
            }
            segmentLength = packed.charAt(offset);
            offset++;
        }
        constants = decoded;
    }
}
