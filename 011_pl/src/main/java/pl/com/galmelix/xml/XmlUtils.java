/*
 * Parses, searches, edits, serializes and digests DOM trees. Three lazily created
 * DocumentBuilderFactory singletons back most of the parsing, each guarded by a synchronized
 * getter and set up by configureBuilderFactory. Feature names, attribute names and messages come
 * from the STRINGS table, which the static initializer fills when the class loads, before any
 * method can use it. Lookups walk the tree depth-first and compare the values of a few fixed
 * attribute names; a checked variant rejects a value that occurs twice. The append helpers parse a
 * fragment, often inside a wrapper envelope, then deep-clone it and import it into the target's
 * owner document. Canonicalization uses Apache XML Security canonicalizers chosen by
 * CanonicalizationMethods, writing either into a byte buffer or straight into a MessageDigest.
 */
package pl.com.galmelix.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315WithComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315OmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclWithComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclOmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer11_OmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer11_WithComments;
import pl.com.galmelix.crypto.common.utils.DigestOutputStream;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.signing2.XmlElement;

/**
 * Collection of utility methods related to handling XML data.
 */
public class XmlUtils {

	/**
	 * Shared default factory, created on first use by getBuilderFactory and reused by every parse
	 * helper here; all reads and writes go through synchronized getters.
	 */
	private static DocumentBuilderFactory builderFactory;
	/**
	 * Created on first use by getWhitespaceBuilderFactory; differs from the default only in
	 * explicitly keeping element-content whitespace.
	 */
	private static DocumentBuilderFactory whitespaceBuilderFactory;
	/**
	 * Created on first use by getCommentFreeBuilderFactory; keeps whitespace, and with
	 * ignoringComments set to false it keeps comment nodes too.
	 */
	private static DocumentBuilderFactory commentFreeBuilderFactory;

	/** Strings used by this class, decoded once when the class is loaded. */
	private static final String[] STRINGS;

	static {
		// Fixed capacity of 41 slots; together the two decode passes must fill indexes 0 to 40,
		// which the rest of the class reads by position.
		String[] strings = new String[41];
		// The first pass starts writing at slot 0 and returns the next free index, so the second
		// pass continues from there and does not overwrite it.
		int count = decodeStrings("", 52, 29, strings, 0);
		decodeStrings("", 7, 126, strings, count);
		STRINGS = strings;
	}

