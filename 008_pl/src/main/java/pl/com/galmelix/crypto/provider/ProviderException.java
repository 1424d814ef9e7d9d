/*
 * Wraps PKCS#11 failures as a CryptoException with a numeric code and a separate message that can
 * be replaced. One constructor maps known PKCS#11 return values to table texts; the other maps
 * known table texts back to return values. getCode offsets the stored value by 3200, and
 * getMessage returns the stored field, not the superclass message. The static initializer fills
 * the message table and the MSG_ constants.
 */
package pl.com.galmelix.crypto.provider;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;
import pl.com.galmelix.crypto.common.utils.CryptoException;

public class ProviderException extends CryptoException {

	private static final long serialVersionUID = -1496183010847598654L;
	public static final String MSG_DEFAULT;
	public static final String MSG_SLOT_ERROR;
	public static final String MSG_TOKEN_ERROR;
	public static final String MSG_SESSION_ERROR;
	public static final String MSG_LOGIN_ERROR;
	public static final String MSG_KEY_ERROR;

	/**
	 * @return the errorCode
	 */
	public long getErrorCode() {
		return errorCode;
	}

	/**
	 * @param errorCode
	 *            the errorCode to set
	 */
	public void setErrorCode(long errorCode) {
		this.errorCode = errorCode;
	}

	private final int baseCode = 3200;
	private long errorCode;
	private String message = "";

	/**
	 * Maps a return value to a table text, or to null for any value without a case; only the low
	 * 32 bits of the code are compared.
	 */
	public String translateMessage(long errorCode) {
		switch ((int) errorCode) {
		case 160: // CKR_PIN_INCORRECT
			return messageTable[3];
		case 161: // CKR_PIN_INVALID
			return messageTable[1];
		case 224: // CKR_TOKEN_NOT_PRESENT
			return messageTable[5];
		default:
			return null;
		}
	}

	@Override
	public int getCode() {
		// For example, errorCode 160 gives 3360; the fallback 2147483648 becomes Integer.MIN_VALUE
		// through the int cast before 3200 is added.
		return baseCode + (int) errorCode;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void translateErrorMessage(PKCS11Exception pkcs11Exception) {
		// Unknown return values keep the PKCS#11 exception's own text; each case overwrites
		// whatever setMessage stored before.
		switch ((int) pkcs11Exception.getErrorCode()) {
		case 3: // CKR_SLOT_ID_INVALID
			setMessage(messageTable[7]);
			break;
		case 161: // CKR_PIN_INVALID
			setMessage(messageTable[15]);
			break;
		case 163: // CKR_PIN_EXPIRED
			setMessage(messageTable[6]);
			break;
		case 164: // CKR_PIN_LOCKED
			setMessage(messageTable[2]);
			break;
		case 224: // CKR_TOKEN_NOT_PRESENT
			setMessage(messageTable[16]);
			break;
		default:
			setMessage(pkcs11Exception.getMessage());
		}
	}

	public ProviderException(PKCS11Exception pkcs11Exception) {
		// The superclass gets the raw text, while translateErrorMessage then sets the field that
		// getMessage returns.
		super(pkcs11Exception.getMessage());
		setErrorCode(pkcs11Exception.getErrorCode());
		translateErrorMessage(pkcs11Exception);
	}

	public ProviderException(String message) {
		super(message);
		setMessage(message);
		// A null text stops here with errorCode still 0, so getCode returns 3200.
		if (message == null) {
			return;
		}
		// The checks run in this order and the first equal text wins. Entries 8 and 14 both map to
		// 3, and any text that matches none gets 2147483648.
		if (message.equals(messageTable[4])) {
			setErrorCode(161L);
			return;
		}
		if (message.equals(messageTable[8])) {
			setErrorCode(3L);
			return;
		}
		if (message.equals(messageTable[13])) {
			setErrorCode(224L);
			return;
		}
		if (message.equals(messageTable[14])) {
			setErrorCode(3L);
			return;
		}
		if (message.equals(messageTable[11])) {
			setErrorCode(163L);
			return;
		}
		if (message.equals(messageTable[10])) {
			setErrorCode(164L);
			return;
		}
		setErrorCode(2147483648L);
	}

	private static final String[] messageTable;
	static {
		String[] strArray = new String[19];
		int counter = 0;
		String string = "";
		int lenght = string.length();
		char c = 21;
		int offset = -1;
		int key = 41;
		boolean lastPart = false;
		while (true) {
			char[] charArray = string.substring(++offset, offset + c).toCharArray();
			for (int index = 0; index < charArray.length; index++) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 52;
					break;
				case 1:
					mask = 51;
					break;
				case 2:
					mask = 106;
					break;
				case 3:
					mask = 121;
					break;
				case 4:
					mask = 56;
					break;
				case 5:
					mask = 108;
					break;
				default:
					mask = 68;
					break;
				}
				charArray[index] = (char) (charArray[index] ^ (key ^ mask));
			}
			strArray[counter++] = (new String(charArray)).intern();
			offset += c;
			if (offset < lenght) {
				c = string.charAt(offset);
			} else if (!lastPart) {
				// the second part of the table uses its own key
				string = "";
				lenght = string.length();
				c = 14;
				offset = -1;
				key = 71;
				lastPart = true;
			} else {
				break;
			}
		}
		messageTable = strArray;
		// The public constants alias table entries, so they can only be set once the table is
		// built; MSG_KEY_ERROR is entry 14, which the String constructor maps to code 3.
		MSG_KEY_ERROR = messageTable[14];
		MSG_LOGIN_ERROR = messageTable[12];
		MSG_SESSION_ERROR = messageTable[18];
		MSG_DEFAULT = messageTable[0];
		MSG_SLOT_ERROR = messageTable[17];
		MSG_TOKEN_ERROR = messageTable[9];
	}
}
