package pl.com.galmelix.crypto.library;

/**
 * The obfuscator's switch that the library's classes test (an opaque predicate: callers only
 * compare the array with null). It stays null, so every caller takes its ordinary path, until a
 * caller sets it as {@link SignatureStatistics} does when {@link TaskProcessor#getMarker()} is set.
 */
public class TaskProcessorRegistry {

	/**
	 * Starts null and is shared by every caller in the program.
	 */
	private static TaskProcessor[] processors;

	public static TaskProcessor[] getProcessors() {
		return processors;
	}

	/**
	 * Keeps the given array itself, not a copy, so later changes to its elements reach every
	 * caller.
	 */
	public static void setProcessors(TaskProcessor[] processors) {
		TaskProcessorRegistry.processors = processors;
	}
}
