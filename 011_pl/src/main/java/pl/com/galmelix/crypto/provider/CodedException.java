/*
 * Checked exception that carries a numeric code with its message; the only constructor always
 * replaces the -1 default.
 */
package pl.com.galmelix.crypto.provider;

public class CodedException extends Exception
{
  
  private static final long serialVersionUID = 3801474182328684302L;
  
  private int code = -1;
  
  public int getCode()
  {
    return code;
  }
  
  public CodedException(String message, int code_)
  {
    super(message);
    code = code_;
  }
  
}
