/*
 * Action listener that passes its viewer and each event to the static
 * PdfSignatureViewer.dispatchFitHeightBody, so attached components reach that handler.
 */
package pl.com.galmelix.digitalsignature.util.preview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolbarActionForwarderJ implements ActionListener
	{
		ToolbarActionForwarderJ(PdfSignatureViewer p)
			{
				this.viewer = p;
			}

		@Override
		public void actionPerformed(ActionEvent e)
			{
				PdfSignatureViewer.dispatchFitHeightBody(this.viewer, e);
			}

		final PdfSignatureViewer viewer;
	}
