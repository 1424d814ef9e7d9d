package pl.com.galmelix.crypto.common.utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

public class ImageUtils
{
	private ImageUtils()
	{
	}

	public static void saveSquareRightAligned(BufferedImage source,
	                                   File outputFile) throws IOException, IOException
	{
	    ParameterValidator.assertNotNull(texts[8], source);
	    ParameterValidator.assertNotNull(texts[4], outputFile);

	    int maxSide = Math.max(source.getWidth(), source.getHeight());
	    BufferedImage target = new BufferedImage(maxSide,
	                                             maxSide,
	                                             BufferedImage.TYPE_INT_ARGB);

	    Graphics2D targetGraphics = target.createGraphics();
        int x = target.getWidth() - source.getWidth();
        int y = (target.getHeight() - source.getHeight()) / 2;
        targetGraphics.drawImage(source, x, y, null);

	    ImageIO.write(target, texts[11], outputFile);

	}

	public static void saveSquareBottomAligned(BufferedImage source,
	                                   File outputFile) throws IOException
	{
	    ParameterValidator.assertNotNull(texts[8], source);
	    ParameterValidator.assertNotNull(texts[1], outputFile);

	    int maxSide = Math.max(source.getWidth(), source.getHeight());
	    BufferedImage target = new BufferedImage(maxSide,
	                                             maxSide,
	                                             BufferedImage.TYPE_INT_ARGB);

	    Graphics2D targetGraphics = target.createGraphics();
        int x = (target.getWidth() - source.getWidth()) / 2;
        int y = target.getHeight() - source.getHeight();
        targetGraphics.drawImage(source, x, y, null);

	    ImageIO.write(target, texts[10], outputFile);

	}

	public static void saveFileSquareRightAligned(File source,
	                                   File outputFile) throws IOException
	{
	    ImageUtils.saveSquareRightAligned(ImageIO.read(source),
	                                      outputFile);
	}

	public static void saveFileSquareBottomAligned(File source,
	                                   File outputFile) throws IOException
	{
	    ImageUtils.saveSquareBottomAligned(ImageIO.read(source),
	                                          outputFile);
	}

	public static BufferedImage scaleToFit(BufferedImage source,
	                                       Dimension containerSize)
	{
	    ParameterValidator.assertNotNull(texts[3], source);
	    ParameterValidator.assertNotNull(texts[9], containerSize);

	    int imageWidth = source.getWidth(null);
	    int imageHeight = source.getHeight(null);
	    int targetWidth = (int) containerSize.getWidth();
	    int targetHeight = targetWidth * imageHeight / imageWidth;
	    if (targetHeight > containerSize.getHeight())
	    {
	        targetHeight = (int) containerSize.getHeight();
	        targetWidth = targetHeight * imageWidth / imageHeight;
	    }

        double sx = (double) targetWidth / imageWidth;
        double sy = (double) targetHeight / imageHeight;

        AffineTransformOp operation =
            new AffineTransformOp(
                        AffineTransform.getScaleInstance(sx, sy),
                        AffineTransformOp.TYPE_BILINEAR);

		BufferedImage target =
		            new BufferedImage(targetWidth,
		                              targetHeight,
		                              source.getType());

		return operation.filter(source, target);
	}

