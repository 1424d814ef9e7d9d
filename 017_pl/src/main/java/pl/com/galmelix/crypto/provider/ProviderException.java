/*
 * Wraps a PKCS#11 or provider failure as a checked exception that carries a numeric error code and
 * its own replaceable message. Built from a PKCS11Exception, it copies the native code and swaps
 * in a stored text for codes 3, 161, 163, 164 and 224. Built from a string, it works the other way
 * and maps known texts back to a code.
 */
package pl.com.galmelix.crypto.provider;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

/**
 * Klasa wyjątku informującego o problemie specyficznym dla
 * dostawcy.
 *
 */
public class ProviderException extends Exception {


  private static final long serialVersionUID = -1496183010847598654L;

  static final public String MESSAGE_OTHER = decode("");

  static final public String MESSAGE_ERROR_224 = decode("");

  static final public String MESSAGE_ERROR_163 = decode("");

  static final public String MESSAGE_ERROR_3 = decode("");

  static final public String MESSAGE_ERROR_164 = decode("");

  static final public String MESSAGE_ERROR_161 = decode("");

  private final int ERROR_CODE_OFFSET = 3200;

  private long errorCode;
  private String message = "";

  private static final String[] messages = {decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode("")};

  // reverses the XOR masking of the embedded strings
  private static String decode(String s) {
    // Each character is XORed with one of five keys, picked by its index modulo 5, so one routine
    // both masks and unmasks; the result is interned.
    char[] cs = s.toCharArray();
    for (int k = 0; k < cs.length; k++) {
      int key;
      switch (k % 5) {
        case 0:
          key = 10;
          break;
        case 1:
          key = 102;
          break;
        case 2:
          key = 111;
          break;
        case 3:
          key = 52;
          break;
        default:
          key = 46;
          break;
      }
      cs[k] = (char) (cs[k] ^ key);
    }
    return new String(cs).intern();
  }

  public String translateMessage(long ccode) {
    // The code is narrowed to int before matching; codes 160 and 161 share one text, 224 has its
    // own, and every other code yields null.
    switch ((int) ccode) {
      case 160:
        return messages[1];
      case 161:
        return messages[1];
      case 224:
        return messages[0];
    }
    return null;
  }

  public long getErrorCode() {
    return errorCode;
  }

  public void setErrorCode(long errorCode) {
    this.errorCode = errorCode;
  }

  public int getCode() {
    // The stored long is narrowed to int before the 3200 offset is added, so code 224 gives 3424.
    return (int) errorCode + ERROR_CODE_OFFSET;
  }

  public void setMessage(String msg) {
    this.message = msg;
  }

  @Override
  public String getMessage() {
    // Returns the field set through setMessage, not the text handed to super, so a translated
    // message replaces the raw PKCS#11 one for callers.
    return message;
  }

  public void translateErrorMessage(PKCS11Exception e2) {
    // Codes without a stored text keep the wrapped exception's own message.
    switch ((int) e2.getErrorCode()) {
    case 3:
      setMessage(messages[5]);
      break;
    case 161:
      setMessage(messages[4]);
      break;
    case 163:
      setMessage(messages[3]);
      break;
    case 164:
      setMessage(messages[2]);
      break;
    case 224:
      setMessage(messages[0]);
      break;
    default:
      setMessage(e2.getMessage());
    }
  }

  public ProviderException(PKCS11Exception e2) {
    // super receives the raw PKCS#11 message, while translateErrorMessage later overwrites the
    // field that getMessage reports.
    super(e2.getMessage());
    setErrorCode(e2.getErrorCode());
    translateErrorMessage(e2);
  }

  public ProviderException(String msg) {
    super(msg);
    setMessage(msg);
    // A null message leaves the error code at its default of 0.
    if (msg == null) {
      return;
    }
    // The texts are compared with equals in a fixed order, and the first match decides the code.
    if (msg.equals(MESSAGE_ERROR_161))
      setErrorCode(161L);
    else if (msg.equals(MESSAGE_ERROR_3))
      setErrorCode(3L);
    else if (msg.equals(MESSAGE_ERROR_224))
      setErrorCode(224L);
    else if (msg.equals(MESSAGE_ERROR_3))
      setErrorCode(3L);
    else if (msg.equals(MESSAGE_ERROR_163))
      setErrorCode(163L);
    else if (msg.equals(MESSAGE_ERROR_164))
      setErrorCode(164L);
    else
      setErrorCode(2147483648L);
  }
}
