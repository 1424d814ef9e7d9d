package pl.com.galmelix.crypto.provider;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.engine.texts.MessageManager;

/**
 * Klasa wyj¹tku dostawcy toku danych.
 *
 */
public class ProviderException extends EngineException {
	private static final long serialVersionUID = -1496183010847598654L;
	public static final String PROVIDER_NAME;
	public static final String SLOT_DESCRIPTION;
	public static final String TOKEN_ID;
	public static final String KEY_ALIAS;
	public static final String CERT_LABEL;
	public static final String PIN_PROMPT;
	private static final String[] messages;

	static {
		// the string table is kept in two encoded blocks of length-prefixed chunks
		String[] decoded = new String[19];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u000f';
		int position = -1;
		int key = 87;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chunk = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0 :
						mask = 11;
						break;
					case 1 :
						mask = 82;
						break;
					case 2 :
						mask = 38;
						break;
					case 3 :
						mask = 27;
						break;
					case 4 :
						mask = 94;
						break;
					case 5 :
						mask = 26;
						break;
					default :
						mask = 127;
						break;
				}
				chunk[index] = (char) (chunk[index] ^ (key ^ mask));
				index++;
			} while (index < chunk.length);
			decoded[count++] = new String(chunk).intern();
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock)
				break;
			lastBlock = true;
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u000f';
			position = -1;
			key = 75;
		}
		messages = decoded;
		SLOT_DESCRIPTION = messages[9];
		PROVIDER_NAME = messages[18];
		KEY_ALIAS = messages[3];
		TOKEN_ID = messages[14];
		PIN_PROMPT = messages[11];
		CERT_LABEL = messages[6];
	}

	private final int baseCode = 0xC80;

	/**
	 * Metoda tlumaczaca komunikat
	 */
	public String translateMessage(long code) {
		switch ((int) code) {
			case 0xE0 :
				return MessageManager.getMessage(messages[1]);
			case 0xA0 :
				return MessageManager.getMessage(messages[12]);
			case 0xA1 :
				return MessageManager.getMessage(messages[13]);
		}
		return null;
	}

	/**
	 * @return the errorCode
	 */
	public long getErrorCode() {
		return errorCode;
	}

	/**
	 * @param errorCode the errorCode to set
	 */
	public void setErrorCode(long errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public int getCode() {

		return (int) this.errorCode + baseCode;
	}

	private long errorCode;

	private String message = "";

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

	public void translateErrorMessage(PKCS11Exception ex) {
		switch ((int) ex.getErrorCode()) {
			case 3 :
				this.setMessage(MessageManager
						.getMessage(messages[8]));
				break;
			case 224 :
				this.setMessage(MessageManager
						.getMessage(messages[2]));
				break;
			case 161 :
				this.setMessage(MessageManager
						.getMessage(messages[15]));
				break;
			case 163 :
				this.setMessage(MessageManager
						.getMessage(messages[10]));
				break;
			case 164 :
				this.setMessage(MessageManager.getMessage(messages[4]));
				break;
			default :
				this.setMessage(ex.getMessage());
				return;
		}
	}

	public ProviderException(PKCS11Exception ex) {
		super(ex.getMessage());
		this.setErrorCode(ex.getErrorCode());
		this.translateErrorMessage(ex);
	}

	public ProviderException(String message) {
		super(message);
		this.setMessage(message);
		if (message == null)
			return;
		if (message.equals(messages[0]))
			this.setErrorCode(0xA1);
		else if (message.equals(messages[7]))
			this.setErrorCode(0x00000003);
		else if (message.equals(messages[5]))
			this.setErrorCode(0xE0);
		else if (message.equals(messages[17]))
			this.setErrorCode(0xA3);
		else if (message.equals(messages[16]))
			this.setErrorCode(0xA4);
		else
			this.setErrorCode(0x80000000L);
	}
}
