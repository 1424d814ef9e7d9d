/*
 * Fits or shows the preview icon once, on the first resize of the preview's scroll pane, then
 * detaches itself.
 */
package pl.com.galmelix.digitalsignature.util.archive;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import pl.com.galmelix.digitalsignature.util.viewer.ImagePreview;

class IconFitListener implements ComponentListener {

	final ImagePreview panel;
	
	private IconFitListener(ImagePreview p) {
		panel = p;
	}
	
	@Override
	public void componentResized(final ComponentEvent e) {
		int mask = BaseSignaturePanel.getMask();
		final Dimension dim = ImagePreview.getScrollPane(panel).getViewport().getSize();
		
		// A nonzero mask always fits and then resets the label icon, regardless of icon size.
		if(mask != 0) {
			ImagePreview.onFit(panel, null);
			ImagePreview.getImageLabel(panel).setIcon(ImagePreview.getIcon(panel));
		} else if(ImagePreview.getIcon(panel).getIconWidth() > dim.getWidth()
				|| ImagePreview.getIcon(panel).getIconHeight() > dim.getHeight()) {
			// icon does not fit into the viewport in at least one dimension
			ImagePreview.onFit(panel, null);
		} else {
			// The icon fits both viewport dimensions, e.g. 400x300 in a 500x400 viewport, so it is
			// shown as is.
			ImagePreview.getImageLabel(panel).setIcon(ImagePreview.getIcon(panel));
		}
		
		// Without this removal, every later resize would refit the image.
		ImagePreview.getScrollPane(panel).removeComponentListener(this);
	}
	
	@Override
	public void componentMoved(ComponentEvent e) {
	}

	@Override
	public void componentShown(ComponentEvent e) {
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}
}
