/*
 * Wraps provider failures as an EngineException that keeps a raw error code and a separate
 * message. Built from a PKCS11Exception, it copies that exception's code and picks a message from
 * the static messages table for a few known codes. Built from a string, it keeps the string and
 * maps certain table entries back to codes. getCode reports the raw code shifted by a fixed
 * offset. getMessage returns the stored message, not the text passed to super.
 */
package pl.com.galmelix.crypto.provider;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.common.utils.EngineException;

/**
 * 
 *         This exception thrown by provider code. It keeps original error codes
 *         used in providers to allow detail analysis of the problem.
 * 
 */
public class ProviderException extends EngineException {
	
	private static final long serialVersionUID = -1496183010847598654L;

    public static final String errorMessageOne;
    public static final String errorMessageThree;
    public static final String errorMessageFour;
    public static final String errorMessageTwo;
    
    public static final String errorMessageFive;
    public static final String errorMessageSix;
    
    
	/**
	 * Added to the raw code in getCode, so raw code 161 is reported as 0xC80 + 161 = 3200 + 161 =
	 * 3361.
	 */
	private final int codeOffset = 0xC80;
	  
    
    private long errorCode;
    
    /**
     * getMessage returns this field, so callers see this text rather than the one passed to super.
     */
    private String message = "";
    
    private final static String[] messages;

    
    /**
     * Returns the message for the given error code, or null for codes without one.
     */
    public String translateMessage(long errCode)
    { String msg = null;
      
      // The long code is cast to int before matching; only 224, 161 and 160 have entries, and
      // every other code yields null.
      switch((int)errCode)
      {
        case 224:
        	msg = messages[4];
        	break;
        case 161:
        	msg = messages[3]; 
        	break;
        case 160:
        	msg = messages[1];
        	break;
      }   
      return msg;
    }


    public long getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(long errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public int getCode() {
		// The cast comes before the offset, so the fallback raw code 2147483648 becomes
		// Integer.MIN_VALUE and getCode returns -2147483648 + 3200 = -2147480448.
		return (int)errorCode+codeOffset;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	
	@Override
	public String getMessage() {
		return message;
	}

  /*
   * Sets the message matching the error code of the PKCS#11 exception.
   */  
public void translateErrorMessage(PKCS11Exception pe)
  { String exceptionMessage = "";
    long errCode = pe.getErrorCode();
    // Code 161 maps to a different table entry here than in translateMessage; codes not listed
    // keep the PKCS#11 exception's own message.
    switch((int)errCode)
    {
      case 161:
  	    exceptionMessage = messages[6];
  	    break;
      case 164:
    	 exceptionMessage = messages[11];
       	 break;
      case 163:
    	exceptionMessage = messages[5]; 
       	 break;
      case 3:
    	exceptionMessage = messages[12]; 
      	break;
      case 224:
    	exceptionMessage = messages[15]; 
        break;
      default:
    	exceptionMessage = pe.getMessage();
        break;
    }
    setMessage(exceptionMessage);
  }
    
  /**
   * The code is stored before translating, and the translated text replaces the message given to
   * super for getMessage.
   */
  public ProviderException(PKCS11Exception pe)
  { super(pe.getMessage());
    setErrorCode(pe.getErrorCode());
    translateErrorMessage(pe);
  }
  
  /**
   * Derives the error code from the message text.
   * @param message
   */
  public ProviderException(String message)
  { super(message);
    
    setMessage(message);
    
    // A null message skips all matching and leaves errorCode at its default of 0, not the fallback
    // value.
    if (message == null) return;
    
	if (message.equals(messages[9]))
	{  setErrorCode(161L);
	   return;
	}	  
	if (message.equals(messages[13]))
	{ setErrorCode(3L);
       return;
	}	  
	if (message.equals(messages[18]))
	{ setErrorCode(224L);
	  return;
	}
	// messages[17] is also exposed as errorMessageTwo, so constructing with that constant gives
	// code 3, the same as messages[13].
	if (message.equals(messages[17]))
	{ setErrorCode(3L);
      return;
	}
	if (message.equals(messages[16]))
	{ setErrorCode(163L);
	  return;
	}
	if (message.equals(messages[14]))
	{ setErrorCode(164L);
	  return;
	}
	
	// Reached only when the message matches none of the six entries; the value is 2^31 and does
	// not fit in an int.
	setErrorCode(2147483648L);	
  }
  
  // Decodes the string table used by this class.
  	static {
  		String[] decoded = new String[19];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\u0015';
		int position = -1;
		int seed = 51;
		boolean secondString = false;
		
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
					case 0:
						key = 97;
						break;
					case 1:
						key = 42;
						break;
					case 2:
						key = 55;
						break;
					case 3:
						key = 123;
						break;
					case 4:
						key = 52;
						break;
					case 5:
						key = 46;
						break;
					default:
						key = 110;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < encodedLength) {
				partLength = encoded.charAt(position);
			} else if (secondString) {
				break;
			} else {
				encoded = "";
				encodedLength = "".length();
				partLength = '\u0013';
				position = -1;
				seed = 36;
				secondString = true;
			}
		}
		// The public errorMessage constants are read from the table only after it is assigned.
		messages = decoded;
		errorMessageOne = messages[2];
		errorMessageThree = messages[0];
		errorMessageFour = messages[7];
		errorMessageTwo = messages[17];
		errorMessageFive = messages[10];
		errorMessageSix = messages[8];
	}

  
}
