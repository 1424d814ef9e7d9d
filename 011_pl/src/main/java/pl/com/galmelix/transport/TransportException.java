/*
 * An EngineException that carries a numeric error code given at construction and reported through
 * getCode.
 */
package pl.com.galmelix.transport;

import pl.com.galmelix.crypto.common.utils.EngineException;

public class TransportException extends EngineException {
	private static final long serialVersionUID = -166616493770981403L;
	private int code;

	public TransportException(String string, int i) {
		super(string);
		code = i;
	}

	@Override
	public int getCode() {
		return code;
	}

}
