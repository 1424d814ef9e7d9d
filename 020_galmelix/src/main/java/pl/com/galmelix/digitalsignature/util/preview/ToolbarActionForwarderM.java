/*
 * Action listener that passes its viewer and each event to the static
 * PdfSignatureViewer.dispatchFastBack, so attached components reach that handler.
 */
package pl.com.galmelix.digitalsignature.util.preview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolbarActionForwarderM implements ActionListener
	{
		ToolbarActionForwarderM(PdfSignatureViewer p)
			{
				this.viewer = p;
			}

		@Override
		public void actionPerformed(ActionEvent e)
			{
				PdfSignatureViewer.dispatchFastBack(this.viewer, e);
			}

		final PdfSignatureViewer viewer;
	}
