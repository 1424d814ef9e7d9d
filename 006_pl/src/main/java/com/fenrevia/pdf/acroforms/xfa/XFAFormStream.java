/*
 * Reads the XFA parts of an AcroForm, decides from the config's dynamicRender value whether to
 * keep them as a dynamic form, and lays the template out into pages of form objects. The
 * constructor runs a fixed pipeline over a parsed template DOM. It merges prototypes and fills in
 * dataset values. It sizes text and captions, stores heights, then global positions, then page
 * break points. Each pass stores values on the nodes through XBox helpers that the next pass
 * reads, so the order matters. The results are shared through pageMapXFA, which updatePageData and
 * fillPageFormMap read, and pageFormMap, which createAppearanceString sorts into tab order per
 * page.
 */
package com.fenrevia.pdf.acroforms.xfa;

import com.fenrevia.image.JDeli;
import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.pdf.acroforms.xfa.objects.XFADraw;
import com.fenrevia.pdf.acroforms.xfa.objects.XFAField;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jpedal.exception.PdfException;
import org.jpedal.fonts.PdfFont;
import org.jpedal.fonts.StandardFonts;
import org.jpedal.io.NameLookup;
import org.jpedal.io.ObjectStore;
import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.PdfPageData;
import org.jpedal.objects.acroforms.AcroRendererXFA;
import org.jpedal.objects.acroforms.FormTypes;
import org.jpedal.objects.raw.FontObject;
import org.jpedal.objects.raw.FormAppearanceObject;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.FormStream;
import org.jpedal.objects.raw.PdfArrayIterator;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.objects.raw.StreamObject;
import org.jpedal.parser.FontResolver;
import org.jpedal.parser.PdfFontFactory;
import org.jpedal.parser.PdfStreamDecoder;
import org.jpedal.parser.XFAStreamDecoder;
import org.jpedal.utils.LogWriter;
import org.jpedal.utils.SecureDocumentBuilderFactory;
import org.jpedal.utils.SecureTransformerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Subclass of FormStream for dealing with a XFA streams
 */
public final class XFAFormStream extends FormStream {

    /**
     * Messages about bad datasets, unknown tags and unreadable images are written only when this
     * is true. In normal runs those failures pass silently, and the constructor leaves the later
     * state only partly filled.
     */
    private static final boolean showScriptErrors = LogWriter.isRunningFromIDE;

    /**
     * Raw bytes of the four XFA parts. readXFA fills them from either the single XDP stream or the
     * name/stream array, and sets all four back to null when the form falls back to legacy mode.
     */
    private byte[] config;
    private byte[] dataset;
    private byte[] template;
    private byte[] localeSet;

    /**
     * Starts as dynamic. readXFA overwrites it with XFA_DYNAMIC or XFA_LEGACY, depending on the
     * config's dynamicRender text and alwaysUseXFA.
     */
    private Enum<FormTypes> formType = FormTypes.XFA_DYNAMIC;
    /**
     * Holds the text of the last dynamicRender element that parseConfig found. It stays empty when
     * the config has none, and readXFA treats empty the same as "forbidden".
     */
    private String dynamicRender = "";

    /**
     * Both maps are keyed by 1-based page number. generateCarpet fills pageMapXFA with each page's
     * pageArea and placed nodes, and fillPageFormMap turns those into the FormObject arrays kept
     * in pageFormMap.
     */
    private final HashMap<Integer, XFAPageContent> pageMapXFA = new HashMap<>();
    private final HashMap<Integer, FormObject[]> pageFormMap = new HashMap<>();

    // copy of the template after prototypes and images have been handled
    private Document copiedDocument;

    /**
     * Copied from the renderer and read by readXFA to keep the XFA parts even when dynamic
     * rendering is not allowed by the config.
     */
    private final boolean alwaysUseXFA;

    /**
     * The steps below run in a fixed order, because each one stores values on the template nodes
     * that a later step reads. Any exception in the layout part ends the sequence and leaves the
     * page maps as far as they were filled.
     */
    public XFAFormStream(final PdfObject acroFormObj, final PdfObjectReader inCurrentPdfFile, final AcroRendererXFA formRenderer) {

        // Must be assigned before readXFA runs, since readXFA consults it when deciding whether to
        // drop the XFA parts.
        alwaysUseXFA = formRenderer.alwaysuseXFA();

        // Set before readXFA because the array form reads each part's stream through
        // currentPdfFile. The font, image and form steps below also use it.
        this.currentPdfFile = inCurrentPdfFile;

        this.readXFA(acroFormObj);

        final PdfFontFactory fontFactory = new PdfFontFactory(currentPdfFile);
        final XFAStreamDecoder decoder = new XFAStreamDecoder(inCurrentPdfFile, null, formRenderer);

        // The local template shadows the field. Both reads go through getXFA, so they are null
        // when the part was absent or was dropped for legacy mode, and in that case the whole
        // layout below is skipped.
        final byte[] template = getXFA(1013350773); //template
        final byte[] dataRoot = getXFA(1130793076); //datasets

        if (template != null) {
            try {

                final SecureDocumentBuilderFactory factory = new SecureDocumentBuilderFactory();

                // The parser is not namespace aware, so prefixed names such as dd:dataDescription
                // stay literal node names. The tag lookups below match on that text.
                factory.setIgnoringElementContentWhitespace(true);
                factory.setNamespaceAware(false);

                final DocumentBuilder builder = factory.newDocumentBuilder();

                final Document templateDoc = builder.parse(new ByteArrayInputStream(template));

                Document dataDoc = null;
                if (dataRoot != null) {
                    // A dataset that fails to parse or clean up is only logged. Layout then
                    // continues with whatever dataDoc holds, possibly null, and the template
                    // alone.
                    try { //stops error if dataset is bad
                        dataDoc = builder.parse(new ByteArrayInputStream(dataRoot));

                        // Only the first dd:dataDescription element is removed before prefixes are
                        // stripped from the rest of the dataset.
                        final NodeList list = dataDoc.getElementsByTagName("dd:dataDescription");

                        if (list.getLength() > 0) {
                            final Node parent = list.item(0).getParentNode();
                            parent.removeChild(list.item(0));
                        }

                        renamePrefixRecursive(dataDoc.getDocumentElement());
                    } catch (final Exception e) {
                        if (showScriptErrors) {
                            LogWriter.writeLog("XFAFormStream : this XFA file contains bad dataset " + e);
                        }
                    }
                }

                // Prototypes are resolved before the copy is taken. The bytes from
                // getAlteredTemplateBytes therefore contain the merged attributes and children,
                // but none of the data merge or size changes made afterwards.
                handleProtoTypes(templateDoc);

                this.copiedDocument = builder.newDocument();
                final Node copiedRoot = copiedDocument.importNode(templateDoc.getDocumentElement(), true);
                copiedDocument.appendChild(copiedRoot);

                // Images are converted on the copy only. templateDoc, which drives the layout,
                // keeps its original image nodes.
                handleImages(copiedDocument, currentPdfFile);
                XQuery.combineDataWithTemp(templateDoc, dataDoc);

                // Text and caption sizing may raise h or minH attributes. They must run before
                // fillWidgetHeight and fillDynamicFormHeight, which read those sizes through XBox.
                adjustTextDrawings(templateDoc, decoder, fontFactory, currentPdfFile.getObjectStore());
                adjustCaptionFields(templateDoc, decoder, fontFactory, currentPdfFile.getObjectStore());

                fillWidgetHeight(templateDoc);
                fillDynamicFormHeight(templateDoc);
                // Global positions are built top-down from the heights stored by the two previous
                // passes, and generateCarpet then places nodes on pages by those positions.
                fillGlobalPosition(templateDoc);

                generateCarpet(templateDoc, pageMapXFA);
                fillPageFormMap(pageMapXFA, currentPdfFile, pageFormMap);
            } catch (final Exception e) {
                if (showScriptErrors) {
                    LogWriter.writeLog("XFAFormStream : this XFA file contains unrecognized tags " + e);
                }
            }
        } //template null check ends
    } //Constructor ends here

