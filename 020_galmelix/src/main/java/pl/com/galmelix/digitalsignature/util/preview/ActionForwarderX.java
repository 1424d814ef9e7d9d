package pl.com.galmelix.digitalsignature.util.preview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A toolbar button's forwarder (in no part; written from its viewer, see {@link PdfSignatureViewer}).
 */
class ActionForwarderX implements ActionListener
	{
		ActionForwarderX(PdfSignatureViewer p)
			{
				this.viewer = p;
			}

		@Override
		public void actionPerformed(ActionEvent e)
			{
				// Passes the zoom-in button's event unchanged to the viewer's static dispatcher.
				PdfSignatureViewer.dispatchOnZoomIn(this.viewer, e);
			}

		final PdfSignatureViewer viewer;
	}
