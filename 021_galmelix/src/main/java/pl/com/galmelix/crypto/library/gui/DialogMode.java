package pl.com.galmelix.crypto.library.gui;

/**
 * What a task window is doing: signing, verifying, time-stamping, or another task.
 */
public enum DialogMode {
	/**
	 * OTHER covers every task that is not one of the three named.
	 */
	SIGNING, VERIFYING, TIMESTAMPING, OTHER
}
