package pl.com.galmelix.crypto.library.gui.output;

/**
 * The PDF preview's signing switch, which the task window's delegate is: signing enabled while the
 * signing step is shown, the view locked when it is left (021's {@code PdfViewPanel} implements it).
 */
public interface SignatureStateListener {

	/**
	 * ContentLoader calls exactly one of these each time a preview is loaded: enableSigning in
	 * SIGN mode, lockView otherwise.
	 */
	void lockView();

	void enableSigning();
}
