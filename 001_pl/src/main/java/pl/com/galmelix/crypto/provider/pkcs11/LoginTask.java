/*
 * Runs as a worker thread that opens a session on the slot named by a KeyCertInfo, logs in with
 * the given PIN, and records in succeeded whether the login worked. Start and outcome are printed
 * through a message table that the static initializer decodes once when the class loads. Cleanup
 * depends on CardProvider tracing: with tracing on, a successful login is logged out and an opened
 * session is closed; with tracing off, closeSession is called directly.
 */
package pl.com.galmelix.crypto.provider.pkcs11;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

public class LoginTask implements Runnable {

  private Pkcs11TokenManager session;
  private KeyCertInfo keyCertInfo;
  private char[] pin;
  private int retries;
  private int threadNo;
  private byte[] data;
  private boolean succeeded = false;
  private static final String[] messages;


  public LoginTask(int threadNo, Pkcs11TokenManager session, KeyCertInfo keyCertInfo, char[] pin, int retries, byte[] data) {
    this.threadNo = threadNo;
    this.session = session;
    this.keyCertInfo = keyCertInfo;
    this.pin = pin;
    this.retries = retries;
    this.data = data;
  }

  @Override
  public void run() {
    long sessHandle = -1;
    // This is read once into a local before the try, so the finally block branches on the value
    // taken at the start.
    boolean traceEnabled = CardProvider.isTraceEnabled();

    System.out.printf(messages[2], threadNo);
    try {
      sessHandle = session.openSession(keyCertInfo.getSlotID());
      System.out.printf(messages[3], threadNo, keyCertInfo.getSlotID(), sessHandle);
      session.login(sessHandle, pin);

      System.out.printf(messages[0], threadNo);
      // This is set only after login returns, so a failed open or login leaves it false and no
      // logout is attempted.
      succeeded = true;
    } catch (Exception e) {
      System.out.printf(messages[1], threadNo);
      e.printStackTrace();
    } finally {
      if (traceEnabled) {
        if (succeeded) {
          try {
            // A failed logout is printed and not rethrown, so the session is still closed below.
            session.logout(sessHandle);
          } catch (PKCS11Exception e) {
            e.printStackTrace();
          }
        }
        // A value of -1 means openSession threw, so there is no session to close.
        if (sessHandle >= 0) {
          session.closeSession(sessHandle);
        }
      } else {
        session.closeSession(sessHandle);
      }
    }
  }

  // Decodes the message table from the packed literals.
  static {
    String[] decoded = new String[4];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u001c';
    int offset = -1;
    decode:
    while (true) {
      int key = 65;
      offset++;
      String chunk = packed.substring(offset, offset + chunkLength);
      int stage = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        int pos = 0;
        do {
          int salt;
          switch (pos % 7) {
            case 0:
              salt = 35;
              break;
            case 1:
              salt = 31;
              break;
            case 2:
              salt = 54;
              break;
            case 3:
              salt = 98;
              break;
            case 4:
              salt = 14;
              break;
            case 5:
              salt = 127;
              break;
            default:
              salt = 90;
              break;
          }
          // The mask is key ^ salt, with salt repeating every 7 positions; position 0 gives 65 ^
          // 35 = 98 in the first pass and 127 ^ 35 = 92 in the second.
          chars[pos] = (char) (chars[pos] ^ (key ^ salt));
          pos++;
        } while (pos < chars.length);
        String value = new String(chars).intern();
        switch (stage) {
          case 0:
            decoded[count++] = value;
            // Each chunk's length comes from the char that follows the previous chunk, so offset
            // is moved past the chunk before that char is read.
            if ((offset += chunkLength) < packedLength) {
              chunkLength = packed.charAt(offset);
              break;
            }
            // messages is set only after both passes end, so the final field gets the complete
            // table.
            messages = decoded;
            break decode;
          default:
            decoded[count++] = value;
            if ((offset += chunkLength) < packedLength) {
              chunkLength = packed.charAt(offset);
              continue decode;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0013';
            offset = -1;
            break;
        }
        // The second pass switches to key 127 and stage 0, so the next chunk run that is used up
        // ends decoding.
        key = 127;
        offset++;
        chunk = packed.substring(offset, offset + chunkLength);
        stage = 0;
      }
    }
  }
}
