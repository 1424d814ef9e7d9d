package pl.com.galmelix.digitalsignature.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Date;
import java.util.HashMap;

import org.jpedal.PdfDecoder;
import org.jpedal.objects.PdfPageData;

import pl.com.galmelix.config.flags.ConfigFlags;
import pl.com.galmelix.crypto.common.utils.ImageUtils;
import pl.com.galmelix.crypto.library.gui.callbacks.PdfWriterCallback;
import pl.com.galmelix.util.StringUtil;

public class SignatureSelectionView extends PdfDecoder implements MouseListener, MouseMotionListener {

  private static final long serialVersionUID = 2828256295436482750L;

  private Point dragStart;
  private Point dragEnd;

  private int selectionWidth = 0;
  private int selectionHeight = 0;
  private int selectionX = 0;
  private int selectionY = 0;

  private Rectangle textBounds = null;
  private float imageScale = 1;
  private Image scaledImage = null;
  private BufferedImage sourceImage = null;
  private String signatureId = null;
  private String stampText = null;

  private PdfWriterCallback listener = null;
  private boolean dragging = true;
  private boolean locked = false;
  private boolean invalid = false;

  public SignatureSelectionView() {
    addMouseListener(this);
    addMouseMotionListener(this);
    setInset(100, 100);
  }

  public String getSignatureId() {
    return signatureId;
  }

  public void setStampText(final String stampText) {
    this.stampText = stampText;
  }

  public PdfWriterCallback getListener() {
    return listener;
  }

  public void setListener(PdfWriterCallback listener) {
    this.listener = listener;
  }

  public void updateStampText(final String stampText) {
    if (null == stampText) {
      this.stampText = null;
    } else {
      this.stampText = stampText;
    }

    repaint();
  }

