/*
 * Carries a PKCS#11 failure as an engine exception with its own message and a PKCS#11 error code,
 * which getCode reports offset by the base 0xC80. One constructor copies the code from a
 * PKCS11Exception and picks a localized message for it; the other takes a message key and maps
 * five recognized keys to PKCS#11 codes, falling back to 0x80000000. Both mappings rely on
 * KeyCertInfo's string cache being non-null to stop at the first match. Message keys are decoded
 * once in the static block and resolved through MessageManager.
 */
package pl.com.galmelix.crypto.provider;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.engine.texts.MessageManager;

public class ProviderException extends EngineException {

  /**
   * Nineteen keys decoded once; they feed the MessageManager lookups and the key-to-code mapping
   * of the String constructor.
   */
  private static final String messageKeys[];

  /**
   * Public copies of six decoded keys, named by their index in messageKeys and set only after the
   * array is filled.
   */
  public static final String messageKeyAt4;
  public static final String messageKeyAt16;
  public static final String messageKeyAt13;
  public static final String messageKeyAt5;
  public static final String messageKeyAt15;
  public static final String messageKeyAt9;

  // The keys are stored encoded in two blocks of length-prefixed chunks.
  static {
    String[] decoded = new String[19];
    int count = 0;
    String block = "";
    int blockLength = "".length();
    char chunkLength = '%';
    int position = -1;
    int key = 4;
    boolean lastBlock = false;
    while (true) {
      position++;
      char[] chars = block.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 36;
            break;
          case 1:
            mask = 96;
            break;
          case 2:
            mask = 51;
            break;
          case 3:
            mask = 121;
            break;
          case 4:
            mask = 6;
            break;
          case 5:
            mask = 127;
            break;
          default:
            mask = 5;
        }
        // Each char is XORed with the block key combined with a mask that repeats every seven
        // positions.
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < blockLength) {
        chunkLength = block.charAt(position);
        continue;
      }
      if (lastBlock)
        break;
      block = "";
      blockLength = "".length();
      chunkLength = '%';
      position = -1;
      key = 123;
      lastBlock = true;
    }
    messageKeys = decoded;
    messageKeyAt9 = messageKeys[9];
    messageKeyAt4 = messageKeys[4];
    messageKeyAt5 = messageKeys[5];
    messageKeyAt15 = messageKeys[15];
    messageKeyAt16 = messageKeys[16];
    messageKeyAt13 = messageKeys[13];
  }


  private static final long serialVersionUID = -1496183010847598654L;
  private String message;
  /**
   * PKCS#11 error code, 0 until a constructor sets it.
   */
  private long errorCode;
  /**
   * Set to 0xC80 by both constructors.
   */
  private final int baseErrorCode;

  /**
   * Returns the localized message for the given error code.
   * @param errorCode long
   * @return String, or null for an unknown code
   */
  public String translateMessage(long errorCode) {
    String translatedMsg = null;
    // Uses the argument, not the stored code, truncated to its low 32 bits; 0xA1, 0xE0 and 0xA0
    // map to keys 0, 2 and 17, and any other code yields null.
    switch ((int) errorCode) {
      case 0xa1:
        translatedMsg = MessageManager.getMessage(messageKeys[0]); //$NON-NLS-1$
        break;
      case 0xe0:
        translatedMsg = MessageManager.getMessage(messageKeys[2]); //$NON-NLS-1$
        break;
      case 0xa0:
        translatedMsg = MessageManager.getMessage(messageKeys[17]); //$NON-NLS-1$
        break;
    }
    return translatedMsg;
  }

  public long getErrorCode() {
    return errorCode;
  }
  public void setErrorCode(long errorCode) {
    this.errorCode = errorCode;
  }

  @Override
  public int getCode() {
    // Example: errorCode 0xA1 gives 0xC80 + 0xA1 = 0xD21 (3361); the fallback 0x80000000 casts to
    // Integer.MIN_VALUE, giving -2147480448.
    return  baseErrorCode+ (int)errorCode;
  }


  public void setMessage(String message) {
    this.message = message;
  }

  @Override
  public String getMessage() {
    return message;
  }


  /**
   * Sets the message matching the error code of the PKCS#11 exception.
   * @param pe PKCS11Exception
   */
  public void translateErrorMessage(PKCS11Exception pe) {
    String[] cache = KeyCertInfo.getStringCache();
    // without the cache every message below is set in turn, ending with the exception's own
    int code = cache != null ? (int) pe.getErrorCode() : 0x03;
    // With the cache, 0xA1, 0x03, 0xE0, 0xA3 and 0xA4 select keys 11, 7, 18, 3 and 14; any other
    // code keeps the PKCS#11 exception's own message.
    switch (code) {
      case 0xA1:
        this.setMessage(MessageManager.getMessage(messageKeys[11]));
        return;

      case 0x03:
        this.setMessage(MessageManager.getMessage(messageKeys[7]));
        if (cache != null) return;

      case 0xE0:
        this.setMessage(MessageManager.getMessage(messageKeys[18]));
        if (cache != null) return;

      case 0xA3:
        this.setMessage(MessageManager.getMessage(messageKeys[3]));
        if (cache != null) return;

      case 0xA4:
        this.setMessage(MessageManager.getMessage(messageKeys[14]));
        if (cache != null) return;

      default:
        this.setMessage(pe.getMessage());
    }
  }

  /**
   * Creates the exception from a PKCS#11 exception.
   * @param pe PKCS11Exception
   */
  public ProviderException(PKCS11Exception pe) {
    // The superclass keeps the raw PKCS#11 text, while the overridden getMessage returns the
    // translated message set below.
    super(pe.getMessage());
    baseErrorCode = 0xC80;
    this.message = ""; //$NON-NLS-1$
    setErrorCode(pe.getErrorCode());
    this.translateErrorMessage(pe);
  }

  /**
   * Creates the exception with the given message; known message keys
   * are mapped to the matching PKCS#11 error codes.
   * @param message the message
   */
  public ProviderException(String message) {
    super(message);

    String[] cache = KeyCertInfo.getStringCache();
    baseErrorCode = 0xC80;
    this.message =""; //$NON-NLS-1$
    this.setMessage(message);
    String key = message;
    if (cache != null && key == null)
      return;
    int errorKind = -1;
    // The hash code narrows to one candidate key and equals confirms it, since different strings
    // can share a hash; no match leaves errorKind at -1.
    int selector = key.hashCode();
    if (cache != null) {
      switch (selector) {
        case 2058971448:
          if (key.equals(messageKeys[10]))
            errorKind = 0;
          break;
        case -1094970817:
          if (key.equals(messageKeys[6]))
            errorKind = 1;
          break;
        case -721428076:
          if (key.equals(messageKeys[1]))
            errorKind = 2;
          break;
        case -1210048922:
          if (key.equals(messageKeys[8]))
            errorKind = 3;
          break;
        case 568314761:
          if (key.equals(messageKeys[12]))
            errorKind = 4;
          break;
      }
      // Kinds 0 to 4, from keys 10, 6, 1, 8 and 12, set 0xA1, 0x03, 0xE0, 0xA3 and 0xA4; -1
      // reaches the default 0x80000000.
      selector = errorKind;
    }
    // without the cache the raw hash code selects the entry point and every code is set in turn
    switch (selector) {
      case 0:
        setErrorCode(0xA1L);
        if (cache != null) return;
      case 1:
        setErrorCode(0x03L);
        if (cache != null) return;
      case 2:
        setErrorCode(0xE0L);
        if (cache != null) return;
      case 3:
        setErrorCode(0xA3L);
        if (cache != null) return;
      case 4:
        setErrorCode(0xA4L);
        if (cache != null) return;
      default:
        setErrorCode(0x80000000L);
    }
  }
}
