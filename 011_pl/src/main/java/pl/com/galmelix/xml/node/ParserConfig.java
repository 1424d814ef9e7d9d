/*
 * Holds a SigningResult for subclasses, plus a debug flag shared by the whole class. The field
 * starts false and the static block sets it to true at class load, so debug mode stays on until
 * setDebugMode(false).
 */
package pl.com.galmelix.xml.node;

import pl.com.galmelix.xml.tasks.SigningResult;
import pl.com.galmelix.xml.XmlNodeBase;

public abstract class ParserConfig extends XmlNodeBase {
	protected SigningResult store = null;

	private static boolean debugMode = false;
	static {
		if (!isDebugMode()) {
			setDebugMode(true);
		}
	}

	public SigningResult getStore() {
		return store;
	}

	public void setStore(SigningResult store) {
		this.store = store;
	}

	/**
	 * Sets runtime run mode. DEBUG = true and RELEASE = false. Default value is
	 * DEBUG.
	 * 
	 * @param debugMode
	 */
	public static void setDebugMode(boolean debugMode) {
		ParserConfig.debugMode = debugMode;
	}

	public static boolean isDebugMode() {
		return ParserConfig.debugMode;
	}

	/**
	 * Returns the negation of isDebugMode.
	 */
	public static boolean isRelease() {
		if (!isDebugMode()) {
			return true;
		}
		return false;
	}
}
