package pl.com.galmelix.digitalsignature.util.preview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseActionForwarder implements ActionListener
	{
		CloseActionForwarder(ImagePreview p)
			{
				this.preview = p;
			}

		@Override
		public void actionPerformed(ActionEvent e)
			{
				ImagePreview.rotateLeft(this.preview, e);
			}

		final ImagePreview preview;
	}
