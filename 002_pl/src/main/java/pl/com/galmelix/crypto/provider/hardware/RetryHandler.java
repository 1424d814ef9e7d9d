/*
 * Decides whether a failed PKCS#11 call should be attempted again, working through a budget of
 * five attempts and reporting each step to a StatusListener. The caller hands every
 * PKCS11Exception to retryAfterError and repeats its own operation while true comes back; the
 * fifth failure on the same handler raises ProviderException instead. Log texts come from a table
 * built once when the class loads.
 */
package pl.com.galmelix.crypto.provider.hardware;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.xml.XmlElement;

public class RetryHandler {
    final StatusListener output;
    /**
     * Starts at 5 and is only ever decremented, so one handler covers one run of attempts and is
     * not reusable afterwards.
     */
    private int retriesLeft;
    private static final String[] messages;

    static {
        // decodes the message table from an encoded blob of length-prefixed parts
        String[] values = new String[3];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char partLength = '!';
        int pos = -1;
        while (true) {
            pos++;
            values[count++] = decode(blob.substring(pos, pos + partLength), 56);
            pos += partLength;
            if (pos >= blobLength) {
                break;
            }
            partLength = blob.charAt(pos);
        }
        messages = values;
    }

    protected RetryHandler(StatusListener output) {
        this.output = output;
        this.retriesLeft = 5;
    }

    /**
     * When Checks.getElements() is non-null, other error codes return false at once without using
     * up an attempt; otherwise each call consumes one, so calls one to four return true after a
     * pause and call five throws.
     */
    protected boolean retryAfterError(PKCS11Exception e) throws ProviderException {
        XmlElement[] flags = Checks.getElements();
        long errorCode = e.getErrorCode();

        this.output.log(messages[0] + errorCode);
        if (flags != null) {
            // only these two error codes are retried
            if (errorCode != 2147484548L && errorCode != 400L) {
                return false;
            }

            this.output.log(String.format(messages[2], errorCode));
            // Attempt number before the decrement: retriesLeft 5 logs 1, retriesLeft 2 logs 4.
            this.output.log(messages[1] + (5 - this.retriesLeft + 1));

            try {
                // A failed recovery is only printed, so the attempt is still counted and true can
                // still be returned.
                this.output.recover(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        --this.retriesLeft;
        if (this.retriesLeft <= 0) {
            throw new ProviderException(e);
        } else {
            try {
                // An interrupt during the pause is printed and swallowed, and true is still
                // returned.
                Thread.sleep(500L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            return true;
        }
    }

    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        int j = 0;
        do {
            int mask;
            switch (j % 7) {
                case 0:
                    mask = 53;
                    break;
                case 1:
                    mask = 49;
                    break;
                case 2:
                    mask = 121;
                    break;
                case 3:
                    mask = 76;
                    break;
                case 4:
                    mask = 58;
                    break;
                case 5:
                    mask = 16;
                    break;
                default:
                    mask = 52;
                    break;
            }
            chars[j] = (char) (chars[j] ^ (key ^ mask));
            j++;
        } while (j < chars.length);
        return new String(chars).intern();
    }
}