	/**
	 * Builds an image of the given size with the picture in one half and
	 * the dated text in the rest. A tall result gets the picture above the
	 * text, a wide one gets it left of the text.
	 * @param imageX the width of the result.
	 * @param imageY the height of the result.
	 * @param image the picture to place, or null for text only.
	 * @param certificate the text shown before the date.
	 * @return the built image.
	 */
	public static Image renderImageWithText(final int imageX,
	                                      final int imageY,
	                                      final Image image,
	                                      final String certificate)
	{
        Image result = new BufferedImage(imageX, imageY,
                                         BufferedImage.TYPE_INT_ARGB);

        final boolean isVertical = imageY > imageX;
        int textboxWidth = imageX;
        int textboxHeight = imageY;

        Graphics2D graphics = (Graphics2D) result.getGraphics();
        if (image != null)
        {
            final int imageWidth = image.getWidth(null);
            final int imageHeight = image.getHeight(null);

            int width, height;

            // set max size image, the text gets the other half
            if (isVertical)
            {
                width = imageX;
                height = imageY / 2;
                textboxHeight = imageY / 2;
            } else
            {
                width = imageX / 2;
                height = imageY;
                textboxWidth = imageX / 2;
            }
            final int maxWidth = width;
            final int maxHeight = height;

            final float factorLW = (float)  width / imageWidth;
            width  = (int) (factorLW * imageWidth);
            height = (int) (factorLW * imageHeight);

            if (height > maxHeight)
            {
                final float factorH = (float) maxHeight / imageHeight;
                width  = (int) (factorH * imageWidth);
                height = (int) (factorH * imageHeight);
            }

            // center the picture in its half
            int imageFormatX = (maxWidth - width) / 2;
            int imageFormatY = (maxHeight - height) / 2;

      	    graphics.drawImage(image.getScaledInstance(width,
			                      		                   height,
			                                               Image.SCALE_FAST),
			                      	           imageFormatX,
			                      	           imageFormatY,
			                      	           null);
        }
        graphics.setColor(Color.BLACK);

	    // compose text
	    String subjectText = buildDatedText(certificate, new Date());

	    String tt[] = StringUtil.toTokenArray(subjectText, "\n");

	    final int fontSize = 1;
	    int fontStartSize = fontSize;
	    Font defaultFont = new Font(texts[6], Font.PLAIN, fontStartSize);

	    try
	    {
	     // Obtain the font from a file
	     InputStream is = Settings.getDefaultFontFileStream();

	     // Create a new font of size
	     defaultFont = Font.createFont(Font.TRUETYPE_FONT, is).deriveFont((float) fontStartSize);

	     GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	     // Store the font in GraphicsEnvironment to be used later
	     ge.registerFont(defaultFont);
	    } catch (Exception ex)
	    {
	        ex.printStackTrace();
	    }

	    // take the largest font size at which the text still fits the textbox
	    FontRenderContext frc = graphics.getFontRenderContext();
        Font font = null;
        Font nextFont = new Font(defaultFont.getName(),
                Font.PLAIN,
                fontSize);
        graphics.setFont(font);
        while (!textFitsHeight(graphics, textboxWidth, textboxHeight, tt, nextFont))
        {
            font = nextFont;
            nextFont = new Font(defaultFont.getName(),
                            Font.PLAIN,
                            ++fontStartSize);
        }


        Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
        attributes.put(TextAttribute.FONT, font);

        final float drawWrappingWidth = textboxWidth;
        final float drawStartWidth = imageX - textboxWidth;
        float drawStartHeight = (float) imageY - textboxHeight;

        for (String subjectRow : tt)
        {
            AttributedString text = new AttributedString(subjectRow, attributes);

            AttributedCharacterIterator paragraph = text.getIterator();
            int paragraphStart = paragraph.getBeginIndex();
            int paragraphEnd = paragraph.getEndIndex();
            LineBreakMeasurer lineMeasurer =
                          new LineBreakMeasurer(paragraph, frc);
            lineMeasurer.setPosition(paragraphStart);
            while (lineMeasurer.getPosition() < paragraphEnd)
            {

                TextLayout layout =
                            lineMeasurer.nextLayout(drawWrappingWidth);

                boolean drawPosVertical = layout.isLeftToRight();

                float positionX;
                if(drawPosVertical)
                    positionX = drawStartWidth;
                else
                    positionX = drawWrappingWidth - layout.getAdvance();


                float positionY = drawStartHeight + layout.getAscent();

                layout.draw(graphics, positionX, positionY);

                drawStartHeight = positionY
                              	               + (layout.getDescent()
                                               + layout.getLeading());
            }
        }
        return result;
    }

	public static byte[] toPngBytes(final Image image, final String extension)
	                                                     throws IOException
	{
	    byte[] result;

	    BufferedImage b = new BufferedImage(image.getWidth(null),
	                                        image.getHeight(null),
	                                        BufferedImage.TYPE_INT_ARGB);
	    b.getGraphics().drawImage(image, 0, 0, null);

	    try (ByteArrayOutputStream bbos = new ByteArrayOutputStream())
	    {
            ImageIO.write(b, extension, bbos);
            bbos.flush();

            result = bbos.toByteArray();
	    }

		return result;
	}

