/*
 * Shows an image in a borderless AWT window that is sized to the image and centred on the screen.
 * The constructor makes the window visible straight away, and paint draws the image at the
 * top-left corner.
 */
package pl.com.galmelix.ui;

class SplashWindow extends java.awt.Window {
    private static final long serialVersionUID = 6956468323044736897L;
    private java.awt.Image image;
    final SplashOwner owner;

    SplashWindow(SplashOwner owner, java.awt.Frame parent, java.awt.Image image) {
        super(parent);
        this.owner = owner;
        this.image = image;
        // Image.getWidth and getHeight return -1 while the size is still unknown, so the image
        // should be loaded before this runs.
        setSize(
                image.getWidth(SplashOwner.getImageObserver()),
                image.getHeight(SplashOwner.getImageObserver())
        );
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        java.awt.Rectangle bounds = getBounds();
        // For example, a 400-pixel-wide image on a 1920-pixel-wide screen gives x = (1920 - 400) /
        // 2 = 760.
        setLocation((screenSize.width - bounds.width) / 2, (screenSize.height - bounds.height) / 2);
        setVisible(true);

    }

    @Override
    public void paint(java.awt.Graphics g) {
        if (image != null) {
            g.drawImage(image, 0, 0, this);
        }
    }

}
