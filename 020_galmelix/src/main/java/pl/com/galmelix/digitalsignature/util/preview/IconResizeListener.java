/*
 * One-shot listener on the preview's scroll pane that decides how a newly shown image is displayed
 * once the viewport has a real size. On the first resize it fits the image to the viewport if the
 * icon is wider or taller than it, and otherwise shows the icon at its own size. Either way it
 * removes itself, so later resizes leave the image alone.
 */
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
				Dimension dim = this.preview.scrollPane
						.getViewport().getSize();
				if (preview.icon.getIconWidth() > dim
						.getWidth()
						|| preview.icon.getIconHeight() > dim
								.getHeight())
					{
						this.preview.fitToViewport(null);
						this.preview.scrollPane
								.removeComponentListener(this);
						return;
					}
				this.preview.imageLabel.setIcon(
						this.preview.icon);
				this.preview.scrollPane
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
