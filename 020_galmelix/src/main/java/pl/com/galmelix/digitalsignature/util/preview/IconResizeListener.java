package pl.com.galmelix.digitalsignature.util.preview;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class IconResizeListener implements ComponentListener
	{
		private IconResizeListener(ImagePreview p)
			{
				this.preview = p;
			}

		IconResizeListener(ImagePreview p, IconResizeListener unused)
			{
				this(p);
			}

		@Override
		public void componentResized(ComponentEvent e)
			{
				Dimension dim = ImagePreview.getScrollPane(this.preview)
						.getViewport().getSize();
				if (ImagePreview.getIcon(preview).getIconWidth() > dim
						.getWidth()
						|| ImagePreview.getIcon(preview).getIconHeight() > dim
								.getHeight())
					{
						ImagePreview.fitToViewport(this.preview, null);
						ImagePreview.getScrollPane(this.preview)
								.removeComponentListener(this);
						return;
					}
				ImagePreview.getImageLabel(this.preview).setIcon(
						ImagePreview.getIcon(this.preview));
				ImagePreview.getScrollPane(this.preview)
						.removeComponentListener(this);
			}

		@Override
		public void componentMoved(ComponentEvent e)
			{
			}

		@Override
		public void componentShown(ComponentEvent e)
			{
			}

		@Override
		public void componentHidden(ComponentEvent e)
			{
			}

		final ImagePreview preview;
	}
