/*
 * Checked exception with an optional integer code, plus a static int array that other classes read
 * to choose between their code paths.
 */
package pl.com.galmelix.crypto.common.utils;

public class EngineException extends Exception {

	private static final long serialVersionUID = 5798821575359382402L;

	/**
	 * Stays 0 when the exception is built by a constructor that takes no code.
	 */
	private int code;

	private static int[] checkState = null;

	static {
		if (getCheckState() != null)
			setCheckState(new int[3]);
	}

	public EngineException(int code, String message) {
		super(message);
		this.code = code;
	}

	public EngineException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}

	public EngineException(String message) {
		super(message);
	}

	public EngineException(String message, Throwable cause) {
		super(message, cause);
	}

	
	/**
	 * Replaces the array for every reader at once. DigestOutputStream, FileRewriter and
	 * LogDispatcher take their caching, recursive and two-logger paths only when it is null.
	 */
	public static void setCheckState(int[] checkState) {
		EngineException.checkState = checkState;
	}

	public static int[] getCheckState() {
		return checkState;
	}

}
