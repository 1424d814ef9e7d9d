/*
 * Runnable that opens a PKCS#11 session on the slot named by the given key/certificate info, logs
 * in with the PIN and prints progress lines taken from a static message table. Any failure is
 * printed rather than thrown. The finally block then logs out and closes the session, depending on
 * the trace flag, on whether login succeeded and on the session handle.
 */
package pl.com.galmelix.crypto.provider.hardware;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.pkcs11.CardProvider;
import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11TokenManager;

public class KeyGenerationTask implements Runnable
{
    private KeyCertInfo     keyCertInfo;

    private Pkcs11TokenManager tokenSlot;

    private char[]          pin;

    private byte[]          keyData;

    private int             keySize;

    private int             threadId;

    /**
     * Becomes true only after both openSession and login return normally; the finally block reads
     * it to decide whether to log out.
     */
    private boolean         succeeded      = false;
    
    private static final String[] messages;
    
    public KeyGenerationTask(int threadId, Pkcs11TokenManager tokenSlot,
            KeyCertInfo keyCertInfo, char[] pin, int keySize, byte[] keyData)
    {
        this.threadId = threadId;
        this.tokenSlot = tokenSlot;
        this.keyCertInfo = keyCertInfo;
        this.pin = pin;
        this.keySize = keySize;
        this.keyData = keyData;
    }

    @Override
    public void run()
    {
        // Read once, so that the finally block acts on the same flag value that was in force when
        // the run started.
        boolean mode = CardProvider.isTraceEnabled();
        // -1 marks that no session was opened; it stays -1 if openSession throws.
        long threadHandle = -1;
        // Message slots: 3 for start, 1 for session opened (thread, slot, handle), 0 for logged in
        // and 2 for failure; each is a printf format.
        System.out.printf(messages[3], this.threadId);
        
        try
        {
            threadHandle = tokenSlot.openSession(this.keyCertInfo.getSlotID());
  
            System.out.printf(messages[1], threadId, this.keyCertInfo.getSlotID(), threadHandle);
            tokenSlot.login(threadHandle, this.pin);
            System.out.printf(messages[0], this.threadId);
            succeeded = true;
        }
        catch (Exception e)
        {
            System.out.printf(messages[2], this.threadId);
            e.printStackTrace();
        }
        finally
        {
            // Logout happens only when tracing is on and login succeeded; a logout failure is
            // printed and does not stop the close below.
            if (mode && succeeded)
            {
                try
                {
                    tokenSlot.logout(threadHandle);
                }
                catch (PKCS11Exception e)
                {
                    e.printStackTrace();
                }
            }
            
            // With tracing off, closeSession runs whatever the handle, even -1. With tracing on,
            // it runs only for a handle of 0 or more, so a failed openSession skips it.
            if (!mode || (threadHandle >= 0))
            {
                tokenSlot.closeSession(threadHandle);
            }
        }
    }
    static {
        // Two packed blocks of length-prefixed segments, each decoded with its own key
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        // The outer loop runs exactly twice. The first block starts with segment length 0x1c (28)
        // and key 0x32, and the second with 0xf (15) and key 0x7f. Results fill the four slots in
        // block order.
        int segmentLength = 0x1c;
        int key = 0x32;
        boolean lastBlock = false;
        while (true) {
            int packedLength = packed.length();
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
                        mask = 0x6a;
                        break;
                    case 1:
                        mask = 0x17;
                        break;
                    case 2:
                        mask = 0x36;
                        break;
                    case 3:
                        mask = 0x1b;
                        break;
                    case 4:
                        mask = 0x21;
                        break;
                    case 5:
                        mask = 0x10;
                        break;
                    default:
                        mask = 0x13;
                        break;
                    }
                    // Each character is XORed with the block key combined with the mask for pos
                    // mod 7.
                    chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                    pos++;
                } while (pos < chars.length);
                decoded[count++] = new String(chars).intern();
                offset += segmentLength;
                if (offset >= packedLength) {
                    break;
                }
                segmentLength = packed.charAt(offset);
                offset++;
            }
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            packed = "";
            segmentLength = 0xf;
            key = 0x7f;
        }
        messages = decoded;
    }

    private static PKCS11Exception unwrapPkcs11Exception(PKCS11Exception e) {
        return e;
    }
}
