/*
 * Static helpers around W3C DOM and SAX: shared, lazily built DocumentBuilderFactory instances
 * with external entity and DTD loading switched off, parsing from bytes or streams, recursive
 * searches by identifier attribute or local name, grafting parsed fragments into an existing tree,
 * and canonicalization and digesting through Apache XML Security canonicalizers. Most parsing runs
 * through getBuilderFactory, so every parse sees the same factory settings. Fragments are parsed
 * by decodeXml and copied in with importNode, because a node cannot be appended to a tree owned by
 * another Document. Many branches depend on whether XmlBase.getStrings() returns null. Literal
 * texts come from the str array, filled once by the static initializer before any method runs.
 */
package pl.com.galmelix.xml;


import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.UUID;

import javax.xml.XMLConstants;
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
import org.apache.xml.security.c14n.implementations.Canonicalizer11_OmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315OmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclWithComments;
import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315WithComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer11_WithComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclOmitComments;
import pl.com.galmelix.crypto.common.utils.DigestOutputStream;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.xml.elements3.XmlRecord;

public class XmlUtils {
	private static int msgCounter = 0;
	/**
	 * Three cached factories, each created on first request by its synchronized getter and then
	 * reused by every caller.
	 */
	private static DocumentBuilderFactory builderFactory = null;
	private static DocumentBuilderFactory builderFactory2 = null;
	private static DocumentBuilderFactory builderFactory3 = null;
	/**
	 * Texts used throughout the class by index; the array has 40 slots, matching the highest index
	 * used, str[39].
	 */
	private static final String[] str;
	static {
		// decodes the string table: length-prefixed chunks, each char xor-masked
		final String[] decoded = new String[40];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = 2;
		int pos = -1;
		int key = 27;
		boolean lastPart = false;
		while (true) {
			final char[] chars = packed.substring(++pos, pos + chunkLength)
					.toCharArray();
			int i = 0;
			do {
				final int mask;
				switch (i % 7) {
				case 0:
					mask = 14;
					break;
				case 1:
					mask = 122;
					break;
				case 2:
					mask = 74;
					break;
				case 3:
					mask = 64;
					break;
				case 4:
					mask = 34;
					break;
				case 5:
					mask = 4;
					break;
				default:
					mask = 70;
					break;
				}
				// Each character is XORed with the current key combined with a mask chosen by its
				// position modulo 7, so the mask pattern repeats every seven characters of a
				// chunk.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			// After a chunk, the character at the next position gives the length of the following
			// chunk; ++pos in the substring call then steps past that length character.
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			// When the first packed text is used up, the loop restarts once on a second text with
			// key 120 and a first chunk length of 4, and it ends after that pass.
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = 4;
			pos = -1;
			key = 120;
			lastPart = true;
		}
		str = decoded;
	}

	public synchronized static DocumentBuilderFactory getBuilderFactory() {

		// The factory is created only while XmlBase.getStrings() returns non-null; otherwise the
		// current field value, possibly null, is returned.
		if ((XmlBase.getStrings() != null && builderFactory == null)) {
			builderFactory = DocumentBuilderFactory.newInstance();

			try {
				builderFactory.setNamespaceAware(true);
				builderFactory.setValidating(false);
				// A ParserConfigurationException is printed, and the factory is still cached and
				// returned with whatever settings were applied before the failure.
				configureFactory(builderFactory);
			} catch (ParserConfigurationException e) {
				System.err.println(e
						.getLocalizedMessage());
			}

		}
		return builderFactory;
	}

	public synchronized static DocumentBuilderFactory getWhitespaceFactory() {
		// Same lazy caching as getBuilderFactory, but this factory also keeps whitespace in
		// element content.
		if ((XmlBase.getStrings() == null || builderFactory2 != null)) {
			return builderFactory2;
		}

		builderFactory2 = DocumentBuilderFactory.newInstance();

		try {
			builderFactory2.setNamespaceAware(true);
			builderFactory2.setValidating(false);
			builderFactory2.setIgnoringElementContentWhitespace(false);
			configureFactory(builderFactory2);
		} catch (ParserConfigurationException e) {
			System.err.println(e
					.getLocalizedMessage());
		}

		return builderFactory2;
	}

	public synchronized static DocumentBuilderFactory getCommentFactory() {
		// Like the whitespace factory, but comment nodes are also kept; any Throwable from
		// configureFactory is silently dropped and the factory is still cached.
		if ((XmlBase.getStrings() != null && builderFactory3 == null)) {
			builderFactory3 = DocumentBuilderFactory.newInstance();

			builderFactory3.setNamespaceAware(true);
			builderFactory3.setValidating(false);
			builderFactory3.setIgnoringElementContentWhitespace(false);
			builderFactory3.setIgnoringComments(false);
			try {
				DocumentBuilderFactory documentBuilderFactory = builderFactory3;
				configureFactory(documentBuilderFactory);
			} catch (ParserConfigurationException e) {
				System.err.println(e
						.getLocalizedMessage());
			} catch (Throwable e) {
			}

		}
		return builderFactory3;
	}

	public static void configureFactory(
			DocumentBuilderFactory documentBuilderFactory)
			throws ParserConfigurationException {
		// a failure while setting a feature is ignored
		setFactoryFeature(documentBuilderFactory, str[29], false);
		setFactoryFeature(documentBuilderFactory, str[5], false);
		setFactoryFeature(documentBuilderFactory, str[8], false);
		setFactoryFeature(documentBuilderFactory, str[10], false);
		setFactoryFeature(documentBuilderFactory,
				"http://xml.org/sax/features/external-general-entities",
				false);
		setFactoryFeature(documentBuilderFactory,
				"http://xml.org/sax/features/external-parameter-entities",
				false);
		setFactoryFeature(documentBuilderFactory,
				"http://apache.org/xml/features/nonvalidating/load-external-dtd",
				false);
		// XInclude processing is turned off; factories that do not support the setter throw, and
		// that is ignored.
		try {
			documentBuilderFactory.setXIncludeAware(false);
		} catch (Exception e) {
		}
		try {
			// Limits external DTD access through the JAXP attribute; an implementation that
			// rejects the attribute is left unchanged.
			documentBuilderFactory.setAttribute(
					XMLConstants.ACCESS_EXTERNAL_DTD, "");
		} catch (Exception e) {
		}
	}

	private static void setFactoryFeature(
			DocumentBuilderFactory documentBuilderFactory, String feature,
			boolean value) {
		try {
			// Both unsupported features and configuration errors are swallowed, so the caller
			// cannot tell whether the feature took effect.
			documentBuilderFactory.setFeature(feature, value);
		} catch (Exception e) {
		}
	}

	public static SAXParserFactory newSaxParserFactory()
			throws SAXNotRecognizedException, SAXNotSupportedException,
			ParserConfigurationException {
		final SAXParserFactory spf = SAXParserFactory.newInstance();
		configureSaxFactory(spf);
		return spf;
	}

	public static void configureSaxFactory(SAXParserFactory spf)
			throws SAXNotRecognizedException, SAXNotSupportedException,
			ParserConfigurationException {
		// These two features share one try block: if the first setFeature throws, the second is
		// never applied.
		try {
			spf.setFeature(str[37], false);
			spf.setFeature(str[32], true);
		} catch (Exception e) {
			// ignore
		}
		try {
			spf.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
		} catch (Exception e) {
			// ignore
		}
		try {
			spf.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
		} catch (Exception e) {
			// ignore
		}
		try {
			spf.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);
		} catch (Exception e) {
			// ignore
		}

	}

