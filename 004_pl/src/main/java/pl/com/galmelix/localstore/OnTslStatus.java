package pl.com.galmelix.localstore;

/** Whether a CA certificate was found on a trusted list. */
public enum OnTslStatus {
	/**
	 * NOT_CHECKED means no lookup was made, which is different from NO.
	 */
	NOT_CHECKED, YES, NO
}
