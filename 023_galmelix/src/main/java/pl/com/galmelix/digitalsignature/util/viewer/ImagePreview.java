package pl.com.galmelix.digitalsignature.util.viewer;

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

public class ImagePreview extends BasePanel {
	private static final long serialVersionUID = -5627314792270504585L;
	private ImageIcon icon = null;
	private String filePath = null;
	private byte[] imageBytes = null;

	private JPanel toolPanel;
	private JLabel imageLabel;
	private JToolBar toolBar;
	private JButton rotateLeftButton;
	private JButton rotateRightButton;
	private JButton fitButton;
	private JScrollPane scrollPane;

	private static final String[] lookupKeys;

	public ImagePreview(boolean active) {
		super(active);
		initComponents();
		setOpaque(true);
	}

	private void initComponents() {
		setLayout(new BorderLayout());
		imageLabel = new JLabel();
		imageLabel.setHorizontalAlignment(JLabel.CENTER);
		imageLabel.setHorizontalTextPosition(JLabel.CENTER);

		scrollPane = new JScrollPane();
		if (getActive()) {
			scrollPane.setBorder(null);
		}
		scrollPane.setViewportView(imageLabel);
		add(scrollPane, lookupKeys[0]);

		if (getActive()) {
			return;
		}

		toolPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		fitButton = new JButton();
		fitButton.setIcon(new ImageIcon(getClass().getResource(lookupKeys[2])));
		fitButton.addActionListener(new FitHeightListener(this));
		toolBar.add(fitButton);
		rotateRightButton = new JButton();
		rotateRightButton.setIcon(new ImageIcon(getClass().getResource(lookupKeys[3])));
		rotateRightButton.addActionListener(new RotateRightToolListener(this));
		toolBar.add(rotateRightButton);
		rotateLeftButton = new JButton();
		rotateLeftButton.setIcon(new ImageIcon(getClass().getResource(lookupKeys[1])));
		rotateLeftButton.addActionListener(new RotateLeftToolListener(this));
		toolBar.add(rotateLeftButton);
		toolPanel.add(toolBar);

		add(toolPanel, lookupKeys[4]);
	}

	private void rotateLeft(ActionEvent evt) {
		{
			if (icon == null) {
				return;
			}
			icon = new ImageIcon(rotateImage(icon.getImage(), false));
		}
		imageLabel.setIcon(icon);
	}

	private void rotateRight(ActionEvent evt) {
		{
			if (icon == null) {
				return;
			}
			icon = new ImageIcon(rotateImage(icon.getImage(), true));
		}
		imageLabel.setIcon(icon);
	}

	private void fitToViewport(ActionEvent evt) {

		{
			if (icon == null) {
				return;
			}
		}

		Dimension viewport = scrollPane.getViewport().getSize();
		Image toScale = icon.getImage();
		int originW = toScale.getWidth(this);
		int originH = toScale.getHeight(this);

		int newW = 0;
		int newH = 0;

		{
			newW = (int) viewport.getWidth();
		}
		newH = (int) viewport.getWidth() * originH / originW;

		if (newH > viewport.getHeight()) {

			newH = (int) viewport.getHeight();
			newW = (int) viewport.getHeight() * originW / originH;

		}

		ReplicateScaleFilter filter = new ReplicateScaleFilter(newW, newH);

		Image scaledImage = createImage(new FilteredImageSource(toScale.getSource(), filter));
		icon = new ImageIcon(scaledImage);

		imageLabel.setIcon(icon);
	}

	private Image rotateImage(Image image, boolean isRight) {

		BufferedImage imageBuff = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);

		Graphics2D graphics2D = imageBuff.createGraphics();
		graphics2D.drawImage(image, 0, 0, null);

		double rotationRequired = 0;

		if (isRight) {
			rotationRequired = Math.toRadians(90);
			AffineTransform tx = new AffineTransform();
			tx.rotate(rotationRequired, image.getHeight(null) / 2, image.getHeight(null) / 2);

			BufferedImage newBufferedImage = new BufferedImage(image.getHeight(null), image.getWidth(null), BufferedImage.TYPE_INT_RGB);
			Graphics2D newGraphics = (Graphics2D) newBufferedImage.getGraphics();
			newGraphics.drawImage(image, tx, null);

			return Toolkit.getDefaultToolkit().createImage(newBufferedImage.getSource());
		}

