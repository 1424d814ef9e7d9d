/*
 * Logs in to one PKCS#11 slot as a Runnable: run opens a session on the slot ID taken from the
 * KeyCertInfo, logs in with the PIN and prints progress to standard output tagged with the task
 * index. Any failure is printed and leaves loggedIn false; nothing escapes run. The finally block
 * then undoes what was done, logging out first and closing the session, with the exact steps
 * depending on CardProvider.isTraceEnabled().
 */
package pl.com.galmelix.crypto.provider.hardware;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.pkcs11.CardProvider;
import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11TokenManager;

public class SlotLoginTask implements Runnable {
    private Pkcs11TokenManager session;
    private KeyCertInfo slotInfo;
    private char[] pin;
    private int index;
    private int count;
    private byte[] keyData;
    /**
     * Set only after login returns, so the finally block logs out only a session that really
     * logged in.
     */
    private boolean loggedIn = false;
    private static final String[] messages;

    static {
        // decodes the message table from two encoded blobs of length-prefixed parts
        String[] values = new String[4];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char partLength = ')';
        int pos = -1;
        int key = 20;
        boolean secondBlob = false;
        while (true) {
            pos++;
            values[count++] = decode(blob.substring(pos, pos + partLength), key);
            pos += partLength;
            if (pos < blobLength) {
                partLength = blob.charAt(pos);
                continue;
            }
            if (secondBlob) {
                break;
            }
            secondBlob = true;
            blob = "";
            blobLength = "".length();
            partLength = '\u0013';
            pos = -1;
            key = 60;
        }
        messages = values;
    }

    /**
     * The PIN array is kept by reference, so the caller should leave it intact until run has
     * finished.
     */
    public SlotLoginTask(int index, Pkcs11TokenManager session, KeyCertInfo slotInfo, char[] pin, int count, byte[] keyData) {
        this.index = index;
        this.session = session;
        this.slotInfo = slotInfo;
        this.pin = pin;
        this.count = count;
        this.keyData = keyData;
    }

    @Override
    public void run() {
        System.out.printf(messages[2], this.index);
        boolean flags = CardProvider.isTraceEnabled();
        // -1 means no session was opened; the finally block tests for it when tracing is enabled.
        long session = -1L;

        try {
            session = this.session.openSession(this.slotInfo.getSlotID());
            // Format arguments are, in order, the task index, the slot ID and the new session
            // handle.
            System.out.printf(messages[0], this.index, this.slotInfo.getSlotID(), session);
            this.session.login(session, this.pin);
            System.out.printf(messages[1], this.index);
            this.loggedIn = true;
        } catch (Exception e) {
            System.out.printf(messages[3], this.index);
            e.printStackTrace();
        } finally {
            // logs out and closes the session opened above
            boolean close = true;
            // With tracing enabled the session is closed only if openSession produced a handle;
            // otherwise close stays true and closeSession receives whatever value session holds.
            if (flags) {
                if (this.loggedIn) {
                    try {
                        // A logout error is printed and does not stop the close that follows.
                        this.session.logout(session);
                    } catch (PKCS11Exception e) {
                        e.printStackTrace();
                    }
                }
                close = session >= 0L;
            }

            if (close) {
                this.session.closeSession(session);
            }
        }
    }

    /**
     * Each character is XORed with key ^ mask, the mask chosen by position modulo 7, and the
     * result is interned so equal texts share one instance.
     */
    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        int j = 0;
        do {
            int mask;
            switch (j % 7) {
                case 0:
                    mask = 52;
                    break;
                case 1:
                    mask = 22;
                    break;
                case 2:
                    mask = 21;
                    break;
                case 3:
                    mask = 113;
                    break;
                case 4:
                    mask = 81;
                    break;
                case 5:
                    mask = 20;
                    break;
                default:
                    mask = 121;
                    break;
            }
            chars[j] = (char) (chars[j] ^ (key ^ mask));
            j++;
        } while (j < chars.length);
        return new String(chars).intern();
    }

    // lets the checked PKCS#11 error leave run() unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
