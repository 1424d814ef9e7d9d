package pl.com.galmelix.crypto.library.gui.output;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

/**
 * The PDF preview as the task window sees it: told which key signs, and whether its certificate
 * must be qualified (021's {@code PdfViewPanel} implements it).
 */
public interface PdfDocumentHandler {

	/**
	 * The flag is passed as the caller gives it; the implementing preview decides what it changes.
	 */
	void setKeyInfo(KeyCertInfo kci, boolean isSignedDocument);
}