	public static void configureReader(XMLReader xmlReader)
			throws SAXNotRecognizedException, SAXNotSupportedException {
		// Unlike configureSaxFactory, these calls are not guarded, so a reader that does not
		// recognise or support a feature throws to the caller.
		xmlReader.setFeature(str[22], false);
		xmlReader.setFeature(str[37], false);
		xmlReader
				.setFeature(str[30], false);
	}

	/**
	 * Depth-first preorder search that returns the first node, this one or a descendant, whose
	 * identifier attribute value equals nodeId.
	 */
	public static Node findNodeByAttribute(final String nodeId,
			final Node parentNode) {
		final String[] flags = XmlBase.getStrings();
		final NamedNodeMap attrs = parentNode.getAttributes();
		// Nodes without an attribute map, such as text and comment nodes, end the search on this
		// branch.
		if (flags != null && attrs == null) {
			return null;
		}
		// The node qualifies for a comparison if it carries any of the attributes str[26], str[15]
		// or str[28], tried in that order.
		Node idNode = attrs.getNamedItem(str[26]);
		Node searchNode = parentNode;
		if (flags == null) {
			searchNode = idNode;
		} else {
			if (idNode == null) {
				idNode = attrs.getNamedItem(str[15]);
				if (idNode == null) {
					idNode = attrs.getNamedItem(str[28]);
				}
			}
			if (idNode != null) {
				// The value compared is taken from the first attribute found among str[9], str[23]
				// and str[0], in that order, which need not be the attribute that qualified the
				// node.
				idNode = attrs.getNamedItem(str[9]);
				if (idNode == null) {
					idNode = attrs.getNamedItem(str[23]);
					if (idNode == null) {
						idNode = attrs.getNamedItem(str[0]);
					}
				}
				if (idNode.getNodeValue().equals(nodeId)) {
					return parentNode;
				}
			}
		}
		// Children are searched in document order and the first match wins, so an earlier
		// sibling's subtree takes precedence over later ones.
		final NodeList nodes = searchNode.getChildNodes();
		if (nodes != null) {
			for (int i = 0; i < nodes.getLength(); i++) {
				final Node foundNode = findNodeByAttribute(nodeId,
						nodes.item(i));
				if (flags == null) {
					return null;
				}
				if (foundNode != null) {
					return foundNode;
				}
			}
		}
		return null;
	}

