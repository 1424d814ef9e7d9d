package pl.com.galmelix.crypto.library.archive;

import java.io.File;

/**
 * A file handed to the e-archive with an e-archive task item (the data file), and its state
 * there.
 */
public class Archive {

	/**
	 * A new Archive has no file and has not been sent.
	 */
	private Status status = Status.NONE;
	private File dataFile = null;

	public File getDataFile() {
		return dataFile;
	}

	public void setDataFile(File dataFile) {
		this.dataFile = dataFile;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
}
