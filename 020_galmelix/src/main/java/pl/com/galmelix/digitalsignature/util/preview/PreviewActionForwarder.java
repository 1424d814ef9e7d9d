/*
 * Action listener that hands every event it receives to the preview's fitToViewport method, so any
 * component it is attached to triggers that call.
 */
package pl.com.galmelix.digitalsignature.util.preview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PreviewActionForwarder implements ActionListener
	{
		PreviewActionForwarder(ImagePreview p)
			{
				this.preview = p;
			}

		@Override
		public void actionPerformed(ActionEvent e)
			{
				this.preview.fitToViewport(e);
			}

		final ImagePreview preview;
	}
