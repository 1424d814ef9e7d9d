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

}
