package pl.com.galmelix.crypto.common.utils;

import pl.com.galmelix.transport.TransportData;

/**
 * The placement of a visible signature that a task window hands to its PDF preview (021's
 * {@code PdfViewPanel.setViewSettings}): where it goes and the image it shows (a file or bytes).
 */
public class ViewSettings {

	/**
	 * Both are final and set once; the constructor does not check either for null.
	 */
	private final SignaturePlacement position;
	private final TransportData imageSource;

	public ViewSettings(SignaturePlacement position, TransportData imageSource) {
		this.position = position;
		this.imageSource = imageSource;
	}

	public SignaturePlacement getPosition() {
		return position;
	}

	public TransportData getImageSource() {
		return imageSource;
	}
}
