/*
 * Opens a session on one token slot, logs in with a PIN and closes the session again, printing
 * progress tagged with the slot index. Four message format strings are decoded once at class load
 * from two packed strings that use different keys. The trace setting read at the start of run,
 * together with the worker's loggedIn flag, decides in the finally block whether to log out and
 * whether to close the session.
 */
package pl.com.galmelix.crypto.provider.hardware;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.pkcs11.CardProvider;
import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11TokenManager;

public class SlotWorker implements Runnable {
    private int slotIndex;
    private Pkcs11TokenManager slotSession;
    private KeyCertInfo keyInfo;
    private char[] pin;
    private int flags;
    private byte[] extra;
    private boolean loggedIn = false;

    private static final String[] messages;

    static {
        String[] decoded = new String[4];
        // unpack returns the next free index, so the second group fills the array after the first.
        // The first call uses first length 15 and key 111, the second uses 28 and 59.
        int count = unpack("", 15, 111, decoded, 0);
        unpack("", 28, 59, decoded, count);
        messages = decoded;
    }

    /**
     * Splits packed into chunks. The first chunk is firstLength chars long, and each later chunk
     * is preceded by one char giving its length. Each chunk is decoded with key and stored from
     * index count onward, and the index after the last one stored is returned.
     */
    private static int unpack (String packed, int firstLength, int key, String[] target, int count) {
        int start = 0;
        int length = firstLength;
        while (true) {
            target[count++] = decode(packed.substring(start, start + length), key);
            start += length;
            if (start >= packed.length()) {
                return count;
            }
            length = packed.charAt(start);
            start++;
        }
    }

    /**
     * Each char is XORed with key combined with one of seven masks, picked by the char's position
     * modulo 7.
     */
    private static String decode (String encoded, int key) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 92;
                    break;
                case 1:
                    mask = 91;
                    break;
                case 2:
                    mask = 6;
                    break;
                case 3:
                    mask = 30;
                    break;
                case 4:
                    mask = 119;
                    break;
                case 5:
                    mask = 125;
                    break;
                default:
                    mask = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public SlotWorker (int slotIndex, Pkcs11TokenManager slotSession, KeyCertInfo keyInfo, char[] pin, int flags, byte[] extra) {
        this.slotIndex = slotIndex;
        this.slotSession = slotSession;
        this.keyInfo = keyInfo;
        this.pin = pin;
        this.flags = flags;
        this.extra = extra;
    }

    public void run () {
        // Read once, so the cleanup in finally uses the same trace setting that was in force when
        // the run began.
        boolean status = CardProvider.isTraceEnabled();

        System.out.printf(messages[3], this.slotIndex);

        // -1 means no session was opened, and it stays -1 if openSession throws.
        long hSession = -1;
        try {
            hSession = slotSession.openSession(this.keyInfo.getSlotID());

            System.out.printf(messages[1], this.slotIndex, this.keyInfo.getSlotID(), hSession);

            slotSession.login(hSession, this.pin);
            System.out.printf(messages[2], this.slotIndex);

            // Set only after login returns, so a failed login leaves it false and the finally
            // block attempts no logout.
            this.loggedIn = true;
        } catch (Exception e) {
            // A failure in opening the session or logging in is printed with the slot index and a
            // stack trace, and run does not rethrow it.
            System.out.printf(messages[0], this.slotIndex);
            e.printStackTrace();
        } finally {
            // Logout runs only when tracing is on and login succeeded. A logout error is printed
            // and does not stop the session close that follows.
            if (status && this.loggedIn) {
                try {
                    slotSession.logout(hSession);
                } catch (PKCS11Exception e1) {
                    e1.printStackTrace();
                }
            }

            // With tracing on, the session is closed only if one was opened. With tracing off,
            // closeSession is called with whatever value hSession holds.
            if (!status || hSession >= 0) {
                slotSession.closeSession(hSession);
            }
        }
    }
}