  public void applySignature(final BufferedImage signatureImage, final String signatureId) {
    sourceImage = signatureImage;
    scaledImage = null;
    this.signatureId = signatureId;

    repaint();

    if (null != listener) {
      listener.write(this.signatureId, toPdfRectangle(null != this.signatureId), pageNumber);
    }
  }

  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g);

    if (null != stampText) {
      drawSelection(g);

      if (!dragging) {
        drawSignatureImage(g);
      }
    }

    if (null != listener && ConfigFlags.isSelectionCheckEnabled()) {
      listener.setActive(invalid);
    }
  }

  private void drawSelection(final Graphics g) {
    if (null == dragStart || null == dragEnd) {
      return;
    }

    g.setColor(Color.BLACK);

    selectionX = dragStart.x;
    selectionY = dragStart.y;
    selectionWidth = dragEnd.x - dragStart.x;

    if (selectionWidth < 0) {
      selectionX += selectionWidth;
      selectionWidth = dragStart.x - dragEnd.x;
    }

    selectionHeight = dragEnd.y - dragStart.y;

    if (selectionHeight < 0) {
      selectionY += selectionHeight;
      selectionHeight = dragStart.y - dragEnd.y;
    }

    g.drawRect(selectionX, selectionY, selectionWidth, selectionHeight);

    if (selectionWidth > 100 * scaling && selectionHeight > 50 * scaling) {
      invalid = true;
    } else {
      invalid = false;
    }
  }

  private void drawSignatureImage(final Graphics g) {
    boolean landscapeLayout = selectionHeight > selectionWidth;

    if (selectionWidth == 0 && selectionHeight == 0) {
      selectionWidth = (int)(100 * scaling);
      selectionHeight = (int)(50 * scaling);
    }

    int halfDimension = landscapeLayout ? selectionHeight / 2 : selectionWidth / 2;
    int padding = (int)(2 * getScaling());
    textBounds = null;

    if (null == sourceImage) {
      textBounds = new Rectangle(selectionX, selectionY, selectionWidth, selectionHeight);

      drawStampText(g, textBounds);

      return;
    }

    int originalImageWidth = sourceImage.getWidth();
    int originalImageHeight = sourceImage.getHeight();
    Rectangle imageBounds = null;

    if (!landscapeLayout) {
      imageBounds = new Rectangle(
        selectionX + padding,
        selectionY + padding,
        halfDimension - padding,
        selectionHeight - padding);
      textBounds = new Rectangle(
        selectionX + halfDimension + padding / 2,
        selectionY + padding,
        halfDimension - padding / 2,
        selectionHeight - padding / 2);
    } else {
      imageBounds = new Rectangle(
        selectionX + padding,
        selectionY + padding,
        selectionWidth - padding,
        halfDimension - padding);
      textBounds = new Rectangle(
        selectionX + padding,
        selectionY + halfDimension + padding / 2,
        selectionWidth - padding,
        halfDimension - padding / 2);
    }

    float scale = (float)imageBounds.getWidth() / originalImageWidth;
    int scaledWidth = (int)(scale * originalImageWidth);
    int scaledHeight = (int)(scale * originalImageHeight);

    if (scaledHeight > imageBounds.getHeight()) {
      scale = (float)imageBounds.getHeight() / originalImageHeight;
      scaledHeight = (int)(scale * originalImageHeight);
      scaledWidth = (int)(scale * originalImageWidth);
    }

    if (null == scaledImage) {
      imageScale = scale;
      scaledImage = sourceImage.getScaledInstance(scaledWidth, scaledHeight, Image.SCALE_FAST);
    } else if (scale != imageScale) {
      imageScale = scale;
      scaledImage = sourceImage.getScaledInstance(scaledWidth, scaledHeight, Image.SCALE_FAST);
    }

    if (landscapeLayout) {
      g.drawImage(scaledImage, selectionX, selectionY + (int)(25 * getScaling()), null);

      drawStampText(g, textBounds);
    } else {
      int imageOffset = Math.min((int)(25 * getScaling()), selectionHeight - scaledHeight);

      g.drawImage(scaledImage, selectionX + halfDimension - scaledWidth, selectionY + imageOffset, null);

      drawStampText(g, textBounds);
    }
  }

  private void drawStampText(final Graphics g, final Rectangle textBounds) {
    Graphics2D g2d = (Graphics2D)g;
    float currentScaling = getScaling();
    String text = ImageUtils.formatWithDate(stampText, new Date());
    String[] lines = StringUtil.toTokenArray(text, "\n");
    LineBreakMeasurer lineMeasurer = null;
    String paragraph = null;

    int fontSize = (int)(12f * currentScaling);
    Font font = new Font(fontNames[1], Font.PLAIN, fontSize);
    g2d.setFont(font);

    FontRenderContext frc = g2d.getFontRenderContext();

    // shrink the font until the whole text fits into the bounds
    while (!textFits(g2d, textBounds, lines, font)) {
      fontSize--;
      font = new Font(fontNames[0], Font.PLAIN, fontSize);
    }

    HashMap<TextAttribute,Object> attributes = new HashMap<>();
    attributes.put(TextAttribute.FONT, font);

    float wrappingWidth = (float)textBounds.getWidth();
    float drawingPosY = 0;

    for (String line : lines) {
      paragraph = line;
      AttributedCharacterIterator paragraphIterator = new AttributedString(paragraph, attributes)
        .getIterator();
      int paragraphEnd = paragraphIterator.getEndIndex();

      lineMeasurer = new LineBreakMeasurer(paragraphIterator, frc);
      lineMeasurer.setPosition(paragraphIterator.getBeginIndex());

      while (lineMeasurer.getPosition() < paragraphEnd) {
        TextLayout layout = lineMeasurer.nextLayout(wrappingWidth);
        float drawingPosX = layout.isLeftToRight() ? 0 : wrappingWidth - layout.getAdvance();

        drawingPosY += layout.getAscent();

        layout.draw(g2d, textBounds.x + drawingPosX, textBounds.y + drawingPosY);

        drawingPosY += layout.getDescent() + layout.getLeading();
      }
    }
  }

  private boolean textFits(final Graphics2D g2d,
                           final Rectangle textBounds,
                           final String[] lines, final Font font) {
    HashMap<TextAttribute,Object> attributes = new HashMap<>();
    attributes.put(TextAttribute.FONT, font);

    g2d.setFont(font);

    FontRenderContext frc = g2d.getFontRenderContext();
    float wrappingWidth = (float)textBounds.getWidth();
    float drawingPosY = 0;

    for (String line : lines) {
      String paragraph = line;
      AttributedCharacterIterator paragraphIterator = new AttributedString(paragraph, attributes)
        .getIterator();
      int paragraphEnd = paragraphIterator.getEndIndex();

      LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(paragraphIterator, frc);
      lineMeasurer.setPosition(paragraphIterator.getBeginIndex());

      while (lineMeasurer.getPosition() < paragraphEnd) {
        TextLayout layout = lineMeasurer.nextLayout(wrappingWidth);

        drawingPosY += layout.getAscent();
        drawingPosY += layout.getDescent() + layout.getLeading();

        if (drawingPosY > textBounds.height) {
          return false;
        }

      }
    }

    return true;
  }

  @Override
  public void mouseDragged(final MouseEvent e) {
    if (!locked) {
      dragging = true;
      dragEnd = e.getPoint();

      repaint();
    }
  }

  @Override
  public void mouseMoved(final MouseEvent e) {
  // NOP
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (null == dragEnd || locked) {
      return;
    }

    dragEnd = null;
    dragStart = null;
    selectionX = 0;
    selectionY = 0;
    selectionHeight = 0;
    selectionWidth = 0;

    repaint();
  }

  @Override
  public void mousePressed(MouseEvent e) {
    if (!locked) {
      dragStart = e.getPoint();
      dragEnd = null;
      selectionHeight = selectionWidth = 0;
    }
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    if (locked) {
      return;
    }

    dragging = false;

    repaint();

    if (null != listener) {
      listener.write(signatureId, toPdfRectangle(null != signatureId), pageNumber);
    }
  }

  @Override
  public void mouseEntered(MouseEvent e) {
  // NOP
  }

  @Override
  public void mouseExited(MouseEvent e) {
  // NOP
  }

  public com.lowagie.text.Rectangle toPdfRectangle(final boolean applyOffset) {
    PdfPageData decoderPageData = getPdfPageData();

    float pdfViewOffsetX = 1;
    float containerWidth = super.getParent().getWidth();

    if (applyOffset) {
      pdfViewOffsetX = containerWidth / 2f - decoderPageData.getMediaBoxWidth(1) / 2 * getScaling();
    } else {
      pdfViewOffsetX = containerWidth - decoderPageData.getMediaBoxWidth(1) * getScaling();
    }

    float pdfPositionX = (selectionX - pdfViewOffsetX) / getScaling();
    float pdfPositionY = selectionY;

    int offsetY = decoderPageData.getCropBoxY(1);

    if (offsetY >= 0) {
      pdfPositionY = decoderPageData.getMediaBoxHeight(1) - (pdfPositionY / getScaling() + selectionHeight / getScaling());
    } else {
      pdfPositionY = -(pdfPositionY + selectionHeight) / getScaling();
    }

    return new com.lowagie.text.Rectangle(pdfPositionX,
                                          pdfPositionY,
                                          pdfPositionX + selectionWidth / getScaling(),
                                          pdfPositionY + selectionHeight / getScaling());
  }

  public boolean getLocked() {
    return locked;
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
  }

  private static final String[] fontNames;

  // decodes the class's string table
  static {
    String[] decoded = new String[2];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\u000f';
    int position = -1;
    while (true) {
      position++;
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int key;
        switch (index % 7) {
          case 0:
            key = 54;
            break;
          case 1:
            key = 18;
            break;
          case 2:
            key = 84;
            break;
          case 3:
            key = 97;
            break;
          case 4:
            key = 66;
            break;
          case 5:
            key = 68;
            break;
          default:
            key = 10;
            break;
        }
        chars[index] = (char)(chars[index] ^ (89 ^ key));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((position += chunkLength) < encodedLength) {
        chunkLength = encoded.charAt(position);
        continue;
      }
      fontNames = decoded;
      break;
    }
  }

} /* endclass */
