package pl.com.galmelix.crypto.library;

/**
 * What reading the certificates for a task list came to (TaskProcessor.readCertificates): the
 * certificates were read, none fit the settings, or the provider failed.
 */
public enum ReadState {
	READ,
	NOT_READ,
	/**
	 * run() skips every signing task on this state, because the loader has already written its
	 * error into their items.
	 */
	ERROR_OCCURED
}
