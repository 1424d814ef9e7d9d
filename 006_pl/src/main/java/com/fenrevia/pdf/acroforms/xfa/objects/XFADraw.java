/*
 * Renders one XFA draw node onto a DynamicVectorRenderer, and does all of it inside the
 * constructor. The constructor works out the node's box from its coordinates and anchor type,
 * paints any fill from the parent's matching child, and then sends each recognised child to a
 * text, line, shape, arc or image routine. Plain text is placed by alignText through setSingleLine
 * or setMultiLine. Rich text is laid out by parseHTML using updateHTMLList. Every text run ends in
 * drawEmbeddedText, which builds a small content-stream byte string for the Tj decoder. The static
 * parseExDataToMap and getHtmlDataHeight estimate rich-text height without an instance.
 */
package com.fenrevia.pdf.acroforms.xfa.objects;

import com.fenrevia.image.JDeli;
import com.fenrevia.pdf.acroforms.xfa.ExDataStyle;
import com.fenrevia.pdf.acroforms.xfa.XBox;
import com.fenrevia.pdf.acroforms.xfa.XFAFormStream;
import com.fenrevia.pdf.acroforms.xfa.XFAStyle;
import com.fenrevia.pdf.acroforms.xfa.XFAUtils;
import com.fenrevia.pdf.acroforms.xfa.XFontInfo;
import com.fenrevia.pdf.acroforms.xfa.XRect;
import com.fenrevia.pdf.acroforms.xfa.shadings.XFAShadingFactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jpedal.color.PdfColor;
import org.jpedal.color.PdfPaint;
import org.jpedal.fonts.PdfFont;
import org.jpedal.io.ColorSpaceConvertor;
import org.jpedal.io.NameLookup;
import org.jpedal.io.ObjectStore;
import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.GraphicsState;
import org.jpedal.objects.SwingShape;
import org.jpedal.objects.TextState;
import org.jpedal.parser.DecoderOptions;
import org.jpedal.parser.PdfFontFactory;
import org.jpedal.parser.PdfStreamDecoder;
import org.jpedal.parser.text.Tj;
import org.jpedal.render.DynamicVectorRenderer;
import org.jpedal.utils.LogWriter;
import org.jpedal.utils.SecureTransformerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// Element, attribute and value names are matched by their String hash codes throughout this class
public class XFADraw {

    /**
     * The XFA DOM node being drawn; its child elements decide which drawing routines run.
     */
    private final Node node;

    /**
     * Renderer that receives every shape, line, text run and image drawn for this node.
     */
    private final DynamicVectorRenderer dvr;

    /**
     * Built from the node; gives the visibility check and the margins that inset text and lines
     * from the outer box.
     */
    private final XBox box;

    /**
     * Stream decoder whose token number is raised before each drawing step, and which is passed to
     * the font measuring and resolving helpers.
     */
    private final PdfStreamDecoder decoder;

    /**
     * Gives the names lookup used for href images and the object store passed to the font helpers.
     */
    private final PdfObjectReader currentPdfFile;

    /**
     * Receives the graphics state and the built text bytes from drawEmbeddedText and draws the
     * glyphs.
     */
    private final Tj textDecoder;

    // x, y, width, height
    private double[] coordsXYWH = new double[4];
    /**
     * Copy of coordsXYWH taken after the anchor adjustment; border, fill and arc drawing use this
     * copy rather than the working array.
     */
    private double[] fullBound = new double[4];

    /**
     * Caption text taken from the value child; while it stays null, updateDrawTextExit draws the
     * border but no text.
     */
    private String captionData;

    /**
     * Left paragraph inset in points from the para attributes; alignText subtracts it from the
     * usable width and adds it to x, but parseHTML ignores it.
     */
    private double paraMarginLeft;

    /**
     * Right paragraph inset in points; like the left one, only alignText applies it.
     */
    private double paraMarginRight;

    /**
     * Font cache shared with the caller; the constructor replaces this empty map with the caller's
     * map, so fonts resolved here stay cached for later nodes.
     */
    private Map<String, PdfFont> fontCache = new HashMap<>();

    /**
     * Divisor applied to every edge thickness before it becomes a line width, so a thickness of
     * 3.06 points is drawn with width 2.0.
     */
    private static final double DPIADJUST = 1.53;

    /**
     * Assigned in the constructor just before the text and value-shape paths run, and then passed
     * to every width measurement and font resolution.
     */
    private PdfFontFactory pdfFontFactory;

    /**
     * Caption font, replaced when a font child is read; createFakeDAforXFA always takes its
     * typeface and size for the Tf operator, even when an HTML run uses a different font.
     */
    private XFontInfo capFontInfo = new XFontInfo();

    /**
     * Set when the caption came from exData markup; it chooses parseHTML over alignText and skips
     * trimming and entity unescaping.
     */
    private boolean isCaptionHTML;

    /**
     * Runs the whole drawing when the object is built. It stores its inputs, raises the token
     * number, stops for an invisible widget, computes and anchors the box, and draws the parent's
     * fill. It then either draws from the value child or border, or walks the children of the 3732
     * child.
     */
    public XFADraw(final Tj textDecoder, Node node, Node pageAreaNode, DynamicVectorRenderer dvr, final PdfObjectReader currentPdfFile, final PdfStreamDecoder decoder, Map<String, PdfFont> fontCache) {
        this.node = node;
        this.dvr = dvr;
        this.textDecoder = textDecoder;
        this.currentPdfFile = currentPdfFile;
        this.decoder = decoder;
        this.fontCache = fontCache;
        //Increase token number to ensure that order of drawing is maintained
        decoder.incrementTokenNumber();

        // Visibility is checked only after the token number has been raised, so a hidden node
        // still uses up one token.
        box = new XBox(node);
        if (!box.isVisibleWidget(node)) {
            // An early return leaves coordsXYWH and fullBound as zero arrays and draws nothing at
            // all.
            return;
        }
        // Returns the node's box as x, y, width and height relative to the page area node; every
        // drawing routine below reads this array.
        coordsXYWH = XFAFormStream.getDynamicCoordsBottom(node, pageAreaNode);

        final Element nodeEle = (Element) node;
        final String ancType = nodeEle.getAttribute("anchorType");
        // DOM getAttribute returns an empty string when the attribute is missing, so nodes without
        // an anchor type keep their coordinates unchanged.
        if (!ancType.isEmpty()) {
            handleAnchorType(ancType, coordsXYWH);
        }

        // Separate copy, so border, fill and arc drawing all see the anchored box even if the
        // working array is later changed.
        fullBound = new double[] {coordsXYWH[0], coordsXYWH[1], coordsXYWH[2], coordsXYWH[3]};
        // The parent's child hashed -1383304148 is drawn first, so this node's own content is
        // painted over that fill.
        if (node.getParentNode() != null) {
            final Node borderNode = XFAFormStream.lookForChild(node.getParentNode(), -1383304148);
            if (borderNode != null) {
                // Only the fill children of the parent are painted here; the parent's edges are
                // not drawn.
                drawParentBorder(dvr, node.getParentNode(), fullBound);
            }
        }

        // When the 3732 child is missing or empty, the value child decides the path: with it, the
        // shapes and text inside are drawn; without it, only the node's own border.
        final Node dui = XFAFormStream.lookForChild(node, 3732);
        if (dui == null || !dui.hasChildNodes()) {
            final Node valueNode = XFAFormStream.lookForChild(node, 111972721);
            if (valueNode != null) {
                pdfFontFactory = new PdfFontFactory(currentPdfFile);
                updateDrawShape();
            } else {
                drawBorder(dvr, node, coordsXYWH);
            }
        } else {
            // Each recognised child draws in turn, so a node with several matching children draws
            // each of them, in document order.
            for (int i = 0; i < dui.getChildNodes().getLength(); i++) {
                final Node duiChild = dui.getChildNodes().item(i);
                switch (duiChild.getNodeName().hashCode()) {
                    case -1004091177:
                        // The font factory must exist before the text path runs, because alignText
                        // and the HTML layout measure widths through it.
                        pdfFontFactory = new PdfFontFactory(currentPdfFile);
                        updateDrawTextExit();
                        break;
                    case -1502128971:
                        updateDrawShape();
                        break;
                    case -878615035:
                        updateDrawImageEdit();
                        break;
                    default:
                        //do nothing
                        break;
                }
            }
        }
    }

    /**
     * Shifts the box in place according to the hash of the anchor value. x moves left by a full or
     * half width, y moves up by a full or half height, or both. Values that are not recognised
     * leave the box as it is. Example: box {100, 200, 50, 20} with hash -641184182 becomes {75,
     * 210, 50, 20}.
     */
    private static void handleAnchorType(final String ancType, final double[] coordsXYWH) {
        switch (ancType.hashCode()) {
            case -1682792238:
                // Only y moves, by the full height; for {100, 200, 50, 20} this gives y = 220.
                coordsXYWH[1] += coordsXYWH[3];
                break;
            case -978346553:
                coordsXYWH[0] -= coordsXYWH[2];
                break;
            case -818275524:
                // Only y moves, by half the height; for a height of 20 this adds 10.
                coordsXYWH[1] += coordsXYWH[3] / 2;
                break;
            case -696883702:
                coordsXYWH[0] -= coordsXYWH[2] / 2;
                break;
            case -641184182:
                coordsXYWH[0] -= coordsXYWH[2] / 2;
                coordsXYWH[1] += coordsXYWH[3] / 2;
                break;
            case -621290831:
                coordsXYWH[0] -= coordsXYWH[2];
                coordsXYWH[1] += coordsXYWH[3];
                break;
            case 408923527:
                coordsXYWH[0] -= coordsXYWH[2];
                coordsXYWH[1] += coordsXYWH[3] / 2;
                break;
            case 1781909088:
                coordsXYWH[0] -= coordsXYWH[2] / 2;
                coordsXYWH[1] += coordsXYWH[3];
                break;
            default:
                break;
        }
    }

