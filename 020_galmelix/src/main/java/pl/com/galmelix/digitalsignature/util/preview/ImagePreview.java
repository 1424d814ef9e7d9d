/*
 * Shows a raster image inside a scroll pane and, unless the panel's flag is set, offers a toolbar
 * to fit it to the viewport or turn it a quarter turn either way. Images come in through openPath,
 * openFile or saveBytes, which decode them with ImageIO, remember where they came from and pass
 * them to setImage. The current picture lives in icon. Rotating and fitting each replace it with a
 * derived image, so these operations build on one another, and refresh reloads the remembered
 * source to start over. Layout constraints and icon resource names come from the strings table
 * built in the static initializer.
 */
package pl.com.galmelix.digitalsignature.util.preview;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.ReplicateScaleFilter;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class ImagePreview extends FilePanel {

    private static final long serialVersionUID = -5627314792270504585L;
    private JPanel buttonPanel;
    JLabel imageLabel;
    private JToolBar toolBar;
    private JButton rotateLeftButton;
    private JButton rotateRightButton;
    private JButton fitButton;
    /**
     * Image currently shown; while it is null the rotate, fit and refresh actions do nothing.
     */
    ImageIcon icon = null;
    /**
     * Source that refresh reloads from: each open method sets one of path and data and nulls the
     * other.
     */
    private String path = null;
    private byte[] data = null;
    JScrollPane scrollPane;

    public ImagePreview(boolean readOnly) {
        super(readOnly);
        buildLayout();
        setOpaque(true);
    }

    private void buildLayout() {
        setLayout(new BorderLayout());
        imageLabel = new JLabel();
        imageLabel.setHorizontalAlignment(JLabel.CENTER);
        imageLabel.setHorizontalTextPosition(JLabel.CENTER);
        scrollPane = new JScrollPane();
        // With the flag set the panel is a bare, borderless viewer and the toolbar block below is
        // skipped, so the button fields stay null.
        if (this.getFlag()) {
            scrollPane.setBorder(null);
        }
        scrollPane.setViewportView(imageLabel);
        add(scrollPane, strings[3]);
        if (!this.getFlag()) {
            buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            toolBar = new JToolBar();
            toolBar.setFloatable(false);
            toolBar.setRollover(true);
            fitButton = new JButton();
            fitButton.setIcon(new ImageIcon(this.getClass().getResource(strings[4])));
            // Each button's action is routed through a forwarder object that receives this panel.
            fitButton.addActionListener(new PreviewActionForwarder(this));
            toolBar.add(fitButton);
            rotateRightButton = new JButton();
            rotateRightButton.setIcon(new ImageIcon(this.getClass().getResource(strings[0])));
            rotateRightButton.addActionListener(new SaveActionForwarder(this));
            toolBar.add(rotateRightButton);
            rotateLeftButton = new JButton();
            rotateLeftButton.setIcon(new ImageIcon(this.getClass().getResource(strings[2])));
            rotateLeftButton.addActionListener(new CloseActionForwarder(this));
            toolBar.add(rotateLeftButton);
            buttonPanel.add(toolBar);
            add(buttonPanel, strings[1]);
        }
    }

    void rotateLeft(ActionEvent e) {
        if (icon != null) {
            icon = new ImageIcon(rotateImage(icon.getImage(), false));
            imageLabel.setIcon(icon);
        }
    }

    void rotateRight(ActionEvent e) {
        if (icon != null) {
            icon = new ImageIcon(rotateImage(icon.getImage(), true));
            imageLabel.setIcon(icon);
        }
    }

    void fitToViewport(ActionEvent e) {
        if (icon == null) return;
        Dimension viewportSize = scrollPane.getViewport().getSize();
        Image img = icon.getImage();
        int imageWidth = img.getWidth(this);
        int imageHeight = img.getHeight(this);
        // Fit the width first, then fit to the height if the scaled height overflows. Viewport
        // 400x300 and image 800x400: width 400, height 400*400/800 = 200, which fits. Image
        // 600x900: height 400*900/600 = 600 exceeds 300, so height becomes 300 and width
        // 300*600/900 = 200. Because img is the current icon, repeated fits scale an image that
        // was already scaled or rotated.
        int newWidth = (int) viewportSize.getWidth();
        int newHeight = newWidth * imageHeight / imageWidth;
        if (newHeight > viewportSize.getHeight()) {
            newHeight = (int) viewportSize.getHeight();
            newWidth = newHeight * imageWidth / imageHeight;
        }
        // ReplicateScaleFilter resizes by copying or dropping pixels, without smoothing.
        ImageFilter filter = new ReplicateScaleFilter(newWidth, newHeight);
        ImageProducer producer = new FilteredImageSource(img.getSource(), filter);
        img = createImage(producer);
        icon = new ImageIcon(img);
        imageLabel.setIcon(icon);
    }

    private Image rotateImage(Image src, boolean clockwise) {
        int w = src.getWidth(null);
        int h = src.getHeight(null);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = image.createGraphics();
        g2d.drawImage(src, 0, 0, null);
        // The pivots are chosen so the rotated picture lands exactly inside the swapped-size
        // output. For a 200x100 image turned clockwise the pivot is (50,50) and a point (x,y) goes
        // to (100-y, x), so the result spans 100x200. Counterclockwise, the pivot is (100,100) and
        // (x,y) goes to (y, 200-x).
        AffineTransform tx = new AffineTransform();
        if (clockwise) {
            tx.rotate(Math.toRadians(90), src.getHeight(null) / 2, src.getHeight(null) / 2);
        }
        if (!clockwise) {
            tx.rotate(Math.toRadians(-90), src.getWidth(null) / 2, src.getWidth(null) / 2);
        }
        BufferedImage image2 = new BufferedImage(src.getHeight(null), src.getWidth(null), BufferedImage.TYPE_INT_RGB);
        Graphics2D g22d = (Graphics2D) image2.getGraphics();
        g22d.drawImage(src, tx, null);
        return Toolkit.getDefaultToolkit().createImage(image2.getSource());
    }

    protected void setImage(BufferedImage image) throws Exception {
        if (icon != null) {
            icon = null;
            imageLabel.setIcon(null);
        }
        icon = new ImageIcon(image);
        if (this.getFlag()) {
            Dimension viewportSize = scrollPane.getViewport().getSize();
            // The || test treats a viewport with only one non-zero side as laid out. An image
            // larger than the viewport on either side is scaled down; a smaller one is shown at
            // its own size.
            if (viewportSize.getWidth() > 0 || viewportSize.getHeight() > 0) {
                if (icon.getIconWidth() > viewportSize.getWidth() || icon.getIconHeight() > viewportSize.getHeight()) {
                    fitToViewport(null);
                } else {
                    imageLabel.setIcon(icon);
                }
            } else {
                // the viewport has no size yet, so scaling waits until it is resized
                scrollPane.addComponentListener(new IconResizeListener());
            }
        } else {
            imageLabel.setIcon(icon);
        }
    }

    @Override
    public void openPath(String path) throws Exception {
        BufferedImage image = ImageIO.read(new File(path));
        // path is recorded only after the read succeeds, so a failed read leaves the previous
        // source in place.
        this.path = path;
        this.data = null;
        setImage(image);
    }

    @Override
    public void openFile(File file) throws Exception {
        BufferedImage image = ImageIO.read(file);
        // Only the file name is kept, so refresh later passes that bare name to openPath.
        this.path = file.getName();
        this.data = null;
        setImage(image);
    }

    @Override
    public void saveBytes(byte[] data, String path) throws Exception {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        // The path argument is not used; the bytes themselves are kept for refresh.
        this.data = data;
        this.path = null;
        setImage(image);
    }

    @Override
    public void reset() {
        // path and data stay as they are, but refresh does nothing until an image is loaded again,
        // because icon is now null.
        icon = null;
        imageLabel.setIcon(null);
    }

    @Override
    public void refresh() {
        // Reloading from the source discards any rotation or fitting. If reloading throws, icon is
        // cleared and the exception goes no further.
        if (icon != null) {
            try {
                if (path != null) {
                    openPath(path);
                } else {
                    saveBytes(this.data, null);
                }
            } catch (Exception ex) {
                icon = null;
            }
        }
    }

    /**
     * Registered by setImage when the viewport had no size yet; after that, every resize of the
     * scroll pane refits the current image.
     */
    private class IconResizeListener extends ComponentAdapter {
        public void componentResized(ComponentEvent e) {
            fitToViewport(null);
        }
    }

    private static final String[] strings;

    static {
        // Fills the five-entry table from two encoded blocks. In each block the character after an
        // entry holds the next entry's length. c holds the first length, and i starts at -1 so
        // that the i++ at the top of each pass steps over the length character.
        String[] ls = new String[5];
        int counter = 0;
        String tmp = "";
        int size = tmp.length();
        int i = -1;
        char c = 'G';
        int key = 102;
        boolean lastPart = false;
    decode:
        while (true) {
            i++;
            char[] c1 = tmp.substring(i, i + c).toCharArray();
            int limit = c1.length;
            int index = 0;
            // the first character is decoded even for one-character entries
            do {
                // Each character is XORed with the block key and with a constant picked by its
                // position modulo 7, so the same character decodes differently at different
                // positions.
                c1[index] ^= key ^ switch (index % 7) {
                    case 0 -> 99;
                    case 1 -> 127;
                    case 2 -> 68;
                    case 3 -> 21;
                    case 4 -> 108;
                    case 5 -> 14;
                    default -> 72;
                };
                index++;
            } while (index < limit);
            // Decoded entries are interned and stored in order; counter runs across both blocks.
            String n = new String(c1).intern();
            ls[counter++] = n;
            if ((i += c) < size) {
                c = tmp.charAt(i);
                continue decode;
            }
            if (lastPart) {
                break decode;
            }
            // second encoded block, decoded with its own key
            tmp = "";
            // The second block restarts i at -1 with its own first length and key, and lastPart
            // makes the loop stop once that block is done.
            size = tmp.length();
            c = 6;
            i = -1;
            key = 71;
            lastPart = true;
        }
        strings = ls;
    }

}
