/*
 * Turns PKCS#11 failures into a CryptoException with a numeric code and a localized message. Built
 * from a PKCS11Exception, it keeps the native code and looks up text through MessageManager for a
 * few known codes. Built from a string, it keeps that string as the message and maps it back to a
 * code when it equals one of the decoded keys, else to the vendor-defined code. getCode adds 3200
 * to the stored code.
 */
package pl.com.galmelix.crypto.provider;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.engine.texts.MessageManager;

public class ProviderException extends CryptoException {
	private static final long serialVersionUID = -1496183010847598654L;
	/**
	 * Added to the PKCS#11 code in getCode: for example, CKR_PIN_INCORRECT (160) becomes 3360.
	 */
	private final int codeOffset = 3200;
	public final static String messageKeyToken;
	public final static String messageKeyPin;
	public final static String messageKeySlot;
	public final static String messageKeyLogin;
	public final static String messageKeyDevice;
	public final static String messageKeyLibrary;
	private long errorCode;
	/**
	 * Kept apart from the superclass message; getMessage returns this field, so
	 * translateErrorMessage can replace what callers see.
	 */
	private String message = "";
	/**
	 * Static and shared by every instance; when null, translateErrorMessage skips all
	 * code-specific messages.
	 */
	private static int[] initFlags;
	private static final String[] messageKeys;

	static {

		// Holds the 19 decoded keys from both parts together, in decode order.
		String[] strings = new String[19];
		int stringsCount = 0;
		int[] flags = new int[4];
		String packed = "";
		int packedLength = "".length();
		// Set before decoding, so the shared flags are non-null as soon as class loading passes
		// this line.
		setInitFlags(flags);
		int chunkLength = '%';
		int key = 26;
		boolean lastPart = false;
		int position = -1;
		// The message keys are packed in two parts, each decoded with its own key
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 15;
					break;
				case 1:
					mask = 17;
					break;
				case 2:
					mask = 123;
					break;
				case 3:
					mask = 125;
					break;
				case 4:
					mask = 32;
					break;
				case 5:
					mask = 1;
					break;
				default:
					mask = 120;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[stringsCount++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			lastPart = true;
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0013';
			key = 62;
			position = -1;
		}

		messageKeys = strings;
		// Public aliases into the decoded array, for callers that need a specific key.
		messageKeyLibrary = messageKeys[15];
		messageKeySlot = messageKeys[2];
		messageKeyDevice = messageKeys[1];
		messageKeyPin = messageKeys[17];
		messageKeyToken = messageKeys[7];
		messageKeyLogin = messageKeys[14];
	}

	/**
	 * Only codes 160, 161 and 224 map to text; every other code returns null, so callers must
	 * handle null.
	 */
	public String translateMessage(final long errorCode) {
		switch ((int)errorCode) {
		case 160: // CKR_PIN_INCORRECT
			return MessageManager.getMessage(messageKeys[0]);
		case 161: // CKR_PIN_INVALID
			return MessageManager.getMessage(messageKeys[6]);
		case 224: // CKR_TOKEN_NOT_PRESENT
			return MessageManager.getMessage(messageKeys[8]);
		default:
			return null;
		}
	}

	public long getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(long errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public int getCode() {
		// The cast keeps the low 32 bits: the vendor code 2147483648 becomes -2147483648, and
		// getCode returns -2147480448.
		return (int)errorCode + codeOffset;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void translateErrorMessage(final PKCS11Exception p11Exception) {
		
		if(getInitFlags() != null){
			// The long code is cast to int before matching, so only values that survive the cast
			// hit these cases.
			switch ((int)p11Exception.getErrorCode()) {
			case 3: // CKR_SLOT_ID_INVALID
				this.setMessage(MessageManager.getMessage(messageKeys[3]));
				return;
			case 161: // CKR_PIN_INVALID
				this.setMessage(MessageManager.getMessage(messageKeys[10]));
				return;
			case 163: // CKR_PIN_EXPIRED
				this.setMessage(MessageManager
						.getMessage(messageKeys[16]));
				return;
			case 164: // CKR_PIN_LOCKED
				this.setMessage(MessageManager.getMessage(messageKeys[13]));
				return;
			case 224: // CKR_TOKEN_NOT_PRESENT
				this.setMessage(MessageManager
						.getMessage(messageKeys[5]));
				return;
			default:
				// Unknown codes keep the PKCS#11 exception's own text.
				this.setMessage(p11Exception.getMessage());
				return;
			}
		}

		this.setMessage(p11Exception.getMessage());
	}

	public ProviderException(PKCS11Exception pkcs11Exception) {
		super(pkcs11Exception.getMessage());
		this.setErrorCode(pkcs11Exception.getErrorCode());
		// Runs after the code is stored and overwrites the message field that the superclass
		// constructor does not touch.
		this.translateErrorMessage(pkcs11Exception);
	}

	public ProviderException(String message) {
		super(message);
		this.setMessage(message);

		// A null message leaves errorCode at 0, so getCode returns 3200 and getMessage returns
		// null.
		if(message != null){
			if(message.equals(messageKeys[12])){
				this.setErrorCode(161L);
			}
			else if(message.equals(messageKeys[11])){
				this.setErrorCode(3L);
			}
			else if(message.equals(messageKeys[9])){
				this.setErrorCode(224L);
			}
			else if(message.equals(messageKeys[4])){
				this.setErrorCode(163L);
			}
			else if(message.equals(messageKeys[18])){
				this.setErrorCode(164L);
			}
			else{
				// CKR_VENDOR_DEFINED
				this.setErrorCode(2147483648L);
			}
		}
	}
	
	/**
	 * Passing null here turns off translation for every later translateErrorMessage call.
	 */
	public static void setInitFlags(int[] initFlags) {
		ProviderException.initFlags = initFlags;
	}

	public static int[] getInitFlags() {
		return initFlags;
	}
}
