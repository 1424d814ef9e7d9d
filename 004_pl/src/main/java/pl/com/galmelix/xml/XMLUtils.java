package pl.com.galmelix.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.Canonicalizer11_OmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer11_WithComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclOmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclWithComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315OmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315WithComments;
import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;

/**
 * The signing engine's DOM helpers: parsers that resolve no external entities, canonical forms
 * of a node (text, bytes, digest), lookup of the node a reference names, and insertion of
 * serialized elements under a node of a signature.
 */
public class XMLUtils {

	private static final String XMLDSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

	private static final String XADES_132_NS = "http://uri.etsi.org/01903/v1.3.2#";

	private static final String[] ID_ATTRIBUTES = { "Id", "ID", "id" };

	private static DocumentBuilderFactory factory;

	private static DocumentBuilderFactory transformFactory;

	public static synchronized DocumentBuilderFactory getDocumentBuilderFactoryInstance() {
		if (factory == null) {
			factory = newFactory();
		}
		return factory;
	}

	/** The factory for the documents of the XPath and XSLT transforms. */
	public static synchronized DocumentBuilderFactory getDocumentBuilderFactoryInstanceForTransform() {
		if (transformFactory == null) {
			transformFactory = newFactory();
			transformFactory.setIgnoringComments(false);
		}
		return transformFactory;
	}

	private static DocumentBuilderFactory newFactory() {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setValidating(false);
		try {
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		} catch (ParserConfigurationException e) {
			// a parser without these features is used as it is
		}
		f.setExpandEntityReferences(false);
		return f;
	}

