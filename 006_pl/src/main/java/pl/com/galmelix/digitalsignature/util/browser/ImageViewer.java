/*
 * Shows a raster image decoded by ImageIO in a scrollable label, loaded from a path, a File or a
 * byte array. Each loader decodes first, records its source in either filePath or data, then hands
 * the image to showImage, which sets the shared icon field that every other method reads. In
 * editing mode an image larger than the viewport is scaled down to fit, or shown on the first
 * resize if the viewport has no size yet. With editing disabled a toolbar offers rotation and
 * fit-to-window, each replacing icon with a derived image until commit reloads the recorded
 * source.
 */
package pl.com.galmelix.digitalsignature.util.browser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import pl.com.galmelix.digitalsignature.util.view.ValueEditorPanel;

/**
 * Image viewer making use of ImageIO
 * 
 */
public class ImageViewer extends ValueEditorPanel {
	private static final long serialVersionUID = -5627314792270504585L;

	/** Current image */
	private ImageIcon icon = null;

	/** Saved file path or null */
	private String filePath = null;

	/** Saved data or null */
	private byte[] data = null;

	/** Creates new form ImageViewer */
	public ImageViewer(boolean edit) {
		super(edit);
		initComponents();
		this.setOpaque(true);
	}

	private void initComponents() {
		setLayout(new BorderLayout());

		imageLabel = new javax.swing.JLabel();
		imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		imageLabel.setHorizontalTextPosition(SwingConstants.CENTER);

		scrollPane = new javax.swing.JScrollPane();
		// The scroll pane loses its border only in editing mode.
		if (isEditingEnabled()) {
			scrollPane.setBorder(null);
		}
		scrollPane.setViewportView(imageLabel);

		// resourceNames[4] is the BorderLayout constraint for the scroll pane, and
		// resourceNames[0] is the one for the toolbar panel.
		add(scrollPane, resourceNames[4]);

		// In editing mode construction stops here, so the toolbar and all three button fields stay
		// null and fitToWindow is reached only through showImage or the resize listener.
		if (isEditingEnabled())
			return;

		toolbarPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setRollover(true);

		rotateLeftButton = new JButton();
		// Button icons are classpath resources named by resourceNames[1] to resourceNames[3].
		rotateLeftButton.setIcon(new ImageIcon(getClass().getResource(resourceNames[1])));
		rotateLeftButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				rotateLeft(evt);
			}
		});
		toolBar.add(rotateLeftButton);

		rotateRightButton = new JButton();
		rotateRightButton.setIcon(new ImageIcon(getClass().getResource(resourceNames[2])));
		rotateRightButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				rotateRight(evt);
			}
		});
		toolBar.add(rotateRightButton);

		fitButton = new JButton();
		fitButton.setIcon(new ImageIcon(getClass().getResource(resourceNames[3])));
		fitButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				fitToWindow(evt);
			}
		});
		toolBar.add(fitButton);

		toolbarPanel.add(toolBar);

		add(toolbarPanel, resourceNames[0]);
	}

	private void rotateLeft(ActionEvent evt) {
		if (icon == null)
			return;
		// Rotation works on the currently shown image, so it applies on top of any earlier
		// rotation or fit until a reload.
		icon = new ImageIcon(rotate(icon.getImage(), false));
		imageLabel.setIcon(icon);
	}

	private void rotateRight(ActionEvent evt) {
		if (icon == null)
			return;
		icon = new ImageIcon(rotate(icon.getImage(), true));
		imageLabel.setIcon(icon);
	}

	private void fitToWindow(ActionEvent evt) {
		if (icon == null)
			return;
		// Scales to the viewport width, then drops to the viewport height if the result is too
		// tall, keeping the aspect ratio: an 800x800 image in a 400x300 viewport gives 400x400,
		// then 300x300.
		Dimension size = scrollPane.getViewport().getSize();
		Image image = icon.getImage();
		int width = image.getWidth(this);
		int height = image.getHeight(this);
		int newWidth = (int) size.getWidth();
		int newHeight = (newWidth * height / width);
		if (newHeight > size.getHeight()) {
			newHeight = (int) size.getHeight();
			newWidth = newHeight * width / height;
		}
		// ReplicateScaleFilter copies or drops pixels, so the scaled image is not smoothed.
		ImageFilter filter = new ReplicateScaleFilter(newWidth, newHeight);
		ImageProducer producer = new FilteredImageSource(image.getSource(), filter);
		image = this.createImage(producer);
		icon = new ImageIcon(image);
		imageLabel.setIcon(icon);
	}

	/** Rotate image */
	private Image rotate(Image image, boolean right) {
		BufferedImage src = new BufferedImage(image.getWidth(null), image.getHeight(null),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = src.createGraphics();
		g.drawImage(image, 0, 0, null);
		AffineTransform transform = new AffineTransform();
		if (!right)
			transform.rotate(Math.toRadians(-90.0), image.getWidth(null) / 2,
					image.getWidth(null) / 2);
		else
			transform.rotate(Math.toRadians(90.0), image.getHeight(null) / 2,
					image.getHeight(null) / 2);
		// The destination swaps width and height, so a 200x100 image yields a 100x200 result drawn
		// through the rotation transform.
		BufferedImage dest = new BufferedImage(image.getHeight(null), image.getWidth(null),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g2D = (Graphics2D) dest.getGraphics();
		g2D.drawImage(image, transform, null);
		// Converts the buffer back to a toolkit Image so it is wrapped in an ImageIcon like the
		// other images.
		return Toolkit.getDefaultToolkit().createImage(dest.getSource());
	}

	/** Set new image */
	protected void showImage(BufferedImage image) throws Exception {
		if (icon != null) {
			icon = null;
			imageLabel.setIcon(null);
		}
		icon = new ImageIcon(image);
		// Only editing mode fits large images automatically; otherwise the image is shown at its
		// natural size.
		if (isEditingEnabled()) {
			Dimension size = scrollPane.getViewport().getSize();
			// For a 400x300 viewport, a 500x200 image is wider than the viewport and goes through
			// fitToWindow, while a 300x200 image is set unchanged.
			if (size.getWidth() > 0 || size.getHeight() > 0) {
				if (icon.getIconWidth() > size.getWidth()
						|| icon.getIconHeight() > size.getHeight()) {
					// fitToWindow reads the icon field assigned just above, so it scales the new
					// image.
					fitToWindow(null);
				} else {
					imageLabel.setIcon(icon);
				}
			} else {
				// the view has no size yet, so the image is shown on resize
				scrollPane.addComponentListener(new ImageResizeListener());
			}
		} else {
			imageLabel.setIcon(icon);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void setValue(String path) throws Exception {
		// The read happens before the fields change, so a decoding exception leaves the previous
		// source recorded.
		BufferedImage image = ImageIO.read(new File(path));
		filePath = path;
		// After each load exactly one of filePath and data is non-null, and commit picks its
		// source from that.
		data = null;
		showImage(image);
	}

	/** {@inheritDoc} */
	@Override
	public void setBytes(byte[] bytes, String fileName) throws Exception {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
		data = bytes;
		filePath = null;
		showImage(image);
	}

	/** {@inheritDoc} */
	@Override
	public void loadFile(File file) throws Exception {
		BufferedImage image = ImageIO.read(file);
		filePath = file.getPath();
		data = null;
		showImage(image);
	}

	/** {@inheritDoc} */
	@Override
	public void reset() {
		icon = null;
		// The recorded source is kept, but commit does nothing while icon is null.
		imageLabel.setIcon(null);
	}

	/** {@inheritDoc} */
	@Override
	public void commit() {
		// Reloading from the recorded source discards every rotation and scaling applied since the
		// load.
		if (icon == null)
			return;
		try {
			if (filePath != null)
				setValue(filePath);
			else
				setBytes(data, null);
		} catch (Exception e) {
			// The label still shows the previous icon, only the field is cleared.
			icon = null;
		}
	}

	/** Listener for resizing of view area */
	private class ImageResizeListener extends ComponentAdapter {

		@Override
		public void componentResized(ComponentEvent e) {
			if (icon == null)
				return;
			Dimension size = scrollPane.getViewport().getSize();
			// Scales when the image exceeds the newly sized viewport, otherwise shows it
			// unchanged.
			if (size.getWidth() > 0 && icon.getIconWidth() > size.getWidth()
					|| icon.getIconHeight() > size.getHeight()) {
				fitToWindow(null);
			} else {
				imageLabel.setIcon(icon);
			}
		}
	}

	// VARIABLES

	private javax.swing.JButton fitButton;
	private javax.swing.JLabel imageLabel;
	private javax.swing.JButton rotateLeftButton;
	private javax.swing.JButton rotateRightButton;
	private javax.swing.JScrollPane scrollPane;
	private javax.swing.JToolBar toolBar;
	private JPanel toolbarPanel;

	// END OF VARIABLES

	// RESOURCES

	private static final String[] resourceNames;
	static {
		// Decodes two packed strings into the resource names; each part after
		// the first of a packed string is preceded by its length
		String[] names = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int partLength = 5;
		int base = 122;
		boolean last = false;
		int pos = -1;
		while (true) {
			pos++;
			// Each part is the partLength characters that follow pos.
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 97;
					break;
				case 1:
					mask = 11;
					break;
				case 2:
					mask = 90;
					break;
				case 3:
					mask = 102;
					break;
				case 4:
					mask = 54;
					break;
				case 5:
					mask = 116;
					break;
				default:
					mask = 102;
					break;
				}
				// Each character is XORed with base XORed with a mask that repeats every 7
				// positions within the part.
				chars[index] = (char) (chars[index] ^ (base ^ mask));
				index++;
			} while (index < chars.length);
			names[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < packedLength) {
				// The character after a part gives the length of the next part.
				partLength = packed.charAt(pos);
			} else if (last) {
				break;
			} else {
				// After the first packed string ends, the second is decoded with its own initial
				// length and base, and the last flag stops the loop after it.
				last = true;
				packed = "";
				packedLength = packed.length();
				partLength = 'F';
				base = 124;
				pos = -1;
			}
		}
		resourceNames = names;
	}

	// END OF RESOURCES

}
