/*
 * Action listener that passes its viewer and each event to the static
 * PdfSignatureViewer.dispatchOpenFile, so attached components reach that handler.
 */
package pl.com.galmelix.digitalsignature.util.preview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolbarActionForwarderI implements ActionListener
	{
		ToolbarActionForwarderI(PdfSignatureViewer p)
			{
				this.viewer = p;
			}

		@Override
		public void actionPerformed(ActionEvent e)
			{
				PdfSignatureViewer.dispatchOpenFile(this.viewer, e);
			}

		final PdfSignatureViewer viewer;
	}
