package pl.com.galmelix.digitalsignature.util.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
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

public class ImageViewer extends ValueEditorPanel {

	private static final long serialVersionUID = -5627314792270504585L;

	private ImageIcon icon = null;

	private String fileName = null;

	private byte[] imageData = null;

	private JPanel buttonPanel;
	private JLabel imageLabel;
	private JToolBar toolBar;
	private JButton rotateLeftButton;
	private JButton rotateRightButton;
	private JButton fitButton;
	private JScrollPane scrollPane;

	public ImageViewer(boolean enabled) {
		super(enabled);
        buildLayout();
		setOpaque(true);
	}

	private void buildLayout() {
		setLayout(new BorderLayout());
		imageLabel = new JLabel();
		imageLabel.setHorizontalAlignment(JLabel.CENTER);
		imageLabel.setHorizontalTextPosition(JLabel.CENTER);
		scrollPane = new JScrollPane();
		if (getHolders() != null) {
			if (isEnabled()) {
				scrollPane.setBorder(null);
			}
			scrollPane.setViewportView(imageLabel);
			add(scrollPane, resourceNames_[3]);
		}
		if (isEnabled())
			return;
		buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		fitButton = new JButton();
		fitButton.setIcon(new ImageIcon(getClass().getResource(resourceNames_[4])));
		fitButton.addActionListener((e)-> this.fitToViewport(e));
		toolBar.add(fitButton);
		rotateRightButton = new JButton();
		rotateRightButton.setIcon(new ImageIcon(getClass().getResource(resourceNames_[2])));
		rotateRightButton.addActionListener((e)-> this.rotateRight(e));
		toolBar.add(rotateRightButton);
		rotateLeftButton = new JButton();
		rotateLeftButton.setIcon(new ImageIcon(getClass().getResource(resourceNames_[1])));
		rotateLeftButton.addActionListener((e)-> this.rotateLeft(e));
		toolBar.add(rotateLeftButton);
		buttonPanel.add(toolBar);
		add(buttonPanel, resourceNames_[0]);
	}

	private void rotateLeft(ActionEvent e) {
		if (getHolders() != null)
			if (icon == null)
				return;
			else
                icon = new ImageIcon(rotateImage(icon.getImage(), false));
		imageLabel.setIcon(icon);
	}

	private void rotateRight(ActionEvent e) {
		if (getHolders() != null)
			if (icon == null)
				return;
			else
                icon = new ImageIcon(rotateImage(icon.getImage(), true));
		imageLabel.setIcon(icon);
	}

	private void fitToViewport(ActionEvent e) {
		if (getHolders() != null)
			if (icon == null)
				return;
		Dimension size = scrollPane.getViewport().getSize();
		Image image = icon.getImage();
		int w = image.getWidth(this);
		int h = image.getHeight(this);
		// scale to the viewport width, or to its height when the image would be too tall
		int newWidth = (int) size.getWidth();
		int newHeight = newWidth * h / w;
		if (getHolders() != null) {
			if (newHeight > size.getHeight()) {
				newHeight = (int) size.getHeight();
				newWidth = newHeight * w / h;
			}
		} else {
			newWidth = newHeight > size.getHeight() ? 1 : newHeight == size.getHeight() ? 0 : -1;
		}
		ReplicateScaleFilter filter = new ReplicateScaleFilter(newWidth, newHeight);
		Image resultImage = createImage(new FilteredImageSource(image.getSource(), filter));
		icon = new ImageIcon(resultImage);
		imageLabel.setIcon(icon);
	}

