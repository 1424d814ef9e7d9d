/*
 * Carries a provider failure as an EngineException holding a PKCS#11 return value and a text. When
 * built from a PKCS11Exception it copies the code and, for five known codes, replaces the text
 * with one from MessageManager. When built from a string it matches the text against table entries
 * to recover one of five codes, and otherwise stores CKR_VENDOR_DEFINED. getCode reports the
 * stored code offset by 3200, and the public message constants are taken from the string table
 * filled by the static initializer.
 */
package pl.com.galmelix.crypto.provider;

import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.engine.texts.MessageManager;

public class ProviderException extends EngineException
{
	private static final long serialVersionUID = -1496183010847598654L;

	public static final String FIRST_MESSAGE;
	public static final String SECOND_MESSAGE;
	public static final String THIRD_MESSAGE;
	public static final String FOURTH_MESSAGE;
	public static final String FIFTH_MESSAGE;
	public static final String SIXTH_MESSAGE;
	
	/**
	 * Base code for exceptions in the provider class (3000 + 200 + X)
	 */
	private final int baseCode = 3200;
	
	/**
	 * contains an error code
	 */
	private long errorCode;
	
	/**
	 * extra message
	 */
	private String message = "";
	
	/**
	 * Returns an error descrption according to code
	 * @param code error code
	 * @return String
	 */	
	public String translateMessage(long code) {
		long tmpCode = code;
		
		// Returns null for any code other than the three handled, so callers must check the
		// result.
		switch ((int)tmpCode) {
		case (int)PKCS11Constants.CKR_PIN_INCORRECT :
			return MessageManager.getMessage(strings[3]);

		case (int)PKCS11Constants.CKR_PIN_INVALID :
			return MessageManager.getMessage(strings[15]);
			
		case (int)PKCS11Constants.CKR_TOKEN_NOT_PRESENT :
			return MessageManager.getMessage(strings[4]);
		}
			
		  return null;
	  }

	public long getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(long errorCode) {
		this.errorCode = errorCode;
	}
	
	@Override
	public int getCode() {
		// Adds the stored code to 3200; for example CKR_PIN_INCORRECT, which PKCS#11 defines as
		// 0xA0 (160), gives 3360.
		return baseCode + (int)errorCode;
	}
	

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		// Returns the field rather than the text passed to super, so after translation the two can
		// differ.
		return this.message;
	}

	/**
	 * Translates an exception message
	 * @param exc exception type PKCS#11
	 */
	public void translateErrorMessage(PKCS11Exception exc){
		// Codes not listed keep the PKCS#11 exception's own message.
		switch((int)exc.getErrorCode()){
	    case (int)PKCS11Constants.CKR_SLOT_ID_INVALID :
	    	setMessage(MessageManager.getMessage(strings[13]));
	    	break;
	    case (int)PKCS11Constants.CKR_PIN_INVALID :
	    	setMessage(MessageManager.getMessage(strings[7]));
	    	break;
	    case (int)PKCS11Constants.CKR_PIN_EXPIRED :
	    	setMessage(MessageManager.getMessage(strings[12]));
	    	break;
	    case (int)PKCS11Constants.CKR_PIN_LOCKED :
	    	setMessage(MessageManager.getMessage(strings[18]));
	    	break;
	    case (int)PKCS11Constants.CKR_TOKEN_NOT_PRESENT :
	    	setMessage(MessageManager.getMessage(strings[16]));
	    	break;
	    default :
	    	setMessage(exc.getMessage());
	    	break;
	    }
	}

	public ProviderException(PKCS11Exception exc) {
		// super receives the raw text, but translateErrorMessage then overwrites the message
		// field, so getMessage reports the translated text.
		super(exc.getMessage());
		setErrorCode(exc.getErrorCode());
		translateErrorMessage(exc);
	}
	
	public ProviderException(String msg) {
		super(msg);
		setMessage(msg);
		
		// A null message returns before the fallback, leaving errorCode at its default 0, so
		// getCode gives 3200.
		if(msg == null)
			return;
		
		// The hash selects a candidate and equals confirms an exact match; a message with a
		// colliding hash but different text falls through to CKR_VENDOR_DEFINED.
		switch(msg.hashCode()){
		case -721428076:
			if(msg.equals(strings[10])) {
				setErrorCode(PKCS11Constants.CKR_TOKEN_NOT_PRESENT);
				return;
			}
			break;
		case -1094970817 :
			if(msg.equals(strings[9])) {
				setErrorCode(PKCS11Constants.CKR_SLOT_ID_INVALID);
				return;
			}
			break;
		case 2058971448 :
			if(msg.equals(strings[5])) {
				setErrorCode(PKCS11Constants.CKR_PIN_INVALID);
				return;
			}
			break;
		case 568314761 :
			if(msg.equals(strings[6])) {
				setErrorCode(PKCS11Constants.CKR_PIN_LOCKED);
				return;
			}
			break;
		case -1210048922:
			 if(msg.equals(strings[8])) {
				 setErrorCode(PKCS11Constants.CKR_PIN_EXPIRED);
				 return;
			 }
			 break;
		}
		setErrorCode(PKCS11Constants.CKR_VENDOR_DEFINED);
	
	}
	
	/**
	 * Holds 19 entries: some are passed to MessageManager.getMessage, some are compared with
	 * constructor text, and six are exposed as the public constants.
	 */
	private static final String[] strings;

	static {
		String[] table = new String[19];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u0013';
		int offset = -1;
		int key = 91;
		boolean lastPart = false;
		while (true) {
			char[] chars = packed.substring(++offset, offset + partLength).toCharArray();
			int pos = 0;
			// every character is xored with the key and a mask cycling over seven values
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 66;
					break;
				case 1:
					mask = 65;
					break;
				case 2:
					mask = 40;
					break;
				case 3:
					mask = 110;
					break;
				case 4:
					mask = 67;
					break;
				case 5:
					mask = 57;
					break;
				default:
					mask = 45;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			table[count++] = new String(chars).intern();
			if ((offset += partLength) < packedLength) {
				partLength = packed.charAt(offset);
				continue;
			}
			if (lastPart)
				break;
			packed = "";
			packedLength = packed.length();
			partLength = '\u0010';
			offset = -1;
			key = 29;
			lastPart = true;
		}
		strings = table;
		// These assignments must follow strings = table, since each constant reads from the
		// finished array.
		FIRST_MESSAGE = strings[2];
		THIRD_MESSAGE = strings[14];
		SIXTH_MESSAGE = strings[1];
		FIFTH_MESSAGE = strings[11];
		SECOND_MESSAGE = strings[0];
		FOURTH_MESSAGE = strings[17];
	}

}
