/*
 * One-shot resize listener for a DialogController's scroll pane. On the first resize it compares
 * the original icon with the viewport size and then removes itself. The package-visible
 * constructor ignores its forwarder and calls the private one.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class ResizeListener implements ComponentListener {

	final DialogController owner;

	/**
	 * Konstruktor
	 * @param _parent
	 */
	private ResizeListener(DialogController _parent) {
		super();

		owner = _parent;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		final Dimension size = owner.scrollPaneOf()
				.getViewport().getSize();

		// the icon does not fit into the viewport
		if (owner.originalIconOf().getIconWidth() > size.getWidth()
				|| owner.originalIconOf().getIconHeight() > size.getHeight()) {

			// The icon is too wide or too tall: an 800x600 icon in a 640x480 viewport clears the
			// displayed icon.
			owner.setDisplayedIcon(null);
		} else {
			owner.imageLabelOf()
					.setIcon(owner.originalIconOf());
		}

		// Removal only takes effect if this listener was added to scrollPaneOf(); after that,
		// later resizes no longer check the icon.
		owner.scrollPaneOf()
				.removeComponentListener(this);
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

	/**
	 * Konstruktor
	 * @param _parent
	 * @param forwarder
	 */
	ResizeListener(DialogController _parent, DialogEventForwarder forwarder) {
		this(_parent);
	}
}
