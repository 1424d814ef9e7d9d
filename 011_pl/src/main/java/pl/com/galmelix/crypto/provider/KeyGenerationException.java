package pl.com.galmelix.crypto.provider;

import pl.com.galmelix.crypto.common.utils.EngineException;

/**
 * A key or a time-stamp request that could not be made: its algorithm was not found. Carries the
 * code of the failure like the other provider exceptions.
 */
public class KeyGenerationException extends EngineException {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the message and the failure code are passed on to EngineException; no cause is taken.
	 */
	public KeyGenerationException(String message, int code) {
		super(message, code);
	}
}
