/*
 * Reacts to the first resize of an image preview's scroll pane by choosing once whether the image
 * is fitted to the viewport or shown at its own size.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class IconFitListener implements ComponentListener {
	IconFitListener(final ImagePreview imagePreview) {
		viewer = imagePreview;
	}

	@Override
	public void componentHidden(final ComponentEvent componentevent) {
	}

	@Override
	public void componentMoved(final ComponentEvent componentevent) {
	}

	// Handles only the first resize, then unregisters itself.
	@Override
	public void componentResized(final ComponentEvent componentevent) {
		int resizeMode = BasePanel.getState();
		final Dimension d = ImagePreview.getScrollPane(viewer).getViewport().getSize();
		// Fitting is chosen when the state is 0 or the icon exceeds the viewport on either axis;
		// an 800x600 icon in a 640x700 viewport is fitted because 800 > 640.
		if ((resizeMode == 0)
				|| (ImagePreview.getIcon(viewer).getIconWidth() > d.getWidth())
				|| ((ImagePreview.getIcon(viewer).getIconHeight() > d.getHeight()))) {
			ImagePreview.onFit(viewer, null);
			if (resizeMode == 0)
				ImagePreview.getImageLabel(viewer).setIcon(ImagePreview.getIcon(viewer));
			ImagePreview.getScrollPane(viewer).removeComponentListener(this);
		} else {
			// State is nonzero and the icon fits wholly, so it is shown unscaled.
			ImagePreview.getImageLabel(viewer).setIcon(ImagePreview.getIcon(viewer));
			ImagePreview.getScrollPane(viewer).removeComponentListener(this);
		}
	}

	@Override
	public void componentShown(final ComponentEvent componentevent) {
	}

	/**
	 * Preview whose scroll pane, label and icon are read on resize.
	 */
	final ImagePreview viewer;

}
