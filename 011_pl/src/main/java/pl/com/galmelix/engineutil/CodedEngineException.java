package pl.com.galmelix.engineutil;

import pl.com.galmelix.crypto.common.utils.EngineException;

/**
 * Engine exception carrying an error code
 *
 */
public class CodedEngineException extends EngineException {

	/**
	 * Number used to identify objects of this class while data serialization/deserialization
	 * 
	 */
	private static final long serialVersionUID = 505042438042902623L;

	private int code = -1;

	/**
	 * Get exception code
	 * 
	 * @return Get previously set exception code
	 */
	@Override
	public int getCode() {
		return code;
	}

	/**
	 * Sets given message and code
	 * 
	 * @param msg  Exception message
	 * @param code Exception code
	 */
	public CodedEngineException(String msg, int code) {
		super(msg);
		this.code = code;
	}

}