		rotationRequired = Math.toRadians(-90);
		AffineTransform tx = new AffineTransform();
		tx.rotate(rotationRequired, image.getWidth(null) / 2, image.getWidth(null) / 2);

		BufferedImage newBufferedImage = new BufferedImage(image.getHeight(null), image.getWidth(null), BufferedImage.TYPE_INT_RGB);
		Graphics2D newGraphics = (Graphics2D) newBufferedImage.getGraphics();

		newGraphics.drawImage(image, tx, null);

		return Toolkit.getDefaultToolkit().createImage(newBufferedImage.getSource());
	}

	protected void showImage(BufferedImage buffImg) throws Exception {
		{
			if (icon != null) {
				icon = null;
				imageLabel.setIcon(icon);
			}

			icon = new ImageIcon(buffImg);
		}

		{

			if (getActive()) {

				Dimension viewport = scrollPane.getViewport().getSize();

				// viewport not laid out yet: fit once it gets a size
				if (viewport.getWidth() <= 0 && viewport.getHeight() <= 0) {
					scrollPane.addComponentListener(new IconFitListener(this));
				} else {
					if (icon.getIconWidth() > viewport.getWidth() || icon.getIconHeight() > viewport.getHeight()) {
						fitToViewport(null);
					} else {
						imageLabel.setIcon(icon);
					}
				}

				return;
			}
			imageLabel.setIcon(icon);
		}

	}

	@Override
	public void loadText(String path) throws Exception {
		File imageFile = new File(path);
		BufferedImage buffImg = ImageIO.read(imageFile);

		filePath = path;
		imageBytes = null;

		showImage(buffImg);
	}

	@Override
	public void loadSignature(byte[] data, String dn) throws Exception {

		ByteArrayInputStream data_in = new ByteArrayInputStream(data);
		BufferedImage buffImg = ImageIO.read(data_in);

		imageBytes = data;
		filePath = null;

		showImage(buffImg);
	}

	@Override
	public void clear() {

		icon = null;
		imageLabel.setIcon(icon);
	}

	@Override
	public void refresh() {

		{
			if (icon == null) {
				return;
			}
		}
		try {

			{
				if (filePath != null) {
					loadText(filePath);
					return;
				}
			}

			loadSignature(imageBytes, null);

		}
		catch (Exception ex) {
			icon = null;
		}

	}

	@Override
	public void loadFile(File file) throws Exception {

		BufferedImage buffImg = ImageIO.read(file);

		filePath = file.getPath();
		imageBytes = null;

		showImage(buffImg);
	}

	// builds the string table from the encoded data
	static {
		String[] decoded = new String[5];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0006';
		int position = -1;
		int key = 84;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 90;
						break;
					case 1:
						mask = 16;
						break;
					case 2:
						mask = 98;
						break;
					case 3:
						mask = 20;
						break;
					case 4:
						mask = 23;
						break;
					case 5:
						mask = 40;
						break;
					default:
						mask = 112;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			chunkLength = 'G';
			position = -1;
			key = 11;
			secondPart = true;
		}
		lookupKeys = decoded;
	}

	public static void onFit(ImagePreview preview, ActionEvent evt) {
		preview.fitToViewport(evt);
	}

	static void onRotateRight(ImagePreview preview, ActionEvent evt) {
		preview.rotateRight(evt);
	}

	static void onRotateLeft(ImagePreview preview, ActionEvent evt) {
		preview.rotateLeft(evt);
	}

	public static JScrollPane getScrollPane(ImagePreview preview) {
		return preview.scrollPane;
	}

	public static ImageIcon getIcon(ImagePreview preview) {
		return preview.icon;
	}

	public static JLabel getImageLabel(ImagePreview preview) {
		return preview.imageLabel;
	}
}