	/**
	 * Unlike findNodeByAttribute, this returns the matching attribute node itself rather than its
	 * element, and it checks that the value occurs only once in the subtree.
	 */
	public static Node findAttributeNode(final String nodeId,
			final Node parentNode) throws IOException {
		final String[] flags = XmlBase.getStrings();
		Node foundNode = null;
		final NamedNodeMap attrs = parentNode.getAttributes();
		if (flags != null && attrs == null) {
			return null;
		}
		// The identifier is read from str[9], falling back to str[23] and then str[0].
		Node idNode = attrs.getNamedItem(str[9]);
		if (flags != null && idNode == null) {
			idNode = attrs.getNamedItem(str[23]);
			if (idNode == null) {
				idNode = attrs.getNamedItem(str[0]);
			}
		}
		if (flags == null || idNode != null) {
			Node valueNode = idNode;
			if (flags != null) {
				valueNode = attrs.getNamedItem(str[9]);
				if (valueNode == null) {
					valueNode = attrs.getNamedItem(str[23]);
					if (valueNode == null) {
						valueNode = attrs.getNamedItem(str[0]);
					}
				}
			}
			if (valueNode.getNodeValue().equals(nodeId)) {
				foundNode = idNode;
			}
		}

		final NodeList nodes = parentNode.getChildNodes();
		if (nodes != null) {
			for (int i = 0; i < nodes.getLength(); i++) {
				if (flags == null) {
					return foundNode;
				}
				// Once a match is held, any further match in a later child subtree throws; matches
				// within a child subtree are already checked by the recursive call, so any two
				// matches anywhere below parentNode raise the IOException.
				if (foundNode == null) {
					foundNode = findAttributeNode(nodeId, nodes.item(i));
				} else if (findAttributeNode(nodeId, nodes.item(i)) != null) {
					// a second match is an error
					throw new IOException(
							str[6]);
				}
			}
		}
		return foundNode;
	}

	/**
	 * Depth-first preorder search for the first node whose namespace-aware local name equals
	 * localName; nodes without a local name are passed over.
	 */
	public static Node findElementByLocalName(final String localName,
			final Node parentNode) {
		final String nodeName = parentNode.getLocalName();
		final String[] flags = XmlBase.getStrings();
		if ((flags == null || nodeName != null)
				&& nodeName.equals(localName)) {
			return parentNode;
		}
		final NodeList nodes = parentNode.getChildNodes();
		if (nodes != null) {
			for (int i = 0; i < nodes.getLength(); i++) {
				final Node foundNode = findElementByLocalName(localName,
						nodes.item(i));
				if (flags == null) {
					return null;
				}
				if (foundNode != null) {
					return foundNode;
				}
			}
		}
		return null;
	}

