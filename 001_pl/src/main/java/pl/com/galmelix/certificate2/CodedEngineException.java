/*
 * An engine exception carrying its own integer code, which getCode returns in place of the
 * inherited one. It also holds a static boolean flag that other classes read to steer their loops.
 */
package pl.com.galmelix.certificate2;

import pl.com.galmelix.crypto.common.utils.EngineException;

public class CodedEngineException
extends EngineException
{
  private static final long serialVersionUID = -3782678832044781375L;
  private int code2;
  /**
   * The static default is false, and the static block sets the flag only when it is already true.
   * The flag therefore stays false until setActive is called.
   */
  private static boolean active;
  
  static
  {
	if (!isInactive()) {
      setActive(true);
	}
  }
  
  @Override
  public int getCode()
  {
    return this.code2;
  }
  
  public CodedEngineException(String message, int code)
  {
    super(message);
    this.code2 = code;
  }
  
  public static void setActive(boolean value)
  {
    active = value;
  }
  
  public static boolean getActive()
  {
    return active;
  }
  
  public static boolean isInactive()
  {
    return getActive() == false;
  }

  /** The obfuscator's checkpoint switch 002's certificate reports test (unset: their ordinary path). */
  public static int[] getCheckpoints()
  {
    return null;
  }
}