	/*
	 * Returns true when the rows, wrapped at drawWrappingWidth and set in
	 * the given font, are taller than drawHeight. Leaves the font set on
	 * the graphics.
	 */
	private static boolean textFitsHeight(Graphics2D graphics,
	                                      float drawWrappingWidth,
	                                      float drawHeight,
	                                      String[] tt,
	                                      Font font)
	{
        Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
        attributes.put(TextAttribute.FONT, font);
        graphics.setFont(font);
        float positionY = 0;

        FontRenderContext frc = graphics.getFontRenderContext();

        for (String subjectRow : tt)
        {
            AttributedString text = new AttributedString(subjectRow, attributes);

            AttributedCharacterIterator paragraph = text.getIterator();
            int paragraphStart = paragraph.getBeginIndex();
            int paragraphEnd = paragraph.getEndIndex();
            LineBreakMeasurer lineMeasurer =
                          new LineBreakMeasurer(paragraph, frc);
            lineMeasurer.setPosition(paragraphStart);
            while (lineMeasurer.getPosition() < paragraphEnd)
            {

                TextLayout layout = lineMeasurer.nextLayout(drawWrappingWidth);

                positionY += layout.getAscent();

                positionY += layout.getDescent() + layout.getLeading();

                if (positionY > drawHeight)
                	return true;
            }
        }
        return false;
	}

    public static String buildDatedText(String certificate, Date date)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(texts[12]);
        sb.append(texts[0]);
        sb.append(texts[7]);

        // break the line after each comma, dropping a space that follows it
        for(int pos = 0; pos < certificate.length() ; pos++)
        {
            char c = certificate.charAt(pos);
            sb.append(c);
            if(c == ',' && pos + 1 < certificate.length())
            {
                char next = certificate.charAt(pos + 1);
                if(next != '\n')
                    sb.append('\n');
                if(next == ' ')
                    pos++;
            }
        }
        sb.append(texts[7]);
        sb.append(texts[7]);
        sb.append(texts[2]);

        sb.append(new SimpleDateFormat(texts[5]).format(date));

		return sb.toString();
    }

    public static String describeCertificate(KeyCertInfo certInfo)
    {
		StringBuilder dCert = new StringBuilder();
		dCert.append(certInfo.getCommonName());

		String organisationName =
		        certInfo.getOrganizationName();
		if (organisationName != null && organisationName.length() > 0)
		{
			dCert.append("\n");
			dCert.append(organisationName);
		}
		return dCert.toString();
	}

    private static final String[] texts;

   // decodes the text table from two encoded blocks of length-prefixed entries
   static
   {
       String[] values = new String[13];
       int textIndex = 0;
       String text = "";
       int lenght = "".length();
       char ch = '\u0002';
       int offset = -1;
       int code = 47;
       boolean lastPart = false;
       while (true)
       {
           offset++;
           String source = text.substring(offset, offset + ch);
           char[] chars = source.toCharArray();
           int j = 0;
           do
           {
               int mask;
               switch (j % 7)
               {
               case 0:
                   mask = 50;
                   break;
               case 1:
                   mask = 19;
                   break;
               case 2:
                   mask = 81;
                   break;
               case 3:
                   mask = 29;
                   break;
               case 4:
                   mask = 38;
                   break;
               case 5:
                   mask = 58;
                   break;
               default:
                   mask = 74;
                   break;
               }
               chars[j] = (char) (chars[j] ^ (code ^ mask));
               j++;
           }
           while (j < chars.length);
           String value = new String(chars);
           value = value.intern();
           values[textIndex++] = value;
           if ((offset += ch) < lenght)
           {
               ch = text.charAt(offset);
               continue;
           }
           if (lastPart)
               break;
           lastPart = true;
           text = "";
           lenght = "".length();
           ch = '\u0003';
           offset = -1;
           code = 28;
       }
       texts = values;
   }
}