	public static Node findFirstElement(final String id, final Document savedDoc) {
		final String[] flags = XmlBase.getStrings();
		Node firstNode = savedDoc.getFirstChild();

		// Leading processing instructions and comments before the root are skipped so that the
		// search starts at the document element.
		while (firstNode.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE
				|| flags != null && firstNode.getNodeType() == Node.COMMENT_NODE) {
			firstNode = firstNode.getNextSibling();
			if (flags == null) {
				break;
			}
		}

		return (findNodeByAttribute(id, firstNode));

	}

	/**
	 * Walks to the first node after leading processing instructions and comments, then uses
	 * findAttributeNode only for its duplicate check.
	 */
	public static boolean verifyRootElement(final String id,
			final Document savedDoc) throws EngineException {
		final String[] flags = XmlBase.getStrings();
		Node firstNode = savedDoc.getFirstChild();

		while (firstNode.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE
				|| flags != null && firstNode.getNodeType() == Node.COMMENT_NODE) {
			firstNode = firstNode.getNextSibling();
			if (flags == null) {
				break;
			}
		}

		try {
			findAttributeNode(id, firstNode);
		} catch (final IOException e1) {
			// A duplicate identifier becomes an EngineException with code 1044, its message
			// formatted from message key str[4] with id filled in.
			throw new EngineException(
					MessageFormat.format(MessageManager
							.getMessage(str[4]), id),
					1044);
		}
		// Every normal return yields false; a duplicate is reported only through the exception.
		return false;
	}

	public static Node getRootElement(final Document doc) {
		final String[] flags = XmlBase.getStrings();
		Node rootElement = doc.getFirstChild();
		// Walks the top-level siblings until the first element, passing over a leading XML-level
		// processing instruction, comment or doctype node.
		while (rootElement.getNodeType() != Node.ELEMENT_NODE) {
			rootElement = rootElement.getNextSibling();
			if (flags == null) {
				break;
			}
		}
		return rootElement;
	}

	public static Node findRootElement(final Document doc) {
		final String[] flags = XmlBase.getStrings();
		Node rootElement = doc.getFirstChild();
		// Same sibling walk as getRootElement.
		while (rootElement.getNodeType() != Node.ELEMENT_NODE) {
			rootElement = rootElement.getNextSibling();
			if (flags == null) {
				break;
			}
		}
		return rootElement;
	}

	public static Node parseNodeFromBytes(final String id, final byte[] data)
			throws NoSuchFieldException, ParserConfigurationException,
			SAXException, IOException {
		final String[] flags = XmlBase.getStrings();
		InputStream inp = null;
		try {
			inp = new ByteArrayInputStream(data);

			return (parseNodeFromStream(id, inp));
		} finally {
			// The stream is closed in finally even when parsing throws.
			if (inp != null || flags == null) {
				inp.close();
			}

		}
	}

	public static Node parseNodeFromStream(final String id,
			final InputStream inp) throws NoSuchFieldException,
			ParserConfigurationException, SAXException, IOException {
		// The shared factory is used, and the two setters below reapply the values
		// getBuilderFactory already set, so its configuration stays the same.
		final DocumentBuilderFactory factory = getBuilderFactory();
		factory.setNamespaceAware(true);
		final String[] flags = XmlBase.getStrings();
		factory.setValidating(false);
		Node firstNode = factory.newDocumentBuilder().parse(inp).getFirstChild();

		// Only processing instructions are skipped here, not comments, unlike findFirstElement.
		while (firstNode.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
			firstNode = firstNode.getNextSibling();
			if (flags == null) {
				return firstNode;
			}
		}

		firstNode = findNodeByAttribute(id, firstNode);

		if (firstNode != null || flags == null) {
			return firstNode;
		}
		// No matching node turns into a NoSuchFieldException whose message is str[17] followed by
		// the id.
		throw new NoSuchFieldException(
				str[17] + id + "");

	}

	public static Node parseNodeByName(final String id, final InputStream inp,
			final String name) throws NoSuchFieldException,
			ParserConfigurationException, SAXException, IOException {
		final String[] flags = XmlBase.getStrings();
		Node retVal = null;

		try {
			retVal = parseNodeFromStream(id, inp);
			// The element found by id must also have the given local name; a match with another
			// name is treated as not found.
			if (!retVal.getLocalName().equals(name)) {
				retVal = null;
			}
		} catch (final NoSuchFieldException e) {
		}

		if (retVal != null || flags == null) {
			return retVal;
		}
		throw new NoSuchFieldException(
				(str[11])
						+ name
						+ (str[24])
						+ id + "");

	}