    /**
     * Reads alignment and margins from the child hashed 3433440, the caption font from the child
     * hashed 3148879, and the caption text from the value child. It then draws the node's border
     * and lays out the text. Instance fields are updated along the way, so it has effects beyond
     * its own drawing.
     */
    private void updateDrawTextExit() {
        // Defaults stored as hash codes and compared later against the same constants; a node with
        // no alignment attributes keeps these two values.
        int hAlign = 3317767, vAlign = 115029;
        String atrName;
        String atrValue;

        for (int z = 0; z < node.getChildNodes().getLength(); z++) {
            final Node child = node.getChildNodes().item(z);
            switch (child.getNodeName().hashCode()) {
                case 3433440:
                    for (int i = 0; i < child.getAttributes().getLength(); i++) {
                        atrName = child.getAttributes().item(i).getNodeName();
                        atrValue = child.getAttributes().item(i).getNodeValue();
                        // Alignment attributes store the hash of their value, not the text, so
                        // setSingleLine, setMultiLine and parseHTML can switch on it directly.
                        switch (atrName.hashCode()) {
                            case -1254185091:
                                hAlign = atrValue.hashCode();
                                break;
                            case -853376977:
                                vAlign = atrValue.hashCode();
                                break;
                            case 1970934485:
                                // convertToPoints turns the measurement string into points, which
                                // is the unit used by all the coordinates here.
                                paraMarginLeft = XFAUtils.convertToPoints(atrValue);
                                break;
                            case 975087886:
                                paraMarginRight = XFAUtils.convertToPoints(atrValue);
                                break;
                            default:
                                //do nothing
                                break;
                        }
                    }
                    break;

                case 3148879:
                    capFontInfo = XFontInfo.getFontInfoFromNode(child);
                    break;

                case 111972721:
                    // exData content is preferred and is turned into markup for parseHTML. If the
                    // transform fails, the trimmed plain text content is used and drawn as
                    // unformatted text.
                    final Node exNode = XFAFormStream.lookForChild(child, -1290477827);
                    if (exNode != null) {
                        try {
                            captionData = getTextFromExData(exNode);
                            isCaptionHTML = true;
                        } catch (final TransformerException e) {
                            isCaptionHTML = false;
                            captionData = exNode.getTextContent().trim();
                            LogWriter.writeLog("XML parsing error " + e);
                        }
                    } else {
                        // Used only when there is no exData child; the text content is kept
                        // untrimmed, with any whitespace around it.
                        final Node textNode = XFAFormStream.lookForChild(child, 3556653);
                        if (textNode != null) {
                            captionData = textNode.getTextContent();
                        }
                    }
                    break;
                default:
                    //do nothing
                    break;
            }
        }

        //draw edge border with options display:hidden and visible
        drawBorder(dvr, node, fullBound);

        // Without caption text nothing more is drawn, though the border above has already been
        // painted.
        if (captionData != null) {
            // For hAlign 108511772 the x position is worked out back from the right edge using the
            // measured width, so surrounding whitespace would shift plain text; the text is
            // trimmed first.
            if (hAlign == 108511772 && !isCaptionHTML) {
                captionData = captionData.trim();
            }

            // unescape angle brackets in plain text
            if (!isCaptionHTML) {
                // Only plain text is unescaped; for markup the HTML parser handles entities.
                // Neither pattern contains regex metacharacters, so replaceAll acts as a literal
                // replace here.
                captionData = captionData.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
            }

            final GraphicsState gs = new GraphicsState(0, 0);
            gs.setFillType(1);

            final float[][] trm = new float[3][3];

            trm[2][0] = (float) coordsXYWH[0];
            trm[2][1] = (float) coordsXYWH[1];

            if (isCaptionHTML) {
                // Markup is split into styled runs and placed line by line inside the inset box.
                parseHTML(coordsXYWH, box, capFontInfo, captionData, hAlign, vAlign);

            } else {
                trm[0][0] = capFontInfo.getSize();
                trm[1][1] = capFontInfo.getSize();

                // Plain text is wrapped to the inset width, unless the box has a minimum width,
                // and is then placed according to the alignment hashes.
                alignText(coordsXYWH, capFontInfo, hAlign, vAlign, captionData, box);
            }
        }
    }

    //get text from exdata and ensure spacing is preserved
    private static String getTextFromExData(final Node exNode) throws TransformerException {
        // A transformer from the project's factory turns the body subtree back into a markup
        // string.
        final TransformerFactory transFactory = SecureTransformerFactory.newInstance();
        final Transformer transformer = transFactory.newTransformer();

        String text = null;
        try (StringWriter buffer = new StringWriter()) {
            // Leaving out the XML declaration means the string begins directly with the body
            // markup that the HTML parser reads.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            // When there is no body child hashed 3029410, an empty string is returned and no text
            // runs come from it.
            final Node bodyNode = XFAFormStream.lookForChild(exNode, 3029410);
            if (bodyNode != null) {
                // replace the text of spacerun spans with spaces so spacing is preserved
                final NodeList list = ((Element) bodyNode).getElementsByTagName("span");
                for (int i = 0; i < list.getLength(); i++) {
                    final Node spanNode = list.item(i);

                    final String style = ((Element) spanNode).getAttribute("style");
                    // Only an exact match of the whole style string counts; a style with extra
                    // declarations keeps its original text.
                    if ("xfa-spacerun:yes".equals(style)) { // If the style of this element is spacer run
                        // Each character of the run becomes one space, so the text "abc" becomes
                        // three spaces and keeps its width in the layout.
                        final int runLen = spanNode.getTextContent().length(); // Get the text inside of the element
                        final StringBuilder runs = new StringBuilder(runLen);
                        for (int j = 0; j < runLen; j++) { // Update the text to an equivalent number of spaces
                            runs.append(' ');
                        }
                        // This changes the caller's DOM in place, so anything reading this exData
                        // later sees the spaces.
                        spanNode.setTextContent(runs.toString()); // Set the text to the new string
                    }
                }

                // Only the body subtree is written out, so text outside it in the exData node is
                // dropped.
                transformer.transform(new DOMSource(bodyNode), new StreamResult(buffer));
                text = buffer.toString();
            } else {
                text = "";
            }
        } catch (final IOException e) {
            LogWriter.writeLog(e);
        }
        return text;
    }

    /**
     * Paints only the fill children of each child hashed -1383304148 in the given node, using the
     * coordinates passed in; no edges are drawn. A matching hidden attribute value ends the whole
     * method straight away.
     */
    public static void drawParentBorder(final DynamicVectorRenderer dvr, final Node node, final double[] coords) {
        String atrName;
        String atrValue;

        for (int z = 0; z < node.getChildNodes().getLength(); z++) {
            final Node child = node.getChildNodes().item(z);
            if (child.getNodeName().hashCode() == -1383304148) {
                for (int a = 0; a < child.getAttributes().getLength(); a++) {
                    atrName = child.getAttributes().item(a).getNodeName();
                    atrValue = child.getAttributes().item(a).getNodeValue();

                    // The return leaves the method completely, so later matching children are
                    // skipped as well, not just this one.
                    if (atrName.hashCode() == -1276666629 && (atrValue.hashCode() == -1217487446 || atrValue.hashCode() == -1901805651)) {
                        return;
                    }
                }

                for (int c = 0; c < child.getChildNodes().getLength(); c++) {
                    final Node cNode = child.getChildNodes().item(c);
                    switch (cNode.getNodeName().hashCode()) {
                        case 3143043:
                            // Fill children are painted in the order they appear; later fills
                            // cover earlier ones in the renderer.
                            fill(dvr, coords, cNode);
                            break;
                        default:
                            //do nothing
                            break;
                    }
                }
            }
        }
    }

    /**
     * Draws the edges and fills of each child hashed -1383304148 in the node. Edges are placed by
     * their order: first top, then right, bottom and left. A single visible edge is repeated
     * around all four sides. A matching hidden attribute ends the method before anything is drawn.
     */
    public static void drawBorder(final DynamicVectorRenderer dvr, final Node node, final double[] coords) {
        String atrName;
        String atrValue;

        for (int z = 0; z < node.getChildNodes().getLength(); z++) {
            final Node child = node.getChildNodes().item(z);
            if (child.getNodeName().hashCode() == -1383304148) {
                for (int a = 0; a < child.getAttributes().getLength(); a++) {
                    atrName = child.getAttributes().item(a).getNodeName();
                    atrValue = child.getAttributes().item(a).getNodeValue();

                    if (atrName.hashCode() == -1276666629 && (atrValue.hashCode() == -1217487446 || atrValue.hashCode() == -1901805651)) {
                        return;
                    }
                }

                // These values last across all edges of one border, so an edge without a thickness
                // attribute reuses the previous edge's thickness.
                int edgeCount = 0;
                PdfColor edgeColor = null;
                double thickness = 1;

                final double[] temp = new double[] {coords[0], coords[1], coords[2], coords[3]};
                boolean isHidden = false;
                // Edges and fills are handled in child order, so a fill that follows the edges is
                // painted over them.
                for (int c = 0; c < child.getChildNodes().getLength(); c++) {
                    final Node cNode = child.getChildNodes().item(c);
                    switch (cNode.getNodeName().hashCode()) {
                        case 3108285:
                            // A hidden edge still counts, so it keeps its position and the next
                            // edge is still placed by its own number.
                            edgeCount++;
                            final Node presAttr = cNode.getAttributes().getNamedItem("presence");
                            // Reflects only the latest edge; after the loop this value decides
                            // whether the single-edge outline is drawn.
                            isHidden = presAttr != null && "hidden".equals(presAttr.getNodeValue());
                            for (int a = 0; a < cNode.getAttributes().getLength(); a++) {
                                final Node attr = cNode.getAttributes().item(a);
                                if (attr.getNodeName().hashCode() == -1007552652) {
                                    thickness = XFAUtils.convertToPoints(attr.getNodeValue());
                                }
                            }
                            // Without a colour child that has attributes, the edge is black.
                            // setEdgeColor keeps the previous colour when it finds no matching
                            // attribute.
                            final Node eColor = XFAFormStream.lookForChild(cNode, 94842723);
                            if (eColor != null && eColor.hasAttributes()) {
                                edgeColor = setEdgeColor(edgeColor, eColor);
                            } else {
                                edgeColor = new PdfColor(0, 0, 0);
                            }
                            if (!isHidden) {
                                // y + height is used as the top, so y grows upward in these
                                // coordinates. A fifth or later edge is counted but never drawn.
                                switch (edgeCount) {
                                    case 1: //Top
                                        // Top edge, drawn from the right corner to the left
                                        // corner; with {10, 20, 100, 30} it runs from (110, 50) to
                                        // (10, 50).
                                        drawLine(dvr, temp[0] + temp[2], temp[1] + temp[3], temp[0], temp[1] + temp[3], thickness, edgeColor);
                                        break;
                                    case 2: //Right
                                        drawLine(dvr, temp[0] + temp[2], temp[1], temp[0] + temp[2], temp[1] + temp[3], thickness, edgeColor);
                                        break;
                                    case 3: //Bottom
                                        drawLine(dvr, temp[0], temp[1], temp[0] + temp[2], temp[1], thickness, edgeColor);
                                        break;
                                    case 4: //Left
                                        drawLine(dvr, temp[0], temp[1] + temp[3], temp[0], temp[1], thickness, edgeColor);
                                        break;
                                    default:
                                        //do nothing
                                        break;
                                }
                            }
                            break;
                        case 3143043:
                            fill(dvr, coords, cNode);
                            break;
                        default:
                            //do nothing
                            break;
                    }
                }
                // With exactly one edge listed, its colour and thickness outline all four sides;
                // the top line has already been drawn once above and is drawn again here.
                if (edgeCount == 1 && !isHidden) {
                    drawRoundRect(dvr, temp, 1, edgeColor, thickness, 0);
                }
            }
        }
    }

