/*
 * Decides whether a failed PKCS#11 call may be tried again, logging each error code through the
 * given logger. In retry mode zero, only two error codes qualify: for any other code handleError
 * returns false at once, and for those two it also resets the logger. In every other case the
 * per-instance retry budget is spent: the call pauses half a second and returns true, or throws
 * ProviderException once the budget runs out. The log texts come from a static table built when
 * the class loads.
 */
package pl.com.galmelix.crypto.provider.hardware;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.provider.ProviderException;

/**
 * Handler for PKCS#11 Exceptions.
 *
 */
public class PKCS11ErrorHandler {

    protected PKCS11ErrorHandler(HardwareLogger logger) {
        this.logger = logger;
        // The budget starts at 5 and is decremented before it is checked, so calls one to four
        // return true and the fifth throws.
        this.retriesLeft = 5;
    }

    private int retriesLeft;

    final HardwareLogger logger;

    protected boolean handleError(PKCS11Exception ex) throws ProviderException {
        int flag = Flags.retryMode();
        long errorCode = ex.getErrorCode();
        logger.log(messages[0] + errorCode);
        if (flag == 0) {
            // Only these two error codes are retried
            if (errorCode != 2147484548L && errorCode != 400L) {
                return false;
            }
            logger.log(String.format(messages[1], errorCode));
            // Attempt number is 5 - retriesLeft + 1, so the first call logs 1 and the fourth logs
            // 4.
            logger.log(messages[2] + (5 - retriesLeft + 1));
            try {
                logger.reset(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (--retriesLeft <= 0) {
            throw new ProviderException(ex);
        }
        // Sleep
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Continue
        }
        return true;
    }

    private static final String[] messages;

    /**
     * Cycles through seven values by position modulo 7, giving each character index its part of
     * the XOR key.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 52;
            case 1:
                return 80;
            case 2:
                return 112;
            case 3:
                return 56;
            case 4:
                return 85;
            case 5:
                return 98;
            default:
                return 60;
        }
    }

    static {
        // Splits the packed text into chunks. The first chunk is 33 characters long, and each
        // later chunk's length is read from the character just before it. Every character is XORed
        // with 39 ^ mask(index), with index restarting at 0 in each chunk. The result must yield
        // exactly three entries.
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Each following chunk is prefixed by its length
        int chunkLength = 33;
        int position = -1;
        while (true) {
            // The increment steps over the length character, so the first pass starts at 0 and
            // later passes start right after the prefix.
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (39 ^ mask(index)));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        messages = decoded;
    }
}
