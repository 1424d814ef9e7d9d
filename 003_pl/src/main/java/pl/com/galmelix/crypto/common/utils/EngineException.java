/*
 * A checked exception with an optional integer code, plus a static integer state shared by every
 * caller. When the class loads, the state is set to 100 if it is still zero, so reads made after
 * loading see 100 unless setState changes it.
 */
package pl.com.galmelix.crypto.common.utils;

@SuppressWarnings("nls")
public class EngineException extends Exception {

  private static final long serialVersionUID = 5798821575359382402L;

  static {
    // checkState returns 0 only when the state is nonzero, so this sets 100 only while the state
    // is still unset.
    if (checkState() == 0) {
      setState(100);
    }
  }

  /**
   * Stays 0 when a constructor without a code is used.
   */
  private int code;
  private static int state;

  public EngineException(final int code, final String string) {
    super(string);
    this.code = code;
  }

  public EngineException(final String string, final int code) {
    super(string);
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  public EngineException(final String string) {
    super(string);
  }

  public EngineException(final String string, final Throwable throwable) {
    super(string, throwable);
  }
  
  public static void setState(final int state){
    EngineException.state = state;
  }

  public static int getState(){
    return state;
  }
  
  /**
   * Returns 17 when the state is zero and 0 otherwise.
   */
  public static int checkState() {
    if (getState() == 0) {
      return 17;
    } else {
      return 0; 
    }
  }

}
