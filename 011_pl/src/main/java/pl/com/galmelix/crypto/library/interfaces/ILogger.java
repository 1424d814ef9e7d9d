package pl.com.galmelix.crypto.library.interfaces;

/** Where the engine's adapters write their progress lines. */
public interface ILogger {

	/**
	 * Takes one finished progress line per call. The implementation decides where it goes.
	 */
	void write(String message);
}