    /**
     * Paints a fill child over the given box. The main colour defaults to white, the second to
     * black, and the shading child chooses between a gradient, a pattern or a plain fill. The
     * colour child of the fill sets the main colour, and any child's colour child sets the second.
     */
    private static void fill(final DynamicVectorRenderer dvr, final double[] coords, final Node cNode) {
        int secondShading;
        final Node color = XFAFormStream.lookForChild(cNode, 94842723);
        PdfColor fillColorMain = new PdfColor(255, 255, 255);
        PdfColor fillColorSecond = new PdfColor(0, 0, 0);
        // -1 means no shading child was found, which leads to the plain rectangle fill at the end.
        int mainShading = -1;
        secondShading = -1;

        if (color != null && color.hasAttributes()) {
            fillColorMain = getFromColorNode(color);
        }

        for (int i = 0; i < cNode.getChildNodes().getLength(); i++) {
            final Node fillChild = cNode.getChildNodes().item(i);
            switch (fillChild.getNodeName().hashCode()) {
                // Each shading kind sets a default direction or pattern hash, used when its node
                // has no type attribute.
                case -1102672091:
                    mainShading = -1102672091;
                    secondShading = -1166960543;
                    break;
                case -938579425:
                    mainShading = -938579425;
                    secondShading = -869319976;
                    break;
                case -791090288:
                    mainShading = -791090288;
                    secondShading = 1387629604;
                    break;
                default:
                    //do nothing
                    break;
            }
            // The hash of the type value replaces the default and is passed straight on;
            // drawShadedRect and drawPatternedRect leave their defaults for hashes they do not
            // know.
            if (fillChild.hasAttributes() && fillChild.getAttributes().getNamedItem("type") != null) {
                final Node type = fillChild.getAttributes().getNamedItem("type");
                secondShading = type.getNodeValue().hashCode();
            }
            // This runs for every child, shading or not, so the last child with a coloured colour
            // node gives the second colour.
            final Node shadeColorNode = XFAFormStream.lookForChild(fillChild, 94842723);
            if (shadeColorNode != null && shadeColorNode.hasAttributes()) {
                fillColorSecond = getFromColorNode(shadeColorNode);
            }
        }

        if (mainShading != -1) {
            switch (mainShading) {
                case -1102672091:
                case -938579425:
                    // Both hashes go to the gradient routine; the direction hash decides whether
                    // it is linear or radial and which way it runs.
                    drawShadedRect(dvr, coords, fillColorMain, fillColorSecond, secondShading);
                    break;
                case -791090288:
                    drawPatternedRect(dvr, coords, fillColorMain, fillColorSecond, secondShading);
                    break;
                default:
                    //do nothing
                    break;
            }
        } else {
            // Plain fill with fill type 2 and corner angle 0, which builds a filled rectangle
            // path.
            drawRoundRect(dvr, coords, 2, fillColorMain, 1.0, 0.0);
        }
    }

    /**
     * Looks for the colour attribute hashed 111972721 and parses its "r,g,b" value into a
     * PdfColor. The last matching attribute wins, and the colour passed in is returned when none
     * matches. Parts must be plain integers with no spaces, or parseInt throws; fewer than three
     * parts fail at the index.
     */
    private static PdfColor setEdgeColor(PdfColor edgeColor, final Node eColor) {
        for (int col = 0; col < eColor.getAttributes().getLength(); col++) {
            if (eColor.getAttributes().item(col).getNodeName().hashCode() == 111972721) {
                final String colStr = eColor.getAttributes().item(col).getNodeValue();
                final String[] str = colStr.split(",");
                final int[] rgb = new int[3];
                for (int cc = 0; cc < 3; cc++) {
                    // Example: "0,128,255" gives rgb {0, 128, 255}; any parts beyond the third are
                    // ignored.
                    rgb[cc] = Integer.parseInt(str[cc]);
                }
                edgeColor = new PdfColor(rgb[0], rgb[1], rgb[2]);
            }
        }
        return edgeColor;
    }

    /**
     * Returns the colour parsed from the first attribute hashed 111972721, such as "255,0,0" for
     * red. If the node has no such attribute, it returns white.
     */
    private static PdfColor getFromColorNode(final Node color) {
        String atrName;
        String atrValue;
        for (int col = 0; col < color.getAttributes().getLength(); col++) {
            atrName = color.getAttributes().item(col).getNodeName();
            atrValue = color.getAttributes().item(col).getNodeValue();
            if (atrName.hashCode() == 111972721) {
                final String[] str = atrValue.split(",");
                final int[] rgb = new int[3];
                for (int cc = 0; cc < 3; cc++) {
                    rgb[cc] = Integer.parseInt(str[cc]);
                }
                return new PdfColor(rgb[0], rgb[1], rgb[2]);
            }
        }
        return new PdfColor(255, 255, 255);
    }

    /**
     * Draws the image inside the value child. An href that the names lookup knows supplies raw
     * bytes; otherwise the element's text is taken as base64. The image is fitted into the node's
     * box and placed with its top at the box top, unless an aspect attribute chooses another
     * scaling.
     */
    private void updateDrawImageEdit() {
        // Stays true unless the bytes came from the names lookup, in which case they are used as
        // they are.
        boolean is64 = true;

        byte[] dataBytes = null;
        BufferedImage bi = null;

        final Node vn = XFAFormStream.lookForChild(node, 111972721);
        Node aspect = null;
        String hrefValue = null, imageString = null;
        if (vn != null) {
            final Node imageNode = XFAFormStream.lookForChild(vn, 100313435);
            if (imageNode != null) {
                final Node hrefNode = imageNode.getAttributes().getNamedItem("href");
                aspect = imageNode.getAttributes().getNamedItem("aspect");
                if (hrefNode != null) {
                    hrefValue = hrefNode.getNodeValue();
                    final NameLookup nameLookup = currentPdfFile.getNamesLookup();
                    // An href the lookup does not know leaves both data sources null, so nothing
                    // is drawn.
                    if (nameLookup.containsKey(hrefValue)) {
                        dataBytes = (byte[]) nameLookup.get(hrefValue);
                        try {
                            // A read failure is logged here and drawing goes on; the bytes are
                            // read again below.
                            bi = JDeli.read(dataBytes);
                        } catch (final Exception e) {
                            LogWriter.writeLog("XML parsing error " + e);
                        }
                        is64 = false;
                    }
                } else {
                    imageString = imageNode.getTextContent();
                }
            }
        }

        try {
            // Drawing needs either inline text or looked-up bytes; otherwise the method ends
            // without output.
            if (imageString != null || dataBytes != null) {
                try {
                    if (is64) {
                        // The inline text is base64 decoded into the bytes JDeli reads.
                        dataBytes = XFAFormStream.decode64(imageString);
                    }
                    bi = JDeli.read(dataBytes);

                    final GraphicsState gs = new GraphicsState();
                    // The default scale stretches the image to the whole box; the aspect handling
                    // below may replace it.
                    gs.CTM[0][0] = (float) coordsXYWH[2];
                    gs.CTM[1][1] = (float) coordsXYWH[3];

                    int x = (int) coordsXYWH[0];
                    int y = (int) coordsXYWH[1];

                    // Without an aspect, propotionate fits the image inside the box and y is
                    // raised so its top meets the box top. Example: box y 100, height 50, scaled
                    // height 30 gives y = 120, top at 150.
                    if (aspect == null) {
                        // scale image proportionately
                        if (bi != null) {
                            final Rectangle rectA = XFAUtils.propotionate(bi.getWidth(), bi.getHeight(), coordsXYWH[2], coordsXYWH[3]);
                            y = (int) (coordsXYWH[1] + coordsXYWH[3] - rectA.getHeight());
                            gs.CTM[0][0] = (float) rectA.getWidth();
                            gs.CTM[1][1] = (float) rectA.getHeight();
                        }
                    } else {
                        // The aspect value's hash picks the scaling; setAspect returns the y to
                        // use.
                        y = setAspect(bi, aspect, gs, y, coordsXYWH);
                    }

                    gs.x = x;
                    gs.y = y;
                    // The translation goes in the CTM as well as gs.x and gs.y, so the CTM alone
                    // positions and scales the image.
                    gs.CTM[2][0] = x;
                    gs.CTM[2][1] = y;

                    // Custom-type images are converted to ARGB before they reach the renderer.
                    if (bi != null && bi.getType() == BufferedImage.TYPE_CUSTOM) {
                        bi = ColorSpaceConvertor.convertToARGB(bi);
                    }

                    dvr.drawImage(1, bi, gs, false, null, -1);
                } catch (final Exception ex) {
                    // Errors from decoding, reading or drawing are logged, and this node draws no
                    // image.
                    LogWriter.writeLog("Negative size error " + ex);
                }
            }
        } catch (final Exception e) {
            LogWriter.writeLog("Exception in image data " + e);
        }
    }

