package pl.com.galmelix.crypto.common.utils;

import pl.com.galmelix.xml.NodeBase;

public class EngineException extends Exception {

	private int code;
	private static final long serialVersionUID = 5798821575359382402L;
	private static NodeBase[] entries;

	static {
		if (entries != null)
			entries = new NodeBase[2];
	}

	// 007's copy of this class: its switch, set as that copy sets it when it loads
	private static boolean strict = false;

	static {
		if (isLenient()) {
			setStrict(true);
		}
	}

	// the switches 002's utilities test (no copy in 002): the path their callers take ordinarily
	private static int mode = 1;

	/**
	 * @param code
	 */
	public EngineException(int code, String message) {
		super(message);
		this.code = code;
	}

	/**
	 * @param code
	 */
	public EngineException(String message, int code) {
		super(message);
		this.code = code;
	}

	/**
	 * @return the code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * @param message
	 */
	public EngineException(String message) {
		super(message);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public EngineException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param entries
	 *            the entries to set
	 */
	public static void setEntries(NodeBase[] entries) {
		EngineException.entries = entries;
	}

	/**
	 * @return the entries
	 */
	public static NodeBase[] getEntries() {
		return entries;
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

	public static int getMode() {
		return mode;
	}

	public static int flowFlag() {
		return 0;
	}

}
