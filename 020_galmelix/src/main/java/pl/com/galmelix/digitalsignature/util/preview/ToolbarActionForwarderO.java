/*
 * Action listener that passes its viewer and each event to the static
 * PdfSignatureViewer.dispatchFastForward, so attached components reach that handler.
 */
package pl.com.galmelix.digitalsignature.util.preview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolbarActionForwarderO implements ActionListener
	{
		ToolbarActionForwarderO(PdfSignatureViewer p)
			{
				this.viewer = p;
			}

		@Override
		public void actionPerformed(ActionEvent e)
			{
				PdfSignatureViewer.dispatchFastForward(this.viewer, e);
			}

		final PdfSignatureViewer viewer;
	}
