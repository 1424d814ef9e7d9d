/*
 * Decides whether a failed PKCS#11 call should be tried again, logging through the TokenConnection
 * it is given. Each handler allows a fixed budget of attempts, reinitializes the connection for
 * the two retriable error codes, and pauses half a second before telling the caller to retry. Its
 * log texts come from the static messages array built at class load.
 */
package pl.com.galmelix.crypto.provider.hardware;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.provider.ProviderException;

public class PkcsRetryHandler {
    /**
     * Never reset, so one handler counts across every call made on it.
     */
    private int retriesLeft;
    final TokenConnection logger;
    private static final String[] messages;

    protected PkcsRetryHandler(TokenConnection logger) {
        this.logger = logger;
        this.retriesLeft = 5;
    }

    protected boolean handleError(PKCS11Exception e) throws ProviderException {
        int[] flags = HardwareProvider2.getFlags();
        long errorCode = e.getErrorCode();

        this.logger.log(messages[2] + errorCode);

        if (flags != null) {
            // only the vendor-defined code 0x80000384 and code 400 are retried
            if (errorCode != 2147484548L && errorCode != 400L) {
                return false;
            }

            this.logger.log(String.format(messages[1], errorCode));
            // The attempt number counts up from 1: with retriesLeft at 5 this logs 1, at 2 it logs
            // 4.
            this.logger.log(messages[0] + (5 - this.retriesLeft + 1));

            try {
                this.logger.reinitialize(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The decrement comes before the check, so calls one to four return true and the fifth
        // throws: 5→4, 4→3, 3→2, 2→1, then 1→0 throws.
        if (--this.retriesLeft <= 0) {
            throw new ProviderException(e);
        }

        try {
            // A fixed 500 ms wait between attempts; the calling thread blocks here.
            Thread.sleep(500L);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        return true;
    }

    static {
        // splits the packed string into length-prefixed parts and XOR-decodes each part
        String[] values = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first part length is the char '5', value 53; each later length is the char just
        // after the previous part, and pos++ steps past it.
        char partLength = '5';
        int pos = -1;

        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int k = 0;

            do {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 113;
                        break;
                    case 1:
                        key = 49;
                        break;
                    case 2:
                        key = 31;
                        break;
                    case 3:
                        key = 95;
                        break;
                    case 4:
                        key = 57;
                        break;
                    case 5:
                        key = 68;
                        break;
                    default:
                        key = 12;
                }

                // Each char is XOR-ed with 111 and a key chosen by position mod 7; for k = 3 the
                // key 95 gives 95 ^ 111 = 48.
                chars[k] = (char) (chars[k] ^ (111 ^ key));
                ++k;
            } while (k < chars.length);

            // values has three slots, matching indices 0 to 2 used in handleError.
            values[count++] = new String(chars).intern();
            pos += partLength;
            if (pos >= packedLength) {
                break;
            }
            partLength = packed.charAt(pos);
        }

        messages = values;
    }
}
