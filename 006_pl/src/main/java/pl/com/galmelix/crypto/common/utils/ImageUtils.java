package pl.com.galmelix.crypto.common.utils;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.util.ParameterValidator;

public class ImageUtils {
	private static final String[] STRINGS;

	// decodes the string table used by this class
	static {
		String[] strings = new String[12];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0003';
		int position = -1;
		int key = 72;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength)
					.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 106;
					break;
				case 1:
					mask = 25;
					break;
				case 2:
					mask = 1;
					break;
				case 3:
					mask = 105;
					break;
				case 4:
					mask = 110;
					break;
				case 5:
					mask = 101;
					break;
				default:
					mask = 84;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			lastBlock = true;
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\n';
			position = -1;
			key = 30;
		}
		STRINGS = strings;
	}

	private ImageUtils() {
	}

	public static void writeImageSquareRight(BufferedImage img,
			File outputFile) throws IOException {
		ParameterValidator.assertNotNull(STRINGS[2], img);
		ParameterValidator.assertNotNull(STRINGS[11], outputFile);

		int maxSize = Math.max(img.getWidth(), img.getHeight());
		BufferedImage bi = new BufferedImage(maxSize, maxSize,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = bi.createGraphics();
		g2d.drawImage(img, bi.getWidth() - img.getWidth(),
				(bi.getHeight() - img.getHeight()) / 2, null);
		ImageIO.write(bi, STRINGS[9], outputFile);
	}

	public static void writeImageSquareBottom(BufferedImage img,
			File outputFile) throws IOException {
		ParameterValidator.assertNotNull(STRINGS[8], img);
		ParameterValidator.assertNotNull(STRINGS[1], outputFile);

		int maxSize = Math.max(img.getWidth(), img.getHeight());
		BufferedImage bi = new BufferedImage(maxSize, maxSize,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = bi.createGraphics();
		g2d.drawImage(img, (bi.getWidth() - img.getWidth()) / 2, bi.getHeight()
				- img.getHeight(), null);
		ImageIO.write(bi, STRINGS[0], outputFile);
	}

	public static void writeImageFileSquareRight(File inputFile,
			File outputFile) throws IOException {
		writeImageSquareRight(ImageIO.read(inputFile), outputFile);
	}

	public static void writeImageFileSquareBottom(File inputFile,
			File outputFile) throws IOException {
		writeImageSquareBottom(ImageIO.read(inputFile), outputFile);
	}

	public static BufferedImage scaleToFit(BufferedImage img, Dimension size) {
		ParameterValidator.assertNotNull(STRINGS[2], img);
		ParameterValidator.assertNotNull(STRINGS[10], size);

		int sourceWidth = img.getWidth(null);
		int sourceHeight = img.getHeight(null);

		int targetWidth = (int) size.getWidth();
		int targetHeight = targetWidth * sourceHeight / sourceWidth;

		if (targetHeight > size.getHeight()) {
			targetHeight = (int) size.getHeight();
			targetWidth = targetHeight * sourceWidth / sourceHeight;
		}

		double scaleX = (double) targetWidth / sourceWidth;
		double scaleY = (double) targetHeight / sourceHeight;

		BufferedImage targetImage = new BufferedImage(targetWidth,
				targetHeight, img.getType());
		AffineTransform at = AffineTransform.getScaleInstance(scaleX, scaleY);
		AffineTransformOp op = new AffineTransformOp(at,
				AffineTransformOp.TYPE_BILINEAR);
		op.filter(img, targetImage);

		return targetImage;
	}

	public static String formatWithDate(String input, Date date) {
		StringBuilder result = new StringBuilder();

		result.append(STRINGS[3]);
		result.append(STRINGS[7]);
		result.append(STRINGS[6]);

		int pos = 0;
		while (pos < input.length()) {
			char currentChar = input.charAt(pos);
			result.append(currentChar);
			if (currentChar == ',') {
				if (pos + 1 < input.length()
						&& input.charAt(pos + 1) != '\n') {
					result.append('\n');
				}
				if (pos + 1 < input.length() && input.charAt(pos + 1) == ' ') {
					pos++;
				}
			}
			pos++;
		}

		result.append(STRINGS[6]);
		result.append(STRINGS[6]);
		result.append(STRINGS[5]);
		result.append(new SimpleDateFormat(STRINGS[4]).format(date));

		return result.toString();
	}

	public static String formatCertInfo(KeyCertInfo info) {
		StringBuilder builder = new StringBuilder();

		builder.append(info.getCommonName());
		String organizationName = info.getOrganizationName();
		if (organizationName != null
				&& organizationName.length() > 0) {
			builder.append("\n");
			builder.append(organizationName);
		}

		return builder.toString();
	}

}
