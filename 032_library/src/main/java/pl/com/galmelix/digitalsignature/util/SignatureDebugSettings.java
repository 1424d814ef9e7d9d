package pl.com.galmelix.digitalsignature.util;

/**
 * The signature windows' debug, verbose and trace switches, set by the library's window-mode
 * flags (crypto.library.DebugFlags, 033's LibraryFlags) when the controller's class loads. Nothing in the codebase
 * reads them yet. 006's facades (SignatureLibrary, SignatureEngine) set the debug switch too
 * (their transport.DebugSettings/DebugMode).
 */
public class SignatureDebugSettings {

	/**
	 * Each switch is false until its setter runs; the setters are independent, so any combination
	 * may be on.
	 */
	private static boolean debugEnabled;
	private static boolean verboseEnabled;
	private static boolean traceEnabled;

	public static void setDebugEnabled(boolean enabled) {
		debugEnabled = enabled;
	}

	public static void setVerboseEnabled(boolean enabled) {
		verboseEnabled = enabled;
	}

	public static void setTraceEnabled(boolean enabled) {
		traceEnabled = enabled;
	}
}
