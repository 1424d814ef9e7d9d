/*
 * Displays an image in a window owned by the given frame, sized to the image and centered on the
 * screen; the constructor makes the window visible, and paint redraws the image at the top-left
 * corner.
 */
package pl.com.galmelix.ui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

class SplashWindow extends Window {

	private static final long serialVersionUID = 6956468323044736897L;
	private Image image;
	final SplashFrame owner;

	SplashWindow(SplashFrame splashFrame, Frame frame, Image image) {
		super(frame);
		owner = splashFrame;

		this.image = image;
		
		setSize(this.image.getWidth(SplashFrame
				.getObserver()), this.image.getHeight(SplashFrame.getObserver()));
		// Center the window
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize
		(); // Determine the screen size
		// Centering example: a 1920x1080 screen and a 400x300 image give a location of (760, 390).
		Rectangle windDim = getBounds();
		// Determine the window size
		setLocation((screenDim.width - windDim.width) / 2, (screenDim.height
				- windDim.height) / 2);
		// Place the window
		setVisible(true); // Show the window
	}

	@Override
	public void paint(Graphics g) {
		if (image != null) {
			g.drawImage(image, 0, 0, this);
		}
	}
}
