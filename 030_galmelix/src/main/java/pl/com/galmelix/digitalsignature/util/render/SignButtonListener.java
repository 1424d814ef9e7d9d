package pl.com.galmelix.digitalsignature.util.render;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The forwarder of the PDF preview's toolbar button at place 9 (in no part; written from
 * {@link PdfViewPanel}: it calls the accessor whose number is the button's place, as 021's twin).
 */
class SignButtonListener implements ActionListener {
	final PdfViewPanel panel;

	SignButtonListener(PdfViewPanel panel) {
		this.panel = panel;
	}

	/**
	 * Same target as ToolBarSignButtonListener, invokeOpenImageFile, so both buttons do the same
	 * thing.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		PdfViewPanel.invokeOpenImageFile(panel, event);
	}
}