    /**
     * Remove namespace prefixes on nodes if namespace not xfa
     */
    private static void renamePrefixRecursive(final Node node) {

        // Walks the subtree in document order. For element and attribute names that contain a
        // colon, any prefix other than xfa: is dropped: dd:foo becomes foo while xfa:data stays.
        // renameNode is given a null namespace, so the renamed node carries none.
        final Document document = node.getOwnerDocument();

        if (node.getNodeType() == Node.ELEMENT_NODE) {

            String ss = node.getNodeName();
            int nsIndex = ss.indexOf(':');

            if (nsIndex != -1 && !ss.startsWith("xfa:")) {
                ss = ss.substring(nsIndex + 1);
                document.renameNode(node, null, ss);
            }

            final NamedNodeMap nnm = node.getAttributes();
            final int len = nnm.getLength();

            for (int i = 0; i < len; i++) {
                final Node temp = nnm.item(i);

                ss = temp.getNodeName();
                nsIndex = ss.indexOf(':');

                if (nsIndex != -1 && !ss.startsWith("xfa:")) {
                    ss = ss.substring(nsIndex + 1);
                    document.renameNode(temp, null, ss);
                }
            }
        }

        // Children of every node type are visited, but only elements and their attributes are
        // renamed. Text and other nodes just pass the walk on to their children.
        final NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            renamePrefixRecursive(list.item(i));
        }
    }

    public byte[] getAlteredTemplateBytes() {

        // Serialises copiedDocument with a default Transformer. If the transform throws, the error
        // is logged and the bytes written so far, possibly none, are returned.
        final TransformerFactory transformerFactory = SecureTransformerFactory.newInstance();

        final ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            final Transformer transformer = transformerFactory.newTransformer();
            final DOMSource source = new DOMSource(copiedDocument);
            final StreamResult result = new StreamResult(bos);

            transformer.transform(source, result);
            bos.close();
            bos.flush();
        } catch (final Exception e) {
            LogWriter.writeLog(e);
        }

        return bos.toByteArray();
    }

    private static void handleImages(final Document dom, final PdfObjectReader currentPdfFile) {

        // Only the first image descendant of each draw is rewritten. An image with an href is
        // taken from the document's names lookup. An inline image/tif is decoded from its text.
        // Either kind is read with JDeli and replaced by base64 PNG text with contentType
        // image/png. Any failure leaves the node unchanged.
        final NodeList draws = dom.getElementsByTagName("draw");

        for (int i = 0; i < draws.getLength(); i++) {

            final NodeList images = ((Element) draws.item(i)).getElementsByTagName("image");
            if (images.getLength() > 0) {

                final Element image = (Element) images.item(0);

                final String cType = image.getAttribute("contentType");
                final String href = image.getAttribute("href");

                //if has href, get data from names lookup
                if (!href.isEmpty()) {

                    final NameLookup nameLookup = currentPdfFile.getNamesLookup();

                    // An href that the names lookup does not contain leaves the image node
                    // untouched.
                    if (nameLookup.containsKey(href)) {

                        final byte[] dataBytes = (byte[]) nameLookup.get(href);

                        try {
                            final BufferedImage bi = JDeli.read(new ByteArrayInputStream(dataBytes));

                            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            JDeli.write(bi, OutputFormat.PNG, bos);
                            bos.close();
                            bos.flush();

                            image.setTextContent(Base64.getEncoder().encodeToString(bos.toByteArray()));
                            image.setAttribute("contentType", "image/png");
                            // The href is removed so the image is afterwards read from its inline
                            // PNG text.
                            image.removeAttribute("href");
                        } catch (final Exception e) {
                            if (showScriptErrors) {
                                System.err.println("XFA embedded image not recognized in XFAFormStream " + e);
                            }
                        }
                    }
                } else if ("image/tif".equals(cType)) {
                    final byte[] dataBytes = decode64(image.getTextContent());
                    try {

                        final BufferedImage bi = JDeli.read(dataBytes);

                        // When JDeli returns no image, the inline data and its contentType are
                        // left as they were.
                        if (bi != null) {
                            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            JDeli.write(bi, OutputFormat.PNG, bos);
                            bos.close();
                            bos.flush();

                            image.setTextContent(Base64.getEncoder().encodeToString(bos.toByteArray()));
                            image.setAttribute("contentType", "image/png");
                        }
                    } catch (final Exception e) {
                        if (showScriptErrors) {
                            System.err.println("XFA embedded image not recognized in XFAFormStream " + e);
                        }
                    }
                }
            }
        }
    }

    public static byte[] decode64(final String str) {

        // keep only base64 characters to prevent decoding problems
        final StringBuilder sb = new StringBuilder();
        // Only A–Z, a–z, 0–9, '+', '/' and '=' are kept, so line breaks and spaces inside element
        // text never reach the decoder. The standard Base64 decoder still throws
        // IllegalArgumentException when the filtered length or padding is invalid.
        for (int i = 0; i < str.length(); i++) {

            // For a character outside the basic plane, codePointAt gives a value above every
            // accepted range, so the high surrogate is skipped. The low surrogate on its own is
            // outside the ranges too.
            final int cp = str.codePointAt(i);
            final char cc = str.charAt(i);

            if (cp == '+' || cp == '=' || cp == '/' ||
                    (cp >= 'A' && cp <= 'Z') || (cp >= 'a' && cp <= 'z') || (cp >= '0' && cp <= '9')) {
                sb.append(cc);
            }
        }
        return Base64.getDecoder().decode(sb.toString());
    }

    /**
     * Method to handle proto with subform, field and draw
     */
    private static void handleProtoTypes(final Document template) {

        // Only the first proto element is considered. With none, or when it has no children, the
        // template is left unchanged.
        final NodeList protoList = template.getElementsByTagName("proto");

        if (protoList.getLength() > 0) {

            final Node protoNode = protoList.item(0);

            if (!protoNode.hasChildNodes()) {
                return;
            }

            // Each subform, field and draw with a use attribute, or with useHref when use is
            // absent, is resolved. The reference is cut to the text after its last dot. A leading
            // # switches the lookup from name to id, so "#Style1" finds id="Style1" and "a.Style1"
            // finds name="Style1".
            final String[] names = {"subform", "field", "draw"};

            for (final String query : names) {

                final NodeList list = template.getElementsByTagName(query);

                for (int i = 0; i < list.getLength(); i++) {

                    final Node node = list.item(i);

                    if (node.hasAttributes()) {

                        Node useAtr = node.getAttributes().getNamedItem("use");
                        useAtr = (useAtr != null) ? useAtr : node.getAttributes().getNamedItem("useHref");

                        if (useAtr != null) {
                            String value = useAtr.getNodeValue();
                            String lookupAtr = "name";

                            if (value.contains(".")) {
                                value = value.substring(value.lastIndexOf('.') + 1);
                            }

                            if (value.startsWith("#")) {
                                value = value.substring(1);
                                lookupAtr = "id";
                            }

                            final Node found = XQuery.findNodeWithAttrAndValue(template, lookupAtr, value);

                            if (found != null) {
                                final Element nodeEle = (Element) node;
                                // The found node is deep-cloned, so merging never moves children
                                // out of the prototype that later references may still resolve to.
                                final Element protoEle = (Element) found.cloneNode(true);

                                mergeTwoNodes(nodeEle, protoEle);
                            }
                        }
                    }
                }
            }

            //remove proto node
            protoNode.getParentNode().removeChild(protoNode);
        }
    }

    private static void mergeTwoNodes(final Node main, final Node protoClone) {

        // Missing attributes are filled first. Then deep copies of the prototype's direct children
        // are appended when main has no direct child of the same name. Names are compared by hash,
        // so a prototype text node is added only when main has no text child at all.
        mergeAttributes(main, protoClone);

        final ArrayList<Node> listToAdd = new ArrayList<>();

        for (int i = 0; i < protoClone.getChildNodes().getLength(); i++) {
            final Node child = protoClone.getChildNodes().item(i);

            final Node mainChild = lookForChild(main, child.getNodeName().hashCode());

            if (mainChild == null) {
                listToAdd.add(child.cloneNode(true));
            }
        }

        // Copies are appended only after the scan. Two prototype children with the same name are
        // therefore both added when main lacks that name.
        for (final Node item : listToAdd) {
            main.appendChild(item);
        }
    }

    private static void mergeAttributes(final Node fixed, final Node merge) {
        // Copies each prototype attribute unless fixed already has a non-empty value. getAttribute
        // returns an empty string for an absent attribute, so an empty-valued attribute on fixed
        // is overwritten too. Attributes whose hashes are labelled name, id, use and useHref are
        // never copied.
        if (fixed.getNodeType() == Node.ELEMENT_NODE) {

            final Element fixedEle = (Element) fixed;
            final Element mergeEle = (Element) merge;

            for (int i = 0; i < mergeEle.getAttributes().getLength(); i++) {
                final Node atr = mergeEle.getAttributes().item(i);

                switch (atr.getNodeName().hashCode()) {
                    case 3373707:    //name
                    case 3355:    //id
                    case 116103:    //use
                    case -147412686:    //useHref
                        break;
                    default:
                        //check if fixed has this attribute value if not fill from merge
                        if (fixedEle.getAttribute(atr.getNodeName()).isEmpty()) {
                            fixedEle.setAttribute(atr.getNodeName(), atr.getNodeValue());
                        }
                        break;
                }
            }
        }
    }

    /**
     * Adjust the draw field w.r.t to text data inside the draw
     */
    private static void adjustTextDrawings(final Document template, final PdfStreamDecoder decoder,
                                           final PdfFontFactory fontFactory, final ObjectStore objectStore) {

        // One font cache serves both passes and is cleared at the end, so a font resolved for one
        // draw is reused by later draws in this call.
        final HashMap<String, PdfFont> fontCacheMap = new HashMap<>();

        final List<Node> htmlDrawlist = XQuery.findDrawsContainsHTML(template);

        for (final Node current : htmlDrawlist) {
            // exNode is the first descendant matching the hash that the caption code uses for
            // exdata. fontNode is the first font descendant. Without a font, Arial at size 10 is
            // assumed.
            final Node exNode = singleNodePicker(current, -1290477827);
            final Node fontNode = singleNodePicker(current, 3148879); //font

            final XFontInfo fontInfo;

            if (fontNode == null) {
                fontInfo = new XFontInfo("Arial", 10, 0);
            } else {
                fontInfo = XFontInfo.getFontInfoFromNode(fontNode);
            }

            if (exNode != null) {

                String exData = "";

                final String val;
                // The exdata node's first child is serialised without an XML declaration to get
                // its markup. On failure exData stays empty and the height is estimated from an
                // empty string.
                try (final StringWriter buffer = new StringWriter()) {
                    final Transformer transformer = SecureTransformerFactory.newInstance().newTransformer();

                    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                    transformer.transform(new DOMSource(exNode.getFirstChild()), new StreamResult(buffer));
                    exData = buffer.toString();
                } catch (final Exception e) {
                    LogWriter.writeLog(e);
                }
                val = exData;

                final XBox drawBox = new XBox(current);

                final double[] coords = {drawBox.getX(), drawBox.getY(), drawBox.getW(), drawBox.getH()};
                // The estimate uses the alignment hash labelled left. Only a taller estimate
                // changes the node: margins are added and h is written in points, so an estimate
                // of 40 with margins 2 and 3 gives h="45.0pt".
                double estimH = XFADraw.getHtmlDataHeight(coords, drawBox, fontInfo, val, 3317767, decoder, fontCacheMap, fontFactory, objectStore); //left

                if (estimH > drawBox.getH()) {

                    estimH = estimH + drawBox.getMarginBottom() + drawBox.getMarginTop();

                    final Element currentEle = (Element) current;

                    currentEle.setAttribute("h", estimH + "pt");
                }
            }
        }

        // normal draw
        final List<Node> normalDrawlist = XQuery.findDrawsContainsNormal(template);
        // Draws whose box reports an h keep it. Without minW the text is wrapped to the box width
        // by getTotalLines; with minW one line is assumed. The height is font size times lines, so
        // size 10 and 3 lines gives 30. If that exceeds the box height, margins are added before
        // writing.
        for (final Node current : normalDrawlist) {

            XFontInfo fontInfo = new XFontInfo("Arial", 10, 0);
            final Node fontNode = singleNodePicker(current, 3148879); //font

            if (fontNode != null) {
                fontInfo = XFontInfo.getFontInfoFromNode(fontNode);
            }

            // value is looked up among direct children only, while the font is searched in the
            // whole subtree.
            final Node valueNode = lookForChild(current, 111972721); //value

            if (valueNode != null) {

                final XBox drawBox = new XBox(current);

                if (!drawBox.hasH) {
                    final String data = valueNode.getTextContent();

                    int lines = 1;

                    if (!drawBox.hasMinW) {
                        lines = getTotalLines(drawBox.getW(), data, fontInfo, decoder, fontCacheMap, fontFactory, objectStore).size();
                    }

                    double size = fontInfo.getSize() * lines;

                    if (size > drawBox.getH()) {

                        size = size + drawBox.getMarginBottom() + drawBox.getMarginTop();

                        final Element currentEle = (Element) current;

                        String atrName = "h";

                        if (currentEle.hasAttributes()) {
                            final Node hNode = currentEle.getAttributes().getNamedItem("h");

                            // The result goes to h when the element already carries an h
                            // attribute, otherwise to minH.
                            atrName = (hNode != null) ? "h" : "minH";
                        }

                        currentEle.setAttribute(atrName, size + "pt");
                    }
                }
            }
        }
        fontCacheMap.clear();
    }

    private static void adjustCaptionFields(final Document template, final PdfStreamDecoder decoder, final PdfFontFactory fontFactory, final ObjectStore objectStore) {

        // Caption text comes from the first child of the caption's exdata child, serialised as
        // markup, or else from its value child's text. The font is taken from the caption, then
        // the parent field, then XFontInfo defaults. Only captions with a non-zero reserve
        // attribute can change the field's height.
        final NodeList captionlist = template.getElementsByTagName("caption");

        for (int i = 0; i < captionlist.getLength(); i++) {

            final Node caption = captionlist.item(i);

            String captionData = null;

            //caption can be in exdata also.
            final Node exNode = lookForChild(caption, -1290477827);

            if (exNode != null) {

                try (final StringWriter buffer = new StringWriter()) {
                    final TransformerFactory transFactory = SecureTransformerFactory.newInstance();
                    final Transformer transformer = transFactory.newTransformer();
                    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

                    transformer.transform(new DOMSource(exNode.getFirstChild()), new StreamResult(buffer));

                    captionData = buffer.toString();

                } catch (final Exception e) {
                    LogWriter.writeLog("XFAFormStream : exdata reading exception " + e);
                }

            } else {

                final Node valueNode = lookForChild(caption, 111972721); //value

                if (valueNode != null) {
                    captionData = valueNode.getTextContent();
                }
            }

            if (captionData != null) {

                // The caption's parent is taken as the field. Its XBox supplies the width and
                // height used below.
                final Node field = caption.getParentNode();

                // Placement defaults to the hash labelled left when the caption has no placement
                // attribute.
                int capPlace = 3317767; //left
                double reserveValue = 0;

                //add font from caption if not there check for parent field.
                Node fontNode = lookForChild(caption, 3148879); //font
                XFontInfo fontInfo = new XFontInfo();

                if (fontNode == null) {
                    fontNode = lookForChild(field, 3148879);
                }

                if (fontNode != null) {
                    fontInfo = XFontInfo.getFontInfoFromNode(fontNode);
                }

                if (caption.hasAttributes()) {

                    final Node reserveAtr = caption.getAttributes().getNamedItem("reserve");
                    final Node placeAtr = caption.getAttributes().getNamedItem("placement");

                    if (reserveAtr != null) {
                        reserveValue = XFAUtils.convertToPoints(reserveAtr.getNodeValue());
                    }
                    if (placeAtr != null) {
                        capPlace = placeAtr.getNodeValue().hashCode();
                    }

                    if (reserveValue != 0) {

                        final XBox fieldBox = new XBox(field);

                        // A negative reserve becomes the field width minus 12 when the field holds
                        // a descendant matching hash 282923610, so a width of 100 gives 88.
                        // Otherwise the reserve's absolute value is used.
                        if (reserveValue < 0) {
                            final Node checkBtnNode = XFAFormStream.singleNodePicker(field, 282923610);

                            //found buttons as fields
                            if (checkBtnNode != null) {
                                reserveValue = fieldBox.getW() - 12.0;
                            } else {
                                reserveValue = Math.abs(reserveValue);
                            }
                        }

                        final HashMap<String, PdfFont> fontCacheMap = new HashMap<>();
                        double size = fontInfo.getSize();

                        //left or right placement
                        if ((capPlace == 3317767 || capPlace == 108511772) && exNode == null) {

                            final int lines = getTotalLines(reserveValue, captionData, fontInfo, decoder, fontCacheMap, fontFactory, objectStore).size();

                            size = size * lines;

                            if (size > fieldBox.getH()) {

                                String atrName = "h";

                                final Element fieldEle = (Element) field;

                                if (field.hasAttributes()) {
                                    final Node hNode = field.getAttributes().getNamedItem("h");

                                    atrName = (hNode != null) ? "h" : "minH";
                                }

                                fieldEle.setAttribute(atrName, size + "pt");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Return the type of AcroFrom used off the enum FormTypes [XFA_DYNAMIC|XFA_LEGACY]
     */
    public Enum<FormTypes> getPDFFormType() {
        return formType;
    }

    @Override
    public byte[] getXFA(final int type) {

        // Maps the four part keys labelled in the switch to the stored bytes. Any other key, or a
        // part that was absent or dropped for legacy mode, gives null.
        byte[] returnValue = null;

        switch (type) {

            case 1013350773: //template
                returnValue = template;

                break;
            case 1043741046: //config

                returnValue = config;
                break;
            case 1951819392: //localeSet
                returnValue = localeSet;

                break;
            case 1130793076: //datasets
                returnValue = dataset;
                break;

        }

        return returnValue;
    }

    /**
     * Reads in the XFA form and gets all parts of the form (template, config, datasets and localeSet).
     */
    private void readXFA(final PdfObject acroFormObj) {

        PdfArrayIterator XFAasArray = null;

        // The entry keyed 2627089 is first read as a dictionary holding one XDP stream. Only when
        // that is absent is it read as an array, and an array with no tokens counts as absent.
        final PdfObject XFAasStream = acroFormObj.getDictionary(2627089);

        if (XFAasStream == null) {
            XFAasArray = acroFormObj.getMixedArray(2627089);

            if (XFAasArray != null && XFAasArray.getTokenCount() == 0) {
                XFAasArray = null;
            }
        }

        if (XFAasStream != null) {
            readAsStream(XFAasStream);
        } else {
            // Passing null is harmless here: readAsArray's loop checks for it and reads nothing.
            readAsArray(XFAasArray);
        }

        if (config != null) {
            final Node configNode = xfaConfigToNode(config);

            if (configNode != null) {
                parseConfig(configNode);
            }
        }

        // allow user to force
        if (!this.alwaysUseXFA && (dynamicRender.isEmpty() || "forbidden".equals(dynamicRender))) {

            dataset = null;
            config = null;
            template = null;
            localeSet = null;

            pageMapXFA.clear();

            formType = FormTypes.XFA_LEGACY;
            isXFA = false;

        } else {
            isXFA = true;
            formType = FormTypes.XFA_DYNAMIC;
        }
    }

    private void readAsArray(PdfArrayIterator XFAasArray) {

        // Tokens come in pairs: a part name read as a constant, then a reference whose stream is
        // read through currentPdfFile and decoded. Names other than the four parts are consumed
        // and ignored, and a repeated name keeps the later stream.
        while (XFAasArray != null && XFAasArray.hasMoreTokens()) {

            final int type = XFAasArray.getNextValueAsConstant(true);

            final PdfObject obj = new StreamObject(XFAasArray.getNextValueAsString(true));

            currentPdfFile.readObject(obj);

            final byte[] objData = obj.getDecodedStream();

            switch (type) {
                case 1013350773: //template
                    template = objData;
                    break;

                case 1043741046: //config
                    config = objData;

                    break;

                case 1130793076: //datasets
                    dataset = objData;
                    break;
                case 1951819392: //localeSet
                    localeSet = objData;
                    break;

            }
        }
    }

    private void readAsStream(final PdfObject XFAasStream) {

        // The decoded XDP is turned into a string with the platform charset and sliced by plain
        // text search. Each slice runs from the opening tag to the start of its closing tag, and
        // the closing tag is appended again, so "<template a>x</template>" yields exactly that
        // text.
        final byte[] decodedStream = XFAasStream.getDecodedStream();

        String xdpString = new String(decodedStream);

        final int configStart = xdpString.indexOf("<config");

        if (configStart != -1) {
            final int configEnd = xdpString.indexOf("</config");
            final String configString = xdpString.substring(configStart, configEnd) + "</config>";

            config = configString.getBytes();

            // The config slice is cut out before the other searches, which then run on the
            // remaining text. The kept tail begins at the closing config tag.
            final String xdpSuffix = xdpString.substring(0, configStart);
            final String xdpPrefix = xdpString.substring(configEnd);

            xdpString = xdpSuffix + xdpPrefix;
        }

        final int templateStart = xdpString.indexOf("<template");

        if (templateStart != -1) {
            // Template and localeSet ends use lastIndexOf, so their slices reach the last closing
            // tag in the string. Config and datasets use the first one.
            final int templateEnd = xdpString.lastIndexOf("</template");
            final String templateString = xdpString.substring(templateStart, templateEnd) + "</template>";

            template = templateString.getBytes();

        }

        // Only the literal prefixed tag xfa:datasets is recognised as the datasets part.
        final int dataSetStart = xdpString.indexOf("<xfa:datasets");

        if (dataSetStart != -1) {
            final int dataSetEnd = xdpString.indexOf("</xfa:datasets");
            final String dataSetString = xdpString.substring(dataSetStart, dataSetEnd) + "</xfa:datasets>";

            dataset = dataSetString.getBytes();

        }

        final int localeSetStart = xdpString.lastIndexOf("<localeSet");

        if (localeSetStart != -1) {
            final int localeSetEnd = xdpString.lastIndexOf("</localeSet");
            final String localeSetString = xdpString.substring(localeSetStart, localeSetEnd) + "</localeSet>";

            localeSet = localeSetString.getBytes();
        }
    }

    private static Node xfaConfigToNode(final byte[] decodedStream) {

        // Returns the first config element with a non-empty xmlns attribute. It returns null when
        // there is none, or when the bytes fail to parse, in which case the error is logged.
        final SecureDocumentBuilderFactory factory = new SecureDocumentBuilderFactory();

        Document document;
        try {
            document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(decodedStream));
        } catch (final Exception e) {
            LogWriter.writeLog("Exception " + e);
            return null;
        }

        final NodeList nodes = document.getElementsByTagName("config");

        for (int i = 0; i < nodes.getLength(); i++) {

            final Element element = (Element) nodes.item(i);

            final String att = element.getAttribute("xmlns");

            if (!att.isEmpty()) {
                return element;
            }
        }
        return null;
    }

    @Override
    public boolean hasXFADataSet() {
        // Returns false after the legacy fallback, because the dataset bytes are cleared there.
        return dataset != null;
    }

    /**
     * Page Map to pick appropriate nodes for each page.
     */
    public FormObject[] createAppearanceString(final int pageNumber) {

        // Returns the page's form objects in tab order. pageNumber is 1-based, matching the keys
        // of pageFormMap.
        return dynamiceFormPicker(pageNumber);
    }

    private static void fillPageFormMap(final HashMap<Integer, XFAPageContent> pageMapXFA, final PdfObjectReader currentPdfFile, final HashMap<Integer, FormObject[]> pageFormMap) {

        // Pages 1 to the map's size are visited, and each gets an entry, which is an empty array
        // when pageMapXFA lacks that number. A page's fields are those in its pageArea subtree
        // followed by the field nodes fillPageMap placed on it. Each becomes an XFAField, and one
        // font cache is shared across all pages.
        final Map<String, PdfFont> fontCache = new HashMap<>();

        for (int z = 0; z < pageMapXFA.size(); z++) {

            final ArrayList<XFAField> formList = new ArrayList<>();
            final ArrayList<Node> fieldList = new ArrayList<>();

            final XFAPageContent xpc = pageMapXFA.get(z + 1);

            if (xpc != null) {

                final Node pageAreaNode = xpc.getPageAreaNode();

                // The throwaway list only satisfies nodePicker's tempList parameter.
                nodePicker(pageAreaNode, 97427706, fieldList, new ArrayList<>(), 0); //field

                for (final Node node : xpc.getNodeList()) {
                    if (node.getNodeName().hashCode() == 97427706) {
                        fieldList.add(node);
                    }
                }

                for (final Node fn : fieldList) {

                    final XFAField xfw = new XFAField(null, fn, pageAreaNode,
                            z + 1, null, currentPdfFile, xpc, null, fontCache);

                    formList.add(xfw);
                }
            }

            final FormObject[] f = formList.toArray(new FormObject[0]);

            pageFormMap.put(z + 1, f);
        }
        fontCache.clear();
    }

    private FormObject[] dynamiceFormPicker(final int pageNumber) {
        // Objects are grouped by the Y of their tabbing rectangle and ordered within a group by
        // bounding X. Groups are emitted from the largest Y to the smallest. For example,
        // (x50,y700), (x20,y500) and (x10,y700) come out as x10, x50, then x20. Null entries are
        // skipped, so the returned array ends with nulls when the input had any.
        final FormObject[] formObject = pageFormMap.get(pageNumber);

        final HashMap<Double, ArrayList<FormObject>> tabMap = new HashMap<>();
        double maxY = 0.00;

        for (final FormObject obj : formObject) {

            if (obj != null) {
                final int x = obj.getBoundingRectangle().x;

                final Double y = obj.getBounding2DRectangleForTabbing().getY();
                maxY = Math.max(y, maxY);

                if (tabMap.containsKey(y)) {
                    final ArrayList<FormObject> fList = tabMap.get(y);

                    // The object goes right after the last one with a smaller X. With X values
                    // [10,50] and x=30, only index 0 is smaller, giving [10,30,50]; an X not
                    // larger than any goes to the front.
                    int insertion = -1;

                    for (int z = 0; z < fList.size(); z++) {

                        final int nextX = fList.get(z).getBoundingRectangle().x;

                        if (nextX < x) {
                            insertion = z;
                        }
                    }
                    if (insertion == -1) {
                        fList.add(0, obj);
                    } else {
                        fList.add(insertion + 1, obj);
                    }

                } else {
                    final ArrayList<FormObject> list = new ArrayList<>();
                    list.add(obj);
                    tabMap.put(y, list);
                }
            }
        }

        final FormObject[] finalList = new FormObject[formObject.length];
        int objCount = 0;

        final Object[] keys = new Object[tabMap.size()];
        int cc = 0;

        for (final Object k : tabMap.keySet().toArray()) {
            keys[cc] = k;
            cc++;
        }

        // The keys are Doubles, so they sort numerically ascending, and the loop below reads them
        // from the end to start with the largest Y.
        Arrays.sort(keys);

        for (int k = keys.length; k > 0; k--) {

            final ArrayList<FormObject> objList = tabMap.get(keys[k - 1]);

            if (objList != null) {
                for (final FormObject f : objList) {
                    finalList[objCount] = f;
                    objCount++;
                }
            }
        }

        return finalList;
    }

    public static void setupAppearances(final XFAField xf, final boolean isSelected) {

        // The normal on state becomes On or Off, but the second setAppreancesUsed call leaves
        // appearances marked used whatever isSelected is. AP holds N under key 30 and R under 34,
        // and is stored in xf under 4384. N and R always get a selected state under 7998, R's also
        // flagged rollover. Except for signature and button fields, both also get an unselected
        // state under 2045494.
        if (isSelected) {
            xf.setNormalOnState("On");
        } else {
            xf.setNormalOnState("Off");
        }

        xf.setAppreancesUsed(isSelected);

        xf.setAppreancesUsed(true);

        final String ref = xf.getObjectRefAsString();

        final FormObject AP = new FormObject(ref);
        final FormObject N = new FormObject(ref);
        final FormObject R = new FormObject(ref);

        AP.setDictionary(30, N);
        AP.setDictionary(34, R);

        xf.setDictionary(4384, AP);

        //needed On state always
        final FormAppearanceObject On = new FormAppearanceObject(ref);

        copyInParms(On, xf);

        N.setDictionary(7998, On);

        final FormAppearanceObject ROn = new FormAppearanceObject(ref);

        copyInParms(ROn, xf);

        R.setDictionary(7998, ROn);

        On.setSelected(true);

        ROn.setRollover(true);
        ROn.setSelected(true);

        if (xf.getXFARawDataType() != XFAField.XFARawDataType.SIGNATURE && xf.getXFARawDataType() != XFAField.XFARawDataType.BUTTON) {

            final FormAppearanceObject Off = new FormAppearanceObject(ref);

            copyInParms(Off, xf);

            Off.setSelected(false);

            N.setDictionary(2045494, Off);

            final FormAppearanceObject ROff = new FormAppearanceObject(ref);

            copyInParms(ROff, xf);

            R.setDictionary(2045494, ROff);

            ROff.setRollover(true);
            ROff.setSelected(false);
        }
    }

    private static void copyInParms(final FormAppearanceObject obj, final XFAField xf) {

        // Every state object receives xf's subtype and border stroke, plus the check-button shape
        // and mark type for subtypes 8 and 9. It also receives the float array 4631 from xf's
        // dictionary 7451, which must be present, and the width and height of xf's bounding
        // rectangle.
        obj.setSubtype(xf.getSubtype());

        switch (xf.getSubtype()) {
            case 8:
            case 9:

                obj.setXfaCheckButtonShapeType(xf.getCheckButtonShape());
                obj.setXFACheckButtonMarkType(xf.getCheckButtonMarkType());
                break;
            default:
                break;
        }

        obj.setBorderStroke(xf.getBorderStroke());
        obj.setFloatArray(4631, xf.getDictionary(7451).getFloatArray(4631));
        final Rectangle rect = xf.getBoundingRectangle();
        obj.setWidth(rect.width);
        obj.setHeight(rect.height);
    }

    /**
     * Returns list as type and parent
     *
     * @param indent can be used for indent setting
     */
    public static void nodePicker(final Node nodeToParse, final int type, final ArrayList<Node> requiredList, final ArrayList<Node> tempList, final int indent) {

        // Performs a pre-order walk that includes nodeToParse itself. Every node whose name hash
        // equals type is added to requiredList in document order, and every visited node is added
        // to tempList. indent grows by 3 per level and is only passed on.
        if (nodeToParse == null) {
            return;
        }

        if (nodeToParse.getNodeName().hashCode() == type) {
            requiredList.add(nodeToParse);
        }

        tempList.add(nodeToParse);

        final NodeList setOfNodes = nodeToParse.getChildNodes();

        for (int i = 0; i < setOfNodes.getLength(); i++) {
            nodePicker(setOfNodes.item(i), type, requiredList, tempList, indent + 3);
        }
    }

    /**
     * Returns the first node of the given type
     */
    public static Node singleNodePicker(final Node nodeToParse, final int type) {
        // Returns the first node in document order, nodeToParse included, whose name hash equals
        // type, or null. The whole subtree is walked and every match collected through nodePicker,
        // and then the first one is taken.
        final ArrayList<Node> requiredList = new ArrayList<>();
        singleNodeIterator(nodeToParse, type, requiredList, new ArrayList<>());

        if (!requiredList.isEmpty()) {
            return requiredList.get(0);
        }
        return null;
    }

    private static void singleNodeIterator(final Node nodeToParse, final int type, final ArrayList<Node> requiredList, final ArrayList<Node> tempList) {

        if (!requiredList.isEmpty()) { //first ele check
            return;
        }

        if (nodeToParse.getNodeName().hashCode() == type) {
            requiredList.add(nodeToParse);
        }

        tempList.add(nodeToParse);

        final NodeList setOfNodes = nodeToParse.getChildNodes();

        for (int i = 0; i < setOfNodes.getLength(); i++) {
            nodePicker(setOfNodes.item(i), type, requiredList, tempList, 0);
        }
    }

    /**
     * Returns full page coords w.r.t pageArea node
     */
    private static double[] getFullPageCoords(final Node pageAreaNode) {

        // Starts from the contentArea's x, y, w and h, and turns w and h into right and bottom
        // edges. These are raised to the medium's short and long sizes when long is set, and
        // swapped to long by short for landscape. A contentArea of 18,18,576,756 with short 612
        // and long 792 gives 612 by 792, or 792 by 612 in landscape.
        double longVal = 0;
        double shortVal = 0;

        boolean isLandscape = false;

        double[] temp = new double[4];

        final NodeList pgList = pageAreaNode.getChildNodes();

        for (int z = 0; z < pgList.getLength(); z++) {

            final String str = pgList.item(z).getNodeName();

            switch (str.hashCode()) {

                case -1078030475: //medium

                    final NamedNodeMap nm = pgList.item(z).getAttributes();

                    for (int q = 0; q < nm.getLength(); q++) {

                        final String value = nm.item(q).getNodeValue();
                        switch (nm.item(q).getNodeName().hashCode()) {

                            case 3327612: //long
                                longVal = XFAUtils.convertToPoints(value);
                                break;

                            case 109413500: //short
                                shortVal = XFAUtils.convertToPoints(value);
                                break;

                            // The attribute with hash -1439500848 is only checked for the value
                            // labelled landscape.
                            case -1439500848:

                                if (value.hashCode() == 1430647483) { //landscape
                                    isLandscape = true;
                                }

                                break;
                        }
                    }
                    break;

                case -389704538: //contentArea
                    temp = XFAFormStream.getCoordsXYWH(pgList.item(z));
                    break;
            }
        }

        // Without a contentArea child, temp is still all zeros here, so only the medium sizes can
        // set the page.
        temp[2] = temp[0] + temp[2]; //width
        temp[3] = temp[1] + temp[3]; //height

        if (longVal > 0) {
            temp[3] = Math.max(longVal, temp[3]);
            temp[2] = Math.max(shortVal, temp[2]);
        }

        if (isLandscape) {
            temp[2] = longVal > 0 ? longVal : temp[2];
            temp[3] = shortVal > 0 ? shortVal : temp[3];
        }

        return temp;
    }

    private static double[] getPageCoordsXYWH(final int pageNumber, final HashMap<Integer, XFAPageContent> pgMap) {

        // Uses the pageArea recorded for the page, falling back to page 1's pageArea when the page
        // is missing. It returns zeros when page 1 itself is missing.
        double[] coords = new double[4];
        if (pgMap.get(1) != null) {

            Node pgNode1 = pgMap.get(1).getPageAreaNode();

            if (pageNumber > 1) {

                Node pgNode = null;
                if (pgMap.containsKey(pageNumber)) {
                    pgNode = pgMap.get(pageNumber).getPageAreaNode();
                }
                if (pgNode != null) {
                    pgNode1 = pgNode;

                }
            }
            coords = getFullPageCoords(pgNode1);
        }
        return coords;
    }

    /**
     * method add calculated Height for widgets to be used for next global position calculation
     */
    private static void fillWidgetHeight(final Document template) {

        // Every field and draw gets a custom global height, which is normally its box height. A
        // multiline field with minH and text, from stored custom data or else its value child,
        // instead gets line count times the AWT line height when that is larger. The wrap width
        // excludes left and right margins, so 4 lines at 12 points in a box 30 high store 48.
        final List<Node> list = XQuery.findAllFieldsAndDraws(template);

        for (final Node parse : list) {

            final int nameHash = parse.getNodeName().hashCode();

            boolean inserted = false;

            final XBox box = new XBox(parse);

            if (nameHash == 97427706 && box.isContainMultiline()) { //field

                String data = XBox.getCustomData(parse);

                if (data == null) {
                    final Node valueChild = lookForChild(parse, 111972721); //value
                    if (valueChild != null) {
                        data = valueChild.getTextContent();
                    }
                }

                if (data != null && box.hasMinH) {

                    final double lineHeight = getJavaLineHeight(box.getFormFontInfo(), data);
                    final double availableWidth = box.getW() - box.getMarginLeft() - box.getMarginRight();

                    final HashMap<Integer, String> lineMap = XFAFormStream.getTotalLinesMap(availableWidth, data, box.getFormFontInfo());

                    final int size = lineMap.size();

                    final double dataHeight = size * lineHeight;

                    if (dataHeight > box.getH()) {
                        XBox.addCustomGlobalHeight(parse, dataHeight);
                        inserted = true;
                    }
                }
            }

            if (!inserted) {
                XBox.addCustomGlobalHeight(parse, box.getH());
            }
        }
    }

    /**
     * Finds the coords to draw widgets bottom up approach.
     *
     * @param node         node subForm Etc for which coords required
     * @param pageAreaNode pageArea Node where node is present
     */
    public static double[] getDynamicCoordsBottom(final Node node, final Node pageAreaNode) {

        // Converts top-down layout to bottom-up page coordinates by y' = pageHeight - y - h, where
        // pageHeight is the bottom edge from the full page coords. A page of 792 with y 100 and h
        // 20 gives 672. Page-area family nodes use their global position with box width and
        // height. Others use the coords stored by fillPageMap, shifted by the content area origin.
        final XPageArea xPageArea = new XPageArea(pageAreaNode);
        final XBox box = new XBox(node);

        final double[] pgCoords = xPageArea.getContentAreaCoords();
        final double[] fullCoords = xPageArea.getFullPageCoords();

        double[] temp = box.getXYWH();

        if (XBox.isPageAreaFamily(node)) {

            final XRect rect = XBox.getCustomGlobalPosition(node);

            if (rect != null) {
                temp = new double[]{rect.getX(), rect.getY(), temp[2], temp[3]};
            }

            temp[1] = fullCoords[3] - temp[1] - temp[3];

            return temp;
        }

        final double[] coords = XBox.getCustomCoords(node);

        coords[0] = pgCoords[0] + coords[0];
        coords[1] = pgCoords[1] + coords[1];
        coords[1] = fullCoords[3] - coords[1] - coords[3];

        return coords;
    }

    /**
     * Returns the specific pageArea based on the id supplied.
     *
     * @param id               Id of the specific pageArea
     * @param pageAreaNodeList list of pageArea to pick from
     */
    private static Node getSpecificPageArea(String id, final ArrayList<Node> pageAreaNodeList) {

        // An id containing # loses its first character, so "#Page2" becomes "Page2". The id is
        // matched only against pageArea ids, and a null id matches nothing.
        if (id != null && id.contains("#")) {
            id = id.substring(1);
        }

        for (final Node node : pageAreaNodeList) {

            final XPageArea pageArea = new XPageArea(node);

            if (pageArea.getId() != null && pageArea.getId().equals(id)) {
                return node;
            }
        }

        return null;
    }

    /**
     * @param id               Id/name of the specific pageArea
     * @param pageAreaNodeList list of pageArea to pick from
     * @param target           hash of the target type, pageArea or contentArea
     */
    private static Node getSpecificPageArea(final String id, final ArrayList<Node> pageAreaNodeList, final int target) {

        // An id containing # loses its first character. A dotted reference keeps only the part
        // before the first dot and is looked up as a pageArea, so "Page1.Content" finds pageArea
        // Page1. For contentArea targets a pageArea matches on its contentArea's id or name, and
        // for pageArea targets on its own id or name. Other targets give null.
        String pid = null;
        int targetType = target;

        if (id != null) {

            pid = id.contains("#") ? id.substring(1) : id;

            if (pid.contains(".")) {
                final String[] spl = pid.split("\\.");
                pid = spl[0];
                targetType = 858900412; //pageArea
            }
        }

        switch (targetType) {

            case -389704538: //contentArea

                for (final Node node : pageAreaNodeList) {

                    final XPageArea pageArea = new XPageArea(node);

                    if (pageArea.getContentAreaId() != null && pageArea.getContentAreaId().equals(pid)) {
                        return node;
                    }

                    if (pageArea.getContentAreaName() != null && pageArea.getContentAreaName().equals(pid)) {
                        return node;
                    }
                }

                break;

            case 858900412: //pageArea

                for (final Node node : pageAreaNodeList) {

                    final XPageArea pageArea = new XPageArea(node);

                    if (pageArea.getId() != null && pageArea.getId().equals(pid)) {
                        return node;
                    }

                    if (pageArea.getName() != null && pageArea.getName().equals(pid)) {
                        return node;
                    }
                }
                break;
        }

        return null;
    }

    private static boolean isContainer(final Node parse) {
        // The four hashes are the ones named in the comment below. draw and field are widgets and
        // are not counted as containers here.
        boolean isContainer = false;

        final int type = parse.getNodeName().hashCode();

        //exclGroup, subform, subformSet, area
        if (type == 1644111747 || type == -1867994364 || type == 471239358 || type == 3002509) {
            isContainer = true;
        }
        return isContainer;
    }

    private static boolean isFormContainer(final Node parse) {
        final int type = parse.getNodeName().hashCode();
        return (type == -1867994364 || type == 471239358); //subform, subformSet
    }

    private static boolean isWidget(final Node parse) {
        boolean isWidget = false;

        final int type = parse.getNodeName().hashCode();

        if (type == 3091780 || type == 97427706) { //draw, field
            isWidget = true;
        }
        return isWidget;
    }

    public static boolean isField(final Node node) {
        boolean isWidget = false;

        final int type = node.getNodeName().hashCode();

        if (type == 97427706) { //field
            isWidget = true;
        }
        return isWidget;
    }

    public static boolean isDraw(final Node node) {
        boolean isWidget = false;

        final int type = node.getNodeName().hashCode();

        if (type == 3091780) { //draw
            isWidget = true;
        }
        return isWidget;
    }

    private static boolean isExclGroup(final Node parse) {
        boolean isWidget = false;

        final int type = parse.getNodeName().hashCode();

        if (type == 1644111747) { //exclGroup
            isWidget = true;
        }
        return isWidget;
    }

    /**
     * Searches direct children only, unlike singleNodePicker, and returns the first whose name
     * hash equals nodeType, or null.
     */
    public static Node lookForChild(final Node node, final int nodeType) {

        for (int z = 0; z < node.getChildNodes().getLength(); z++) {

            final String cName = node.getChildNodes().item(z).getNodeName();

            if (cName.hashCode() == nodeType) {
                return node.getChildNodes().item(z);

            }
        }
        return null;
    }

    private static double[] getCoordsXYWH(final Node node) {
        return new XBox(node).getXYWH();
    }

    public HashMap<Integer, XFAPageContent> getPageMapXFA() {
        // The map's own instance is returned, so changes made through it are seen by
        // updatePageData and fillPageFormMap's results are keyed the same way.
        return pageMapXFA;
    }

    public void updatePageData(final PdfPageData pageData) {

        // For pages 1 to the map size, sets media and crop box to {0, height, width, 0} taken from
        // getPageCoordsXYWH, then marks the page size as set.
        for (int z = 0; z < pageMapXFA.size(); z++) {

            final double[] coords = getPageCoordsXYWH(z + 1, pageMapXFA);

            pageData.setMediaBox(new float[]{0, (float) coords[3], (float) coords[2], 0});
            pageData.setCropBox(new float[]{0, (float) coords[3], (float) coords[2], 0});

            pageData.setPageRotation(0, 1);

            pageData.checkSizeSet(z + 1);
        }
    }

    private void parseConfig(final Node config) {
        // Walks the whole config subtree. Each dynamicRender element found overwrites the stored
        // text, so the last one in document order wins.
        final NodeList setOfNodes = config.getChildNodes();

        for (int i = 0; i < setOfNodes.getLength(); i++) {

            final Node childNode = setOfNodes.item(i);
            final String name = childNode.getNodeName();

            if (childNode.hasChildNodes()) {
                parseConfig(setOfNodes.item(i));
            }

            if ("dynamicRender".equals(name)) {
                dynamicRender = childNode.getTextContent();
            }
        }
    }

    /**
     * Main call start
     */
    private static void generateCarpet(final Node root, final HashMap<Integer, XFAPageContent> pageMapXFA) {

        // Collects the pageArea children directly under the first node matching the hash held as
        // pageSet. Break point 0 is seeded with the first of them, fillPageBreakPointsNew adds
        // break points keyed by global y, and fillPageMap assigns nodes to pages. Without a
        // matching node nothing is paged.
        final Node pageSet = singleNodePicker(root, -803560621);

        if (pageSet != null) {
            final ArrayList<Node> pageAreaList = new ArrayList<>();

            for (int z = 0; z < pageSet.getChildNodes().getLength(); z++) {

                final Node pageSetChild = pageSet.getChildNodes().item(z);

                if (pageSetChild.getNodeName().hashCode() == 858900412) { //pageArea
                    pageAreaList.add(pageSetChild);
                }
            }

            final TreeMap<Integer, Node> breakMap = new TreeMap<>(); //break point,PageAreaNode

            // At least one pageArea child is needed. Otherwise get(0) throws
            // IndexOutOfBoundsException, which ends the constructor's layout through its catch.
            final Node firstPageArea = pageAreaList.get(0);
            breakMap.put(0, firstPageArea);

            fillPageBreakPointsNew(root, pageAreaList, breakMap, new ArrayList<>());
            fillPageMap(root, breakMap, pageMapXFA);
        }
    }

    private static void fillPageMap(final Node parse, final TreeMap<Integer, Node> breakMap, final HashMap<Integer, XFAPageContent> pageMapXFA) {

        final XBox parseBox = new XBox(parse); //parseBox

        // Only visible fields, draws and exclGroups are placed. Page-area family nodes just get
        // their global x and y as coords and are not added to any page.
        if ((isWidget(parse) || isExclGroup(parse)) && !XBox.hiddenOrInactive(parse)) {

            if (XBox.isPageAreaFamily(parse)) {
                final XRect parseRect = XBox.getCustomGlobalPosition(parse);
                if (parseRect != null) {
                    XBox.addCustomCoords(parse, new double[]{parseRect.getX(), parseRect.getY(), 0, 0});
                }

            } else {

                XRect parseRect = XBox.getCustomGlobalPosition(parse);
                final XRect marginRect = XBox.getHierachyMarginRect(parse);

                if (parseRect != null) {

                    parseRect.moveFromX(marginRect.getX());
                    parseRect.moveFromY(marginRect.getY());

                    // The page is the break interval containing the widget's global y after
                    // hierarchy margins are applied. With breaks {0, 792}, y 900 lies in the
                    // second interval, so count is 2 and the stored local y is 900 - 792 = 108. If
                    // no interval matches, the last break and the count of all keys are used.
                    int count = 0;

                    Node pgAreaNode = breakMap.firstEntry().getValue();

                    int lastKey = 0;

                    final Object[] keys = breakMap.keySet().toArray();

                    for (int z = 0; z < keys.length; z++) {

                        count++;

                        final int key = (Integer) keys[z];
                        lastKey = (Integer) keys[z];

                        pgAreaNode = breakMap.get(key);
                        final int nextKey = z < keys.length - 1 ? (Integer) keys[z + 1] : Integer.MAX_VALUE;

                        if (parseRect.getY() >= key && parseRect.getY() < nextKey) {
                            break;
                        }
                    }

                    // added count as per conv 1 based indexing
                    XBox.addCustomCoords(parse, new double[]{parseRect.getX(),
                            parseRect.getY() - lastKey,
                            parseBox.getW(),
                            parseBox.getCalculatedHeight()});

                    // Displayable nodes join that page's XFAPageContent. A new page records the
                    // pageArea of the break interval for the first node placed there.
                    if (parseBox.canDisplayWidget(parse)) {

                        if (pageMapXFA.containsKey(count)) {
                            final XFAPageContent xpc = pageMapXFA.get(count);
                            xpc.getNodeList().add(parse);
                            pageMapXFA.put(count, xpc);
                        } else {
                            final XFAPageContent xpc = new XFAPageContent();
                            xpc.setPageAreaNode(pgAreaNode);
                            xpc.getNodeList().add(parse);
                            pageMapXFA.put(count, xpc);
                        }
                    }
                }
            }
        }

        // Children are always walked, including those of nodes that were hidden or skipped above.
        final NodeList setOfNodes = parse.getChildNodes();

        for (int i = 0; i < setOfNodes.getLength(); i++) {
            fillPageMap(setOfNodes.item(i), breakMap, pageMapXFA);
        }
    }

    private static void fillPageBreakPointsNew(final Node parse, final ArrayList<Node> pageAreaList, final TreeMap<Integer, Node> breakMap, final ArrayList<Integer> subformCount) {

        if (isFormContainer(parse)) {

            // subformCount only grows, so its size counts the form containers met so far in
            // pre-order. The first two, the root subform and the first below it, can only move
            // break 0 to a named pageArea.
            subformCount.add(1);

            final XSubForm xForm = new XSubForm(parse);

            if (subformCount.size() == 1 || subformCount.size() == 2) { //rootSubform and subform level

                if (xForm.hasBreak_BreakBefore || xForm.hasBreakBefore) {

                    if (xForm.beforeTargetStr != null) {

                        final Node firstPageArea = getSpecificPageArea(xForm.beforeTargetStr, pageAreaList);

                        if (firstPageArea != null) { //specific area found
                            breakMap.put(0, firstPageArea);
                            XPageArea.addOccurConsume(firstPageArea);
                        }
                    }
                }

            } else {
                //for not first subForm

                final XRect formRect = XBox.getCustomGlobalPosition(parse);
                final double formHeight = xForm.getCalculatedHeight();
                final double hierTop = XBox.getHeirachyMarginTop(parse);

                final Node lastAreaNode = breakMap.get(breakMap.lastEntry().getKey());

                if (xForm.hasBreakBefore && formRect != null) {

                    //if next subform comes which have break && current area is not able to hold
                    final XPageArea lastPageArea = new XPageArea(lastAreaNode);
                    // The current page's content ends at the last break key plus the content end
                    // place. With break 792 and content end 756 that is 1548, so a form at 1500
                    // with top margin 10 and height 60 ends at 1570 and needs a new break.
                    final double contentEnd = lastPageArea.getContentEndPlace();
                    final int lastContentEnd = (int) (breakMap.lastEntry().getKey() + contentEnd);

                    final int formEndPoint = (int) (formRect.getY() + hierTop + formHeight);

                    boolean canDisplayNext = true;
                    // For keepNext set to contentArea, the first following sibling that is a form
                    // container or widget and not itself kept with the next decides. It must end,
                    // with its margins plus 1, before the content end minus the content area's y.
                    if (xForm.keepNext == -389704538) { //contentArea
                        Node iter = parse.getNextSibling();

                        while (iter != null) {

                            final XBox iterBox = new XBox(iter);

                            if (iterBox.keepNext != -389704538 && (isFormContainer(iter) || isWidget(iter))) {

                                final int areaEnd = (int) (lastContentEnd - lastPageArea.getContentAreaRect().getY());
                                final XRect iterRect = XBox.getCustomGlobalPosition(iter);

                                if (iterRect != null) {
                                    final double iterH = iterBox.getCalculatedHeight();
                                    final double iterTop = XBox.getHeirachyMarginTop(iter);
                                    final double iterBot = XBox.getHeirachyMarginBottom(iter);
                                    final double iterEnd = iterRect.getY() + iterH + iterTop + iterBot + 1.0d;

                                    canDisplayNext = iterEnd < areaEnd;
                                    break;
                                }
                            }
                            iter = iter.getNextSibling();
                        }
                    }

                    // A break-before starts a new page when the form sets startNew, does not fit,
                    // cannot keep its next sibling, or targets a pageArea.
                    if (xForm.startNew != null || formEndPoint > lastContentEnd ||
                            (xForm.keepNext == -389704538 && !canDisplayNext) || "pageArea".equals(xForm.targetType)) {

                        fillStartNewBreak(xForm, lastPageArea, lastAreaNode, hierTop, formRect, pageAreaList, breakMap);
                    }

                } else if (xForm.hasBreak_BreakBefore && formRect != null) {
                    fillBreakBreakBefore(xForm, lastAreaNode, hierTop, formRect, pageAreaList, breakMap);
                }

                // A break-after adds a break at the form's bottom. The area comes from the after
                // target, looked up by target type when one is set, or else stays the last area.
                if (xForm.hasBreakAfter && formRect != null) {

                    Node tempArea;

                    if (xForm.targetType != null) {
                        tempArea = getSpecificPageArea(xForm.afterTargetStr, pageAreaList, xForm.targetType.hashCode());
                    } else {
                        tempArea = XFAFormStream.getSpecificPageArea(xForm.afterTargetStr, pageAreaList);
                    }

                    if (tempArea == null) {
                        tempArea = breakMap.get(breakMap.lastEntry().getKey());
                    }

                    breakMap.put((int) (formRect.getY() + hierTop + formHeight), tempArea);

                } else if (xForm.hasBreak_BreakAfter && formRect != null) {

                    Node tempArea = XFAFormStream.getSpecificPageArea(xForm.afterTargetStr, pageAreaList);

                    if (tempArea == null) {
                        tempArea = breakMap.get(breakMap.lastEntry().getKey());
                    }

                    breakMap.put((int) (formRect.getY() + hierTop + formHeight), tempArea);
                }
            }
        }

        // Widgets and exclGroups are checked for page overflow after any container handling, so
        // they see the breaks just added by their own form.
        if (isExclGroup(parse) || isWidget(parse)) {
            fillPointsInExclOrWidget(parse, breakMap);
        }

        final NodeList setOfNodes = parse.getChildNodes();

        for (int i = 0; i < setOfNodes.getLength(); i++) {
            fillPageBreakPointsNew(setOfNodes.item(i), pageAreaList, breakMap, subformCount);
        }
    }

    private static void fillStartNewBreak(final XSubForm xForm, final XPageArea lastPageArea, final Node lastAreaNode,
                                          final double hierTop, final XRect formRect,
                                          final ArrayList<Node> pageAreaList, final TreeMap<Integer, Node> breakMap) {
        // A named target area wins. Otherwise the next pageArea in list order is used, or the same
        // one when it is last, if there is no startNew, a before target was not found, or the last
        // area's used occurrences reached its maxOccur. In the remaining case the same area
        // repeats. The break is keyed at the form's top, and the chosen area's occurrence count
        // grows by one.
        Node tempArea;

        if (xForm.targetType != null) {
            tempArea = XFAFormStream.getSpecificPageArea(xForm.beforeTargetStr, pageAreaList, xForm.targetType.hashCode());
        } else {
            tempArea = XFAFormStream.getSpecificPageArea(xForm.beforeTargetStr, pageAreaList);
        }

        if (tempArea == null) { // no specific area found

            final int maxOccur = lastPageArea.getMaxOccur();
            final int consumeMax = XPageArea.getOccurConsume(lastAreaNode);

            if (xForm.startNew == null || xForm.beforeTargetStr != null || consumeMax >= maxOccur) {
                int pos = 0;

                for (int z = 0; z < pageAreaList.size(); z++) {
                    if (lastAreaNode.isSameNode(pageAreaList.get(z))) {
                        pos = z;
                        break;
                    }
                }

                if (pageAreaList.size() > pos + 1) {
                    tempArea = pageAreaList.get(pos + 1);
                } else {
                    tempArea = lastAreaNode;
                }
            } else {
                tempArea = lastAreaNode;
            }
        }

        breakMap.put((int) (formRect.getY() + hierTop), tempArea);
        XPageArea.addOccurConsume(tempArea);
    }

    private static void fillBreakBreakBefore(final XSubForm xForm, final Node lastAreaNode,
                                             final double hierTop, final XRect formRect,
                                             final ArrayList<Node> pageAreaList, final TreeMap<Integer, Node> breakMap) {
        // Chooses the area the same way as fillStartNewBreak, but without occurrence counting: a
        // named area, else the next one in the list, else the last area again. The break goes at
        // the form's top including the hierarchy top margin.
        final Node tempArea;

        final Node specificPageArea = XFAFormStream.getSpecificPageArea(xForm.beforeTargetStr, pageAreaList);

        if (specificPageArea != null) { // specific area found
            tempArea = specificPageArea;
        } else {
            int pos = 0;
            for (int z = 0; z < pageAreaList.size(); z++) {
                if (lastAreaNode.isSameNode(pageAreaList.get(z))) {
                    pos = z;
                    break;
                }
            }

            if (pageAreaList.size() > pos + 1) {
                tempArea = pageAreaList.get(pos + 1);
            } else {
                tempArea = lastAreaNode;

            }
        }

        breakMap.put((int) (formRect.getY() + hierTop), tempArea);
    }

    private static void fillPointsInExclOrWidget(final Node parse, final TreeMap<Integer, Node> breakMap) {
        // The current page ends at the last break key plus the height of its pageArea's content
        // area rect, and only visible nodes outside the page-area family are checked against it.
        final Node tempArea = breakMap.get(breakMap.lastEntry().getKey()); //PageArea Node
        final XRect lastRect = new XPageArea(tempArea).getContentAreaRect();

        final int key = breakMap.lastEntry().getKey(); //last key
        final XBox parseBox = new XBox(parse);

        if (!XBox.isPageAreaFamily(parse) && !XBox.hiddenOrInactive(parse)) {

            final XRect parseRect = XBox.getCustomGlobalPosition(parse);

            final double hierTop = XBox.getHeirachyMarginTop(parse);

            if (parseRect != null) {

                parseRect.moveFromY(hierTop);

                final double currentWidEnd = (int) (parseRect.getY() + parseBox.getCalculatedHeight());

                // For example, with key 0 and content height 700, a widget at 650 with height 100
                // ends at 750 and overflows.
                if (currentWidEnd > key + lastRect.getH()) { //parse does not fit in available content area

                    final String data = XBox.getCustomData(parse);

                    // A multiline widget with custom data is split. With 50 overflow and 12 point
                    // lines, (100 - 50) / 12 keeps 4 lines. A clone after it holds the rest with
                    // height 100 - 48 = 52, is placed at 701, and is named with "[stub]" plus "0"
                    // and "700.0" joined as text. A break is added at 700.
                    if (parseBox.isContainMultiline() && data != null) {
                        final double lineHeight = getJavaLineHeight(parseBox.getFormFontInfo(), data);
                        final double availableWidth = (parseBox.getW() - parseBox.getMarginLeft() - parseBox.getMarginRight());

                        final HashMap<Integer, String> lineMap = XFAFormStream.getTotalLinesMap(availableWidth, data, parseBox.getFormFontInfo());

                        final double overFlow = currentWidEnd - ((key + lastRect.getH()));

                        final int curDraw = (int) ((parseBox.getCalculatedHeight() - overFlow) / lineHeight);

                        final StringBuilder curData = new StringBuilder();
                        final StringBuilder nextData = new StringBuilder();

                        for (int z = 1; z <= lineMap.size(); z++) {

                            final String str = lineMap.get(z);

                            if (z <= curDraw) {
                                curData.append(str).append('\n');
                            } else {
                                nextData.append(str).append('\n');
                            }
                        }

                        final Node clone = parse.cloneNode(true);
                        insertAfterCurrent(clone, parse);

                        XBox.addCustomData(clone, nextData.toString());
                        XBox.addCustomGlobalHeight(clone, parseBox.getCalculatedHeight() - (curDraw * lineHeight));
                        XBox.addGivenCoords(clone, "y", 0);

                        final XRect rect = XBox.getCustomGlobalPosition(parse);

                        if (rect != null) {

                            XBox.addCustomGlobalPosition(clone, rect.getX(), (key + lastRect.getH() + 1));
                            XBox.addCustomName(clone, XBox.getCustomName(parse) + "[stub]" + key + lastRect.getH());

                            XBox.addCustomGlobalHeight(parse, curDraw * lineHeight);
                            XBox.addCustomData(parse, curData.toString());

                            breakMap.put((int) (key + lastRect.getH()), tempArea);
                        }
                    } else if (parseRect.getY() < (key + lastRect.getH())) {
                        breakMap.put((int) parseRect.getY(), tempArea);
                    } else {
                        breakMap.put((int) (key + lastRect.getH()), tempArea);
                    }
                }
            }
        }
    }

    private static void fillGlobalPosition(final Node parse) {

        // Pre-order, so a container gets its global position before its children, whose relative
        // offsets are added to it. Other nodes are positioned only while they have no position
        // yet, but page-area family containers and widgets are recomputed on each visit. A null
        // result leaves the node without a position.
        if (XBox.getCustomGlobalPosition(parse) == null && !XBox.isPageAreaFamily(parse) && (isContainer(parse) || isWidget(parse))) {
            final XRect relativeRect = findRelativePosition(parse);

            if (relativeRect != null) {
                XBox.addCustomGlobalPosition(parse, relativeRect.getX(), relativeRect.getY());
            }

        } else if (XBox.isPageAreaFamily(parse) && (isContainer(parse) || isWidget(parse))) {
            final XRect relativeRect = findPageAreaFamilyRelativePosition(parse);
            if (relativeRect != null) {
                XBox.addCustomGlobalPosition(parse, relativeRect.getX(), relativeRect.getY());
            }
        }

        final NodeList setOfNodes = parse.getChildNodes();
        for (int i = 0; i < setOfNodes.getLength(); i++) {
            fillGlobalPosition(setOfNodes.item(i));
        }
    }

    private static XRect findPageAreaFamilyRelativePosition(final Node node) {

        //true for defaultFormat case
        if (XBox.isPageSetBeforeParent(node)) {
            // When isPageSetBeforeParent holds, the node's own x and y are used directly.
            // Otherwise it is positioned like any other node.
            final XBox box = new XBox(node);
            return new XRect(box.getX(), box.getY());
        }

        return findRelativePosition(node);
    }

    private static XRect findRelativePosition(final Node node) {
        // Without a visible parent form, the node's own x and y are taken as its global position.
        // A hidden or inactive parent gives null.
        final Node parentForm = XBox.getVisibleParentForm(node);

        if (parentForm == null) {
            final XBox box = new XBox(node);
            return new XRect(box.getX(), box.getY());
        }

        if (XBox.hiddenOrInactive(parentForm)) {
            return null; // No location if parent hidden
        }

        XBox.XLayout layout = XBox.findLayout(parentForm);

        XRect formRect;

        // The base is the global position of a parent exclGroup, of an enclosing area (whose
        // layout then replaces the form's), or of the parent form. An exclGroup without a position
        // yet gives null, and in an lr-tb exclGroup the base moves right by the widths of the
        // preceding widgets.
        if (isExclGroup(node.getParentNode())) {

            final Node exclNode = node.getParentNode();
            formRect = XBox.getCustomGlobalPosition(exclNode);

            if (formRect == null) {
                return null;
            } else {
                if (XBox.findLayout(exclNode) == XBox.XLayout.LEFTRIGHTTB) {

                    final NodeList pChild = exclNode.getChildNodes();

                    for (int z = 0; z < pChild.getLength(); z++) {

                        final Node current = pChild.item(z);

                        if (isWidget(current)) {

                            if (node.isSameNode(current)) {
                                break;
                            } else {
                                final XBox temp = new XBox(current);
                                formRect.moveFromX(temp.getW());
                            }
                        }
                    }
                }
            }

        } else if (node.getParentNode().getNodeName().hashCode() == 3002509) { //area Node
            formRect = XBox.getCustomGlobalPosition(node.getParentNode());
            layout = XBox.findLayout(node.getParentNode());

        } else {
            formRect = XBox.getCustomGlobalPosition(parentForm);
        }

        XRect boxRect;
        switch (layout) {
            case LEFTRIGHTTB:
                boxRect = findLocationLeftToRight(node);
                break;
            case RIGHTLEFTTB:
                boxRect = findLocationRightToLeft(node);
                break;
            case POSITION:
                boxRect = findLocationPosition(node);
                break;
            case TABLE:
                boxRect = findLocationTable(node);
                break;
            case ROW:
                boxRect = findLocationRow(node);
                break;
            case TB:
                boxRect = findLocationTB(node);
                break;
            default:
                // An unrecognised layout places the node at the container's origin.
                boxRect = new XRect();
        }

        if (formRect != null && boxRect != null) {
            boxRect.moveFromX(formRect.getX());
            boxRect.moveFromY(formRect.getY());
        }

        return boxRect;
    }

    private static XRect findLocationTB(final Node node) {

        // Stacks the siblings that come before the node in its visible parent form. Form
        // containers count with their stored custom global height and others with their calculated
        // height, and the node lands at the running sum.
        final Node parentFormNode = XBox.getVisibleParentForm(node);
        final XRect rect = new XRect();

        if (parentFormNode == null) {
            return rect;
        }

        for (int z = 0; z < parentFormNode.getChildNodes().getLength(); z++) {

            final Node iter = parentFormNode.getChildNodes().item(z);
            final XBox iterBox = new XBox(iter);

            if (iter.isSameNode(node)) {
                return rect;
            }

            if (isFormContainer(iter)) {
                rect.moveFromY(XBox.getCustomGlobalHeight(iter));
            } else {
                rect.moveFromY(iterBox.getCalculatedHeight());
            }
        }
        return rect;
    }

    private static XRect findLocationLeftToRight(final Node node) {
        // Siblings flow along lines as wide as the parent's width minus its left and right
        // margins. prev holds the line's x cursor, its top y and its tallest height. With allowW
        // 200 and widths 120 then 100 at heights 20 and 30, the first leaves x at 120, and the
        // second does not fit (220 > 200), so it starts at (0, 20).
        final Node parentFormNode = XBox.getVisibleParentForm(node);

        if (parentFormNode == null) {
            return null;
        }

        final XBox xForm = new XBox(parentFormNode);

        // Hack for rootSubForm parent and no W (margin stuff) was not aligned.
        if (parentFormNode.getFirstChild().getNodeName().hashCode() == -803560621 &&
                XBox.getVisibleParentForm(parentFormNode) == null && !xForm.hasW) {
            return findLocationTB(node);
        }

        // An allowW of 0 never wraps, so every sibling stays on one line.
        final double allowW = xForm.getW() - xForm.getMarginLeft() - xForm.getMarginRight();

        final XRect rect = new XRect();
        XRect prev = new XRect();

        for (int z = 0; z < parentFormNode.getChildNodes().getLength(); z++) {

            final Node iter = parentFormNode.getChildNodes().item(z);

            if (isContainer(iter) || isWidget(iter)) {

                final XBox iterBox = new XBox(iter);

                double w = 0;
                double h = 0;

                final int code = iter.getNodeName().hashCode();

                switch (code) {
                    case -1867994364: //subform
                    case 471239358: //subformSet

                        w = XFAFormStream.findFormWidth(iter);
                        h = XFAFormStream.findFormHeight(iter);
                        break;

                    // An exclGroup without its own w sums its children's widths, and without its
                    // own h takes its tallest child.
                    case 1644111747: //exclGroup

                        if (iterBox.getW() == 0) {
                            for (int i = 0; i < iter.getChildNodes().getLength(); i++) {
                                final XBox exChild = new XBox(iter.getChildNodes().item(i));
                                w = w + exChild.getW();
                            }
                        } else {
                            w = iterBox.getW();
                        }

                        if (iterBox.getH() == 0) {
                            for (int i = 0; i < iter.getChildNodes().getLength(); i++) {
                                final XBox exChild = new XBox(iter.getChildNodes().item(i));
                                h = Math.max(h, exChild.getCalculatedHeight());
                            }
                        } else {
                            h = iterBox.getH();
                        }
                        break;

                    default:
                        // Hidden or inactive widgets take no space in the flow.
                        w = (iterBox.isHidden || iterBox.isInactive) ? 0 : iterBox.getW();
                        h = (iterBox.isHidden || iterBox.isInactive) ? 0 : iterBox.getCalculatedHeight();
                        break;

                }

                if (iter.isSameNode(node)) {

                    if ((int) (prev.getX() + w) > allowW && allowW != 0) {

                        rect.moveFromY(prev.getY() + prev.getH());
                    } else {
                        rect.moveFromX(prev.getX());
                        rect.moveFromY(prev.getY());
                    }
                    return rect;
                }

                if ((int) (prev.getX() + w) > allowW && allowW != 0) {

                    prev.moveFromY(prev.getH());
                    prev.setH(h);
                    prev.setX(w);

                } else {
                    prev.moveFromX(w);
                    prev.setH(Math.max(h, prev.getH()));
                }
            }
        }
        return rect;
    }

    private static XRect findLocationRightToLeft(final Node node) {

        // Uses the same line bookkeeping as the left-to-right case, with three differences: hidden
        // widgets are not zeroed, exclGroup heights use the child h, and on the same line the
        // node's own x is added to the cursor.
        final Node parentFormNode = XBox.getVisibleParentForm(node);

        if (parentFormNode == null) {
            return null;
        }

        final XBox xForm = new XBox(parentFormNode);

        final double allowW = xForm.getW() - xForm.getMarginLeft() - xForm.getMarginRight();

        final XRect rect = new XRect();
        XRect prev = new XRect();

        for (int z = 0; z < parentFormNode.getChildNodes().getLength(); z++) {
            final Node iter = parentFormNode.getChildNodes().item(z);

            if (isContainer(iter) || isWidget(iter)) {
                final XBox iterBox = new XBox(iter);

                double w = 0;
                double h = 0;

                final int code = iter.getNodeName().hashCode();

                switch (code) {

                    case -1867994364: //subform
                    case 471239358: //subformSet
                        w = XFAFormStream.findFormWidth(iter);
                        h = XFAFormStream.findFormHeight(iter);
                        break;

                    case 1644111747: //exclGroup

                        if (iterBox.getW() == 0) {

                            for (int i = 0; i < iter.getChildNodes().getLength(); i++) {
                                final XBox exChild = new XBox(iter.getChildNodes().item(i));
                                w += exChild.getW();
                            }
                        } else {
                            w = iterBox.getW();
                        }

                        if (iterBox.getH() == 0) {
                            for (int i = 0; i < iter.getChildNodes().getLength(); i++) {
                                final XBox exChild = new XBox(iter.getChildNodes().item(i));
                                h = Math.max(h, exChild.getH());
                            }
                        } else {
                            h = iterBox.getH();
                        }
                        break;

                    default:

                        w = iterBox.getW();
                        h = iterBox.getCalculatedHeight();
                        break;
                }

                if (iter.isSameNode(node)) {

                    if ((int) (prev.getX() + w) > allowW && allowW != 0) {

                        rect.moveFromY(prev.getY() + prev.getH());
                    } else {
                        final XBox box = new XBox(node);
                        rect.moveFromX(prev.getX() + box.getX());
                        rect.moveFromY(prev.getY());
                    }
                    return rect;
                }

                if ((int) (prev.getX() + w) > allowW && allowW != 0) {

                    prev.moveFromY(prev.getH());
                    prev.setH(h);
                    prev.setX(w);

                } else {
                    prev.moveFromX(w);
                    prev.setH(Math.max(h, prev.getH()));
                }
            }
        }
        return rect;
    }

    /**
     * Finds the location of a form container below its preceding form container siblings
     */
    private static XRect findLocationTable(final Node node) {

        // Only form containers are placed, each below its preceding form siblings. Every one adds
        // its height plus its top margin, so after forms of height 40 with margin 2 and height 30
        // with margin 0 the next sits at y 72. Other nodes get the origin.
        final XRect rect = new XRect();

        if (isFormContainer(node)) {

            final Node parentNode = node.getParentNode();

            for (int z = 0; z < parentNode.getChildNodes().getLength(); z++) {

                final Node child = parentNode.getChildNodes().item(z);

                if (child.isSameNode(node)) {
                    return rect;
                }

                if (isFormContainer(child)) {
                    final XBox childBox = new XBox(child);
                    rect.moveFromY(XFAFormStream.findFormHeight(child) + childBox.getMarginTop());
                }
            }
        }
        return rect;
    }

    private static XRect findLocationPosition(final Node node) {

        // Reads the x and y attributes converted to points. Either one missing counts as 0, and
        // other attributes are ignored.
        double y = 0;
        double x = 0;

        if (node.hasAttributes()) {

            for (int z = 0; z < node.getAttributes().getLength(); z++) {

                final Node attr = node.getAttributes().item(z);

                switch (attr.getNodeName().hashCode()) {
                    case 120: //"x"
                        x = XFAUtils.convertToPoints(attr.getNodeValue());
                        break;
                    case 121: //"y"
                        y = XFAUtils.convertToPoints(attr.getNodeValue());
                        break;
                }
            }
        }
        return new XRect(x, y);
    }

    private static XRect findLocationRow(final Node node) {

        // Each cell gets its row's height written to h and minH, and starts at the row's top
        // margin. When the row's visible parent has columnWidths, x is the sum of the preceding
        // cells' spans and w is set to the cell's own span. With widths 100, 50 and 80 and a first
        // cell of colSpan 2, that cell gets w 150 and the next sits at x 150 with w 80.
        final XRect rect = new XRect();

        if (!isContainer(node) && !isWidget(node)) {
            return rect;
        }

        final Node parentFormNode = XBox.getVisibleParentForm(node);

        if (parentFormNode == null) {
            return null;
        }

        final XBox parentForm = new XBox(parentFormNode);

        rect.moveFromY(parentForm.getMarginTop());

        final double height = XFAFormStream.findFormHeight(parentFormNode);

        final Element ele = (Element) node;

        ele.setAttribute("h", height + "pt");
        ele.setAttribute("minH", height + "pt");

        final Node gParentNode = XBox.getVisibleParentForm(parentFormNode);

        if (gParentNode == null) {
            return rect;
        }

        final Node nodeW = gParentNode.getAttributes().getNamedItem("columnWidths");

        if (nodeW != null) {
            final String[] colWidthStr = nodeW.getNodeValue().split(" ");
            final double[] colWidths = new double[colWidthStr.length];

            for (int z = 0; z < colWidthStr.length; z++) {
                colWidths[z] = XFAUtils.convertToPoints(colWidthStr[z]);
            }

            final ArrayList<Node> widgetList = new ArrayList<>();

            for (int z = 0; z < parentFormNode.getChildNodes().getLength(); z++) {
                final Node child = parentFormNode.getChildNodes().item(z);
                if (isWidget(child) || isFormContainer(child)) {
                    widgetList.add(child);
                }
            }

            int spanCounter = 0;

            for (int z = 0; z < colWidths.length; z++) {

                if (widgetList.size() > z) {
                    final Node iter = widgetList.get(z);

                    int colSpan = 1;

                    for (int c = 0; c < iter.getAttributes().getLength(); c++) {
                        if (iter.getAttributes().item(c).getNodeName().hashCode() == 948710634) {

                            final String colSpanStr = iter.getAttributes().item(c).getNodeValue();
                            // A colSpan value that is not an integer throws NumberFormatException,
                            // which ends the constructor's layout through its catch.
                            colSpan = Integer.parseInt(colSpanStr);
                        }
                    }

                    double totalWidth = 0;

                    // A colSpan of -1 takes every column from the cell's index to the end. Cells
                    // past the column count get no width.
                    if (colSpan == -1) {

                        for (int i = z; i < colWidths.length; i++) {
                            totalWidth = totalWidth + colWidths[i];
                        }

                    } else if (colSpan == 1) {
                        totalWidth = colWidths[spanCounter];

                    } else if (colSpan > 1) {

                        for (int i = spanCounter; i < spanCounter + colSpan; i++) {
                            totalWidth = totalWidth + colWidths[i];
                        }
                        spanCounter += (colSpan - 1);
                    }

                    if (iter.isSameNode(node)) {
                        final Element element = (Element) iter;
                        element.setAttribute("w", totalWidth + "pt");
                        break;
                    }
                    rect.moveFromX(totalWidth);
                    spanCounter++;
                }
            }
        }
        return rect;
    }

    /**
     * Finds actual height of subForm by traversing the subForm.
     */
    private static void fillDynamicFormHeight(final Node parse) {

        // Stores findFormHeight as the custom global height of every subform, subformSet and area,
        // in pre-order. findFormHeight recurses on its own, so nested forms are measured again at
        // each level above them.
        final int nameHash = parse.getNodeName().hashCode();

        //subform, subformSet, area
        if (nameHash == -1867994364 || nameHash == 471239358 || nameHash == 3002509) {
            final double cusHeight = XFAFormStream.findFormHeight(parse);
            XBox.addCustomGlobalHeight(parse, cusHeight);
        }

        final NodeList setOfNodes = parse.getChildNodes();
        for (int i = 0; i < setOfNodes.getLength(); i++) {
            fillDynamicFormHeight(setOfNodes.item(i));
        }
    }

    private static double findFormWidth(final Node node) {
        // Hidden or inactive forms have width 0, and a positive w wins. Otherwise the layout
        // decides: tb takes the widest child, position the widest child plus margins, table the
        // sum of its own columnWidths, and row the sum of its parent's columnWidths, falling back
        // to w.
        double width = 0;

        if (XBox.hiddenOrInactive(node)) {
            return 0;
        }

        final XBox xForm = new XBox(node);

        if (xForm.getW() > 0) {
            width = xForm.getW();
        } else {
            switch (XBox.findLayout(node)) {
                case LEFTRIGHTTB:
                case RIGHTLEFTTB:

                    width = xForm.getW();
                    break;

                case TB:
                    width = getWidth(node, width);
                    break;

                case POSITION:

                    width = xForm.getW();

                    if (width == 0) {
                        width = getWidth(node, width);

                        width = width + xForm.getMarginRight() + xForm.getMarginLeft();
                    }
                    break;

                case TABLE:
                    width = getWidth(node, xForm);
                    break;
                case ROW:
                    width = getWidth(node.getParentNode(), xForm);
                    break;
            }
        }

        return width;
    }

    private static double getWidth(final Node node, final XBox xForm) {
        // Sums the columnWidths list in points, so "100pt 50pt" gives 150. Without the attribute
        // the box width is used.
        final Node nodeW = node.getAttributes().getNamedItem("columnWidths");

        final double width;

        if (nodeW != null) {
            final String[] colWidths = nodeW.getNodeValue().split(" ");

            double totalWidth = 0;

            for (final String str : colWidths) {
                totalWidth = totalWidth + XFAUtils.convertToPoints(str);
            }
            width = totalWidth;

        } else {
            width = xForm.getW();
        }

        return width;
    }

    private static double getWidth(final Node node, double width) {

        // Returns the larger of the seed and each child's width. Form containers are measured
        // recursively and other children by their box width.
        for (int z = 0; z < node.getChildNodes().getLength(); z++) {

            final Node cNode = node.getChildNodes().item(z); // child
            final XBox cBox = new XBox(cNode);

            final double temp;

            if (isFormContainer(cNode)) {
                temp = XFAFormStream.findFormWidth(cNode);
            } else {
                temp = cBox.getW();
            }

            width = Math.max(temp, width);
        }
        return width;
    }

    private static double findFormHeight(final Node formNode) {
        // Forms that cannot be displayed contribute 0, and an unrecognised layout also gives 0.
        double height = 0;

        final XBox xBox = new XBox(formNode);

        if (!xBox.canDisplayWidget(formNode)) {
            return 0;
        }

        final XBox.XLayout layout = XBox.findLayout(formNode);

        switch (layout) {

            case LEFTRIGHTTB:
                height = XFAFormStream.findFormHeightLeftToRight(formNode);
                break;

            case RIGHTLEFTTB:
                height = XFAFormStream.findFormHeightRightToLeft(formNode);
                break;

            case TB:

                height = XFAFormStream.findFormHeightTB(formNode);
                break;

            case POSITION:

                height = XFAFormStream.findFormHeightPosition(formNode);

                break;

            case TABLE:
                height = XFAFormStream.findFormHeightTable(formNode);
                break;
            case ROW:
                height = XFAFormStream.findFormHeightRow(formNode);
                break;
            default:
                break;
        }

        return height;
    }

    private static double findFormHeightTable(final Node node) {
        // An explicit h wins. Otherwise the heights of child form containers are summed with their
        // top and bottom margins, and widgets are ignored.
        final XBox xBox = new XBox(node);

        if (xBox.hasH) {
            return xBox.getH();
        }

        double totalHeight = 0;

        for (int z = 0; z < node.getChildNodes().getLength(); z++) {

            final Node child = node.getChildNodes().item(z);

            if (isFormContainer(child)) {
                final XBox childBox = new XBox(child);

                totalHeight = totalHeight + XFAFormStream.findFormHeight(child) + childBox.getMarginBottom() + childBox.getMarginTop();
            }
        }
        return totalHeight;
    }

    private static double findFormHeightRow(final Node node) {
        // An explicit h wins. Otherwise the row is as tall as its tallest child, with form
        // children measured recursively.
        final XBox xBox = new XBox(node);

        if (xBox.hasH) {
            return xBox.getH();
        }

        double maxHeight = 0;

        for (int z = 0; z < node.getChildNodes().getLength(); z++) {

            final double currentHeight;
            final Node child = node.getChildNodes().item(z);
            if (isFormContainer(child)) {
                currentHeight = XFAFormStream.findFormHeight(child);
            } else {
                final XBox tempBox = new XBox(child);
                currentHeight = tempBox.getCalculatedHeight();
            }

            maxHeight = Math.max(currentHeight, maxHeight);
        }

        return maxHeight;
    }

    private static double findFormHeightTB(final Node node) {
        // An explicit h is honoured only for elements not named subform. Otherwise form and area
        // children add their heights and widgets add y + h, so widgets at y 2 with h 20 and y 0
        // with h 15 give 37, before the form's own margins are added.
        final XBox xBox = new XBox(node);
        double maxHeight = 0;

        if (xBox.hasH && !node.getNodeName().equals("subform")) {
            return xBox.getH();
        }

        for (int z = 0; z < node.getChildNodes().getLength(); z++) {

            final Node child = node.getChildNodes().item(z);

            if (isFormContainer(child) || "area".equals(child.getNodeName())) {
                final XBox childForm = new XBox(child);

                if (childForm.canDisplayWidget(child)) { //can display selected
                    maxHeight = maxHeight + XFAFormStream.findFormHeight(child);
                }

            } else if (isWidget(child)) {
                final XBox tempBox = new XBox(child);

                if (tempBox.canDisplayWidget(child)) {
                    final double[] temp = tempBox.getXYWH();
                    maxHeight = maxHeight + temp[1] + temp[3];
                }
            }
        }

        maxHeight = maxHeight + xBox.getMarginTop() + xBox.getMarginBottom();

        return maxHeight;
    }

    private static double findFormHeightLeftToRight(final Node node) {
        // Wraps children the same way as findLocationLeftToRight. Without w the allowed width is 0
        // and nothing wraps. With allowedW 200, children of width 120 and h 20, 100 and h 30, then
        // 50 and h 10 give 20, then a new line reaching 50, then the third fits beside the 30 high
        // item, so the total is 50 plus margins.
        final XBox xBox = new XBox(node);

        if (xBox.hasH) {
            return xBox.getH();
        }

        double allowedW = xBox.getW() - xBox.getMarginLeft() - xBox.getMarginRight();
        if (!xBox.hasW) {
            allowedW = 0;
        }

        double maxHeight = 0;
        double prevLength = 0;
        double prevHeight = 0; // height of the tallest item in the current line

        for (int z = 0; z < node.getChildNodes().getLength(); z++) {

            final Node child = node.getChildNodes().item(z);

            if (isContainer(child) || isWidget(child)) {

                double tempH = 0;
                double tempW = 0;

                if (isFormContainer(child)) {
                    final XBox childForm = new XBox(child);

                    if (childForm.canDisplayWidget(child)) { //can display selected
                        tempH = XFAFormStream.findFormHeight(child);
                        tempW = XFAFormStream.findFormWidth(child);
                    }

                } else {
                    final XBox childBox = new XBox(child);
                    if (childBox.canDisplayWidget(child)) {  //can display selected
                        tempH = childBox.getCalculatedHeight();
                        tempW = childBox.getW();
                    }
                }

                // A running height of 0 restarts the first line, so leading children with zero
                // height do not open lines of their own.
                if (maxHeight == 0) {
                    maxHeight = tempH;
                    prevHeight = tempH;
                    prevLength = tempW;

                } else {

                    if ((int) (prevLength + tempW) > allowedW && allowedW != 0) { //should be next line

                        maxHeight = maxHeight + tempH;
                        prevLength = tempW;
                        prevHeight = tempH;

                    } else {
                        prevLength = prevLength + tempW;
                        if (tempH > prevHeight) {
                            maxHeight = maxHeight + (tempH - prevHeight);
                            prevHeight = tempH;
                        }
                    }
                }
            }
        }

        maxHeight = maxHeight + xBox.getMarginBottom() + xBox.getMarginTop();

        return maxHeight;
    }

    private static double findFormHeightRightToLeft(final Node node) {
        return XFAFormStream.findFormHeightLeftToRight(node);
    }

    private static double findFormHeightPosition(final Node node) {
        // An explicit h wins. Otherwise the height is the lowest extent of any child: forms by y
        // plus height, other nodes by y + h including their margins, before the form's own margins
        // are added.
        final XBox xBox = new XBox(node);

        if (xBox.hasH) {
            return xBox.getH();
        }

        double maxHeight = 0;

        for (int z = 0; z < node.getChildNodes().getLength(); z++) {

            final Node child = node.getChildNodes().item(z);

            if (isFormContainer(child)) {
                final XBox tempBox = new XBox(child);
                double formHeight = XFAFormStream.findFormHeight(child);
                formHeight = tempBox.getY() + formHeight;
                maxHeight = Math.max(formHeight, maxHeight);

            } else {
                final XBox tempBox = new XBox(child);
                final double[] temp = tempBox.getXYWHwithMargin();
                maxHeight = Math.max(maxHeight, temp[1] + temp[3]);
            }
        }

        maxHeight = maxHeight + xBox.getMarginTop() + xBox.getMarginBottom();

        return maxHeight;
    }

    /**
     * Attaches the new node after the current Node and if its last one just appends.
     */
    public static void insertAfterCurrent(final Node newNode, final Node current) {
        // current must have a parent; the new node becomes its next sibling, or the last child
        // when current was last.
        if (current.getNextSibling() == null) {
            current.getParentNode().appendChild(newNode);
        } else {
            current.getParentNode().insertBefore(newNode, current.getNextSibling());
        }
    }

    /**
     * Returns the line height of the data in the given font
     */
    private static double getJavaLineHeight(final XFontInfo xFontInfo, final String data) {

        // Uses AWT metrics rather than the PDF font: the weight is passed as the AWT style, with
        // an identity transform, no antialiasing and no fractional metrics.
        final Font font = new Font(xFontInfo.getTypeFace(), xFontInfo.getWeight(), xFontInfo.getSize());
        final AffineTransform af = new AffineTransform();
        final FontRenderContext frc = new FontRenderContext(af, false, false);
        final LineMetrics fontMetrics = font.getLineMetrics(data, frc);

        return fontMetrics.getHeight();
    }

    private static double getJavaFontTotalWidth(final XFontInfo fontInfo, final String data) {

        final Font tempFont = new Font(fontInfo.getTypeFace(), fontInfo.getWeight(), fontInfo.getSize());
        final AffineTransform af = new AffineTransform();
        final FontRenderContext frc = new FontRenderContext(af, false, false);

        return tempFont.getStringBounds(data, frc).getWidth();
    }

    private static HashMap<Integer, String> getTotalLinesMap(final double maxWidth, final String data, final XFontInfo fontInfo) {

        // Measures with AWT string widths. Each input line is kept whole when it is narrower than
        // maxWidth or when maxWidth is below 1. Scanner.hasNext stops once only whitespace
        // remains, so trailing blank lines produce no entries.
        final HashMap<Integer, String> lineMap = new HashMap<>();

        final ArrayList<String> lineData = new ArrayList<>();
        try (final Scanner scan = new Scanner(data)) {
            while (scan.hasNext()) {
                lineData.add(scan.nextLine());
            }
        }

        for (final String str : lineData) {

            final double dataW = XFAFormStream.getJavaFontTotalWidth(fontInfo, str);

            if (maxWidth > dataW || maxWidth < 1) {
                lineMap.put(lineMap.size() + 1, str);

            } else {

                String sb = "";

                double lineLength = 0;

                for (int z = 0; z < str.length(); z++) {

                    // Characters are added until the measured length reaches maxWidth, and then
                    // one more is appended. The whole piece is emitted if it ends in a space or
                    // period, is at the string's end, or has no space. Otherwise it is cut at its
                    // last space and the partial word carries over with its width.
                    if (lineLength >= maxWidth) {

                        sb = sb + str.charAt(z);

                        if (sb.endsWith(" ") || sb.endsWith(".") || z + 1 == str.length() || sb.indexOf(' ') == -1) {
                            lineMap.put(lineMap.size() + 1, sb);

                            sb = "";
                            lineLength = 0;
                        } else {
                            final String toMap = sb.substring(0, sb.lastIndexOf(' '));
                            lineMap.put(lineMap.size() + 1, toMap);

                            sb = sb.substring(sb.lastIndexOf(' ') + 1);
                            lineLength = XFAFormStream.getJavaFontTotalWidth(fontInfo, sb);
                        }

                    } else {
                        sb = sb + str.charAt(z);
                        lineLength = lineLength + XFAFormStream.getJavaFontTotalWidth(fontInfo, String.valueOf(str.charAt(z)).intern());
                    }
                }

                // A final piece whose measured width is 1 or less is dropped. Keys are consecutive
                // from 1 in line order.
                if (lineLength > 1) {
                    lineMap.put(lineMap.size() + 1, sb);
                }
            }
        }
        return lineMap;
    }

    public static PdfFont resolveFont(final XFontInfo fontInfo, final PdfStreamDecoder decoder, final Map<String, PdfFont> fontCache,
                                      final PdfFontFactory pdfFontFactory, final ObjectStore objectStore) {

        // Resolution order is the decoder's font resolver, then the cache by mapped name, then a
        // newly created font. If creation gives null, or a font whose isFontSubstituted() is
        // false, Arial is created instead, and the result is cached under the requested name.
        final String fontName = getEmbeddedFontNameXFA(fontInfo.getTypeFace(), fontInfo.getWeight(), fontInfo.getPosture(), decoder);
        PdfFont currentFont = null;

        if (decoder != null) {
            currentFont = FontResolver.resolveFont(null, decoder, fontName, pdfFontFactory, decoder.getObjectCache());
        }

        if (currentFont == null) {
            currentFont = fontCache.get(fontName);
        }

        if (currentFont == null) {
            currentFont = getFont(fontName, pdfFontFactory, objectStore);

            if (currentFont == null || !currentFont.isFontSubstituted()) {
                currentFont = getFont("Arial", pdfFontFactory, objectStore);
            }

            fontCache.put(fontName, currentFont);
        }

        return currentFont;
    }

    public static double getPdfFontTotalWidth(final XFontInfo fontInfo, final String data, final PdfStreamDecoder decoder,
                                              final Map<String, PdfFont> fontCache, final PdfFontFactory pdfFontFactory, final ObjectStore objectStore) {

        // Sums glyph width times font size per character. Characters above 255 use themselves as
        // the glyph name, and others the name StandardFonts gives for encoding 2.
        final PdfFont pf = resolveFont(fontInfo, decoder, fontCache, pdfFontFactory, objectStore);

        double w = 0;

        for (int z = 0; z < data.length(); z++) {

            final char c = data.charAt(z);
            final String glyfName;

            if (c > 255) {
                glyfName = String.valueOf(c).intern();
            } else {
                glyfName = StandardFonts.getUnicodeChar(2, c);
            }

            w = (double) (w + (double) (pf.getGlyphWidth(glyfName, c) * fontInfo.getSize()));
        }

        return w;
    }

    private static PdfFont getFont(final String fontName, final PdfFontFactory pdfFontFactory, final ObjectStore objectStore) {

        PdfFont currentFont = null;

        // The font is built from a fixed reference and constant; creation errors are logged and
        // null is returned. Standard font names are then switched to encoding 2.
        final PdfObject newFont = new FontObject("1 0 R");
        newFont.setConstant(1147962727, 1228944677);    // dummy value to stop error in fontfactory

        try {
            currentFont = pdfFontFactory.createFont(false, newFont, fontName, objectStore, true, null, false);

            if (StandardFonts.isStandardFont(fontName, true)) {
                currentFont.putFontEncoding(2);
            }
        } catch (final PdfException e) {
            LogWriter.writeLog(e);
        }

        return currentFont;
    }

    private static String getEmbeddedFontNameXFA(final String fontTypeFace, final int fontWeight, final int posture, final PdfStreamDecoder decoder) {

        String fontName;

        // Known typefaces map straight to fixed names. Weight 1 selects the bold variant and
        // posture 2 the italic one, and families with a single weight only check posture.
        if ("Myriad Pro".equals(fontTypeFace)) {

            if (fontWeight == 1) {

                if (posture == 2) {
                    return "MyriadPro-BoldIt";
                } else {
                    return "MyriadPro-Bold";
                }

            } else {
                if (posture == 2) {
                    return "MyriadPro-It";
                } else {
                    return "MyriadPro-Regular";
                }
            }

        } else if ("Myriad Pro Black".equals(fontTypeFace)) {

            if (posture == 2) {
                return "MyriadPro-BlackIt";
            } else {
                return "MyriadPro-Black";
            }

        } else if ("Myriad Pro Light".equals(fontTypeFace)) {

            if (posture == 2) {
                return "MyriadPro-LightIt";
            } else {
                return "MyriadPro-Light";
            }

        } else if ("Myriad Pro SmBd".equals(fontTypeFace)) {

            if (posture == 2) {
                return "MyriadPro-SemiboldIt";

            } else {
                return "MyriadPro-Semibold";
            }

        } else if ("Minion Pro".equals(fontTypeFace)) {

            if (fontWeight == 1) {

                if (posture == 2) {
                    return "MinionPro-BoldIt";

                } else {
                    return "MinionPro-Bold";
                }

            } else {

                if (posture == 2) {
                    return "MinionPro-It";
                } else {
                    return "MinionPro-Regular";
                }
            }

        } else if ("Minion Pro SmBd".equals(fontTypeFace)) {

            if (posture == 2) {
                return "MinionPro-SemiboldIt";

            } else {
                return "MinionPro-Semibold";
            }

        } else if (fontTypeFace.contains("Times New Roman")) {

            switch (fontWeight) {
                case 0:
                    return "TimesNewRomanPSMT";
                case 1:
                    return "TimesNewRomanPS-BoldMT";
                case 2:
                    return "TimesNewRomanPS-ItalicMT";
            }
        }

        // The generic name removes spaces and adds the style, so "Courier New" with weight 1
        // becomes "CourierNew-Bold". It is used if the decoder's cache knows it, and otherwise
        // getFontName searches the cache. Without a decoder the result is Arial.
        fontName = fontTypeFace.replace(" ", "");

        final String style = XFAFormStream.getStyle(fontWeight);

        final String fullName = fontName + '-' + style;

        if (decoder != null) {
            if (decoder.getObjectCache().resolvedFonts.containsKey(fullName) || decoder.getObjectCache().unresolvedFonts.containsKey(fullName)) {
                fontName = fullName;
            } else {
                fontName = XFAFormStream.getFontName(decoder, fontName, style);
            }
        } else {
            fontName = "Arial";
        }

        return fontName;
    }

    private static String getStyle(final int fontWeight) {
        // Weights other than 0, 1 and 2 give an empty style, so the full name then ends with a
        // hyphen.
        String style = "";

        switch (fontWeight) {
            case 0:
                style = "Regular";
                break;
            case 1:
                style = "Bold";
                break;
            case 2:
                style = "It";
                break;
        }
        return style;
    }

    private static String getFontName(final PdfStreamDecoder decoder, String fontName, final String style) {

        // A key replaces the current name when it starts with that name and contains the style,
        // with unresolved fonts scanned first and resolved fonts second. Each match becomes the
        // new prefix for later keys, and with no match the space-free name without style is
        // returned.
        for (final Object key : decoder.getObjectCache().unresolvedFonts.keySet()) {
            final String k = (String) key;
            if (k.startsWith(fontName) && k.contains(style)) {
                fontName = k;
            }
        }

        for (final Object key : decoder.getObjectCache().resolvedFonts.keySet()) {
            final String k = (String) key;
            if (k.startsWith(fontName) && k.contains(style)) {
                fontName = k;
            }
        }

        return fontName;
    }


    public static double getTempTotalWidth(final XFontInfo fontInfo, final String data, final PdfStreamDecoder decoder,
                                           final Map<String, PdfFont> fontCache, final PdfFontFactory pdfFontFactory, final ObjectStore objectStore) {

        double temp = 0;

        // Sums PDF font widths times font size. A failure on one character is logged and that
        // character adds nothing. A total of 0 falls back to the AWT string width.
        final PdfFont currentFont = resolveFont(fontInfo, decoder, fontCache, pdfFontFactory, objectStore);
        final char[] chars = data.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            try {
                temp = temp + (currentFont.getWidth(data.charAt(i)) * fontInfo.getSize());
            } catch (final Exception e) { // eat error as probably due to extra char we can ignore
                LogWriter.writeLog("XFAFormStream : Font width calculation error " + e);
            }
        }

        if (temp == 0) {

            final Font tempFont = new Font(fontInfo.getTypeFace(), fontInfo.getWeight(), fontInfo.getSize());
            final AffineTransform af = new AffineTransform();
            final FontRenderContext frc = new FontRenderContext(af, false, false);

            temp = tempFont.getStringBounds(data, frc).getWidth();
        }

        return temp;
    }

    /**
     * Find the total lines in data w.r.t to fontInfo and pdfFont for widget.
     */
    public static HashMap<Integer, String> getTotalLines(final double maxWidth, final String data, final XFontInfo fontInfo, final PdfStreamDecoder decoder,
                                                         final Map<String, PdfFont> fontCache, final PdfFontFactory pdfFontFactory, final ObjectStore objectStore) {

        final HashMap<Integer, String> lineMap = new HashMap<>();

        double curW = 0;
        StringBuilder curLine = new StringBuilder();
        StringBuilder curWord = new StringBuilder();
        StringBuilder output = new StringBuilder();

        if (maxWidth < 1) {
            lineMap.put(lineMap.size() + 1, data);
            return lineMap;
        }

        // itterate through and build up output
        final int ii = data.length();

        for (int i = 0; i < ii; i++) {
            final int cc = data.charAt(i);

            final String cs = String.valueOf(data.charAt(i)).intern();
            final double cw = getTempTotalWidth(fontInfo, cs, decoder, fontCache, pdfFontFactory, objectStore);

            // An overflowing single word that fills its whole line is emitted on its own line.
            // Otherwise a newline is placed before the pending word, which starts the next line
            // with its own width. At maxWidth 50 with characters 10 wide, "abc def" gives "abc "
            // and "def".
            if (((curW + cw) > maxWidth + .5)) {

                if (curWord.toString().equals(curLine.toString())) {
                    output.append(curWord);
                    output.append('\n');
                    curWord = new StringBuilder();
                    curLine = new StringBuilder();
                    curW = 0;
                } else {
                    output.append('\n');
                    curW = getTempTotalWidth(fontInfo, curWord.toString(), decoder, fontCache, pdfFontFactory, objectStore);
                    curLine = new StringBuilder(curWord.toString());
                }
            }

            curW = curW + cw;

            // Characters 0, 9, 12, 13 and 32 end the word and are written as one space. Character
            // 10 ends the line and resets the width.
            switch (cc) {

                case 0:
                case 9:
                case 12:
                case 13:
                case 32:
                    output.append(curWord);
                    output.append(' ');
                    curWord = new StringBuilder();
                    curLine.append(' ');
                    break;

                case 10:
                    output.append(curWord);
                    output.append('\n');
                    curWord = new StringBuilder();
                    curLine = new StringBuilder();
                    curW = 0;
                    break;

                default:
                    curWord.append(cs);
                    curLine.append(cs);
                    break;
            }
        }

        if (curWord.length() > 0) {
            output.append(curWord);
        }

        //now build up lineMap
        final String[] outputs = output.toString().split("\n");

        for (final String out : outputs) {
            lineMap.put(lineMap.size() + 1, out);
        }

        return lineMap;
    }

}
