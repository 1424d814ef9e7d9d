package pl.com.galmelix.engineutil;

import pl.com.galmelix.crypto.common.utils.EngineException;

/**
 * Exception class carrying an error code; also holds the engine state flag
 *
 */
public class EngineStateException extends EngineException {
    private static final long serialVersionUID = -3782678832044781375L;
	private int code;

	/**
	 * Get exception code
	 * 
	 * @return Previously set exception code
	 */
	@Override
	public int getCode() {
		return code;
	}

	/**
	 * Sets code and exception message
	 * 
	 * @param msg  Exception message
	 * @param code Exception code
	 */
	public EngineStateException(String msg, int code) {
		super(msg);
		this.code = code;
	}
	
	static{
		if(checkState() == 0)
			setState(0x1c);
	}

	private static int state;

	public static void setState(int state) {
		EngineStateException.state = state;
	}

	public static int getState() {
		return state;
	}

	/**
	 * @return nonzero while the state flag is unset, otherwise 0
	 */
	public static int checkState() {
			if(EngineStateException.getState() == 0) {
				return 0x11;
			} else {
				return 0;
			}
	}
}
