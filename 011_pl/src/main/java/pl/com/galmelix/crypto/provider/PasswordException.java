package pl.com.galmelix.crypto.provider;

import pl.com.galmelix.crypto.common.utils.EngineException;

/**
 * A wrong, locked or cancelled password or PIN. The code tells which (3001, 3002, 3003 for a
 * cancelled PIN dialog...).
 */
public class PasswordException extends EngineException {

	private static final long serialVersionUID = 1L;

	/**
	 * Callers tell a wrong, locked or cancelled PIN apart by the code alone, not by the message.
	 */
	public PasswordException(String message, int code) {
		super(message, code);
	}
}
