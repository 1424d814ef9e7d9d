/*
 * Action listener that hands every event it receives to the preview's rotateRight method, so any
 * component it is attached to triggers that call.
 */
package pl.com.galmelix.digitalsignature.util.preview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveActionForwarder implements ActionListener
	{
		SaveActionForwarder(ImagePreview p)
			{
				this.preview = p;
			}

		@Override
		public void actionPerformed(ActionEvent e)
			{
				this.preview.rotateRight(e);
			}

		final ImagePreview preview;
	}