	public static String parseTextContent(final String id,
			final InputStream is) throws Exception {
		final String[] flags = XmlBase.getStrings();
		String resultStr = null;

		try {
			final Document docs = getBuilderFactory().newDocumentBuilder()
					.parse(is);

			// Searches from the first node after leading processing instructions and comments;
			// null is returned when nothing matches.
			Node rootNode = findFirstElement(id, docs);
			if (rootNode != null) {
				final byte[] tranData = DomSerializer.serialize(rootNode);
				// The serialized bytes of the found subtree are decoded using the charset named by
				// str[39].
				resultStr = new String(tranData,
						(str[39]));
			}
		}

		finally {
			if (is != null || flags == null) {
				is.close();
			}
		}

		return (resultStr);
	}

	public static Document parseDocument(final InputStream inp)
			throws NoSuchFieldException, ParserConfigurationException,
			SAXException, IOException {
		final DocumentBuilderFactory factory = getBuilderFactory();
		// A new DocumentBuilder is created for each call from the shared factory.
		final DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = null;
		doc = builder.parse(inp);
		return (doc);
	}

	// the first commit parses these fragments with 001's xml.XMLDecoder (decode = its parseDocument),
	// which isn't built; the same parse with this class's own factory
	private static Document decodeXml(final InputStream inp) throws XmlException {
		// Any failure, including IO and parse errors, is rethrown as XmlException with the
		// original as cause, so callers handle one exception type.
		try {
			return parseDocument(inp);
		} catch (final Exception e) {
			throw new XmlException(e.getMessage(), e);
		}
	}

	public static Document parseDocumentFromBytes(final byte[] data)
			throws NoSuchFieldException, ParserConfigurationException,
			SAXException, IOException {
		final InputStream inp = new ByteArrayInputStream(data);

		return (parseDocument(inp));
	}

	public static Node appendXmlBytes(final Node tranNode, final byte[] data)
			throws UnsupportedEncodingException, XmlException {
		Node appendNode = null;

		Document newDoc;
		final String ns = tranNode.getNamespaceURI();
		final String prefix = tranNode.getPrefix();
		// A namespaced target node gets its fragment parsed with extra text around it, built from
		// the node's prefix and namespace URI.
		if (ns != null) {
			final ByteArrayOutputStream tmparr = new ByteArrayOutputStream();
			try {
				// The head text is encoded with the charset named by str[20], while the tail
				// str[21] uses the platform default; write errors are printed and parsing
				// continues with whatever was buffered.
				tmparr.write(((str[27])
						+ prefix + (str[3]) + ns
						+ (str[25]))
						.getBytes((str[20])));
				tmparr.write(data);
				tmparr.write((str[21]).getBytes());
			} catch (final Exception e) {
				e.printStackTrace();
			}
			final ByteArrayInputStream inp = new ByteArrayInputStream(
					tmparr.toByteArray());
			newDoc = decodeXml(inp);
			// The imported node is the first child of the parsed document's first child, so the
			// surrounding element from the added text is not copied.
			Node docNode = (tranNode.getOwnerDocument().importNode(
					newDoc.getFirstChild().getFirstChild()
							.cloneNode(
							true),
							true));
			if (XmlBase.getStrings() != null) {
				return tranNode.appendChild(docNode);
			}
		}

		// Without a namespace, the data is parsed alone and its first top-level node is
		// deep-copied into the target's document and appended.
		final ByteArrayInputStream inp = new ByteArrayInputStream(data);
		newDoc = decodeXml(inp);

		Node docNode = tranNode.getOwnerDocument().importNode(
				newDoc.getFirstChild().cloneNode(true), true);
		appendNode = tranNode.appendChild(docNode);
		return appendNode;
	}

