package pl.com.galmelix.digitalsignature.util.archive;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

/**
 * The constructor is private, so instances can only be created from within this class.
 */
class IconFitListener implements ComponentListener {

	final ImagePanel panel;
	
	private IconFitListener(ImagePanel p) {
		panel = p;
	}
	
	@Override
	public void componentResized(final ComponentEvent e) {
		int mask = BaseSignaturePanel.getMask();
		final Dimension dim = ImagePanel.getScrollPane(panel).getViewport().getSize();
		
		// A nonzero mask always resets the fitted icon and shows the original icon, regardless of
		// viewport size.
		if(mask != 0) {
			ImagePanel.setFittedIcon(panel, null);
			ImagePanel.getImageLabel(panel).setIcon(ImagePanel.getIcon(panel));
		} else if(ImagePanel.getIcon(panel).getIconWidth() > dim.getWidth()
				|| ImagePanel.getIcon(panel).getIconHeight() > dim.getHeight()) {
			// icon does not fit into the viewport in at least one dimension
			ImagePanel.setFittedIcon(panel, null);
		} else {
			ImagePanel.getImageLabel(panel).setIcon(ImagePanel.getIcon(panel));
		}
		
		// Removes itself after handling the first resize, so the fit check runs once per
		// registration; later resizes of the scroll pane do not re-fit the icon.
		ImagePanel.getScrollPane(panel).removeComponentListener(this);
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