    /**
     * Sets the image scale in the CTM for the hashed aspect value and returns the y to use. The
     * cases scale to the box height, fit proportionately with top alignment, stretch to the box,
     * or scale to the box width with top alignment. Other values keep the CTM the caller set. All
     * cases except the stretch read from the image, so it must not be null.
     */
    private static int setAspect(final BufferedImage bi, final Node aspect, final GraphicsState gs, int y, final double[] coordsXYWH) {
        switch (aspect.getNodeValue().hashCode()) {
            case -1221029593:
                // Height-based scale; the width may go past the box. Example: box height 100 and a
                // 50 by 200 image give scaleH 0.5 and width 25, with y unchanged so the image sits
                // on the box bottom.
                double scaleH = coordsXYWH[3] / bi.getHeight();
                gs.CTM[0][0] = (float) (bi.getWidth() * scaleH);
                gs.CTM[1][1] = (float) coordsXYWH[3];
                break;
            case 101393:
                // Same placement as the no-aspect path: fitted inside the box and moved up so its
                // top meets the box top.
                final Rectangle rectA = XFAUtils.propotionate(bi.getWidth(), bi.getHeight(), coordsXYWH[2], coordsXYWH[3]);
                y = (int) (coordsXYWH[1] + coordsXYWH[3] - rectA.getHeight());
                gs.CTM[0][0] = (float) rectA.getWidth();
                gs.CTM[1][1] = (float) rectA.getHeight();

                break;
            case 3387192:
                // Stretches to the full box and ignores the image's proportions; y is unchanged.
                gs.CTM[0][0] = (float) coordsXYWH[2];
                gs.CTM[1][1] = (float) coordsXYWH[3];

                break;
            case 113126854:
                // Width-based scale with top alignment. Example: box {0, 10, 200, 100} and a 400
                // by 100 image give scaleW 0.5, height 50, and y = 10 + 100 - 50 = 60.
                final double scaleW = coordsXYWH[2] / bi.getWidth();
                gs.CTM[0][0] = (float) coordsXYWH[2];
                gs.CTM[1][1] = (float) (bi.getHeight() * scaleW);
                y = (int) (coordsXYWH[1] + coordsXYWH[3] - gs.CTM[1][1]);
                break;
            default:
                //do nothing
                break;
        }
        return y;
    }

    /**
     * Walks the children of the value child and draws each one it recognises. A text or exData
     * child runs updateDrawTextExit, which parses the whole node again, not just that child.
     * Several children draw one after another, in document order.
     */
    private void updateDrawShape() {
        final Node valueNode = XFAFormStream.lookForChild(node, 111972721);

        if (valueNode != null) {
            final NodeList childList = valueNode.getChildNodes();
            for (int z = 0; z < childList.getLength(); z++) {
                final String cName = childList.item(z).getNodeName();
                switch (cName.hashCode()) {
                    case 3321844:
                        // Draws a line across the node's box using the first edge and colour found
                        // anywhere under the node.
                        drawLine();
                        break;
                    case 1121299823:
                        drawShape(childList, z);
                        break;
                    case 100313435:
                        drawImage(childList, z);
                        break;
                    case 3556653:
                    case -1290477827:
                        updateDrawTextExit();
                        break;
                    case 96850:
                        drawArc(childList, z);
                        break;
                    default:
                        //do nothing
                        break;
                }
            }
        }
    }