	public static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
		return getDocumentBuilderFactoryInstance().newDocumentBuilder();
	}

	public static SAXParserFactory getSAXParserFactoryInstance() throws ParserConfigurationException, SAXException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		spf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return spf;
	}

	public static void preventXXEinSAXParserXmlReader(XMLReader reader) throws SAXException {
		reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	}

	/** Parses a whole document. */
	public static Document createTempDoc(byte[] xml) throws ParserConfigurationException, SAXException, IOException {
		return getDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	public static Document getRootNode(InputStream in) throws ParserConfigurationException, SAXException, IOException {
		return getDocumentBuilder().parse(in);
	}

	public static Document cloneDocument(Document document) throws ParserConfigurationException {
		Document copy = getDocumentBuilder().newDocument();
		for (Node child = document.getFirstChild(); child != null; child = child.getNextSibling()) {
			copy.appendChild(copy.importNode(child, true));
		}
		return copy;
	}

	/** The first child of the document that is neither a processing instruction nor a comment. */
	public static Node getFirstChildOmitProcessing(Document document) {
		Node next = document.getFirstChild();
		while (next != null && (next.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE
				|| next.getNodeType() == Node.COMMENT_NODE)) {
			next = next.getNextSibling();
		}
		return next;
	}

	public static Node getFirstChildElement(Document document) {
		return document.getDocumentElement();
	}

	/** The element whose Id attribute has the value, in the node and below it, or null. */
	public static Node getNodeById(String id, Node root) {
		if (root instanceof Document) {
			root = ((Document) root).getDocumentElement();
		}
		if (root == null) {
			return null;
		}
		NamedNodeMap attributes = root.getAttributes();
		if (attributes != null) {
			for (String name : ID_ATTRIBUTES) {
				Node attribute = attributes.getNamedItem(name);
				if (attribute != null && attribute.getNodeValue().equals(id)) {
					return root;
				}
			}
		}
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node found = getNodeById(id, children.item(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static Node getNodeById(String id, InputStream in) throws ParserConfigurationException, SAXException, IOException {
		return getNodeById(id, getRootNode(in));
	}

	/** Refuses a document in which more than one element carries the Id (signature wrapping). */
	public static void checkDuplicateNodesById(String id, Document document) throws CryptoException {
		if (countNodesById(id, document.getDocumentElement()) > 1) {
			throw new CryptoException("Id " + id + " appears more than once in the document");
		}
	}

	private static int countNodesById(String id, Node node) {
		int count = 0;
		NamedNodeMap attributes = node.getAttributes();
		if (attributes != null) {
			for (String name : ID_ATTRIBUTES) {
				Node attribute = attributes.getNamedItem(name);
				if (attribute != null && attribute.getNodeValue().equals(id)) {
					count++;
					break;
				}
			}
		}
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			count += countNodesById(id, child);
		}
		return count;
	}

	/** The first element of that local name, the node itself included, or null. */
	public static Node getNodeByLocalName(String localName, Node root) {
		if (root instanceof Document) {
			root = ((Document) root).getDocumentElement();
		}
		if (root == null) {
			return null;
		}
		if (localName.equals(root.getLocalName())) {
			return root;
		}
		for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
			Node found = getNodeByLocalName(localName, child);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The node a same-document reference names: the whole document for "" and "#xpointer(/)",
	 * the element of that Id for "#id" and "#xpointer(id('id'))".
	 */
	public static Node getNodeByUriType(Node context, URI uri) {
		Document document = context instanceof Document ? (Document) context : context.getOwnerDocument();
		String reference = uri == null ? "" : uri.toString();
		if (reference.isEmpty() || reference.equals("#xpointer(/)")) {
			return document;
		}
		String id = reference.startsWith("#") ? reference.substring(1) : reference;
		if (id.startsWith("xpointer(id(") && id.endsWith("))")) {
			id = id.substring("xpointer(id(".length() + 1, id.length() - 3);
		}
		return getNodeById(id, document);
	}

	/** Whether an XML-DSig Signature element stands in the node or below it. */
	public static boolean isSignatureInside(Node node) {
		if (node == null) {
			return false;
		}
		if ("Signature".equals(node.getLocalName()) && XMLDSIG_NS.equals(node.getNamespaceURI())) {
			return true;
		}
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (isSignatureInside(child)) {
				return true;
			}
		}
		return false;
	}

	public static String generateUUID() {
		return "ID-" + UUID.randomUUID().toString();
	}

	public static CanonicalizerBase getCanonicalizer(CanonicalizationMethods method) {
		if (method == null) {
			return null;
		}
		switch (method) {
		case C14N_OMMIT_COMMENTS:
			return new Canonicalizer20010315OmitComments();
		case C14N_WITH_COMMENTS:
			return new Canonicalizer20010315WithComments();
		case C14N_EXC_OMMIT_COMMENTS:
			return new Canonicalizer20010315ExclOmitComments();
		case C14N_EXC_WITH_COMMENTS:
			return new Canonicalizer20010315ExclWithComments();
		case C14N11_OMMIT_COMMENTS:
			return new Canonicalizer11_OmitComments();
		case C14N11_WITH_COMMENTS:
			return new Canonicalizer11_WithComments();
		default:
			return null;
		}
	}

	public static byte[] toCanonVersionBytes(CanonicalizationMethods method, Node node) throws CanonicalizationException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CanonicalizerBase canonicalizer = getCanonicalizer(method);
		canonicalizer.setWriter(out);
		canonicalizer.engineCanonicalizeSubTree(node);
		return out.toByteArray();
	}

	public static String toCanonVersionString(CanonicalizationMethods method, Node node)
			throws CanonicalizationException, UnsupportedEncodingException {
		return new String(toCanonVersionBytes(method, node), "UTF-8");
	}

	public static byte[] toCanonVersionDigested(CanonicalizationMethods method, Node node, SupportedDigestAlgorithm digest)
			throws CanonicalizationException, NoSuchAlgorithmException {
		return MessageDigest.getInstance(digest.toString()).digest(toCanonVersionBytes(method, node));
	}

	/**
	 * Parses a serialized element in the namespaces in scope at the parent (the element's prefix
	 * is usually declared only above it) and appends it to the parent.
	 */
	public static Node addXMLChildToNode(Node parent, byte[] xml) throws ParserConfigurationException, SAXException, IOException {
		return appendParsed(parent, new String(xml, encodingOf(parent)), null);
	}

	public static Node addXMLChildToNodeWithNamespace(Node parent, String xml) throws ParserConfigurationException, SAXException, IOException {
		return appendParsed(parent, xml, null);
	}

	/** As {@link #addXMLChildToNodeWithNamespace}, the parent's prefix bound to the XAdES 1.3.2 namespace. */
	public static Node addXMLChildToNodeWithNamespace132(Node parent, String xml) throws ParserConfigurationException, SAXException, IOException {
		return appendParsed(parent, xml, XADES_132_NS);
	}

	/** Appends the serialized element under the parent for a while (to canonicalize it in place). */
	public static Node createAdoptedNode(Node parent, byte[] xml) throws ParserConfigurationException, SAXException, IOException {
		return addXMLChildToNode(parent, xml);
	}

	public static void removeAdoptedNode(Node parent, Node adopted) {
		parent.removeChild(adopted);
	}

	private static Node appendParsed(Node parent, String xml, String prefixNamespace)
			throws ParserConfigurationException, SAXException, IOException {
		StringBuilder wrapper = new StringBuilder("<wrapper");
		String prefix = parent.getPrefix();
		String namespace = prefixNamespace != null ? prefixNamespace : parent.getNamespaceURI();
		String declaration = prefix == null ? "xmlns" : "xmlns:" + prefix;
		if (prefixNamespace != null) {
			wrapper.append(' ').append(declaration).append("=\"").append(prefixNamespace).append('"');
		}
		for (Node n = parent; n != null && n.getNodeType() == Node.ELEMENT_NODE; n = n.getParentNode()) {
			NamedNodeMap attributes = n.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Node a = attributes.item(i);
				if (a.getNodeName().startsWith("xmlns") && wrapper.indexOf(" " + a.getNodeName() + "=") < 0) {
					wrapper.append(' ').append(a.getNodeName()).append("=\"").append(a.getNodeValue()).append('"');
				}
			}
		}
		if (namespace != null && wrapper.indexOf(" " + declaration + "=") < 0) {
			wrapper.append(' ').append(declaration).append("=\"").append(namespace).append('"');
		}
		wrapper.append('>').append(xml.replaceFirst("^<\\?xml[^>]*\\?>", "")).append("</wrapper>");
		Document temp = getDocumentBuilder().parse(new ByteArrayInputStream(wrapper.toString().getBytes("UTF-8")));
		Element element = null;
		for (Node n = temp.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				element = (Element) n;
				break;
			}
		}
		Document owner = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
		return parent.appendChild(owner.importNode(element, true));
	}

	private static String encodingOf(Node node) {
		Document owner = node instanceof Document ? (Document) node : node.getOwnerDocument();
		return owner != null && owner.getXmlEncoding() != null ? owner.getXmlEncoding() : "UTF-8";
	}
}
