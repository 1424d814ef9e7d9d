package pl.com.galmelix.crypto.library.gui.listeners;

/**
 * What the task-list window (gui.ProcessWindow) asks of its controller, SignatureTaskProcessor,
 * when the user presses one of its buttons: sign the current node, sign all of them, skip it, go
 * on after a node, abort, choose or show the signing and time-stamping certificates.
 */
public interface TaskObserver
{
	/**
	 * The Sign button calls this, and Sign all calls it after running and batch mode are set.
	 */
	void startSigningThread();

	void processNextStep();

	void continueProcessing();

	void confirmAbort();

	void chooseSigningCertificate();

	void chooseTimestampCertificate();

	/**
	 * Called in interactive mode; otherwise the same button calls showSigningCertificate.
	 */
	void chooseSigningCertificates();

	void showSigningCertificate();

	void showTimestampCertificate();

	void setPaused( boolean paused );
}
