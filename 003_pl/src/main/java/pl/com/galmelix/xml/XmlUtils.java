/*
 * Static XML helpers: shared DocumentBuilderFactory instances and parser feature setup, recursive
 * DOM searches for an element by id attribute or by local name, appending parsed fragments into an
 * existing tree, canonicalizing and digesting a subtree, and converting between documents, bytes
 * and strings. Attribute names, feature names, charset names, messages and wrapper text all come
 * from the decodedStrings table, which the static initializer fills once. Every index used
 * elsewhere therefore depends on that decoding order. Most methods first read
 * XmlNodeBase.getDefaultEncoding() and branch on whether it is null. Parsing mostly goes through
 * getBasicFactory, whose single instance every caller shares, and decoded fragments are imported
 * into the target document before being appended.
 */
package pl.com.galmelix.xml;

import com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315OmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315WithComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclOmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclWithComments;
import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import org.apache.xml.security.c14n.implementations.Canonicalizer11_OmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer11_WithComments;
import pl.com.galmelix.crypto.common.utils.DigestOutputStream;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.xml.elements.RawElement;

/**
 * Has only static members, so the string table, the counter and the three factories are shared by
 * every caller in the process.
 */
public class XmlUtils {

    /**
     * Read by fixed index throughout the class. Usage shows feature names, attribute names,
     * charset names, messages and text fragments among indexes 0 to 39, and an index means nothing
     * apart from the decoding order.
     */
    private static final String[] decodedStrings;
    private static int writeCount = 0;
    /**
     * Each factory is created at most once by its synchronized getter and then shared, so any
     * setting changed on it affects every later parse.
     */
    private static DocumentBuilderFactory basicFactory          = null;
    private static DocumentBuilderFactory noWhitespaceFactory   = null;
    private static DocumentBuilderFactory noCommentsFactory     = null;

    /**
     * Builds the factory on the first call made while XmlNodeBase.getDefaultEncoding() returns
     * null, and returns that same instance afterwards. Synchronization keeps two threads from each
     * building one. With a non-null default encoding the field is returned as it stands, which is
     * null if it was never built.
     */
    public static synchronized DocumentBuilderFactory getBasicFactory() {
        String defaultEncoding = XmlNodeBase.getDefaultEncoding();
        if(defaultEncoding == null && basicFactory == null) {
            basicFactory = DocumentBuilderFactory.newInstance();
            try {
                basicFactory.setNamespaceAware(true);
                basicFactory.setValidating(false);
                // Feature errors are absorbed inside configureFeatures, so the factory is returned
                // even if some of its features could not be set.
                configureFeatures(basicFactory);
            } catch (ParserConfigurationException ex) {
                System.err.println(ex.getLocalizedMessage());
            }
        }
        return basicFactory;
    }

    public static synchronized DocumentBuilderFactory getNoWhitespaceFactory() {
        String defaultEncoding = XmlNodeBase.getDefaultEncoding();
        if(defaultEncoding == null && noWhitespaceFactory == null) {
            noWhitespaceFactory = DocumentBuilderFactory.newInstance();
            try {
                noWhitespaceFactory.setNamespaceAware(true);
                noWhitespaceFactory.setValidating(false);
                // Passing false keeps whitespace-only text between elements in the tree, the same
                // as the JAXP default, so documents parsed through this factory keep their
                // formatting nodes.
                noWhitespaceFactory.setIgnoringElementContentWhitespace(false);
                configureFeatures(noWhitespaceFactory);
            } catch (ParserConfigurationException ex) {
                System.err.println(ex.getLocalizedMessage());
            }
        }
        return noWhitespaceFactory;
    }

    public static synchronized DocumentBuilderFactory getNoCommentsFactory() {
        String defaultEncoding = XmlNodeBase.getDefaultEncoding();
        if(defaultEncoding == null && noCommentsFactory == null) {
            noCommentsFactory = DocumentBuilderFactory.newInstance();
            noCommentsFactory.setNamespaceAware(true);
            noCommentsFactory.setValidating(false);
            noCommentsFactory.setIgnoringElementContentWhitespace(false);
            // Ignoring is set to false, so comments stay in the tree as Comment nodes and are
            // visible to canonicalization methods that include comments.
            noCommentsFactory.setIgnoringComments(false);
            try {
                try {
                    // Features are applied only when newInstance returned the JDK-internal Xerces
                    // implementation. Any other implementation is used with just the four settings
                    // above.
                    if(noCommentsFactory instanceof DocumentBuilderFactoryImpl) {
                        configureFeatures(noCommentsFactory);
                    }
                } catch (ParserConfigurationException ex) {
                    System.err.println(ex.getLocalizedMessage());
                }
            } catch (Throwable ex) {
                // the implementation class may be unavailable; the factory is used unconfigured then
            }
        }
        return noCommentsFactory;
    }

