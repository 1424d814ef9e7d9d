package com.valdador.plugin.esignature.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the task list template, fills it and writes it out as text.
 */
@Component
public class XmlManager {

    /** The graphic element of a PAdES signature in a signing item, and its image. */
    private static final String GRAPHIC_ELEMENT = "PadesStamp";
    private static final String IMAGE = "Image";

    public Document loadXmlDocumentFromInputStream(InputStream stream) throws ParserConfigurationException, IOException, SAXException {
        // Uses a new factory with default settings. That factory is not namespace-aware, so tag
        // names match as written, prefix included.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
    }

    /**
     * Replaces the child elements of the first element with the given name by one copy of them per
     * replacement map, each with the map's placeholders filled in its text and attributes. Without
     * the graphic element the copies lose their PadesStamp, and without the image file its Image.
     */
    public void modifyToArray(Document document, String elementName, List<Map<String, String>> replacementData,
                              Boolean graphicElement, Boolean imageFile) {
        // Throws NullPointerException when no element has this name, because item(0) then returns
        // null.
        Node parent = document.getElementsByTagName(elementName).item(0);
        List<Node> templates = new ArrayList<>();
        // The parent is emptied first, which detaches the templates. Text and comment children are
        // dropped, not copied.
        while (parent.hasChildNodes()) {
            Node child = parent.removeChild(parent.getFirstChild());
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                templates.add(child);
            }
        }
        // Output order is every template, in order, for each map. For example, two maps and three
        // templates give six children.
        for (Map<String, String> replacements : replacementData) {
            for (Node template : templates) {
                // A deep copy, so each map fills its own copy and the templates stay untouched.
                Element copy = (Element) template.cloneNode(true);
                // Image is removed only when the graphic element is kept. A null flag counts as
                // false.
                if (!Boolean.TRUE.equals(graphicElement)) {
                    removeElements(copy, GRAPHIC_ELEMENT);
                } else if (!Boolean.TRUE.equals(imageFile)) {
                    removeElements(copy, IMAGE);
                }
                fillPlaceholders(copy, replacements);
                parent.appendChild(copy);
            }
        }
    }

    public String getStringFromDocument(Document document) throws TransformerException {
        StringWriter writer = new StringWriter();
        Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
        // Sets the encoding declared in the XML; the returned string itself is Java text.
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.transform(new DOMSource(document), new StreamResult(writer));
        return writer.toString();
    }

    private void removeElements(Element root, String name) {
        NodeList found = root.getElementsByTagName(name);
        // Walks backwards because the list is live and shrinks as each element is removed.
        for (int i = found.getLength() - 1; i >= 0; i--) {
            found.item(i).getParentNode().removeChild(found.item(i));
        }
    }

    private void fillPlaceholders(Node node, Map<String, String> replacements) {
        if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.ATTRIBUTE_NODE) {
            String value = node.getNodeValue();
            for (Map.Entry<String, String> replacement : replacements.entrySet()) {
                // Plain text replacement in the map's iteration order, so an inserted value that
                // contains a later key is replaced again.
                value = value.replace(replacement.getKey(), replacement.getValue());
            }
            node.setNodeValue(value);
        }
        NamedNodeMap attributes = node.getAttributes();
        // Only elements have attributes. Other nodes give null and skip this loop.
        for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
            fillPlaceholders(attributes.item(i), replacements);
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            fillPlaceholders(child, replacements);
        }
    }
}
