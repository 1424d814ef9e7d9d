/*
 * Checked exception carrying an optional numeric code, plus a static strict/lenient switch that
 * other utilities read. The static block runs after strict is initialised to false, finds the mode
 * lenient and sets strict, so strict is true once the class loads.
 */
package pl.com.galmelix.crypto.common.utils;

public class EngineException extends Exception {


	private static final long serialVersionUID = 5798821575359382402L;

	/**
	 * Left at 0 by the constructors that take no code.
	 */
	private int code;
    
	private static boolean strict = false;
	
	static {
		if (isLenient()) {
			setStrict(true);
		}
	}

	public EngineException(int code, String text) {
		super(text);
		
		this.code = code;
	}

	public EngineException(String text, int code) {
		super(text);
		this.code = code;
	}
	
	public int getCode() {
		return this.code;
	}

	public EngineException(String text) {
		super(text);
	}

	public EngineException(String text, Throwable cause) {
		super(text, cause);
	}

	public static void setStrict(boolean strict) {
		EngineException.strict = strict;
	}
	
	public static boolean isStrict() {
		return EngineException.strict;
	}
	
	public static boolean isLenient() {
		return !EngineException.isStrict();
	}
}