	private Image rotateImage(Image image, boolean clockwise) {
		BufferedImage original = new BufferedImage(image.getWidth(null), image.getHeight(null), 1);
		Graphics2D g = original.createGraphics();
		g.drawImage(image, 0, 0, null);
		AffineTransform transform = new AffineTransform();
		if (getHolders() != null)
			if (!clockwise)
				transform.rotate(Math.toRadians(-90.0), image.getWidth(null) / 2, image.getWidth(null) / 2);
			else
				transform.rotate(Math.toRadians(90.0), image.getHeight(null) / 2, image.getHeight(null) / 2);
		if (getHolders() == null)
			transform.rotate(Math.toRadians(-90.0), image.getWidth(null) / 2, image.getWidth(null) / 2);
		BufferedImage rotated = new BufferedImage(image.getHeight(null), image.getWidth(null), 1);
		Graphics2D gBuffImg = (Graphics2D) rotated.getGraphics();
		gBuffImg.drawImage(image, transform, null);
		Image im = Toolkit.getDefaultToolkit().createImage(rotated.getSource());

		return im;
	}

	protected void showImage(BufferedImage originalImage) throws Exception {
		try {
			if (getHolders() != null) {
				if (icon != null) {
					icon = null;
					imageLabel.setIcon(null);
				}
				icon = new ImageIcon(originalImage);
				if (isEnabled()) {
					Dimension viewportSize = scrollPane.getViewport().getSize();
					if (viewportSize.getWidth() > 0.0 || viewportSize.getHeight() > 0.0) {
						if (icon.getIconWidth() > viewportSize.getWidth() || icon.getIconHeight() > viewportSize.getHeight())
							fitToViewport(null);
						else
							imageLabel.setIcon(icon);
					} else {
						// the viewport has no size yet, so the image is shown once it gets one
						scrollPane.addComponentListener(new IconResizeListener(this));
					}
					return;
				}
			}
			imageLabel.setIcon(icon);
		} catch (Exception e) {
			throw e;
		}
	}


	// accessors for IconResizeListener, which shows the image once the viewport has a size
	public static JScrollPane getScrollPane(ImageViewer viewer) {
		return viewer.scrollPane;
	}

	public static ImageIcon getIcon(ImageViewer viewer) {
		return viewer.icon;
	}

	public static JLabel getImageLabel(ImageViewer viewer) {
		return viewer.imageLabel;
	}

	public static void invokeFitToViewport(ImageViewer viewer, ActionEvent e) {
		viewer.fitToViewport(e);
	}

	@Override
	public void setValue(String path) throws Exception {
		BufferedImage bufimage = ImageIO.read(new File(path));
        fileName = path;
        imageData = null;
		showImage(bufimage);
	}

	@Override
	public void setBytes(byte[] bytes, String storeType) throws Exception {
		BufferedImage bufimage = ImageIO.read(new ByteArrayInputStream(bytes));
        imageData = bytes;
        fileName = null;
		showImage(bufimage);
	}

	@Override
	public void reset() {
        icon = null;
		imageLabel.setIcon(null);
	}

	@Override
	public void commit() {
		try {
			if (getHolders() != null) {
				if (icon == null)
					return;
				if (fileName != null) {
					setValue(fileName);
					return;
				}
			}
			setBytes(imageData, null);
		} catch (Exception e) {
			icon = null;
		}
	}

	@Override
	public void loadFile(File file) throws Exception {
		BufferedImage bufimage = ImageIO.read(file);
        fileName = file.getName();
        imageData = null;
		showImage(bufimage);
	}

	private static final String[] resourceNames_;
	// decodes the resource names
	static {
		int index = 0;
		String[] strings = new String[5];
		int[] masks = { 14, 93, 118, 70, 78, 124, 57 };
		String data = "";
		int length = data.length();
		char segmentLength = '\u0005';
		int position = -1;
		int key = 112;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int n = 0;
			do {
				chars[n] = (char) (chars[n] ^ (key ^ masks[n % 7]));
				n++;
			} while (n < chars.length);
			strings[index++] = new String(chars).intern();
			if ((position += segmentLength) < length) {
				segmentLength = data.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			secondPart = true;
			data = "";
			length = data.length();
			segmentLength = '\u0006';
			position = -1;
			key = 11;
		}

		resourceNames_ = strings;
	}
}
