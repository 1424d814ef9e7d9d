package pl.com.galmelix.logging.filter;

import pl.com.galmelix.xml.XmlNodeHolder;

/**
 * The settings a log handler is configured with, handed on to its filter and formatter; a
 * handler with the same settings as a new one is replaced by it.
 */
public class LogConfig {

	/** The marker of the client the settings' customer gate names (006's ClientSettings sets it). */
	public static final LogConfig LUXMED = new LogConfig();

	/** The obfuscator's switch 003's ConfigFilter sets and tests (unset until a filter is made). */
	private static XmlNodeHolder[] nodeHolders;

	public static XmlNodeHolder[] getNodeHolders() {
		return nodeHolders;
	}

	/**
	 * The array reference is stored as given and shared by every thread without synchronisation.
	 */
	public static void setNodeHolders(XmlNodeHolder[] holders) {
		nodeHolders = holders;
	}
}