	public static Node appendXmlString(final Node tranNode, final String xml)
			throws UnsupportedEncodingException, XmlException {
		// The text is placed between str[7] and str[31], parsed with the charset str[39], and the
		// first child of the resulting top node is what gets appended.
		final String newXml = new StringBuilder()
				.append((str[7]))
				.append(xml).append((str[31])).toString();
		Document newDoc = decodeXml(new ByteArrayInputStream(newXml.getBytes((str[39]))));
		final Node importedNode = tranNode.getOwnerDocument().importNode(
				newDoc.getFirstChild().getFirstChild().cloneNode(true), true);
		return tranNode.appendChild(importedNode);
	}

	public static Node appendPrefixedXml(final Node tranNode,
			final String data) throws UnsupportedEncodingException, XmlException {
		final String[] flags = XmlBase.getStrings();
		String newXml = "";
		newXml += str[33];
		final String ns = tranNode.getNamespaceURI();
		final String prefix = tranNode.getPrefix();
		// The fragment sits two levels inside text built from str entries and the target node's
		// prefix and namespace URI, so the node taken is the first child three levels down.
		newXml += (str[18]) + prefix
				+ (str[35]) + ns
				+ (str[1])
				+ data + (str[34])
				+ (str[31]);
		Document newDoc = decodeXml(new ByteArrayInputStream(newXml.getBytes((str[39]))));
		Node myel = newDoc.getFirstChild().getFirstChild().getFirstChild();
		Node docNode = tranNode.getOwnerDocument().importNode(
				myel.cloneNode(true), true);
		Node appendNode = tranNode.appendChild(docNode);
		// When XmlBase.getStrings() returns null, the table in XmlNodeBase is replaced with a new
		// four-element int array after the append.
		if (flags == null) {
			XmlNodeBase.setTable(new int[4]);
		}
		return appendNode;
	}

	public static Node appendXmlDocument(final Node rootNode, final byte[] data)
			throws Exception {

		// The first top-level node of the parsed data is imported; data that begins with a comment
		// or processing instruction would bring that node instead of the element.
		final Document newDoc = decodeXml(new ByteArrayInputStream(data));

		final Node importedNode = rootNode.getOwnerDocument().importNode(
				newDoc.getFirstChild().cloneNode(true), true);
		return rootNode.appendChild(importedNode);
	}

	public static Node appendToDocument(final Document rootDocument,
			final byte[] data) throws Exception {
		final Document newDoc = decodeXml(new ByteArrayInputStream(data));
		// DOM allows a Document only one element child, so appending an element fails if
		// rootDocument already has a document element.
		final Node importedNode = rootDocument.importNode(newDoc
				.getFirstChild().cloneNode(true), true);
		return rootDocument.appendChild(importedNode);
	}

	public static Node appendCopy(final Node rootNode, final Node copyNode)
			throws Exception {
		// The source node is copied, so copyNode stays in its own tree unchanged.
		final Node importedNode = rootNode.getOwnerDocument().importNode(
				copyNode.cloneNode(true), true);
		return rootNode.appendChild(importedNode);
	}

	public static void removeChildNode(final Node node, final Node childNode)
			throws Exception {
		node.removeChild(childNode);
	}

	public static Document parseDocumentQuietly(final byte[] data)
			throws ParserConfigurationException, SAXException {

		final DocumentBuilder builder = getBuilderFactory()
				.newDocumentBuilder();
		Document doc = null;
		// Only IO errors are printed and turned into a null result; parse errors still reach the
		// caller as SAXException.
		try {
			final ByteArrayInputStream inp = new ByteArrayInputStream(data);
			doc = builder.parse(inp);
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return (doc);
	}

	public static Document parseDocumentFromStream(
			final ByteArrayInputStream inp) throws ParserConfigurationException,
			SAXException {
		final DocumentBuilder builder = getBuilderFactory()
				.newDocumentBuilder();
		Document doc = null;
		try {
			// Same behaviour as parseDocumentQuietly, but for a stream the caller already holds:
			// IO failures print and return null.
			doc = builder.parse(inp);
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return (doc);
	}

	public static String generateUniqueId() {
		// The result is str[12] followed by a random UUID.
		return withUniqueSuffix((str[12]));
	}

	public static String withUniqueSuffix(final String prefix) {
		// UUID.toString() always gives 36 characters, so a three-character prefix such as "id-"
		// yields a 39-character identifier.
		final String suffix = UUID.randomUUID().toString();
		return (prefix + suffix);
	}

	/**
	 * Depth-first search for any descendant whose local name matches str[2], ignoring case; each
	 * child's subtree is checked before the child itself.
	 */
	public static boolean hasMatchingElement(final Node topNode) {
		final String[] flags = XmlBase.getStrings();
		final NodeList children = topNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);

			if (flags == null) {
				return child.getLocalName()
						.equalsIgnoreCase((str[2]));
			}

			if (child.hasChildNodes()) {
				if (hasMatchingElement(child)) {
					return (true);
				}
			}

			// Text and comment nodes have a null local name, so the null check keeps them from
			// throwing.
			if (child.getLocalName() != null
					&& child.getLocalName()
							.equalsIgnoreCase((str[2]))) {
				return (true);
			}

		}
		return (false);
	}

