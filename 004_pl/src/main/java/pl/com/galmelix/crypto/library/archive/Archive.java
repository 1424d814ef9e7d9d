package pl.com.galmelix.crypto.library.archive;

/**
 * A file handed to the e-archive with an e-archive task item, and its state there.
 */
public class Archive {

	private Status status = Status.NONE;

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
}