    /**
     * Sets four parser features, named by table entries 9, 20, 3 and 6, to false. All four calls
     * share one try, so the first feature the implementation rejects stops the remaining ones from
     * being set, and the failure is dropped without a trace. The declared exception never escapes.
     */
    public static void configureFeatures(DocumentBuilderFactory factory) throws ParserConfigurationException {
        try {
            factory.setFeature(decodedStrings[9], false);
            factory.setFeature(decodedStrings[20], false);
            factory.setFeature(decodedStrings[3], false);
            factory.setFeature(decodedStrings[6], false);
        } catch (Exception ex) { }
    }

    public static SAXParserFactory newSaxParserFactory() throws SAXNotRecognizedException, SAXNotSupportedException, ParserConfigurationException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        configureSaxFeatures(factory);
        return factory;
    }

    /**
     * Follows the same pattern as configureFeatures: entry 36 is turned off and entry 17 on. If
     * the first is rejected, the second is skipped silently, so newSaxParserFactory still returns
     * a factory.
     */
    public static void configureSaxFeatures(SAXParserFactory factory) throws SAXNotRecognizedException, SAXNotSupportedException, ParserConfigurationException {
        try {
            factory.setFeature(decodedStrings[36], false);
            factory.setFeature(decodedStrings[17], true);
        } catch (Exception ex) { }
    }

    /**
     * Unlike the factory helpers, this lets SAXNotRecognizedException or SAXNotSupportedException
     * reach the caller and stops at the first feature the reader refuses. Entry 20 is also one of
     * the features configureFeatures turns off.
     */
    public static void configureReader(XMLReader reader) throws SAXNotRecognizedException, SAXNotSupportedException {
        reader.setFeature(decodedStrings[19], false);
        reader.setFeature(decodedStrings[20], false);
        reader.setFeature(decodedStrings[5], false);
    }

    /**
     * Runs a depth-first, pre-order search for the first element whose id attribute equals id.
     * With a null default encoding, a node is checked only if it carries one of the attributes
     * named by entries 33, 10 or 22. Its id is then read from the first present of entries 11, 38
     * and 28. A node without an attribute map, such as a text node or the Document itself, returns
     * null at once, without its children being searched.
     */
    public static Node findNodeWithAttribute(String id, Node node) {
        String defaultEncoding = XmlNodeBase.getDefaultEncoding();
        Node result = null;
        NamedNodeMap attributes = node.getAttributes();
        if(defaultEncoding != null || attributes != null) {
            result = attributes.getNamedItem(decodedStrings[33]);
            if(defaultEncoding != null || result == null) {
                result = attributes.getNamedItem(decodedStrings[10]);
                if(defaultEncoding != null || result == null) {
                    result = attributes.getNamedItem(decodedStrings[22]);
                }
            }
            // Getting here means one of the gate attributes was found, and result is then reused
            // for the id attribute.
            if(defaultEncoding != null || result != null) {
                result = attributes.getNamedItem(decodedStrings[11]);
                if(defaultEncoding != null || result == null) {
                    result = attributes.getNamedItem(decodedStrings[38]);
                    if(defaultEncoding != null || result == null) {
                        result = attributes.getNamedItem(decodedStrings[28]);
                    }
                }
                if(defaultEncoding != null || result.getNodeValue().equals(id)) {
                    return node;
                }
            }
        } else {
            return null;
        }
        // Children are searched in document order and the first non-null hit is returned, so of
        // two elements with the same id the earlier one in the document wins.
        NodeList nodeList = node.getChildNodes();
        if(nodeList != null) {
            for(int index=0;defaultEncoding != null || index < nodeList.getLength();index++) {
                Node nodeWithAttribute = findNodeWithAttribute(id, nodeList.item(index));
                if(defaultEncoding != null || nodeWithAttribute != null) {
                    return nodeWithAttribute;
                }
            }
        }
        return null;
    }
    
    /**
     * Works like findNodeWithAttribute, with three differences: it returns the matching id
     * attribute node instead of its element, it checks the id attributes without the gate
     * attributes, and it walks the whole subtree so that a second match can be found. For example,
     * an element with id a that contains another element with id a raises an IOException whose
     * message is entry 35.
     */
    public static Node findNodeWithAttributeChecked(String id, Node node) throws IOException {
        String defaultEncoding = XmlNodeBase.getDefaultEncoding();
        Node result = null, nodeWithId = null;
        NamedNodeMap attributes = node.getAttributes();
        if(defaultEncoding == null && attributes == null) {
            return null;
        }
        // The id attribute names are tried in the order 11, 38, 28, and the first one present is
        // used.
        nodeWithId = attributes.getNamedItem(decodedStrings[11]);
        if(defaultEncoding != null || nodeWithId == null) {
            nodeWithId = attributes.getNamedItem(decodedStrings[38]);
            if(defaultEncoding != null || nodeWithId == null) {
                nodeWithId = attributes.getNamedItem(decodedStrings[28]);
            }
        }
        if(defaultEncoding != null || nodeWithId != null) {
            nodeWithId = attributes.getNamedItem(decodedStrings[11]);
            if(defaultEncoding != null || nodeWithId == null) {
                nodeWithId = attributes.getNamedItem(decodedStrings[38]);
                if(defaultEncoding != null || nodeWithId == null) {
                    nodeWithId = attributes.getNamedItem(decodedStrings[28]);
                }
            }
            // Only an exact, case-sensitive match on the attribute value counts.
            if(nodeWithId.getNodeValue().equals(id)) {
                result = nodeWithId;
            }
        }
        NodeList nodeList = node.getChildNodes();
        if(nodeList != null) {
            // any further match after the first one makes the id ambiguous
            for(int index=0;index < nodeList.getLength();index++) {
                // The first match, at this node or in an earlier child, is kept. Each later child
                // is still searched in full, only to detect a duplicate.
                if(result == null) {
                    result = findNodeWithAttributeChecked(id, nodeList.item(index));
                } else if(findNodeWithAttributeChecked(id, nodeList.item(index)) != null) {
                    throw new IOException(decodedStrings[35]);
                }
            }
        }
        return result;
    }
    
    /**
     * Returns the node itself if its local name equals localName, and otherwise the first match
     * among its descendants in document order. The comparison is case-sensitive. Nodes with no
     * local name, such as text nodes or nodes built without namespace awareness, are not matched,
     * but their children are still searched.
     */
    public static Node findElementByLocalName(String localName, Node node) {
        String defaultEncoding = XmlNodeBase.getDefaultEncoding();
        String nodeLocalName = node.getLocalName();
        if(defaultEncoding != null || nodeLocalName != null) {
            if(defaultEncoding != null || nodeLocalName.equals(localName)) {
                return node;
            }
        }
        NodeList nodeList = node.getChildNodes();
        if(nodeList != null) {
            for(int index=0;defaultEncoding != null || index < nodeList.getLength();index++) {
                Node nodeWithAttribute = findElementByLocalName(localName, nodeList.item(index));
                if(defaultEncoding != null || nodeWithAttribute != null) {
                    return nodeWithAttribute;
                }
            }
        }
        return null;
    }

    /**
     * Skips document-level processing instructions and comments, then runs findNodeWithAttribute
     * from the first other child, normally the root element. Returns null when no element under it
     * matches id.
     */
    public static Node findElementInDocument(String id, Document doc) {
        String defaultEncoding = XmlNodeBase.getDefaultEncoding();
        Node node = doc.getFirstChild();
        while(true) {
            if(node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE)
                node = node.getNextSibling();
            else if(defaultEncoding != null || node.getNodeType() != Node.COMMENT_NODE)
                return findNodeWithAttribute(id, node);
            else node = node.getNextSibling(); 
        }
    }

    /**
     * Walks past leading processing instructions and comments like findElementInDocument, then
     * searches with findNodeWithAttributeChecked. A duplicate id becomes an EngineException with
     * code 1044 and the message for entry 29, formatted with id.
     */
    public static boolean hasElementInDocument(String id, Document doc) throws EngineException {
        String defaultEncoding = XmlNodeBase.getDefaultEncoding();
        Node node = doc.getFirstChild();
        while(true) {
            if(node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE)
                node = node.getNextSibling();
            else if(defaultEncoding != null || node.getNodeType() != Node.COMMENT_NODE) {
                // only fails when the id is ambiguous
                try {
                    findNodeWithAttributeChecked(id, node);
                } catch(IOException iOException) {
                    throw(new EngineException(MessageFormat.format(MessageManager.getMessage(decodedStrings[29]), id), 1044));
                }
                // The search result is not used, so this line yields false whether or not id
                // exists. Callers learn only from the exception whether the id is unique.
                return false;
            } else node = node.getNextSibling(); 
        }
    }

    /**
     * Walks siblings from the document's first child to the first element node, passing over
     * processing instructions, comments and a document type node. With a non-null default encoding
     * it returns after one step, whatever that node is.
     */
    public static Node getRootElement(Document doc) {
        String defaultEncoding  = XmlNodeBase.getDefaultEncoding();
        Node node               = doc.getFirstChild();
        while(node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
            if(defaultEncoding != null) return node;
        }
        return node;
    }

    /**
     * Performs the same walk as getRootElement and gives the same result.
     */
    public static Node findRootElement(Document doc) {
        String defaultEncoding = XmlNodeBase.getDefaultEncoding();
        Node node = doc.getFirstChild();
        while(node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
            if(defaultEncoding != null) return node;
        }
        return node;
    }

    /**
     * Wraps the array in a stream for findNodeInStream and closes it in finally, whether the
     * search finds the node or throws.
     */
    public static Node findNodeInBytes(String id, byte[] stream) throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {
        String defaultEncoding = XmlNodeBase.getDefaultEncoding();
        Node node = null;
        ByteArrayInputStream inputStream = null;
        try {
            inputStream = new ByteArrayInputStream(stream);
            node = findNodeInStream(id, inputStream);
        } finally { 
            if(defaultEncoding != null || inputStream != null) inputStream.close(); 
        }
        return node;
    }

    /**
     * Parses the stream with the shared basic factory and looks for the element whose id attribute
     * equals id. It throws instead of returning null when nothing matches.
     */
    public static Node findNodeInStream(String id, InputStream stream) throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {
        String defaultEncoding = XmlNodeBase.getDefaultEncoding();
        javax.xml.parsers.DocumentBuilderFactory factory = getBasicFactory();
        // These repeat the values getBasicFactory already set. Because the factory is shared, a
        // different value here would change parsing for every other caller.
        factory.setNamespaceAware(true);
        factory.setValidating(false);
        javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(stream);
        // first child is usually a PI ( processing instruction )
        Node node = document.getFirstChild();
        // Only processing instructions are skipped here. A comment or document type node before
        // the root is passed to findNodeWithAttribute as it is.
        while(node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
            node = node.getNextSibling();
        }
        Node found = findNodeWithAttribute(id, node);
        if(defaultEncoding != null || found != null) {
            return found;
        }
        // No match raises NoSuchFieldException with entry 26 followed by the id.
        throw new NoSuchFieldException(decodedStrings[26] + id + "");
    }

    /**
     * Succeeds only if the node found by id also has the local name tagName. A missing id and a
     * wrong element name end in the same NoSuchFieldException, built from entries 12 and 0 with
     * tagName and id. Parse and I/O errors pass through unchanged.
     */
    public static Node findNodeInStreamByName(String id, InputStream stream, String tagName) throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {
        String defaultEncoding = XmlNodeBase.getDefaultEncoding();
        Node node = null;
        try {
            node = findNodeInStream(id, stream);
            if(!node.getLocalName().equals(tagName)) node = null;
        } catch(NoSuchFieldException noSuchFieldException) {
            // reported below
        }
        if(defaultEncoding != null || node != null) return node;
        throw new NoSuchFieldException(decodedStrings[12] + tagName + decodedStrings[0] + id + "");
    }

    /**
     * Parses the stream, finds the element with the given id, serializes it with XmlSerializer and
     * decodes the bytes with the charset named by entry 2. Returns null when no element matches.
     * The caller's stream is closed in finally even when parsing fails, so it cannot be reused
     * afterwards.
     */
    public static String readNodeAsString(String id, InputStream stream) throws Exception {
        String out              = null;
        String defaultEncoding  = XmlNodeBase.getDefaultEncoding();

        try {
            Node node = findElementInDocument(id, getBasicFactory().newDocumentBuilder().parse(stream));
            if(node != null) out = new String(XmlSerializer.serializeNode(node), decodedStrings[2]);
        } finally { 
            if(defaultEncoding != null || stream != null) stream.close();
        }
        return out;
    }

    /**
     * Each call gets a new DocumentBuilder from the shared basic factory.
     */
    public static Document parseDocument(InputStream stream) throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException { return getBasicFactory().newDocumentBuilder().parse(stream); }

    public static Document parseDocumentBytes(byte[] data) throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException { return parseDocument(new ByteArrayInputStream(data)); }
    
    /**
     * Parses xmlData with XMLDecoder and appends a copy of one decoded node under root. When root
     * has a namespace URI, xmlData is first surrounded by text built from table entries plus
     * root's prefix and namespace URI. The node imported is then the first child of the decoded
     * document's first child, one level in. Only that single node is appended, so any further
     * top-level nodes in xmlData are dropped.
     */
    public static Node appendDecodedChildren(Node root, byte[] xmlData) throws UnsupportedEncodingException, XmlException {
        XMLDecoder decoder = new XMLDecoder();
        String defaultEncoding  = XmlNodeBase.getDefaultEncoding();
        String namespaceURI     = root.getNamespaceURI();
        String prefix           = root.getPrefix();
        if(namespaceURI != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // The leading text is encoded with the charset from entry 1 and the trailing text
                // with the platform default. A write failure is printed, and decoding goes ahead
                // with whatever was written.
                out.write((( new StringBuilder()).append(decodedStrings[31]).append(prefix)
                .append(decodedStrings[15]).append(namespaceURI)
                .append(decodedStrings[30]).toString()).getBytes(decodedStrings[1]));
                out.write(xmlData);
                out.write(decodedStrings[27].getBytes());
            } catch(Exception exception) {
                exception.printStackTrace();
            }
            Document document = decoder.decode(new ByteArrayInputStream(out.toByteArray()));
            // importNode yields a copy owned by root's document; DOM refuses to append a node that
            // belongs to another document.
            Node toAppend = (Node) root.getOwnerDocument().importNode(document.getFirstChild().getFirstChild().cloneNode(true), true);
            if(defaultEncoding == null) {
                return root.appendChild(toAppend);
            }
        }
        // Without a namespace URI on root, xmlData is decoded as it is and its first child is
        // appended.
        Document document = decoder.decode(new ByteArrayInputStream(xmlData));
        Node toAppend = (Node) root.getOwnerDocument().importNode(document.getFirstChild().cloneNode(true), true);
        return root.appendChild(toAppend);
    }
    
    /**
     * Surrounds xmlFragment with entries 34 and 7, decodes the bytes in the charset from entry 2,
     * and appends a copy of the first child of the decoded top node under root. Only the first
     * node of the fragment is kept.
     */
    public static Node appendXmlFragment(Node root, String xmlFragment) throws UnsupportedEncodingException, XmlException {
        xmlFragment = (( new StringBuilder()).append(decodedStrings[34]).append(xmlFragment)
        .append(decodedStrings[7]).toString());
        Document document = new XMLDecoder().decode(xmlFragment.getBytes(decodedStrings[2]));
        return root.appendChild(root.getOwnerDocument().importNode(document.getFirstChild().getFirstChild().cloneNode(true), true));
    }

    /**
     * Builds a document from entries 18 and 7, with entries 21, 25, 23 and 37 placed around root's
     * prefix, root's namespace URI and xmlFragment. It then imports the node reached by three
     * first-child steps from the decoded document. Returns the appended copy, which belongs to
     * root's document.
     */
    public static Node appendNamespacedFragment(Node root, String xmlFragment) throws UnsupportedEncodingException, XmlException {
        String defaultEncoding  = XmlNodeBase.getDefaultEncoding();
        String xmlData          = decodedStrings[18];
        String namespaceURI     = root.getNamespaceURI();
        String prefix           = root.getPrefix();
        xmlData += decodedStrings[21] + prefix +
            decodedStrings[25] + namespaceURI +
            decodedStrings[23] + xmlFragment + decodedStrings[37];
        xmlData += decodedStrings[7];
        Document document = new XMLDecoder().decode(xmlData.getBytes(decodedStrings[2]));
        Node action = root.getOwnerDocument().importNode(document.getFirstChild().getFirstChild().getFirstChild().cloneNode(true), true);
        root.appendChild(action);
        // With a non-null default encoding, each call also raises the XmlNodeHolder guard counter
        // by one.
        if(defaultEncoding != null) {
            int count = XmlNodeHolder.getGuard() + 1;
            XmlNodeHolder.setGuard(count);
        }
        return action;
    }

    /**
     * Decodes data and appends a deep copy of its first top-level node under parent, imported into
     * parent's document.
     */
    public static Node appendDocumentBytes(Node parent, byte[] data) throws Exception {
        return parent.appendChild(parent.getOwnerDocument().importNode((Node) new XMLDecoder().decode(data).getFirstChild().cloneNode(true), true));
    }

    /**
     * Same as appendDocumentBytes but with a document as the parent. DOM allows a document only
     * one element child, so this fails if the document already has a root element.
     */
    public static Node appendBytesToDocument(Document parent, byte[] data) throws Exception {
        return parent.appendChild(parent.importNode((Node) (new XMLDecoder()).decode(data).getFirstChild().cloneNode(true), true));
    }

    /**
     * Deep-copies element into parent's document and appends the copy; element itself stays where
     * it was.
     */
    public static Node appendClone(Node parent, Node element) throws Exception {
        return parent.appendChild((Node)parent.getOwnerDocument().importNode(element.cloneNode(true), true));
    }

    public static void removeChildNode(Node node, Node child) throws Exception {
        node.removeChild(child);
    }

    /**
     * Only an IOException is printed and turned into a null result. Malformed XML still raises
     * SAXException, so callers face both a null document and the exception.
     */
    public static Document parseQuietly(byte[] stream) throws ParserConfigurationException, SAXException {
        DocumentBuilder documentBuilder = getBasicFactory().newDocumentBuilder();
        Document document = null;
        try {
            document = documentBuilder.parse(new ByteArrayInputStream(stream));
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
        return document;
    }

    /**
     * Same as parseQuietly, but for a stream the caller has already built.
     */
    public static Document parseQuietlyFromStream(java.io.ByteArrayInputStream stream) throws ParserConfigurationException, SAXException {
        DocumentBuilder documentBuilder = getBasicFactory().newDocumentBuilder();
        Document document = null;
        try {
            document = documentBuilder.parse(stream);
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
        return document;
    }

    /**
     * Returns entry 13 followed by a random version-4 UUID, so each call gives a new value.
     */
    public static String newId() {
        return appendRandomUuid(decodedStrings[13]);
    }

    /**
     * For example, a marker of x gives x followed by the 36-character UUID text, 37 characters in
     * all.
     */
    public static String appendRandomUuid(String marker) {
        return marker + UUID.randomUUID().toString();
    }

    /*
     * check recursively whether some descendant of the node has a given fixed local name
     */
    public static boolean hasChildElement(Node node) {
        // Each child's subtree is searched before the child's own name is checked. A false result
        // from the recursion does not stop the loop, so later siblings are still checked. The
        // local name of the starting node itself is never compared, and the match against entry 32
        // ignores case.
        String defaultEncoding = XmlNodeBase.getDefaultEncoding(), localName;
        boolean hasChildElement = false;
        NodeList childNodes = node.getChildNodes();
        for(int index = 0;defaultEncoding != null || index < childNodes.getLength();index++) {
            Node childNode = childNodes.item(index);
            if(defaultEncoding != null || childNode.hasChildNodes()) {
                if(defaultEncoding != null || hasChildElement(childNode)) return true;
            }
            localName = childNode.getLocalName();
            if(defaultEncoding != null || localName != null) {
                hasChildElement = childNode.getLocalName().equalsIgnoreCase(decodedStrings[32]);
                if(defaultEncoding != null || hasChildElement) return hasChildElement;
            }
        }
        return hasChildElement;
    }

    /**
     * Uses a fresh factory instead of the shared one, so it is not namespace aware, the JAXP
     * default. Any exception, parse error or otherwise, yields false. Closing a byte-array stream
     * has no effect, so closing only on success loses nothing.
     */
    public static boolean isWellFormedXml(byte[] stream) {
        try {
            InputStream inputStream = new ByteArrayInputStream(stream);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            configureFeatures(factory);
            factory.newDocumentBuilder().parse(inputStream);
            inputStream.close();
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Maps each of the six handled CanonicalizationMethods constants to a new Apache XML Security
     * canonicalizer. These are inclusive and exclusive canonicalization 1.0 and canonicalization
     * 1.1, each with and without comments. Any other constant, or null, yields null. Every call
     * creates a new instance, so none is shared.
     */
    public static CanonicalizerBase createSerializer(CanonicalizationMethods method) {
        if(method != null) {
            switch(method) {
                case XmlC14N:       return new Canonicalizer20010315OmitComments();
                case XmlC14NWC:     return new Canonicalizer20010315WithComments();
                case XmlExclC14N:   return new Canonicalizer20010315ExclOmitComments();
                case XmlExclC14NWC: return new Canonicalizer20010315ExclWithComments();
                case XmlSH2C14N:    return new Canonicalizer11_OmitComments();
                case XmlSH2C14NWC:  return new Canonicalizer11_WithComments();
            }
        }
        return null;
    }

    /**
     * Canonicalizes the subtree rooted at node into memory and returns the bytes. If
     * createSerializer gives null while the default encoding is null, nothing is written, and an
     * empty array comes back instead of an error.
     */
    public static byte[] serializeNode(CanonicalizationMethods method, Node node) throws CanonicalizationException {
        String defaultEncoding          = XmlNodeBase.getDefaultEncoding();
        ByteArrayOutputStream resultBOS = new ByteArrayOutputStream();
        CanonicalizerBase serializer    = createSerializer(method);
        if(defaultEncoding != null || serializer != null) {
            serializer.setWriter(resultBOS);
            serializer.engineCanonicalizeSubTree(node);
        }
        return resultBOS.toByteArray();
    }

    /**
     * The canonical bytes are decoded with the platform default charset.
     */
    public static String serializeNodeToString(CanonicalizationMethods method, Node node) throws CanonicalizationException, UnsupportedEncodingException {
        byte[] serializedBytes = serializeNode(method, node);
        return new String(serializedBytes);
    }

    /**
     * Canonicalizes node with method and returns the digest of the canonical bytes under
     * algorithm. algorithm's toString must be a name MessageDigest.getInstance accepts, or
     * NoSuchAlgorithmException is thrown.
     */
    public static byte[] computeDigest(CanonicalizationMethods method, Node node, SupportedDigestAlgorithm algorithm) throws NoSuchAlgorithmException, CanonicalizationException {
        if(false) {
            MessageDigest.getInstance(algorithm.toString());
            // serialize target node
            ByteArrayOutputStream resultBOS = new ByteArrayOutputStream();
            CanonicalizerBase serializer    = createSerializer(method);
            serializer.setWriter(resultBOS);
            serializer.engineCanonicalizeSubTree(node);
            writeCount ++;
            try {
                DataWriter.writeData((( new StringBuilder()).append(decodedStrings[16]).append(writeCount)
                        .append(decodedStrings[4]).toString()), resultBOS.toByteArray());
            } catch(Exception exception) {
                exception.printStackTrace();
            }
            return resultBOS.toByteArray();
        } else {
            //  prepare digest
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm.toString());
            // serializer writes straight into the digesting stream
            DigestOutputStream digestOutputStream = new DigestOutputStream(messageDigest);
            // method has to be one that createSerializer handles for the serializer to exist here.
            CanonicalizerBase serializer    = createSerializer(method);
            serializer.setWriter(digestOutputStream);
            serializer.engineCanonicalizeSubTree(node);
            // Flush and close come before computeDigest, so the digest is read only after the
            // canonicalizer has finished writing.
            digestOutputStream.flush();
            digestOutputStream.close();
            return digestOutputStream.computeDigest();
        }
    }

    /**
     * Returns the binary form of the element's content. A set encoding decides first: entry 14
     * returns the content unchanged, and any other value decodes it as base64 through
     * PublicProvider.b64ToBin. Without an encoding, the type decides: entry 8 means base64, and
     * any other type returns the content unchanged. With neither set, the content is tried as XML.
     */
    public static byte[] extractBinaryValue(RawElement rawElement) throws ProviderException {
        String defaultEncoding  = XmlNodeBase.getDefaultEncoding();
        String elemType         = null;
        if(defaultEncoding != null || rawElement.getEncoding() != null) {
            if(defaultEncoding != null || rawElement.getEncoding().equals(decodedStrings[14])) {
                return rawElement.getContent();
            } else return (new PublicProvider()).b64ToBin(rawElement.getContent());
        }
        elemType = rawElement.getType();
        if(elemType != null) {
            if(elemType.equals(decodedStrings[8])) {
                return (new PublicProvider()).b64ToBin(rawElement.getContent());
            }
            return rawElement.getContent();
        }
        // content that parses as XML is returned as is, anything else is treated as base64
        PublicProvider provider = new PublicProvider();
        // The parse uses the shared basic factory and its result is discarded; only success or
        // failure matters. For example, content <a/> is returned unchanged, while content that is
        // not well-formed XML goes to b64ToBin.
        try {
            parseDocumentBytes(rawElement.getContent());
            return rawElement.getContent(); 
        } catch(Exception exception) {
            return provider.b64ToBin(rawElement.getContent());
        }
    }

    /**
     * Returns the content as stored, with no decoding.
     */
    public static byte[] getRawBytes(RawElement rawElement) throws ProviderException {
        return rawElement.getContent();
    }

    /**
     * Returns a new DocumentBuilder from the shared basic factory on every call.
     */
    public static DocumentBuilder newDocumentBuilder2() throws ParserConfigurationException {
        return getBasicFactory().newDocumentBuilder();
    }

    /**
     * Copies the document with an identity transform into a new DOMResult. On failure the error is
     * printed and the DOMResult's node is returned. That node is null if the transform produced
     * none, so callers must expect null.
     */
    public static Document copyDocument(Document doc) {
        DOMResult domResult = new DOMResult();
        TransformerFactory transformerFactory;
        try {
            transformerFactory  = javax.xml.transform.TransformerFactory.newInstance();
            transformerFactory.newTransformer().transform(new DOMSource((Node)doc), domResult);
        } catch(Exception exception) {
            exception.printStackTrace();
        }
        return (Document) domResult.getNode();
    }

    /**
     * Serializes the document with an identity transformer using its default output properties. On
     * failure the error is printed, and whatever bytes reached the buffer are returned, possibly
     * none.
     */
    public static byte[] documentToBytes(Document doc) {
        ByteArrayOutputStream outputStream  = new ByteArrayOutputStream();
        StreamResult streamResult           = new StreamResult(outputStream);
        TransformerFactory transformerFactory;
        try {
            transformerFactory  = javax.xml.transform.TransformerFactory.newInstance();
            transformerFactory.newTransformer().transform(new DOMSource((Node)doc), streamResult);
        } catch(Exception exception) {
            exception.printStackTrace();
        }
        return outputStream.toByteArray();
    }

    /**
     * Returns the bytes from the first occurrence of entry 39 up to two characters past the start
     * of the first occurrence of entry 24. Returns null when either marker is missing. The text is
     * decoded and re-encoded with the platform default charset.
     */
    public static byte[] extractBetweenMarkers(byte[] sourceOfSession) {
        String defaultEncoding  = XmlNodeBase.getDefaultEncoding();
        byte[] buffer           = null;
        try {
            String contentText  = new String(sourceOfSession);
            int index           = contentText.indexOf(decodedStrings[39]);
            int index1          = contentText.indexOf(decodedStrings[24]);
            // indexOf returns -1 for a missing marker, which becomes 1 here, while a marker at
            // offset 0 becomes 2; the check index1 > 2 rejects both. For example, a start marker
            // at 10 and an end marker at 50 give substring(10, 52).
            index1 += 2;
            if(defaultEncoding != null || index >= 0) {
                if(defaultEncoding != null || index1 > 2) {
                    // If the end marker comes before the start marker, substring throws; the catch
                    // prints the error and null is returned.
                    buffer = contentText.substring(index, index1).getBytes();
                }
            }
        } catch(Exception exception) {
            exception.printStackTrace();
        }
        return buffer;
    }

    // decodes the string table: two encoded parts, each split into length-prefixed chunks
    static {
        // Holds forty slots, one per decoded entry, filled in decoding order, so the two parts
        // together may yield at most forty chunks.
        String[] strings = new String[40];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 24;
        int position = -1;
        // The first part uses key 70 and a first chunk length of 24. The second part, set up
        // further down, uses key 77 and a first chunk length of 2.
        int key = 70;
        boolean lastPart = false;
        while (true) {
            // position starts one before the chunk, so this increment steps over the length
            // character, or moves to offset 0 for the first chunk.
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Each character is XORed with the part's key combined with one of seven masks,
                // chosen by its index in the chunk modulo 7. The index restarts at 0 for every
                // chunk.
                switch (index % 7) {
                    case 0:
                        mask = 11;
                        break;
                    case 1:
                        mask = 119;
                        break;
                    case 2:
                        mask = 101;
                        break;
                    case 3:
                        mask = 31;
                        break;
                    case 4:
                        mask = 26;
                        break;
                    case 5:
                        mask = 54;
                        break;
                    default:
                        mask = 118;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // intern() makes each entry the canonical String instance for its text.
            strings[count++] = new String(chars).intern();
            // After a chunk, position lands on the next character, whose char code is the length
            // of the following chunk.
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            // When the current part runs out, the first time switches to the second part and the
            // second time ends decoding.
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 2;
            position = -1;
            key = 77;
            lastPart = true;
        }
        // The table is published only after every chunk is decoded, and static initialization
        // completes before any method can read it.
        decodedStrings = strings;
        writeCount = 0;
        basicFactory = null;
        noWhitespaceFactory = null;
        noCommentsFactory = null;
    }
}
