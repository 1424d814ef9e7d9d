package pl.com.galmelix.crypto.library.archive;

/**
 * The state of a file handed to the e-archive, as an e-archive task item's result reports it
 * (code 0 success, 1 error, 2 not done). The export adapters set it on each request and batch;
 * {@link #withMessage(String)} puts the server's or the error's text in the description.
 */
public enum Status {

	NONE(2, "Not sent to the e-archive"),
	PROCESSED(2, "Being sent to the e-archive"),
	CANCELLED(2, "Sending cancelled"),
	EXPORT_ERROR(1, "Not sent: error"),
	EXPORTED(0, "Sent to the e-archive");

	private final int code;
	/**
	 * Not final because withMessage replaces it.
	 */
	private String description;

	Status(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Enum constants are single shared instances, so this text replaces the constant's description
	 * for every user until the next call. Returns the constant for chaining.
	 */
	public Status withMessage(String message) {
		this.description = message;
		return this;
	}
}