    /**
     * Draws the arc into an ARGB image the size of fullBound, truncated to whole pixels, then
     * places that image at fullBound's corner. The start and sweep angles are in degrees, as Arc2D
     * expects. A width or height below one pixel makes the BufferedImage constructor throw, and
     * nothing here catches it.
     */
    private void drawArc(final NodeList childList, final int z) {
        final BufferedImage arcImage = new BufferedImage((int) fullBound[2], (int) fullBound[3], BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2 = arcImage.createGraphics();
        // With no angle attributes the arc is a full ellipse, starting at 0 and sweeping 360
        // degrees.
        double startAngle = 0;
        double sweepAngle = 360;
        boolean isCircle = false;
        String aName, aValue;

        Color fillColor = null;

        final Node arcNode = childList.item(z);
        for (int a = 0; a < arcNode.getAttributes().getLength(); a++) {
            aName = arcNode.getAttributes().item(a).getNodeName();
            aValue = arcNode.getAttributes().item(a).getNodeValue();
            switch (aName.hashCode()) {
                case -1601031791:
                    startAngle = Double.parseDouble(aValue);
                    break;
                case 1180683591:
                    sweepAngle = Double.parseDouble(aValue);
                    break;
                case -1498085729:
                    // Only the presence of the attribute is checked; its value is never read.
                    isCircle = true;
                    break;
                default:
                    //do nothing
                    break;
            }
        }

        for (int c = 0; c < arcNode.getChildNodes().getLength(); c++) {
            final Node temp = arcNode.getChildNodes().item(c);
            if (temp.getNodeName().hashCode() == 3143043) {
                final Node colorNode = XFAFormStream.lookForChild(temp, 94842723);
                if (colorNode != null && colorNode.hasAttributes()) {
                    // The colour child is expected to have a "value" attribute in "r,g,b" form. If
                    // several fill children exist, the last one sets the colour.
                    final String colStr = colorNode.getAttributes().getNamedItem("value").getNodeValue();
                    final String[] rgbs = colStr.split(",");
                    fillColor = new Color(Integer.parseInt(rgbs[0]), Integer.parseInt(rgbs[1]), Integer.parseInt(rgbs[2]));
                }
            }
        }

        if (isCircle) {
            g2.setColor(Color.BLACK);
            // A circle uses a square whose side is the shorter box side, at the image's top-left;
            // an 80 by 40 box gives a 40 by 40 circle on the left.
            final double min = Math.min(fullBound[2], fullBound[3]);

            final Arc2D arc = new Arc2D.Double(0, 0, min, min, startAngle, sweepAngle, Arc2D.OPEN); //NOPMD
            // The black outline is drawn before the fill, so a fill colour covers the inner half
            // of the stroke; filling an OPEN arc closes it along the chord.
            g2.draw(arc);
            if (fillColor != null) {
                g2.setColor(fillColor);
                g2.fill(arc);
            }
        } else {
            g2.setColor(Color.BLACK);
            final Arc2D arc = new Arc2D.Double(0, 0, fullBound[2], fullBound[3], startAngle, sweepAngle, Arc2D.OPEN); //NOPMD
            g2.draw(arc);
            if (fillColor != null) {
                g2.setColor(fillColor);
                g2.fill(arc);
            }
        }

        // The position goes only in gs.x and gs.y while the CTM translation stays zero, unlike the
        // image routines, which put it in both.
        final GraphicsState arcGS = new GraphicsState();
        arcGS.x = (float) fullBound[0];
        arcGS.y = (float) fullBound[1];

        arcGS.CTM[2][0] = 0;
        arcGS.CTM[2][1] = 0;

        arcGS.CTM[0][0] = (float) fullBound[2];
        arcGS.CTM[1][1] = (float) fullBound[3];
        dvr.drawImage(1, arcImage, arcGS, false, null, -1);
    }

    /**
     * Draws one straight line from the bottom-left to the top-right corner of the node's box,
     * after moving its bottom up and its top down by the box margins. Thickness comes from the
     * first edge element under the node, and the colour from the first colour element, defaulting
     * to black.
     */
    private void drawLine() {
        final double[] arr = new double[4];
        // Copied so that the margin adjustment does not change the shared coordinate array.
        System.arraycopy(coordsXYWH, 0, arr, 0, 4);

        double thickness = 1;
        String value;
        PdfColor lineColor = new PdfColor(0, 0, 0);

        // getElementsByTagName searches every descendant, so an edge or colour nested deeper than
        // the line still applies.
        final Node edge = ((Element) node).getElementsByTagName("edge").item(0);
        if (edge != null && edge.hasAttributes()) {
            final Node thickAtr = edge.getAttributes().getNamedItem("thickness");
            if (thickAtr != null) {
                thickness = XFAUtils.convertToPoints(thickAtr.getNodeValue());
            }
        }
        final Node color = ((Element) node).getElementsByTagName("color").item(0);
        if (color != null) {
            final Element colorEle = (Element) color;
            value = colorEle.getAttribute("value");
            // getAttribute returns an empty string when "value" is missing, which keeps the line
            // black.
            if (!value.isEmpty()) {
                final String[] str = value.split(",");
                lineColor = new PdfColor(Integer.parseInt(str[0]), Integer.parseInt(str[1]), Integer.parseInt(str[2]));
            }
        }

        // Example: y 20, height 10, bottom margin 2 and top margin 3 give y 22 and height 5, so
        // the line ends at y 27; a height of 0 after the margins gives a horizontal line.
        arr[1] += box.getMarginBottom();
        arr[3] = arr[3] - box.getMarginBottom() - box.getMarginTop();
        drawLine(dvr, arr[0], arr[1], arr[0] + arr[2], arr[1] + arr[3], thickness, lineColor);
    }

    /**
     * Draws the rectangle child of the value node over coordsXYWH. An edge child strokes the
     * outline in its colour, defaulting to black; a fill child with a colour value fills it. When
     * neither is present, a black outline is drawn.
     */
    private void drawShape(final NodeList childList, final int z) {
        final Node rect = childList.item(z);
        PdfColor edgeColor = new PdfColor(0, 0, 0);
        PdfColor rectFillColor = null;
        boolean hasEdge = false;
        // Always zero, so drawRoundRect takes the straight path here, with four separate lines or
        // a filled rectangle path.
        final double cornerAngle = 0;

        for (int r = 0; r < rect.getChildNodes().getLength(); r++) {
            final Node rectChild = rect.getChildNodes().item(r);
            switch (rectChild.getNodeName().hashCode()) {
                case 3143043:
                    final Node color = XFAFormStream.lookForChild(rectChild, 94842723);
                    // The value attribute is checked before parsing, so a fill colour without one
                    // leaves the rectangle unfilled.
                    if (color != null && color.hasAttributes() && color.getAttributes().getNamedItem("value") != null) {
                        final String colStr = color.getAttributes().getNamedItem("value").getNodeValue();
                        final String[] rgbs = colStr.split(",");
                        rectFillColor = new PdfColor(Integer.parseInt(rgbs[0]), Integer.parseInt(rgbs[1]), Integer.parseInt(rgbs[2]));
                    }
                    break;
                case 3108285:
                    hasEdge = true;
                    final Node colorNode = XFAFormStream.lookForChild(rectChild, 94842723);
                    if (colorNode != null && colorNode.hasAttributes()) {
                        final String colStr = colorNode.getAttributes().getNamedItem("value").getNodeValue();
                        final String[] rgbs = colStr.split(",");
                        edgeColor = new PdfColor(Integer.parseInt(rgbs[0]), Integer.parseInt(rgbs[1]), Integer.parseInt(rgbs[2]));
                    }
                    break;
                default:
                    //do nothing
                    break;
            }
        }

        // draw the edge and/or fill, or a default black outline if neither is given
        if (hasEdge) {
            drawRoundRect(dvr, coordsXYWH, 1, edgeColor, 1, cornerAngle);
        }
        // The fill is drawn after the outline, so it is painted over the edge's inner half.
        if (rectFillColor != null) {
            drawRoundRect(dvr, coordsXYWH, 2, rectFillColor, 1, cornerAngle);
        }
        if (!hasEdge && rectFillColor == null) {
            drawRoundRect(dvr, coordsXYWH, 1, new PdfColor(0, 0, 0), 1, cornerAngle);
        }
    }

    /**
     * Draws an image child whose text is base64 image data. It uses the same fitting and top
     * alignment as updateDrawImageEdit, or setAspect when an aspect attribute is present. Text of
     * one character or less is skipped, and any failure is logged.
     */
    private void drawImage(final NodeList childList, final int z) {
        final Node aspect = childList.item(z).getAttributes().getNamedItem("aspect");
        final String imageString = childList.item(z).getTextContent();

        try {
            if (imageString != null && imageString.length() > 1) {
                final byte[] dataBytes = XFAFormStream.decode64(imageString);
                BufferedImage bi = JDeli.read(dataBytes);

                final GraphicsState gs = new GraphicsState();
                gs.CTM[0][0] = (float) coordsXYWH[2];
                gs.CTM[1][1] = (float) coordsXYWH[3];

                gs.x = (float) coordsXYWH[0];

                int x = (int) coordsXYWH[0];
                int y = (int) coordsXYWH[1];

                if (aspect == null) {
                    // scale image proportionately
                    if (bi != null) {
                        final Rectangle rectA = XFAUtils.propotionate(bi.getWidth(), bi.getHeight(), coordsXYWH[2], coordsXYWH[3]);
                        // Example: box y 50, height 80, fitted height 60 gives y = 70, so the
                        // image's top meets the box top at 130.
                        y = (int) (coordsXYWH[1] + coordsXYWH[3] - rectA.getHeight());
                        gs.CTM[0][0] = (float) rectA.getWidth();
                        gs.CTM[1][1] = (float) rectA.getHeight();
                    }
                } else {
                    y = setAspect(bi, aspect, gs, y, coordsXYWH);
                }

                gs.x = x;
                gs.y = y;
                // The translation goes in the CTM as well as the position fields, matching the
                // placement used for drawImageEdit.
                gs.CTM[2][0] = x;
                gs.CTM[2][1] = y;

                if (bi != null && bi.getType() == BufferedImage.TYPE_CUSTOM) {
                    bi = ColorSpaceConvertor.convertToARGB(bi);
                }
                dvr.drawImage(1, bi, gs, false, null, -1);
            }
        } catch (final Exception e) {
            LogWriter.writeLog("XML parsing error " + e);
        }
    }

    /**
     * Strokes one segment with the given colour, or the default stroke colour when it is null. The
     * width is thickness divided by DPIADJUST, so 1.53 becomes 1.0. The path goes through an
     * identity matrix, so the coordinates are used as they are.
     */
    private static void drawLine(final DynamicVectorRenderer dvr, final double fromX, final double fromY, final double toX, final double toY, final double thick, final PdfColor pdfColor) {
        final GraphicsState gs = new GraphicsState();
        gs.setFillType(1);
        if (pdfColor != null) {
            gs.strokeColorSpace.setColor(pdfColor);
        }

        gs.setLineWidth((float) (thick / DPIADJUST));
        final SwingShape lineShape = new SwingShape();
        lineShape.moveTo((float) fromX, (float) fromY);
        lineShape.lineTo((float) toX, (float) toY);

        final float[][] lineCtm = new float[3][3];
        lineCtm[0][0] = 1;
        lineCtm[1][1] = 1;
        lineCtm[2][2] = 1;
        final Shape lineResult = lineShape.generateShapeFromPath(lineCtm, 3f, 0);
        dvr.drawShape(new SwingShape(lineResult), gs, 83);
    }

    /**
     * Lays out plain caption text inside the box minus its margins and the paragraph margins. The
     * text is measured, split into lines unless the box has a minimum width, and sent to the
     * single-line or multi-line placement.
     */
    private void alignText(final double[] formCoords, final XFontInfo fontInfo, final int hAlign, final int vAlign, final String captionData, final XBox box) {
        final GraphicsState gs = new GraphicsState(0, 0);
        gs.setFillType(2);
        gs.nonstrokeColorSpace.setColor(fontInfo.getColor());

        // Example: box {100, 200, 150, 40}, box margins left 2, right 2, top 1, bottom 1, and
        // paragraph left 3 give x 105, y 201, w 143 and h 38.
        final double x = formCoords[0] + box.getMarginLeft() + paraMarginLeft;
        final double y = formCoords[1] + box.getMarginBottom();
        final double w = formCoords[2] - box.getMarginRight() - box.getMarginLeft() - paraMarginLeft - paraMarginRight;
        final double h = formCoords[3] - box.getMarginTop() - box.getMarginBottom();
        final float[][] trm = new float[3][3];

        trm[0][0] = fontInfo.getSize();
        trm[1][1] = fontInfo.getSize();
        // A fixed fraction of the font size; size 10 gives 0.2, used as a small lift for
        // bottom-aligned single lines.
        final float descent = fontInfo.getSize() * 0.02f;
        final double fontHeight = fontInfo.getSize();

        // The whole caption is measured once; only the single-line path uses this width.
        final double totalWidth = XFAFormStream.getTempTotalWidth(fontInfo, captionData, decoder, fontCache, pdfFontFactory, currentPdfFile.getObjectStore());
        HashMap<Integer, String> lineMap = new HashMap<>();

        if (box.hasMinW) {
            lineMap.put(1, captionData);
        } else {
            // Lines are keyed from 1 upward, which is how both placement routines read them.
            lineMap = XFAFormStream.getTotalLines(w, captionData, fontInfo, decoder, fontCache, pdfFontFactory, currentPdfFile.getObjectStore());
        }

        if (lineMap.size() == 1) {
            setSingleLine(fontInfo, hAlign, vAlign, gs, x, y, w, h, trm, descent, fontHeight, totalWidth, lineMap);
        } else {
            setMultiLine(fontInfo, hAlign, vAlign, gs, x, y, w, h, trm, (float) fontHeight, lineMap);
        }
    }

    /**
     * Sets a starting y from the vertical alignment, moves it into the page by y, and then for
     * each line steps down one font height before drawing. The first baseline is therefore one
     * font size below the start. Each line is placed horizontally by its own measured width.
     */
    private void setMultiLine(final XFontInfo fontInfo, final int hAlign, final int vAlign, final GraphicsState gs, final double x, final double y, final double w, final double h, final float[][] trm, final float fontHeight, final HashMap<Integer, String> lineMap) {
        // Example: size 10 with 3 lines gives a block height of 30.
        final int totalHeight = fontInfo.getSize() * lineMap.size();
        switch (vAlign) {
            case 115029:
                // Starting at the full inset height puts the first baseline one font size below
                // the box top.
                trm[2][1] = (float) h;
                break;
            case -1383228885:
                if (h < totalHeight) {
                    trm[2][1] = (float) h;
                } else {
                    // When the box is taller than the block this works out to the block height, so
                    // the block rests on the box bottom. With h 50 and block 30, the baselines are
                    // 20, 10 and 0 above y.
                    trm[2][1] = (float) (h - (h - totalHeight));
                }
                break;
            case -1074341483:
                if (h <= totalHeight) {
                    trm[2][1] = (float) (h);
                } else {
                    // Centres the block. With h 50 and block 30 the start is 40, so the baselines
                    // are 30, 20 and 10 above y.
                    trm[2][1] = (float) (h - ((h - totalHeight) / 2));
                }
                break;
            // Any other value leaves the start at 0 from the new matrix, so the lines begin at y.
            default:
                //do nothing
                break;
        }

        trm[2][1] += (float) y;
        for (int z = 1; z <= lineMap.size(); z++) {
            final String text = lineMap.get(z);

            double tc, tr;

            switch (hAlign) {
                case -1364013995:
                    tc = XFAFormStream.getTempTotalWidth(fontInfo, text, decoder, fontCache, pdfFontFactory, currentPdfFile.getObjectStore());
                    // Centres each line by its own width. Example: w 143, line width 43 and x 105
                    // give 155.
                    trm[2][0] = (float) ((w - tc) / 2 + x);
                    break;
                case 108511772:
                    tr = XFAFormStream.getTempTotalWidth(fontInfo, text, decoder, fontCache, pdfFontFactory, currentPdfFile.getObjectStore());
                    // Right-aligns the line's end with the right edge; when the width is zero or
                    // less, the line starts at x.
                    trm[2][0] = (w > 0) ? (float) (w - tr + x) : (float) x;
                    break;
                default:
                    trm[2][0] = (float) x;
                    break;
            }
            // The step down comes before drawing, which is what keeps the first line inside the
            // box.
            trm[2][1] -= fontHeight;
            // Positions are truncated to whole units when drawn.
            drawEmbeddedText((int) trm[2][0], (int) trm[2][1], gs, text, fontInfo);
        }
    }

    /**
     * Places a single line. x comes from the horizontal hash: centred, right-aligned, or the left
     * edge. The baseline comes from the vertical hash: bottom plus descent, middle, or top minus
     * one font height. Any other vertical value leaves the baseline at 0 from the new matrix.
     */
    private void setSingleLine(final XFontInfo fontInfo, final int hAlign, final int vAlign, final GraphicsState gs, final double x, final double y, final double w, final double h, final float[][] trm, final float descent, final double fontHeight, final double totalWidth, final HashMap<Integer, String> lineMap) {
        switch (hAlign) {
            case -1364013995:
                // Example: w 143, totalWidth 43 and x 105 give (143 - 43) / 2 + 105 = 155.
                trm[2][0] = (float) ((w - totalWidth) / 2 + x);
                break;
            case 108511772:
                // Example: the same values give 143 - 43 + 105 = 205; when the width is zero or
                // less, the text starts at x.
                trm[2][0] = (w > 0) ? (float) (w - totalWidth + x) : (float) x;
                break;
            default:
                trm[2][0] = (float) x;
                break;
        }

        switch (vAlign) {
            case -1383228885:
                trm[2][1] = (float) (y + descent);
                break;
            case -1074341483:
                if (h > 0) {
                    // Example: h 38, font 10 and y 201 give 201 + 14 = 215. A box shorter than the
                    // font puts the baseline at y plus descent.
                    trm[2][1] = h > fontHeight ? (float) (y + (h - fontHeight) / 2) : (float) y + descent;
                } else {
                    // When the inset height is zero or negative, the baseline sits one font height
                    // above y.
                    trm[2][1] = (float) (y + fontHeight);
                }
                break;
            case 115029:
                if (h > 0) {
                    // Example: y 201, h 38 and font 10 give 229, one font height below the inset
                    // top.
                    trm[2][1] = (float) (y + h - fontHeight);
                } else {
                    // When the inset height is zero or negative, the baseline drops one font
                    // height below y.
                    trm[2][1] = (float) (y - fontHeight);
                }
                break;
            default:
                //do nothing
                break;
        }
        drawEmbeddedText((int) trm[2][0], (int) trm[2][1], gs, lineMap.get(1), fontInfo);
    }

    /**
     * Raises the token number so this text keeps its place in the drawing order. It resolves the
     * font, gives the graphics state to the text decoder, and builds a text matrix scaled by the
     * font size and moved to the position. It then runs TJ over the built bytes.
     */
    private void drawEmbeddedText(final int textX, final int textY, final GraphicsState gs, final String data, final XFontInfo fontInfo) {
        decoder.incrementTokenNumber();

        final PdfFont currentFont = XFAFormStream.resolveFont(fontInfo, decoder, fontCache, pdfFontFactory, this.currentPdfFile.getObjectStore());

        textDecoder.setGS(gs);

        final TextState currentTextState = new TextState();
        // Example: size 10 at (105, 215) gives {{10, 0, 0}, {0, 10, 0}, {105, 215, 1}}.
        currentTextState.Tm = new float[][] {{fontInfo.getSize(), 0, 0}, {0, fontInfo.getSize(), 0}, {textX, textY, 1}};
        currentTextState.setTMAtLineStart();

        final byte[] dummyJJstring = createFakeDAforXFA(data);

        // Null comes back only when Cp1252 is not available, in which case this run is skipped.
        if (dummyJJstring != null) {
            textDecoder.TJ(currentTextState, currentFont, dummyJJstring, 0, dummyJJstring.length, false);
        }
    }

    /**
     * Wraps the text in a content-stream fragment: BT, a black stroke colour, a Tf built from the
     * caption typeface and size, then a string literal for the text decoder. Parentheses are
     * escaped so the literal stays balanced. Example: "a(b)" with size 10 gives "... 10 Tf 1 TFS
     * (a\(b\))tj".
     */
    private byte[] createFakeDAforXFA(String data) {
        data = data.replace("(", "\\(");
        data = data.replace(")", "\\)");
        String dummyJJstring = '(' + data + ")tj";
        dummyJJstring = "BT 0 0 0 RG" + ' ' + capFontInfo.getTypeFace() + ' ' + capFontInfo.getSize() + " Tf 1 TFS " + dummyJJstring;

        if (DecoderOptions.isRunningOnWindows) {
            // On Windows the platform default charset is used; elsewhere Cp1252 is named outright.
            return dummyJJstring.getBytes();
        } else {
            try {
                return dummyJJstring.getBytes("Cp1252");
            } catch (final UnsupportedEncodingException ex) {
                LogWriter.writeLog("XML parsing encoding exception " + ex);
                return null;
            }
        }
    }

    /**
     * Fills (type 2) or strokes (type 1) a rectangle in the given colour. A positive corner angle
     * draws a RoundRectangle2D with bounds truncated to whole units and both arc sizes equal to
     * the angle. Otherwise a fill builds a rectangle path and a stroke draws four separate lines.
     * Other fill types set no colour and draw nothing on the straight path. Thickness only affects
     * the four-line stroke.
     */
    private static void drawRoundRect(final DynamicVectorRenderer render, final double[] area, final int fillType, final PdfColor pdfColor, final double thickness, final double cornerAngle) { //NOPMD

        final GraphicsState gs = new GraphicsState();
        gs.setFillType(fillType);

        switch (fillType) {
            case 2:
                gs.nonstrokeColorSpace.setColor(pdfColor);
                break;

            case 1:
                gs.strokeColorSpace.setColor(pdfColor);
                break;
            default:
                //do nothing
                break;
        }

        // A null renderer makes the call do nothing.
        if (render != null) {
            if (cornerAngle > 0) {
                final RoundRectangle2D rect = new RoundRectangle2D.Double((int) area[0], (int) area[1], (int) area[2], (int) area[3], cornerAngle, cornerAngle);
                render.drawShape(new SwingShape(rect), gs, 83);

            } else {
                switch (fillType) {
                    case 2:
                        final float[][] ctm = new float[3][3];
                        ctm[0][0] = 1;
                        ctm[1][1] = 1;
                        ctm[2][2] = 1;
                        final SwingShape pdfShape = new SwingShape();
                        pdfShape.appendRectangle((float) area[0], (float) area[1], (float) area[2], (float) area[3]);
                        final Shape result = pdfShape.generateShapeFromPath(ctm, 3, 0);
                        render.drawShape(new SwingShape(result), gs, 83);
                        break;
                    case 1://draw each line
                        // The sides are drawn top, right, bottom and left, in the same directions
                        // drawBorder uses for its edges.
                        drawLine(render, area[0] + area[2], area[1] + area[3], area[0], area[1] + area[3], thickness, pdfColor);
                        drawLine(render, area[0] + area[2], area[1], area[0] + area[2], area[1] + area[3], thickness, pdfColor);
                        drawLine(render, area[0], area[1], area[0] + area[2], area[1], thickness, pdfColor);
                        drawLine(render, area[0], area[1] + area[3], area[0], area[1], thickness, pdfColor);
                        break;
                    default:
                        //do nothing
                        break;
                }
            }
        }
    }

    /**
     * Fills the area with a gradient from the start colour to the end colour. The direction hash
     * sets an x or y direction of 1 or -1, and two hashes switch to the radial mode passed to the
     * factory. An unrecognised hash leaves both directions 0 in linear mode. The area is truncated
     * to whole units.
     */
    private static void drawShadedRect(final DynamicVectorRenderer render, final double[] area, final PdfColor startColor, final PdfColor endColor, final int shadeDirection) { //NOPMD

        int xDir = 0, yDir = 0;
        boolean isLinear = true;
        final GraphicsState gs = new GraphicsState();
        // The state's CTM is scaled and moved to the area, while the filled path itself is built
        // in page coordinates through an identity matrix.
        gs.CTM[0][0] = (float) area[2];
        gs.CTM[1][1] = (float) area[3];

        final int x = (int) area[0];
        final int y = (int) area[1];
        final int w = (int) area[2];
        final int h = (int) area[3];

        gs.x = x;
        gs.y = y;
        gs.CTM[2][0] = x;
        gs.CTM[2][1] = y;

        switch (shadeDirection) {
            case -1166960543:
                xDir = 1;
                break;
            case -869110494:
                xDir = -1;
                break;
            case 2046017200:
                isLinear = false;
                xDir = -1;
                break;
            case -869319976:
                isLinear = false;
                xDir = 1;
                break;
            case 110519514:
                yDir = -1;
                break;
            case 2026802310:
                yDir = 1;
                break;
            default:
                //do nothing
                break;
        }

        final SwingShape r = new SwingShape();
        r.moveTo(x, y);
        r.lineTo(x + w, y);
        r.lineTo(x + w, y + h);
        r.lineTo(x, y + h);
        r.closeShape();

        PdfPaint color;
        if (isLinear) {
            // The gradient bounds are {x, y, x + w, y + h}; the last argument 0 asks for linear
            // mode.
            color = XFAShadingFactory.createLinearXFAShading(new float[] {x, y, x + w, y + h}, xDir, yDir, startColor, endColor, 0);
        } else { //Radial
            // The same bounds with mode 1 and the x direction set by the case above.
            color = XFAShadingFactory.createLinearXFAShading(new float[] {x, y, x + w, y + h}, xDir, yDir, startColor, endColor, 1);
        }
        gs.nonstrokeColorSpace.setColor(color);
        gs.setFillType(2);
        render.drawShape(new SwingShape(r.generateShapeFromPath(new float[][] {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}}, 3, 0)), gs, 83);
    }

