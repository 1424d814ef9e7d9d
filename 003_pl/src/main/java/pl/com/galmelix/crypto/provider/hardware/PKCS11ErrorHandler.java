/*
 * Decides what happens after a failed PKCS#11 call. Each error code is logged. When the service
 * mode is null, only two specific codes are handled, and those trigger a token session
 * reinitialization. A per-instance countdown from five throws ProviderException once it is used
 * up. Otherwise the method waits 500 ms and returns true.
 */
package pl.com.galmelix.crypto.provider.hardware;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.provider.ProviderException;

public class PKCS11ErrorHandler
{
    /**
     * Shared by every error this instance handles and never reset, so the limit applies over the
     * handler's whole lifetime.
     */
    private int         retriesLeft;

    final TokenSession tokenSession;

    private static final String[] messages;

    static
    {
        // Decodes length-prefixed segments of the packed message table
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first of the three messages is 0x21 (33) characters long; later lengths come from
        // the prefix characters.
        int segmentLength = 0x21;
        int offset = 0;
        while (true)
        {
            char[] chars = packed.substring(offset, offset + segmentLength)
                    .toCharArray();
            int pos = 0;
            do
            {
                int mask;
                switch (pos % 7)
                {
                case 0:
                    mask = 0x30;
                    break;
                case 1:
                    mask = 0x44;
                    break;
                case 2:
                    mask = 0x6;
                    break;
                case 3:
                    mask = 0xf;
                    break;
                case 4:
                    mask = 0x1a;
                    break;
                case 5:
                    mask = 0x63;
                    break;
                default:
                    mask = 0x23;
                    break;
                }
                chars[pos] = (char) (chars[pos] ^ (0x57 ^ mask));
                pos++;
            }
            while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += segmentLength;
            if (offset >= packedLength)
            {
                break;
            }
            segmentLength = packed.charAt(offset);
            offset++;
        }
        messages = decoded;
    }

    protected PKCS11ErrorHandler(TokenSession tokenSession)
    {
        this.tokenSession = tokenSession;
        retriesLeft = 5;
    }

    protected boolean handleError(PKCS11Exception pe) throws ProviderException
    {
        long errCode;

        errCode = pe.getErrorCode();

        String mode = HardwareTokenService.getMode();

        // Every error is logged, including those that return false below.
        tokenSession.log(
                messages[0] + errCode);

        // With a non-null mode, the code check and the reinitialization are skipped, so every
        // error code goes straight to the countdown.
        if (mode == null)
        {
            // Any other error code is not handled here
            if ((errCode != 2147484548L) && (errCode != 400L))
            {
                return false;
            }

            tokenSession.log(String.format(messages[2], errCode));
            tokenSession
                    .log(messages[1] + (5 - retriesLeft
                            + 1));                

            try
            {
                // A failed reinitialization is only printed; the countdown and retry continue.
                tokenSession.reinitialize(true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        // Pre-decrement: calls one to four leave 4, 3, 2 and 1 and return true; the fifth call
        // reaches 0 and throws, wrapping the PKCS11Exception.
        if (--retriesLeft <= 0)
        {
            throw new ProviderException(pe);
        }
        
        try
        {
            // If the sleep is interrupted, the exception is printed, the thread's interrupt status
            // stays cleared by Thread.sleep, and the method still returns true.
            Thread.sleep(500);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        return true;
        
    }

    private static Exception unwrapException(Exception e) {
        return e;
    }
}
