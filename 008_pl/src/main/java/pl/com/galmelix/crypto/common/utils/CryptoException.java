/*
 * Carries an error message with an optional numeric code, plus one string array shared by the
 * whole class.
 */
package pl.com.galmelix.crypto.common.utils;

public class CryptoException extends Exception {

  private static final long serialVersionUID = 5798821575359382402L;
  private int code;

  /**
   * Static and replaced by reference in setStrings, so all callers share one array.
   */
  private static String[] strings;

  static {
    if (getStrings() != null) {
      setStrings(new String[2]);
    }
  }
  
  public CryptoException(int code, String message) {
    super(message);
    this.code = code;
  }

  public CryptoException(String message, int code) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  /**
   * Leaves the code at its default of 0, as the cause constructor below also does.
   */
  public CryptoException(String message) {
    super(message);
  }

  public CryptoException(String message, Throwable cause) {
    super(message, cause);
  }
  
  public static void setStrings(String[] newStrings) {
    strings = newStrings;
  }
  
  public static String[] getStrings() {
    return strings;
  }

}
