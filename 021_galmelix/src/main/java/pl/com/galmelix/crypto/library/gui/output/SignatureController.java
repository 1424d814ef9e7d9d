package pl.com.galmelix.crypto.library.gui.output;

import java.awt.image.BufferedImage;

import com.lowagie.text.Rectangle;

/**
 * The task window's controller: the task-list engine that drives a window implements it, and the
 * window hands each button, mode switch and open/close event on to it (members as the windows call them).
 */
public interface SignatureController {

	/**
	 * Most actions come in pairs, a single-task form and a batch form; the window picks one by
	 * this flag.
	 */
	boolean isBatchMode();

	boolean isPasswordRequired();

	void selectMode(String input, String output, int mode);

	void next();

	void nextBatch();

	void back();

	void backInBatch();

	void cancel();

	void cancelInBatch();

	void selectKey();

	void chooseFirstCertificate();

	void chooseSecondCertificate();

	void setBusy(boolean busy);

	void sign();

	void signBatch();

	void importFiles();

	void importBatch();

	void showDetails();

	void showIssuerDetails();

	void showSignerDetails();

	void performSubmit();

	void performSecondaryAction();

	void performFinish();

	void performCancel();

	void setModified(boolean modified);

	/**
	 * The root is typed Object, so any window root can be passed in.
	 */
	void dialogOpened(Object root);

	void dialogClosing();

	/**
	 * The area is an iText rectangle on the given page.
	 */
	void log(String text, Rectangle area, int page);

	/**
	 * The limit is boxed, so callers may pass null; what null means is up to the implementation.
	 */
	void logWithLimit(String text, Rectangle area, int page, Integer limit);

	void logImage(String tag, BufferedImage image, Rectangle area, int page, Integer limit);
}
