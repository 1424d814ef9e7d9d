/*
 * Runs as a worker thread that opens a session through a shared Pkcs11TokenManager, signs the same
 * data with one object handle a set number of times, and then closes the session. Progress and
 * failure are printed through a message table that the static initializer builds once when the
 * class loads, before any run can use it. The constructor keeps references to the manager and data
 * array, so several tasks built from them act on the same objects.
 */
package pl.com.galmelix.crypto.provider.pkcs11;

public class DataTask implements Runnable {

  private Pkcs11TokenManager session;
  private long sessionHandle;
  private long objectHandle;
  private int threadNo;
  private int repeatCount;
  private byte[] data;
  private static final String[] messages;

  public DataTask(int threadNo, Pkcs11TokenManager session, long sessionHandle, long objectHandle, int repeatCount, byte[] data) {
    this.threadNo = threadNo;
    this.session = session;
    this.sessionHandle = sessionHandle;
    this.objectHandle = objectHandle;
    this.repeatCount = repeatCount;
    this.data = data;
  }

  @Override
  public void run() {
    // -1 marks that no session was opened, so the finally block skips closing when openSession
    // throws.
    long sessHandle = -1;
    System.out.printf(messages[3], threadNo);
    boolean closeOnExit = true;

    try {
      sessHandle = session.openSession(sessionHandle);
      System.out.printf(messages[4], threadNo, sessHandle);
      System.out.printf(messages[0], threadNo, sessHandle);

      // A zero or negative repeatCount skips signing, but the completion message still prints and
      // the session is still closed.
      for (int i = 0; i < repeatCount; i++) {
        session.signData(data, sessHandle, objectHandle);
        System.out.print("");
      }
      System.out.printf(messages[2], threadNo);
    } catch (Exception e) {
      System.out.printf(messages[1], threadNo);
      e.printStackTrace();
    } finally {
      if (closeOnExit && sessHandle >= 0) {
        session.closeSession(sessHandle);
      }
    }
  }

  // Decodes the message table from the packed literals.
  static {
    String[] decoded = new String[5];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u001c';
    int offset = -1;
    decode:
    while (true) {
      int key = 75;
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
              salt = 119;
              break;
            case 1:
              salt = 104;
              break;
            case 2:
              salt = 80;
              break;
            case 3:
              salt = 82;
              break;
            case 4:
              salt = 76;
              break;
            case 5:
              salt = 54;
              break;
            default:
              salt = 21;
              break;
          }
          // Each char is XORed with key ^ salt, where salt repeats every 7 positions; in the first
          // pass, position 0 uses 75 ^ 119 = 60.
          chars[pos] = (char) (chars[pos] ^ (key ^ salt));
          pos++;
        } while (pos < chars.length);
        String value = new String(chars).intern();
        switch (stage) {
          case 0:
            decoded[count++] = value;
            // The char just after each chunk gives the next chunk's length, so offset moves past
            // the chunk to read it.
            if ((offset += chunkLength) < packedLength) {
              chunkLength = packed.charAt(offset);
              break;
            }
            // messages is set only after both passes finish, so the final field gets the whole
            // table at once.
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
        // The second pass uses key 88 and stage 0, and decoding ends when its chunks run out.
        key = 88;
        offset++;
        chunk = packed.substring(offset, offset + chunkLength);
        stage = 0;
      }
    }
  }
}
