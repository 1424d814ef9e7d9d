package pl.com.galmelix.crypto.library.archive;

/**
 * The state of a file handed to the e-archive, as an e-archive task item's result reports it
 * (code 0 success, 2 not done).
 */
public enum Status {

	NONE(2, "Not sent to the e-archive"),
	SENT(0, "Sent to the e-archive");

	private final int code;
	private final String description;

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
}