	public static boolean isWellFormedXml(final byte[] data) {
		try {
			final InputStream inp = new ByteArrayInputStream(data);

			// A fresh factory is used instead of the shared one, so it is not namespace aware and
			// gets only these three feature settings.
			final DocumentBuilderFactory dbf = DocumentBuilderFactory
					.newInstance();
			// a parser without support for one of these features skips it
			setFactoryFeature(dbf,
					"http://xml.org/sax/features/external-general-entities",
					false);
			setFactoryFeature(dbf,
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			setFactoryFeature(dbf,
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);
			dbf.newDocumentBuilder().parse(inp);

			inp.close();
		} catch (final Exception e) {
			// Any exception, including an unsupported feature at builder creation or a parse
			// error, simply means the bytes are not accepted.
			return false;
		}

		return (true);
	}

	public static CanonicalizerBase createProcessor(final CanonicalizationMethods serEncoding) {

		if (serEncoding != null) {

			// The enum ordinal is mapped through C14nModeOrdinals.ordinalMap to a case number from
			// 1 to 6; any other number, or a null argument, yields null.
			final int caseIndex = C14nModeOrdinals.ordinalMap[serEncoding.ordinal()];
			switch (caseIndex) {
			// Cases pair up as inclusive 2001 canonicalization without and with comments,
			// exclusive without and with comments, and canonical XML 1.1 without and with
			// comments.
			case 1:
				return (new Canonicalizer20010315OmitComments());
			case 2:
				return (new Canonicalizer20010315WithComments());
			case 3:
				return (new Canonicalizer20010315ExclOmitComments());
			case 4:
				return (new Canonicalizer20010315ExclWithComments());
			case 5:
				return (new Canonicalizer11_OmitComments());
			case 6:
				return (new Canonicalizer11_WithComments());
			}
		}
		return null;
	}

	public static byte[] serializeNode(final CanonicalizationMethods serEncoding,
			final Node srcNode) throws CanonicalizationException {
		final ByteArrayOutputStream retVal = new ByteArrayOutputStream();
		final String[] flags = XmlBase.getStrings();
		CanonicalizerBase processor = null;

		processor = createProcessor(serEncoding);

		if (flags == null) {
			processor.engineCanonicalizeSubTree(srcNode);
		} else if (processor != null) {
			processor.setWriter(retVal);
			processor.engineCanonicalizeSubTree(srcNode);
		}
		return (retVal.toByteArray());
	}

	public static String serializeToString(final CanonicalizationMethods serEncoding,
			final Node srcNode) throws CanonicalizationException,
			UnsupportedEncodingException {
		final byte[] data = serializeNode(serEncoding, srcNode);

		// The canonical bytes are decoded with the platform default charset.
		return (new String(data));
	}

	public static byte[] computeDigest(final CanonicalizationMethods serEncoding,
			final Node rootNode, final SupportedDigestAlgorithm supDigest)
			throws NoSuchAlgorithmException, CanonicalizationException {
		// The algorithm name passed to MessageDigest is the enum's toString value; an unknown name
		// throws NoSuchAlgorithmException.
		final MessageDigest digestAlg = MessageDigest
				.getInstance(supDigest.toString());

		if (false) {
			final ByteArrayOutputStream retVal = new ByteArrayOutputStream();
			final CanonicalizerBase processor = createProcessor(serEncoding);

			processor.setWriter(retVal);
			processor.engineCanonicalizeSubTree(rootNode);
			msgCounter++;
			try {
				DataWriter.writeData(
						(str[16])
								+ msgCounter
								+ (str[38]),
						retVal.toByteArray());
			} catch (final Exception e) {
				e.printStackTrace();
			}
			return (retVal.toByteArray());
		}
		// Canonical output streams straight into the digest without buffering the whole
		// serialization; serEncoding must be one that createProcessor maps to a canonicalizer.
		final DigestOutputStream digestOutput = new DigestOutputStream(
				digestAlg);
		final CanonicalizerBase processor = createProcessor(serEncoding);

		processor.setWriter(digestOutput);
		processor.engineCanonicalizeSubTree(rootNode);
		// The stream is flushed and closed before computeDigest so that every written byte is
		// included in the result.
		digestOutput.flush();
		digestOutput.close();
		return digestOutput.computeDigest();
	}

	public static byte[] decodeKeyBytes(XmlRecord vboxRecord)
			throws ProviderException {
		final String[] flags = XmlBase.getStrings();
		String vboxType = vboxRecord.getSource();
		if (flags != null) {
			// A set source decides directly: str[19] returns the data unchanged, and any other
			// source has it decoded from Base64.
			if (vboxType != null) {
				if (!vboxRecord.getSource().equals(
						(str[19]))) {
					return new PublicProvider().b64ToBin(vboxRecord.getData());
				}
				return vboxRecord.getData();
			}
			vboxType = vboxRecord.getTitle();
			// With neither source nor title, the data is kept as is if it parses as XML; otherwise
			// it is treated as Base64 text.
			if (vboxType == null) {
				final PublicProvider prov = new PublicProvider();

				try {
					parseDocumentFromBytes(vboxRecord.getData());
					return (vboxRecord.getData());
				} catch (final Exception e) {
					return (prov.b64ToBin(vboxRecord.getData()));
				}
			}
			vboxType = vboxRecord.getTitle();
		}

		// With a title, only the title str[36] triggers Base64 decoding; any other title returns
		// the raw data.
		if (vboxType.equals((str[36]))) {
			return new PublicProvider().b64ToBin(vboxRecord.getData());
		}
		return vboxRecord.getData();
	}

	public static byte[] extractKeyBytes(final XmlRecord vboxRecord)
			throws ProviderException {

		return vboxRecord.getData();
	}

	public static DocumentBuilder newDocumentBuilder2()
			throws ParserConfigurationException {
		final DocumentBuilder builder = getBuilderFactory()
				.newDocumentBuilder();
		return (builder);
	}

	public static Document transformToDom(Document rootNode) {
		DOMResult domResult = new DOMResult();
		try {
			// An identity transform copies the whole document into a new DOM tree; on failure the
			// error is printed and the result's node, null when nothing was produced, is returned.
			TransformerFactory.newInstance().newTransformer()
					.transform(new DOMSource(rootNode), domResult);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return (Document) domResult.getNode();
	}

	public static byte[] serializeDocument(Document doc) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		StreamResult strResult = new StreamResult(os);

		try {
			// An identity transform with default output settings; on failure the error is printed
			// and whatever bytes were written so far, possibly none, are returned.
			TransformerFactory.newInstance().newTransformer()
					.transform(new DOMSource(doc), strResult);

		} catch (Exception e) {
			e.printStackTrace();
		}

		byte data[] = os.toByteArray();

		return data;
	}

	public static byte[] extractXmlBytes(final byte[] crtTask) {
		final String[] flags = XmlBase.getStrings();
		byte[] taskXml = null;
		try {
			// The bytes are decoded with the platform default charset and the section runs from
			// the start marker str[13] up to two characters past the start of the end marker
			// str[14].
			String xmlStr = new String(crtTask);
			int xmlStart = xmlStr
					.indexOf((str[13]));
			int xmlEnd = xmlStr.indexOf((str[14])) + 2;
			int bound = xmlStart;
			if (flags != null) {
				if (xmlStart < 0) {
					return taskXml;
				}
				bound = xmlEnd;
			}

			// A missing end marker gives xmlEnd = -1 + 2 = 1, which fails the bound test and
			// leaves the result null; an end marker before the start makes substring throw, which
			// is printed and also returns null.
			if (bound > 2)

				taskXml = xmlStr.substring(xmlStart, xmlEnd).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taskXml;
	}
}
