/*
 * Opens a session on the slot that the key info names, logs in with the PIN and prints progress to
 * standard output, as a Runnable that can be handed to a thread. A failure to open or log in is
 * printed and swallowed, so run never reports it to the caller. The finally block then logs out
 * and closes the session, depending on the cleanup mode. Only a failure to close leaves run,
 * rethrown unchecked. The message formats come from a four-entry table built at class load from
 * two packed parts.
 */
package pl.com.galmelix.crypto.provider.hardware;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

/**
 * Opens a session for a slot and logs in with the given PIN.
 *
 */
public class SlotLoginTask implements Runnable {

    private int slotIndex;
    private SessionManager session;
    private KeyCertInfo keyInfo;
    private char[] pin;
    private int loginType;
    private byte[] sessionData;


    public SlotLoginTask(int slotIndex,
            SessionManager session, KeyCertInfo keyInfo, char[] pin, int loginType,
            byte[] sessionData) {
        this.slotIndex = slotIndex;
        this.session = session;
        this.keyInfo = keyInfo;
        this.pin = pin;
        this.loginType = loginType;
        this.sessionData = sessionData;
    }

    /**
     * Set only after login succeeds, so logout is never tried for a session that was not logged
     * in.
     */
    private boolean loggedIn = false;

    @Override
    public void run() {
        int flag = Flags.cleanupMode();
        System.out.printf(messageTable[1], slotIndex);
        // A value of -1 means no session was opened; in a nonzero mode the close is then skipped.
        long sessionID = -1;
        try {
            sessionID = session.openSession(keyInfo.getSlotID());
            System.out.printf(messageTable[3], slotIndex, keyInfo.getSlotID(),
                    sessionID);
            session.login(sessionID, pin);
            System.out.printf(messageTable[0], slotIndex);
            loggedIn = true;
        } catch (Exception e) {
            System.out.printf(messageTable[2], slotIndex);
            e.printStackTrace();
        } finally {
            // In a nonzero mode, logout runs only after a successful login. A logout failure is
            // printed, and the close below is still attempted.
            if (flag != 0 && loggedIn) {
                try {
                session.logout(sessionID);
                } catch (PKCS11Exception e) {
                    e.printStackTrace();
                }
            }
            // With a zero mode flag the session is closed unconditionally
            if (flag == 0 || sessionID >= 0) {
                try {
                    session.closeSession(sessionID);
                } catch (PKCS11Exception e) {
                    // run cannot declare the checked PKCS11Exception, so it is thrown through
                    // sneakyThrow without being wrapped.
                    throw sneakyThrow(e);
                }
            }
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, so the compiler accepts the call. The
     * erased cast lets the original checked exception propagate unchanged. The return type only
     * allows callers to write the call as a throw statement.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final String[] messageTable;

    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 109;
            case 1:
                return 108;
            case 2:
                return 115;
            case 3:
                return 7;
            case 4:
                return 71;
            case 5:
                return 98;
            default:
                return 104;
        }
    }

    static {
        // Builds four entries from two parts, whose first chunks are 28 and 15 characters long and
        // whose seeds are 87 and 15. The count carries across parts, so the second part's entries
        // follow the first part's.
        String[] decoded = new String[4];
        int count = 0;
        String[] packedParts = { "", "" };
        int[] firstChunkLengths = { 28, 15 };
        int[] seeds = { 87, 15 };
        for (int part = 0; part < packedParts.length; part++) {
            String packed = packedParts[part];
            int packedLength = packed.length();
            // Each following chunk is prefixed by its length
            int chunkLength = firstChunkLengths[part];
            int position = -1;
            while (true) {
                position++;
                char[] chars = packed.substring(position, position + chunkLength).toCharArray();
                int index = 0;
                do {
                    // The key combines the current part's seed with mask(index), and index
                    // restarts at 0 for every chunk.
                    chars[index] = (char) (chars[index] ^ (seeds[part] ^ mask(index)));
                    index++;
                } while (index < chars.length);
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (position >= packedLength) {
                    break;
                }
                // The character after each chunk gives the next chunk's length, and position++ at
                // the top of the loop then skips it.
                chunkLength = packed.charAt(position);
            }
        }
        messageTable = decoded;
    }
}
