/*
 * Action listener that passes its viewer and each event to the static
 * PdfSignatureViewer.dispatchFitWidth, so attached components reach that handler.
 */
package pl.com.galmelix.digitalsignature.util.preview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolbarActionForwarderK implements ActionListener
	{
		ToolbarActionForwarderK(PdfSignatureViewer p)
			{
				this.viewer = p;
			}

		@Override
		public void actionPerformed(ActionEvent e)
			{
				PdfSignatureViewer.dispatchFitWidth(this.viewer, e);
			}

		final PdfSignatureViewer viewer;
	}
