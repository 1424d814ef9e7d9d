/*
 * Base for token operations that retry after PKCS#11 errors. handleError logs each error. While
 * the provider status is null, it first checks whether the error code may be retried and marks the
 * session logger recoverable. A retry uses up one of the instance's five attempts; when they run
 * out a ProviderException wraps the error. Otherwise the method sleeps half a second and returns
 * true so the caller tries again.
 */
package pl.com.galmelix.crypto.provider.hardware;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.provider.ProviderException;

public class TokenOperation {

    /**
     * Counts down from 5 over all handleError calls on this instance and is never reset.
     */
    private int retriesLeft;
    final TokenLogger session;
    private static final String[] messages;

    static {
        String packed = "";
        String[] decoded = new String[3];
        int count = 0;
        int start = 0;
        // The first chunk length is the char '!', which is 33. Later lengths come from the prefix
        // chars.
        int length = '!';
        while (true) {
            decoded[count++] = decode(packed.substring(start, start + length));
            start += length;
            if (start >= packed.length()) {
                break;
            }
            length = packed.charAt(start);
            start++;
        }
        messages = decoded;
    }

    private static String decode (String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 61;
                    break;
                case 1:
                    mask = 36;
                    break;
                case 2:
                    mask = 93;
                    break;
                case 3:
                    mask = 67;
                    break;
                case 4:
                    mask = 9;
                    break;
                case 5:
                    mask = 55;
                    break;
                default:
                    mask = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (43 ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    protected TokenOperation (TokenLogger session) {
        this.session = session;
        this.retriesLeft = 5;
    }

    protected boolean handleError (PKCS11Exception e) throws ProviderException {
        boolean status = HardwareProvider.getStatus() == null;
        long errorCode = e.getErrorCode();

        session.log(messages[0] + errorCode);

        // When the status is not null, no code check is made and every error goes straight to the
        // retry countdown.
        if (status) {
            // only the vendor-defined code 0x80000384 and CKR_CRYPTOKI_NOT_INITIALIZED (400) are retried
            if (errorCode != 0x80000384L && errorCode != 400) {
                // Codes that may not be retried return false before an attempt is used up.
                return false;
            }

            session.log(String.format(messages[2], errorCode));
            // 6 - retriesLeft gives the attempt number: with 5 left it reports 1, and with 1 left
            // it reports 5.
            session.log(messages[1] + (6 - this.retriesLeft));

            try {
                // A failure here is only printed, so the retry still goes ahead.
                this.session.setRecoverable(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Worked through: calls one to four lower the count from 5 to 1 and return true, and the
        // fifth call reaches 0 and throws. At most four retries therefore happen.
        this.retriesLeft--;
        if (this.retriesLeft <= 0) {
            throw new ProviderException(e);
        }

        try {
            // A fixed 500 ms pause. An interrupt is printed, and the method still returns true.
            Thread.sleep(500);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        return true;
    }
}
