/*
 * Decides whether a failed PKCS#11 call may be retried. handleError logs the error code and
 * returns false at once for any code other than the two it checks. For those two codes it logs the
 * attempt, asks the log sink to handle the failure, waits half a second and returns true. The
 * retry budget of five belongs to the handler instance and is shared by all its calls, so the
 * fifth matching error throws instead.
 */
package pl.com.galmelix.crypto.provider.pkcs11;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.provider.ProviderException;

public class Pkcs11ErrorHandler {
    final LogSink logger;
    private int retriesLeft;

    protected Pkcs11ErrorHandler(LogSink logger) {
        this.logger = logger;
        this.retriesLeft = 5;
    }

    protected boolean handleError(PKCS11Exception e) throws ProviderException {
        long errorCode = e.getErrorCode();

        this.logger.log(messages[0] + errorCode);

        // Only these two codes are retried; any other error is reported back as not handled.
        if (errorCode == 2147484548L || errorCode == 400) {
            this.logger.log(String.format(messages[1], errorCode));
            // Attempt number counted from one: on the first match retriesLeft is still 5, giving 5
            // - 5 + 1 = 1.
            this.logger.log(messages[2] + (5 - this.retriesLeft + 1));
            try {
                this.logger.handleFailure(true);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            return false;
        }
        // The decrement comes after the logging and handleFailure, so those still run on the
        // attempt that throws; counting 5→4→3→2→1→0 means the fifth match throws.
        if (--this.retriesLeft <= 0) {
            throw new ProviderException(e);
        }
        try {
            // An interrupt is printed and swallowed, and true is still returned.
            Thread.sleep(500);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        return true;
    }

    private static final String[] messages;

    // Decodes the message table when the class is loaded.
    static {
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 33;
        int offset = -1;
        // offset starts at -1 because each pass first steps past the length character that follows
        // the previous chunk; the first chunk uses the fixed length set above.
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                // The XOR key cycles through seven values by position within the chunk.
                switch (index % 7) {
                    case 0:
                        key = 60;
                        break;
                    case 1:
                        key = 44;
                        break;
                    case 2:
                        key = 51;
                        break;
                    case 3:
                        key = 6;
                        break;
                    case 4:
                        key = 58;
                        break;
                    case 5:
                        key = 20;
                        break;
                    default:
                        key = 96;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (2 ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < encodedLength) {
                // The character right after a chunk gives the length of the next chunk.
                chunkLength = encoded.charAt(offset);
                continue;
            }
            break;
        }
        messages = decoded;
    }

}