	/**
	 * Decodes the length-prefixed chunks of a packed string into the target array.
	 * @return index following the last decoded string
	 */
	private static int decodeStrings(String packed, int firstLength, int key, String[] target, int index) {
		// Only the first chunk's length comes from the caller; every later length is read from the
		// character that follows the previous chunk.
		int length = firstLength;
		// Starts at -1 so that the increment at the top of the loop lands on 0 for the first
		// chunk, and on the character after a length marker for each later chunk.
		int position = -1;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + length).toCharArray();
			int i = 0;
			do {
				// Each character is XORed with the key combined with a mask that cycles every 7
				// positions, so the first and eighth characters of a chunk use the same mask.
				chars[i] = (char) (chars[i] ^ (key ^ mask(i % 7)));
				i++;
			} while (i < chars.length);
			// Interning makes equal decoded strings share one instance.
			target[index++] = new String(chars).intern();
			// Moves to the length marker after this chunk; for example, a first chunk of length 3
			// covers positions 0 to 2, the marker sits at 3 and the next chunk starts at 4.
			position += length;
			// Reaching the end of the packed text right after a chunk ends the pass, and the index
			// returned is one past the last slot written.
			if (position >= packed.length()) {
				return index;
			}
			length = packed.charAt(position);
		}
	}

	/**
	 * Gives the per-position mask for decodeStrings; callers pass i % 7, so positions 0 to 5 get
	 * their own value and position 6 falls through to the default.
	 */
	private static int mask(int position) {
		switch (position) {
			case 0:
				return 14;
			case 1:
				return 30;
			case 2:
				return 15;
			case 3:
				return 108;
			case 4:
				return 91;
			case 5:
				return 124;
			default:
				return 67;
		}
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two factories; later calls return
	 * the cached instance.
	 */
	public static synchronized DocumentBuilderFactory getBuilderFactory() {
		if (builderFactory == null) {
			builderFactory = DocumentBuilderFactory.newInstance();
			// A configuration failure is only printed, and the factory stays cached in whatever
			// state it reached, so later callers get a partly configured factory.
			try {
				builderFactory.setNamespaceAware(true);
				builderFactory.setValidating(false);
				configureBuilderFactory(builderFactory);
			} catch (ParserConfigurationException x) {
				System.err.println(x.getLocalizedMessage());
			}
		}
		return builderFactory;
	}

	public static synchronized DocumentBuilderFactory getWhitespaceBuilderFactory() {
		if (whitespaceBuilderFactory == null) {
			whitespaceBuilderFactory = DocumentBuilderFactory.newInstance();
			try {
				whitespaceBuilderFactory.setNamespaceAware(true);
				whitespaceBuilderFactory.setValidating(false);
				// Set explicitly even though false is the DocumentBuilderFactory default.
				whitespaceBuilderFactory.setIgnoringElementContentWhitespace(false); // keep whitespaces
				configureBuilderFactory(whitespaceBuilderFactory);
			} catch (ParserConfigurationException x) {
				System.err.println(x.getLocalizedMessage());
			}
		}
		return whitespaceBuilderFactory;
	}

	public static synchronized DocumentBuilderFactory getCommentFreeBuilderFactory() {
		if (commentFreeBuilderFactory == null) {
			commentFreeBuilderFactory = DocumentBuilderFactory.newInstance();
			// These setters cannot throw, so only configureBuilderFactory sits inside the try.
			commentFreeBuilderFactory.setNamespaceAware(true);
			commentFreeBuilderFactory.setValidating(false);
			commentFreeBuilderFactory.setIgnoringElementContentWhitespace(false);
			// False means comment nodes stay in parsed documents.
			commentFreeBuilderFactory.setIgnoringComments(false);
			try {
				configureBuilderFactory(commentFreeBuilderFactory);
			} catch (ParserConfigurationException x){
				System.err.println(x.getLocalizedMessage());
			}
		}
		return commentFreeBuilderFactory;
	}

	/**
	 * The features are applied in order and the first unsupported one throws, leaving the features
	 * after it unset.
	 */
	public static void configureBuilderFactory(DocumentBuilderFactory factory) throws ParserConfigurationException {
		factory.setFeature(STRINGS[5], false);
		factory.setFeature(STRINGS[20], false);
		factory.setFeature(STRINGS[8], false);
		factory.setFeature(STRINGS[30], false);
	}

	/**
	 * Returns a new, configured factory on each call; nothing is cached here.
	 */
	public static SAXParserFactory newSaxParserFactory() throws SAXNotRecognizedException, SAXNotSupportedException, ParserConfigurationException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		configureSaxParserFactory(factory);
		return factory;
	}
	public static void configureSaxParserFactory(SAXParserFactory spf) throws SAXNotRecognizedException, SAXNotSupportedException, ParserConfigurationException {
		spf.setFeature(STRINGS[20], false);
		spf.setFeature(STRINGS[8], false);
		// STRINGS[5] is set to true here but to false in configureBuilderFactory for DOM
		// factories.
		spf.setFeature(STRINGS[5], true);
	}

	public static void configureXmlReader(XMLReader xmlReader) throws SAXNotRecognizedException, SAXNotSupportedException {
		// Setting one feature to true and three to false; an unknown or unsupported name makes the
		// reader throw, which propagates to the caller.
		xmlReader.setFeature(STRINGS[0], true);
		xmlReader.setFeature(STRINGS[31], false);
		xmlReader.setFeature(STRINGS[1], false);
		xmlReader.setFeature(STRINGS[25], false);
	}

	/**
	 * Synchronized, yet each call still builds and returns a new, unshared factory.
	 */
	public static synchronized TransformerFactory newTransformerFactory() {
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		configureTransformerFactory(transformerFactory);
		return transformerFactory;
	}

	public static void configureTransformerFactory(TransformerFactory transformerFactory) {
		// Both attributes are set to an empty string; a factory that does not recognise an
		// attribute name throws IllegalArgumentException from setAttribute.
		transformerFactory.setAttribute(STRINGS[4], "");
		transformerFactory.setAttribute(STRINGS[12], "");
	}

	/**
	 * Selects a node
	 * @param signedDocument root of the document
	 * @param id signed node attribute id
	 * @return the selected node
	 * @throws XPathExpressionException
	 */
	public static Node selectNodeByXPath(Document signedDocument, String id) throws XPathExpressionException {
		// A new XPath is created per call, since XPath objects are not thread-safe.
		XPath xPath = XPathFactory.newInstance().newXPath();
		// The same id is substituted into all three placeholders of the format pattern.
		String expression = String.format(STRINGS[13], id, id, id);
		// NODE evaluation returns the first matching node in document order, or null when nothing
		// matches.
		return (Node) xPath.evaluate(expression, signedDocument, XPathConstants.NODE);
	}

	/**
	 * Finds node which contains attribute
	 * @param attributeValue attribute value to find
	 * @param parentNode <i>parent</i> Node object
	 * @return found node
	 */
	public static Node findNodeByAttribute(String attributeValue, org.w3c.dom.Node parentNode)
	{
		// Nodes without attributes, such as text nodes, give null here and end that branch of the
		// search.
		NamedNodeMap attributes = parentNode.getAttributes();
		if (attributes == null)
			return null;

		// Tries three attribute names in priority order and uses the first one present.
		org.w3c.dom.Node idAttribute = attributes.getNamedItem(STRINGS[14]);
		if (idAttribute==null) idAttribute = attributes.getNamedItem(STRINGS[38]);
		if (idAttribute==null) idAttribute = attributes.getNamedItem(STRINGS[22]);
		if (idAttribute!=null)
		{
			idAttribute = attributes.getNamedItem(STRINGS[14]);
			if (idAttribute==null) idAttribute = attributes.getNamedItem(STRINGS[38]);
			if (idAttribute==null) idAttribute = attributes.getNamedItem(STRINGS[22]);
			// A match on the node itself wins before any child is visited, so the search is
			// pre-order and returns the first match in document order.
			if (idAttribute.getNodeValue().equals(attributeValue))
				return parentNode;
		}

		// Recurses into each child in turn and stops at the first subtree that returns a match.
		NodeList nodeList = parentNode.getChildNodes();
		if (nodeList != null)
			for (int i = 0; i < nodeList.getLength(); i++)
			{
				Node node = findNodeByAttribute(attributeValue, nodeList.item(i));
				if (node!=null)
					return node;
			}
		return null;
	}

	/**
	 * Finds node which contains attribute
	 * @param attributeValue attribute value to find
	 * @param parentNode <i>parent</i> Node object
	 * @return found attribute node
	 * @throws IOException when duplicated attribute found
	 */
	public static Node findNodeByAttributeChecked(String attributeValue, org.w3c.dom.Node parentNode) throws IOException {
		// Unlike findNodeByAttribute, a match here is the attribute node found in the first
		// lookup, not the element that carries it.
		Node result = null;
		NamedNodeMap attributes = parentNode.getAttributes();
		if (attributes == null)
			return null;

		// The first present name from this group becomes the returned attribute; the value
		// compared comes from the separate lookup below.
		Node idAttribute = attributes.getNamedItem(STRINGS[32]);
		if (idAttribute == null) idAttribute = attributes.getNamedItem(STRINGS[40]);
		if (idAttribute == null) idAttribute = attributes.getNamedItem(STRINGS[23]);
		if (idAttribute != null) {
			Node valueAttribute = attributes.getNamedItem(STRINGS[14]);
			if (valueAttribute == null) valueAttribute = attributes.getNamedItem(STRINGS[38]);
			if (valueAttribute == null) valueAttribute = attributes.getNamedItem(STRINGS[22]);
			if (valueAttribute.getNodeValue().equals(attributeValue))
				result = idAttribute;
		}

		NodeList nodeList = parentNode.getChildNodes();
		if (nodeList != null) {
			// Every child is visited even after a match, so that any later occurrence of the same
			// value can be detected.
			for (int i = 0; i < nodeList.getLength(); i++) {
				if (result == null) {
					result = findNodeByAttributeChecked(attributeValue, nodeList.item(i));
				} else {
					// a second match below an already found one is a duplicate
					Node node = findNodeByAttributeChecked(attributeValue, nodeList.item(i));
					if (node != null) {
						// For example, two sibling elements whose value attribute both equal "a1":
						// the first sets result and the second makes this throw.
						throw new IOException(STRINGS[10]);
					}
				}
			}
		}
		return result;
	}

	/** Finds element with the given local name starting from node parentNode. */
	public static Node findElementByLocalName(String localName, Node parentNode)
	{
		// Nodes without a local name, such as text nodes or elements from a parser that is not
		// namespace aware, never match.
		String elementLocalName = parentNode.getLocalName();
		if (elementLocalName != null)
			if (elementLocalName.equals(localName))
				return parentNode;

		NodeList nodeList = parentNode.getChildNodes();
		if (nodeList != null)
			for (int i = 0; i < nodeList.getLength(); i++)
			{
				// Depth-first pre-order; the first element in document order with this local name
				// is returned.
				Node node = findElementByLocalName(localName, nodeList.item(i));
				if (node!=null)
					return node;
			}
		return null;
	}

	public static Node findNodeInDocument(String attributeValue, Document document) {
		// Processing instructions and comments before the root are skipped, so the search starts
		// at the first other node.
		Node node = document.getFirstChild();
		while (node.getNodeType() == org.w3c.dom.Node.PROCESSING_INSTRUCTION_NODE || node.getNodeType() == org.w3c.dom.Node.COMMENT_NODE)
			node = node.getNextSibling();
		node = findNodeByAttribute(attributeValue, node);
		return node;
	}

	/**
	 * Checks that the ID is not used more than once in the document.
	 * @param id XML ID
	 * @param document XML document
	 * @return always false
	 * @throws EngineException if the ID is used more than once
	 */
	public static boolean findNodeInDocumentOrThrow(String id, Document document) throws EngineException {
		// Same start-node rule as findNodeInDocument.
		Node node = document.getFirstChild();
		while (node.getNodeType() == org.w3c.dom.Node.PROCESSING_INSTRUCTION_NODE || node.getNodeType() == org.w3c.dom.Node.COMMENT_NODE)
			node = node.getNextSibling();
		try {
			// Only the duplicate check matters; the node found is discarded.
			node = findNodeByAttributeChecked(id, node);
		} catch (IOException ioException) {
			// The formatted message receives the id as its {0} argument, and 1044 is passed along
			// as the error code.
			throw new EngineException(MessageFormat.format(MessageManager.getMessage(STRINGS[19]), id), 1044);
		}
		// The result is false on every path that returns; a duplicate ends in an exception
		// instead.
		return false;
	}

	/**
	 * Returns first element of an XML document.
	 * @param document XML document from which the first node should be selected
	 * @return the first node in the document
	 */
	public static Node getRootElement(Document document) {
		// Skips processing instructions, comments and any other leading nodes; the document must
		// contain an element, or the walk runs past the last sibling.
		Node node = document.getFirstChild();
		while (node.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE)
			node = node.getNextSibling();
		return node;
	}

	/** Same as {@link #getRootElement(Document)}. */
	public static Node getFirstElementChild(Document document) {
		// Same walk as getRootElement, returning the first element child of the document.
		Node node = document.getFirstChild();
		while (node.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE)
			node = node.getNextSibling();
		return node;
	}

	public static Node findNodeInBytes(String id, byte[] xml) throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {
		InputStream input = null;
		Node node = null;
		// The stream is closed even when parsing or the lookup throws.
		try {
			input = new ByteArrayInputStream(xml);
			node = findNodeInStream(id, input);
		} finally {
			if (input != null) {
				input.close();
			}
		}
		return node;
	}

	public static Node findNodeInStream(String id, InputStream xml) throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {
		// Uses the shared factory and sets the same two flags getBuilderFactory already applies,
		// so the shared instance keeps its settings.
		DocumentBuilderFactory factory = XmlUtils.getBuilderFactory();
		factory.setNamespaceAware(true);
		factory.setValidating(false);
		Document document = factory.newDocumentBuilder().parse(xml);
		Node node = document.getFirstChild();
		// Only processing instructions are skipped here, unlike findNodeInDocument, which also
		// skips comments.
		while (node.getNodeType() == org.w3c.dom.Node.PROCESSING_INSTRUCTION_NODE)
			node = node.getNextSibling();
		node = findNodeByAttribute(id, node);
		if (node != null)
			return node;
		else
			throw new NoSuchFieldException(STRINGS[37] + id + "");
	}

	public static Node findNodeInStreamByLocalName(String id, InputStream xml, String localName) throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {
		Node node = null;
		try {
			node = findNodeInStream(id, xml);
			// A node found by id but with a different local name is treated as not found.
			if (!node.getLocalName().equals(localName))
				node = null;
		} catch (NoSuchFieldException ignore) {
		}
		if (node != null)
			return node;
		else
			throw new NoSuchFieldException(STRINGS[29] + localName + STRINGS[36] + id + "");
	}

	/**
	 * Parses the stream, finds the node with the given ID and returns it serialized. The stream is closed.
	 * @param id match for the identificator to be used
	 * @param rdfInputStream Stream from which the document will be parsed
	 * @return readable String with the content of the node, or null if it is not found
	 * @throws Exception if the document can't be parsed or serialized
	 */
	public static String readTextOfNode(String id, InputStream rdfInputStream) throws Exception {
		String string = null;
		// The caller's stream is closed in the finally block, whether or not parsing succeeds.
		try {
			DocumentBuilder builder = XmlUtils.getBuilderFactory().newDocumentBuilder();
			Document document = builder.parse(rdfInputStream);
			Node node = XmlUtils.findNodeInDocument(id, document);
			if (null != node) {
				// Bytes from XmlSerializer are decoded using the charset named by STRINGS[3].
				string = new String(XmlSerializer.serializeNode(node), STRINGS[3]);
			}
		} finally {
			if (rdfInputStream != null) {
				rdfInputStream.close();
			}
		}
		return string;
	}

	/**
	 * Parses a document from an input stream using standard configuration
	 * @param stream Stream from which the document will be parsed
	 * @return parsed document
	 * @throws NoSuchFieldException never (thrown by standard configuration methods)
	 * @throws ParserConfigurationException never (thrown by standard configuration methods)
	 * @throws SAXException if the document can't be parsed
	 * @throws IOException if there is an I/O error
	 */
	public static Document parseDocument(InputStream stream)
		throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException
	{
		// A new DocumentBuilder is created per call because DocumentBuilder instances are not
		// thread-safe, while the shared factory is reused.
		return XmlUtils.getBuilderFactory().newDocumentBuilder().parse(stream);
	}

	/**
	 * Parses a document from an input stream using standard configuration
	 * @param byteArray Array containing the document to be parsed
	 * @return parsed document
	 * @throws NoSuchFieldException never (thrown by standard configuration methods)
	 * @throws ParserConfigurationException never (thrown by standard configuration methods)
	 * @throws SAXException if the document can't be parsed
	 * @throws IOException if there is an I/O error
	 */
	public static Document parseDocument(byte[] byteArray)
		throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException
	{
		// The cast picks the InputStream overload instead of recursing into this one.
		return parseDocument((InputStream) new ByteArrayInputStream(byteArray));
	}

	public static Node appendDecodedXml(Node appendTo, byte[] decodedXml) throws UnsupportedEncodingException, XmlException {
		XMLDecoder decoder = new XMLDecoder();
		Document doc1 = null;
		Node node = null;
		// When the target has a namespace, the fragment is parsed inside a wrapper built from the
		// target's prefix and namespace URI, and the wrapper is then dropped.
		String namespaceUri = appendTo.getNamespaceURI();
		String prefix = appendTo.getPrefix();
		if (namespaceUri != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				// Write failures are only printed, so parsing goes on with whatever bytes reached
				// the buffer.
				out.write((STRINGS[34] + prefix + STRINGS[24] + namespaceUri + STRINGS[2]).getBytes(STRINGS[9]));
				out.write(decodedXml);
				out.write(STRINGS[39].getBytes());
			} catch(Exception x) {
				x.printStackTrace();
			}
			Document doc = decoder.parse(new ByteArrayInputStream(out.toByteArray()));
			doc1 = doc;
			// The first child of the wrapper's root is the fragment's first top-level node; it is
			// deep-cloned and imported so it belongs to the target's document.
			Node firstChild = appendTo.getOwnerDocument().importNode(doc1.getFirstChild().getFirstChild().cloneNode(true), true);
			node = firstChild;
		} else {
			// Without a namespace the bytes are parsed as a whole document and its first child is
			// taken.
			Document doc = decoder.parse(new ByteArrayInputStream(decodedXml));
			doc1 = doc;
			Node firstChild1 = appendTo.getOwnerDocument().importNode(doc1.getFirstChild().cloneNode(true), true);
			node = firstChild1;
		}
		// Returns the node that now sits in the target document, not the parsed original.
		return appendTo.appendChild(node);
	}

	public static Node appendXmlString(Node appendTo, String xml) throws UnsupportedEncodingException, XmlException {
		XMLDecoder decoder = new XMLDecoder();
		Document doc = null;
		Node node = null;
		String encoding = STRINGS[9];
		// The fragment is wrapped in a fixed envelope, so it may hold a node that is not a full
		// document; only its first top-level node is appended.
		String envelope = STRINGS[15] + xml + STRINGS[18];
		doc = decoder.parse(envelope.getBytes(encoding));
		node = doc.getFirstChild().getFirstChild().cloneNode(true);
		node = appendTo.getOwnerDocument().importNode(node, true);
		return appendTo.appendChild(node);
	}

	public static Node appendXmlWithNamespace(Node appendTo, String xml) throws UnsupportedEncodingException, XmlException {
		XMLDecoder decoder = new XMLDecoder();
		Document doc = null;
		Node node = null;
		String encoding = STRINGS[9];
		// Two nested wrappers are built, the inner one carrying the target's prefix and namespace
		// URI, so the fragment sits three levels down.
		String envelope = STRINGS[28] + STRINGS[26] + appendTo.getPrefix() + STRINGS[11] + appendTo.getNamespaceURI()
				+ STRINGS[16] + xml + STRINGS[35] + STRINGS[18];
		doc = decoder.parse(envelope.getBytes(encoding));
		// Three getFirstChild calls step through both wrappers to the first node of the fragment.
		node = doc.getFirstChild().getFirstChild().getFirstChild().cloneNode(true);
		node = appendTo.getOwnerDocument().importNode(node, true);
		node = appendTo.appendChild(node);
		return node;
	}

	public static Node appendBytesXml(Node appendTo, byte[] bytesXml) throws Exception {
		XMLDecoder decoder = new XMLDecoder();
		Document doc = null;
		Node node = null;
		doc = decoder.parse(bytesXml);
		// The document's first child is taken whatever its type, so a leading comment or
		// processing instruction would be the node appended.
		node = doc.getFirstChild().cloneNode(true);
		node = appendTo.getOwnerDocument().importNode(node, true);
		return appendTo.appendChild(node);
	}

	public static Node appendToDocument(Document doc, byte[] bytesXml) throws Exception {
		XMLDecoder decoder = new XMLDecoder();
		Node node = null;
		Document receivedDoc = decoder.parse(bytesXml);
		node = receivedDoc.getFirstChild().cloneNode(true);
		// The clone is imported into doc and appended directly under the document node.
		node = doc.importNode(node, true);
		return doc.appendChild(node);
	}

	public static Node appendCopy(Node appendTo, Node toCopy) throws Exception {
		// The copy is deep; the original node stays in its own document.
		Node node = toCopy.cloneNode(true);
		node = appendTo.getOwnerDocument().importNode(node, true);
		return appendTo.appendChild(node);

	}

	/**
	 *
	 * @param node Node from which the child will be removed
	 * @param toRemove Child to be removed
	 * @throws Exception
	 */
	public static void removeChildNode(Node node, Node toRemove) throws Exception {
		// Throws DOMException when toRemove is not a child of node.
		node.removeChild(toRemove);
	}

	/**
	 * Parses the bytes, printing I/O errors instead of throwing them.
	 * @param bytesXml document to be parsed
	 * @return parsed document, or null after an I/O error
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public static Document parseQuietly(byte[] bytesXml) throws ParserConfigurationException, SAXException {
		DocumentBuilder builder = getBuilderFactory().newDocumentBuilder();
		Document doc = null;
		try {
			// Only IOException is caught and printed, which leaves null as the result;
			// SAXException from bad XML propagates.
			doc = builder.parse(new ByteArrayInputStream(bytesXml));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return doc;
	}

	public static Document parseQuietly(ByteArrayInputStream stream) throws ParserConfigurationException, SAXException {
		DocumentBuilder builder = getBuilderFactory().newDocumentBuilder();
		Document doc = null;
		try {
			// Same behaviour as the byte-array overload, parsing from the supplied stream.
			doc = builder.parse(stream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return doc;
	}

	public static String newRandomId() {
		// The result is STRINGS[6] followed by a random UUID.
		return withRandomSuffix(STRINGS[6]);
	}

	public static String withRandomSuffix(String prefix) {
		// UUID.toString gives 36 characters, so the result is the prefix length plus 36; for
		// example "n" gives a 37-character id.
		return prefix + java.util.UUID.randomUUID().toString();
	}

	/**
	 * The node itself is never tested; only its descendants are, each compared by local name
	 * without regard to case.
	 */
	public static boolean hasDescendantNamed(Node node) {
		NodeList childNodes = node.getChildNodes();

		for (int i = 0; i < childNodes.getLength(); i++) {

			Node currentNode = childNodes.item(i);
			// A child's subtree is searched before the child itself is tested.
			if (currentNode.hasChildNodes()) {
				if (hasDescendantNamed(currentNode))
					return true;
			}

			// Nodes without a local name, such as text or comments, are skipped.
			if (currentNode.getLocalName() != null) {
				if (currentNode.getLocalName().equalsIgnoreCase(STRINGS[7]))
					return true;
			}
		}
		return false;
	}

	public static boolean isWellFormedXml(byte[] xml) {
		boolean wellFormed = true;

		try {
			InputStream stream = new ByteArrayInputStream(xml);
			// Uses a fresh factory with default settings, not the shared one, so it is not
			// namespace aware and skips configureBuilderFactory.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// external entities and DTDs are never fetched
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			builder.parse(stream);
			stream.close();
		} catch (Exception e) {
			wellFormed = false;
		}
		return wellFormed;
	}

	public static CanonicalizerBase createSerializer(CanonicalizationMethods type) {
		// A null type or one without a case returns null.
		if (type != null) switch (type) {
			case ALGORITHM_INCLUSIVE_EXCLUSIVE_SIGNATURE:
				return new Canonicalizer20010315OmitComments();
			case ALGORITHM_INCLUSIVE_EXCLUSIVE:
				return new Canonicalizer20010315WithComments();
			case ALGORITHM_INCLUSIVE_SIGNATURE:
				return new Canonicalizer20010315ExclOmitComments();
			case ALGORITHM_INCLUSIVE:
				return new Canonicalizer20010315ExclWithComments();
			case ALGORITHM_PHYSICAL_EXCLUSIVE_SIGNATURE:
				return new Canonicalizer11_OmitComments();
			case ALGORITHM_PHYSICAL_INCLUSIVE_SIGNATURE:
				return new Canonicalizer11_WithComments();
			default:
				break;
		}
		return null;
	}

	/**
	 * With no serializer for the type, nothing is written and an empty array is returned.
	 */
	public static byte[] serializeNode(CanonicalizationMethods type, Node node) throws CanonicalizationException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CanonicalizerBase serializer = createSerializer(type);
		if (serializer != null) {
			serializer.setWriter(out);
			serializer.engineCanonicalizeSubTree(node);
		}
		return out.toByteArray();
	}

	public static String serializeNodeToString(CanonicalizationMethods type, Node node) throws CanonicalizationException, UnsupportedEncodingException {
		byte[] data = serializeNode(type, node);
		// Decodes with the platform default charset.
		String string = new String(data);
		return string;
	}

	public static byte[] digestNode(CanonicalizationMethods type, Node node, SupportedDigestAlgorithm hashAlgorithm) throws NoSuchAlgorithmException, CanonicalizationException {
		// The enum's toString value is used as the JCA algorithm name.
		MessageDigest md = MessageDigest.getInstance(hashAlgorithm.toString());
		// Canonical output is streamed straight into the digest, so no byte copy of the subtree is
		// kept; try-with-resources closes the stream after the hash is read.
		try (DigestOutputStream out = new DigestOutputStream(md)) {
			CanonicalizerBase serializer = createSerializer(type);
			serializer.setWriter(out);
			serializer.engineCanonicalizeSubTree(node);
			// Flushed before getHash so that any buffered bytes reach the digest first.
			out.flush();
			return out.getHash();
		}
	}

	public static byte[] extractKeyBytes(XmlElement key) throws ProviderException {
		// Decision order: an explicit type first, then a label, and only when both are null does
		// the content itself decide.
		if (key.getType() != null) {
			// A type equal to STRINGS[17] means the data is used raw; any other type means it is
			// base64-decoded.
			if (key.getType().equals(STRINGS[17])) {
				return key.getData();
			}
			return new PublicProvider().b64ToBin(key.getData());
		}
		String label = key.getLabel();
		if (label != null) {
			label = key.getLabel();
			// A label equal to STRINGS[21] means base64; any other label means raw bytes.
			if (label.equals(STRINGS[21])) {
				return new PublicProvider().b64ToBin(key.getData());
			}
			return key.getData();
		}
		PublicProvider provider = new PublicProvider();
		try {
			// Parsing only tests whether the data is XML; the parsed document is discarded.
			parseDocument(key.getData());
			return key.getData();
		} catch (Exception ignored) {
			// not an XML document, so the data is taken as base64 encoded
			return provider.b64ToBin(key.getData());
		}
	}

	public static byte[] getEncodedData(XmlElement key) throws ProviderException {
		return key.getData();
	}

	public static DocumentBuilder newDocumentBuilder2() throws ParserConfigurationException {
		return getBuilderFactory().newDocumentBuilder();
	}

	public static Document copyDocument(Document input) {
		DOMResult outputResult = new DOMResult();
		try {
			// An identity transform from DOMSource into DOMResult builds a new Document with the
			// same content.
			javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.transform(new DOMSource(input), outputResult);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return (Document) outputResult.getNode();
	}

	public static byte[] documentToBytes(Document doc) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamResult result = new StreamResult(out);
		try {
			javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// Identity transform to bytes using the factory's default output settings.
			transformer.transform(new DOMSource(doc), result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	public static byte[] extractXmlHeader(byte[] doc) {
		byte[] header = null;
		try {
			// Decodes with the platform default charset, and the header is re-encoded the same way
			// below.
			String strDoc = new String(doc);
			int start = strDoc.indexOf(STRINGS[27]);
			// The +2 takes the end position past two characters of the closing marker; for
			// example, a closing marker at index 40 gives end 42.
			int end = strDoc.indexOf(STRINGS[33]) + 2;
			// A missing closing marker gives -1 + 2 = 1, which fails end > 2, so the result stays
			// null; a missing opening marker gives start -1 and also fails.
			if (0 <= start && end > 2) {
				header = strDoc.substring(start, end).getBytes();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return header;
	}

	public static Node resolveNodeByUri(Node node, URI uri) {
		// A null owner document means node is itself a Document, so the fragment is looked up
		// starting from it.
		if (node.getOwnerDocument() == null) {
			if (uri.toString().isEmpty() ||
					uri.getFragment() == null) {
				return node;
			} else {
				return findNodeByAttribute(uri.getFragment(), node);
			}
		}

		// An empty reference selects the whole owner document.
		if (uri.toString().isEmpty()) {
			return node.getOwnerDocument();
		} else if (uri.getFragment() != null) {
			// For example, "#sig1" has fragment "sig1", which is searched from the document's
			// first element or other non-comment node.
			return findNodeInDocument(uri.getFragment(), node.getOwnerDocument());
		} else {
			// A non-empty reference with no fragment also resolves to the whole owner document.
			return node.getOwnerDocument();
		}
	}
}
