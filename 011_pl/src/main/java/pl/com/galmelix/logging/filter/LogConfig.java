package pl.com.galmelix.logging.filter;

/**
 * The settings a log handler is configured with, handed on to its filter and formatter; a
 * handler with the same settings as a new one is replaced by it.
 */
public class LogConfig {

	/** The marker of the client the settings' customer gate names (006's ClientSettings sets it). */
	public static final LogConfig LUXMED = new LogConfig();
}