    /**
     * Fills the area with the factory paint whose type code, from 3 to 7, is chosen by the pattern
     * hash. An unrecognised hash passes -1. The directions are always 0 here, and the shape is the
     * area's rectangle truncated to whole units.
     */
    private static void drawPatternedRect(final DynamicVectorRenderer render, final double[] area, final PdfColor startColor, final PdfColor endColor, final int patternType) {

        final GraphicsState gs = new GraphicsState();
        gs.CTM[0][0] = (float) area[2];
        gs.CTM[1][1] = (float) area[3];

        final int x = (int) area[0];
        final int y = (int) area[1];
        final int w = (int) area[2];
        final int h = (int) area[3];
        int type = -1;

        gs.x = x;
        gs.y = y;
        gs.CTM[2][0] = x;
        gs.CTM[2][1] = y;

        final SwingShape r = new SwingShape();
        r.moveTo(x, y);
        r.lineTo(x + w, y);
        r.lineTo(x + w, y + h);
        r.lineTo(x, y + h);
        r.closeShape();

        switch (patternType) {
            // Each pattern hash maps to one fixed type code, which is passed as the factory's last
            // argument.
            case -1984141450:
                type = 7;
                break;
            case -1145410084:
                type = 4;
                break;
            case -1142313241:
                type = 5;
                break;
            case -2041562987:
                type = 3;
                break;
            case 1387629604:
                type = 6;
                break;
            default:
                //do nothing
                break;
        }

        final PdfPaint color = XFAShadingFactory.createLinearXFAShading(new float[] {x, y, x + w, y + h}, 0, 0, startColor, endColor, type);
        gs.nonstrokeColorSpace.setColor(color);
        gs.setFillType(2);
        render.drawShape(new SwingShape(r.generateShapeFromPath(new float[][] {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}}, 3, 0)), gs, 83);
    }

    //Determines how many lines the cell value will use and where the pieces will be broken up, keeping span and br formatting
    private void updateHTMLList(final String htmlData, final ArrayList<XRect> rects, final ArrayList<String> texts, final ArrayList<ExDataStyle> styles, final XFontInfo fontInfo, final double w) throws IOException {
        // The stack starts with a base style from the given font, so handleText always has a style
        // to peek. Only P, SPAN and A push a copy and only those tags pop, which keeps the pushes
        // and pops paired.
        final Stack<ExDataStyle> stack = new Stack<>();
        stack.push(new ExDataStyle(fontInfo));

        final HTMLEditorKit.ParserCallback parserCallback = new HTMLEditorKit.ParserCallback() {

            // These values last across callbacks. curX is the offset of the next run within its
            // line, curY is the total downward offset from the top, and curW is the width of the
            // run being built.
            double curX, curY, curW;

            @Override
            public void handleText(final char[] charData, final int pos) {
                final ExDataStyle curStyle = stack.peek();
                StringBuilder curLine = new StringBuilder();
                StringBuilder curWord = new StringBuilder();
                final XFontInfo fInfo = curStyle.getFontInfo();
                // A usable width below one point is replaced with 696, so an unsized box still
                // wraps.
                final double ww = w < 1 ? 696 : w;

                // Parsing the acquired text into lines based on the word wrapping logic inside of the cell
                curW = 0;
                for (final char cc : charData) {
                    final String cs = String.valueOf(cc);
                    // Each character is measured on its own and the widths are added, so kerning
                    // between characters is not counted.
                    final double cw = XFAFormStream.getTempTotalWidth(fInfo, cs, decoder, fontCache, pdfFontFactory, currentPdfFile.getObjectStore());
                    // Word wrap
                    if (curX + curW + cw > ww + 0.5) {
                        rects.add(new XRect(curX, curY, curW, 0));
                        styles.add(curStyle.substitute());
                        texts.add(curLine.toString());
                        curW = XFAFormStream.getTempTotalWidth(fInfo, curWord.toString(), decoder, fontCache, pdfFontFactory, currentPdfFile.getObjectStore());
                        curLine = new StringBuilder();
                        // Each new line moves down by the style's top margin plus its size.
                        curY += curStyle.margins[0] + curStyle.size;
                        curX = 0;
                    }
                    // The character's width is added after any wrap, so it counts toward the new
                    // line.
                    curW += cw;

                    switch (cc) {
                        // Whitespace ends the current word
                        case 0:
                        case 9:
                        case 12:
                        case 13:
                        case ' ':
                            // Any of these whitespace characters ends the word and is written as a
                            // single space, so a tab becomes a space.
                            curLine.append(curWord).append(' ');
                            curWord = new StringBuilder();
                            break;
                        // Ends a line
                        case 10:
                            // A line feed closes the current line even when it has no text, and
                            // curW restarts at 0.
                            rects.add(new XRect(curX, curY, curW, 0));
                            styles.add(curStyle.substitute());
                            texts.add(curLine.toString());
                            curWord = new StringBuilder();
                            curLine = new StringBuilder();
                            curY += curStyle.margins[0] + curStyle.size;
                            curX = 0;
                            curW = 0;
                            break;
                        // Continue adding text to the word
                        default:
                            curWord.append(cs);
                            break;
                    }
                }
                // Text left at the end of this chunk becomes a run at curX with width 0; parseHTML
                // measures it later. curX then moves on so the next chunk follows on the same
                // line.
                final String ss = curLine.append(curWord).toString();
                if (!ss.isEmpty()) {
                    rects.add(new XRect(curX, curY, 0, 0));
                    styles.add(curStyle.substitute());
                    texts.add(ss);
                    curX += curW;
                }
            }

            @Override
            public void handleStartTag(final HTML.Tag t, final MutableAttributeSet a, final int pos) {
                // A copy of the current style is updated from the style attribute, so child tags
                // inherit their parent's settings without changing them.
                final ExDataStyle curStyle = stack.peek().substitute();
                final String styleStr = (String) a.getAttribute(HTML.Attribute.STYLE);

                curStyle.update(styleStr);
                if (t == HTML.Tag.P || t == HTML.Tag.SPAN || t == HTML.Tag.A) {
                    if (t == HTML.Tag.P) {
                        // A paragraph starts a new line at its left margin (margins[3]) and moves
                        // down by its top margin plus its size.
                        curX = curStyle.margins[3];
                        curY += curStyle.margins[0] + curStyle.size;
                    } else if (t == HTML.Tag.A) {
                        // Anchor text is drawn in pure blue.
                        curStyle.color = new PdfColor(0, 0, 255);
                    }
                    stack.push(curStyle);
                }
            }

            @Override
            public void handleEndTag(final HTML.Tag t, final int pos) {
                if (t == HTML.Tag.P || t == HTML.Tag.SPAN || t == HTML.Tag.A) {
                    final ExDataStyle style = stack.pop();
                    // Closing a paragraph, span or anchor adds its bottom margin (margins[2]) to
                    // the downward offset.
                    curY += style.margins[2];
                }
            }

            @Override
            public void handleSimpleTag(final HTML.Tag t, final MutableAttributeSet a, final int pos) {//for br we just mark position as a new line
                if (t == HTML.Tag.BR) {
                    final ExDataStyle curStyle = stack.peek();
                    // A line break starts a new line at the current style's left margin.
                    curX = curStyle.margins[3];
                    curY += curStyle.margins[0] + curStyle.size;
                }
            }
        };
        new ParserDelegator().parse(new StringReader(htmlData), parserCallback, false);
    }

    //lays out the parsed html data in lines and draws it aligned inside the box
    private void parseHTML(final double[] coords, final XBox box, final XFontInfo fontInfo, final String htmlData, final int hAlign, final int vAlign) {
        // The inset box uses only the box margins; the paragraph margins are not applied on this
        // path.
        final double x = coords[0] + box.getMarginLeft();
        final double y = coords[1] + box.getMarginBottom();
        final double w = coords[2] - box.getMarginRight() - box.getMarginLeft();
        final double h = coords[3] - box.getMarginTop() - box.getMarginBottom();
        final ArrayList<XRect> rects = new ArrayList<>();
        final ArrayList<String> texts = new ArrayList<>();
        final ArrayList<ExDataStyle> styles = new ArrayList<>();

        try {
            updateHTMLList(htmlData, rects, texts, styles, fontInfo, w);

            // Rects, texts and styles are parallel lists, so index i in each describes the same
            // run.
            final int total = rects.size();
            final GraphicsState gs = new GraphicsState(0, 0);
            gs.setFillType(2);
            gs.nonstrokeColorSpace.setColor(fontInfo.getColor());

            // Make a map to help keep track of what is in which line
            final LinkedHashMap<Double, ArrayList<ExDataStyle>> lines = new LinkedHashMap<>();
            double totalHeight = 0.0;
            double ly = y;
            for (int i = 0; i < total; i++) {
                final double ry = rects.get(i).getY();
                ArrayList<ExDataStyle> v = lines.get(ry);
                final ExDataStyle style = styles.get(i);
                style.rect = rects.get(i);
                style.content = texts.get(i);
                // The width is measured again from the trimmed text, replacing the width set
                // during the layout pass.
                style.rect.setW(XFAFormStream.getTempTotalWidth(style.getFontInfo(), style.content.trim(), decoder, fontCache, pdfFontFactory, currentPdfFile.getObjectStore()));
                // The largest run offset is used as the content height; it does not add the last
                // line's own height.
                totalHeight = Math.max(totalHeight, ry);

                if (v == null) {
                    v = new ArrayList<>();
                    lines.put(ry, v);
                }

                v.add(style);
            }
            if (totalHeight < h) {
                switch (vAlign) {
                    case -1074341483:
                        // Middle: with h 100 and content 40, ly drops by 30.
                        ly -= (h - totalHeight) / 2;
                        break;
                    case -1383228885:
                        // Bottom: the whole spare height is taken away, so with h 100 and content
                        // 40 ly drops by 60.
                        ly -= h - totalHeight;
                        break;
                    default:
                        //do nothing
                        break;
                }
            }

            //Main drawing
            for (final Double lineKey : lines.keySet()) {
                double lineW = 0.0;
                for (final ExDataStyle exDataStyle : lines.get(lineKey)) {
                    lineW += exDataStyle.rect.getW();
                }
                double lx = x;
                // With no usable width, the line's own width is used, so every alignment offset is
                // zero.
                final double ww = w < 1 ? lineW : w;

                switch (hAlign) {
                    case -1364013995:
                        lx = x + (ww - lineW) / 2;
                        break;
                    case 108511772:
                        lx = x + (ww - lineW);
                        break;

                    // The default hash defers to the alignment of the line's first run, so
                    // paragraph-level alignment applies.
                    case 3317767:
                        final int lineAlign = lines.get(lineKey).get(0).textAlign;
                        switch (lineAlign) {
                            case -1364013995:
                                lx = x + (ww - lineW) / 2;
                                break;
                            case 108511772:
                                lx = x + (ww - lineW);
                                break;
                            default:
                                //do nothing
                                break;
                        }
                        break;
                    default:
                        //do nothing
                        break;
                }

                for (final ExDataStyle exDataStyle : lines.get(lineKey)) {
                    final int xx = (int) (lx + exDataStyle.rect.getX());
                    // The y offset grows downward, so it is taken from the inset top. Example: ly
                    // 201, h 38 and offset 12 give 227.
                    final int yy = (int) (ly + h - exDataStyle.rect.getY());

                    final XFontInfo fInfo = exDataStyle.getFontInfo();
                    // Each run sets its own colour before drawing, so anchor blue and styled
                    // colours take effect.
                    gs.nonstrokeColorSpace.setColor(fInfo.getColor());
                    drawEmbeddedText(xx, yy, gs, exDataStyle.content, fInfo);
                }
            }
        } catch (final IOException e) {
            LogWriter.writeLog("XML parsing error " + e);
        }
    }

    //Parses the exData html into a map of styled text runs, with "<br/>" entries marking line breaks
    public static HashMap<Integer, XFAStyle> parseExDataToMap(final XFontInfo fontInfo, final String htmlData, final int hAlign) {
        // Keys count up from 0 in callback order, using the current size as the next key.
        final HashMap<Integer, XFAStyle> map = new HashMap<>();
        final HTMLEditorKit.ParserCallback parserCallback = new HTMLEditorKit.ParserCallback() {

            // Holds the raw style strings, with null for tags that have none. Each start tag
            // pushes, and each end tag pops when the stack is not empty.
            final Stack<String> styleStack = new Stack<>();
            int tagCount;

            @Override
            public void handleText(final char[] data, final int pos) {
                final String str = new String(data);
                final String styleStr = styleStack.peek();

                // Each text chunk becomes one styled run built from the innermost style and the
                // whole stack.
                final XFAStyle xStyle = new XFAStyle(styleStr, fontInfo, str, hAlign, styleStack);
                map.put(map.size(), xStyle);
            }

            @Override
            public void handleStartTag(final HTML.Tag t, final MutableAttributeSet a, final int pos) {
                String styleStr = (String) a.getAttribute(HTML.Attribute.STYLE);
                // The spacerun marker is dropped so these spans add no styling of their own.
                if ("xfa-spacerun:yes".equals(styleStr)) { // Don't apply special styles to spaces
                    styleStr = null;
                }

                if (t == HTML.Tag.A) { //Handles anchor styles
                    // Anchors get blue added, either on its own or after their own style.
                    styleStr = styleStr == null ? "color:blue" : styleStr + ";color:#0000dd";
                }
                styleStack.push(styleStr);

                if (t == HTML.Tag.P || t == HTML.Tag.SPAN || t == HTML.Tag.A) {
                    // Each paragraph after the first tagged element adds a break marker first.
                    // Example: "<p>a</p><p>b</p>" gives "a", "<br/>", "b".
                    if (t == HTML.Tag.P && (tagCount != 0)) {
                        final XFAStyle temp = new XFAStyle(null, fontInfo, "<br/>", hAlign);
                        map.put(map.size(), temp);
                    }
                    tagCount++;
                }
            }

            @Override
            public void handleEndTag(final HTML.Tag t, final int pos) {
                if (!styleStack.isEmpty()) {
                    styleStack.pop();
                }
            }

            @Override
            public void handleSimpleTag(final HTML.Tag t, final MutableAttributeSet a, final int pos) { //br tags exist outside of tags such as p and span
                if (t == HTML.Tag.BR) {
                    // Line breaks add a marker entry, even outside any paragraph or span.
                    final XFAStyle temp = new XFAStyle(null, fontInfo, "<br/>", hAlign);
                    map.put(map.size(), temp);
                }
            }
        };

        try {
            // A parse failure is logged, and the entries gathered so far are still returned.
            new ParserDelegator().parse(new StringReader(htmlData), parserCallback, false);

        } catch (final IOException e) {
            LogWriter.writeLog("XML parsing error " + e);
        }

        return map;
    }

    //Estimates the height of the html data when wrapped into lines of the box width
    public static double getHtmlDataHeight(final double[] coords, final XBox box, final XFontInfo fontInfo, final String htmlData, final int hAlign, final PdfStreamDecoder decoder, final Map<String, PdfFont> fontCache, final PdfFontFactory pdfFontFactory, final ObjectStore objectStore) {
        // Lines are keyed from 0 upward; each holds the runs placed on it, and break markers start
        // new lines.
        final HashMap<Integer, ArrayList<XFAStyle>> lineMap = new HashMap<>();
        final HashMap<Integer, XFAStyle> map = parseExDataToMap(fontInfo, htmlData, hAlign);

        // The usable width is the box width minus its left and right margins.
        final double maxW = coords[2] - box.getMarginRight() - box.getMarginLeft();

        if (box.getW() == 0) {
            // A box with zero width gets no wrapping; only break markers split lines.
            handleNoWidth(lineMap, map);
        } else {
            double dataLen;
            double charLen;
            double availW;
            // Running width of the current line; a break marker sets it back to 0.
            double lineLen = 0;

            for (int z = 0; z < map.size(); z++) {
                final XFAStyle style = map.get(z);
                final String dataStr = style.getStyleData();
                ArrayList<XFAStyle> list = new ArrayList<>();

                if ("<br/>".equals(style.getStyleData())) {
                    // The marker keeps its font so the new line still counts one font size of
                    // height, but its text is cleared.
                    style.setStyleData("");
                    list.add(style);
                    lineMap.put(lineMap.size(), list);
                    lineLen = 0;
                } else {
                    dataLen = XFAFormStream.getTempTotalWidth(style.getFontInfo(), dataStr, decoder, fontCache, pdfFontFactory, objectStore);

                    if (dataLen <= maxW - lineLen) {
                        if (lineMap.containsKey(lineMap.size() - 1)) {
                            lineMap.get(lineMap.size() - 1).add(style);
                        } else {
                            list.add(style);
                            lineMap.put(lineMap.size(), list);
                        }
                        lineLen += dataLen;
                    } else { //the run does not fit, so wrap it character by character
                        // sb holds whole words committed to the current line; spaceB holds the
                        // word still being built.
                        StringBuilder sb = new StringBuilder();
                        StringBuilder spaceB = new StringBuilder();

                        for (int c = 0; c < dataStr.length(); c++) {
                            final String cStr = String.valueOf(dataStr.charAt(c));

                            // Width of the word being built, measured before this character is
                            // added.
                            final double spaceLen = XFAFormStream.getTempTotalWidth(style.getFontInfo(), spaceB.toString(), decoder, fontCache, pdfFontFactory, objectStore);
                            charLen = XFAFormStream.getTempTotalWidth(style.getFontInfo(), cStr, decoder, fontCache, pdfFontFactory, objectStore);
                            availW = maxW - lineLen;

                            lineLen += charLen;

                            // A non-space character that does not fit closes the current line with
                            // the committed words and opens an empty next line. The word being
                            // built moves down with it, and the line width restarts at that word's
                            // width plus the character.
                            if (availW < charLen && !" ".equals(cStr)) {
                                final XFAStyle temp = new XFAStyle(null, style.getFontInfo(), sb.toString(), hAlign);

                                if (lineMap.containsKey(lineMap.size() - 1)) {
                                    list = lineMap.get(lineMap.size() - 1);
                                    list.add(temp);
                                    // An empty list is added as the next line so that later text
                                    // lands there.
                                    lineMap.put(lineMap.size(), new ArrayList<XFAStyle>());
                                } else {
                                    list.add(temp);
                                    lineMap.put(lineMap.size(), list);
                                    lineMap.put(lineMap.size(), new ArrayList<XFAStyle>());
                                }
                                sb = new StringBuilder();
                                spaceB.append(cStr);
                                lineLen = spaceLen + charLen;
                            } else if (" ".equals(cStr)) {
                                // A space commits the word being built, followed by the space, to
                                // the current line.
                                sb.append(spaceB).append(cStr);
                                spaceB = new StringBuilder();
                            } else {
                                spaceB.append(cStr);
                            }
                        }
                        // Whatever text is left joins the last line as one run.
                        if (sb.length() > 0 || spaceB.length() > 0) {
                            sb.append(spaceB);
                            final XFAStyle temp = new XFAStyle(null, style.getFontInfo(), sb.toString(), hAlign);
                            if (lineMap.containsKey(lineMap.size() - 1)) {
                                list = lineMap.get(lineMap.size() - 1);
                                list.add(temp);
                            } else {
                                list.add(temp);
                                lineMap.put(lineMap.size(), list);
                            }
                        }
                    }
                }
            }
        }
        return getTotalHeight(lineMap);
    }

    /**
     * Adds up, line by line, the largest font size among each line's runs; an empty line adds 0.
     * Example: lines with sizes {10} and {10, 12} give 10 + 12 = 22.
     */
    private static double getTotalHeight(final HashMap<Integer, ArrayList<XFAStyle>> lineMap) {
        double totalHeight = 0.0;
        // Go line by line
        for (int z = 0; z < lineMap.size(); z++) {
            int height = 0;
            // Go word by word
            for (final XFAStyle style : lineMap.get(z)) {
                final XFontInfo xFontInfo = style.getFontInfo();
                height = Math.max(xFontInfo.getSize(), height);
            }

            totalHeight += height;
        }
        return totalHeight;
    }

    private static void handleNoWidth(final HashMap<Integer, ArrayList<XFAStyle>> lineMap, final HashMap<Integer, XFAStyle> map) {
        for (int z = 0; z < map.size(); z++) {
            final XFAStyle style = map.get(z);
            final ArrayList<XFAStyle> list = new ArrayList<>();

            if ("<br/>".equals(style.getStyleData())) {
                style.setStyleData("");
                list.add(style);
                lineMap.put(lineMap.size(), list);
            } else if (lineMap.containsKey(lineMap.size() - 1)) {
                lineMap.get(lineMap.size() - 1).add(style);
            } else {
                list.add(style);
                lineMap.put(lineMap.size(), list);
            }
        }
    }
}
