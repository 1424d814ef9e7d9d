package pl.com.galmelix.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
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
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclOmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315WithComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclWithComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer11_WithComments;
import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import org.apache.xml.security.c14n.implementations.Canonicalizer11_OmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315OmitComments;
import pl.com.galmelix.crypto.common.utils.DigestOutputStream;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.xml.signature3.Page2;

public class BaseElement {

    private static int counter;

    private static DocumentBuilderFactory namespaceAwareFactory = null;
    private static DocumentBuilderFactory whitespaceFactory = null;
    private static DocumentBuilderFactory commentsFactory = null;
    private static final String[] strings;

	static {
		// Unpacks the string table: length-prefixed chunks, each char xor-masked
		String[] decoded = new String[38];
		int index = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0002';
		int position = -1;
		int key = 35;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 107;
					break;
				case 1:
					mask = 43;
					break;
				case 2:
					mask = 28;
					break;
				case 3:
					mask = 82;
					break;
				case 4:
					mask = 8;
					break;
				case 5:
					mask = 25;
					break;
				default:
					mask = 95;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			decoded[index++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0004';
			position = -1;
			key = 37;
			lastPart = true;
		}
		strings = decoded;
	}



	public synchronized static DocumentBuilderFactory getNamespaceAwareFactory() {
		if (namespaceAwareFactory == null) {
			namespaceAwareFactory = DocumentBuilderFactory.newInstance();
			try {
				namespaceAwareFactory.setNamespaceAware(true);
				namespaceAwareFactory.setValidating(false);
				disableExternalFeatures(namespaceAwareFactory);

			} catch (ParserConfigurationException e) {
				System.err.println(e.getLocalizedMessage());
			}
		}

		return namespaceAwareFactory;
	}

	public synchronized static DocumentBuilderFactory getWhitespaceFactory() {
		if (whitespaceFactory == null) {
			whitespaceFactory = DocumentBuilderFactory.newInstance();
			try {
				whitespaceFactory.setNamespaceAware(true);
				whitespaceFactory.setValidating(false);
				whitespaceFactory.setIgnoringElementContentWhitespace(false);
				disableExternalFeatures(whitespaceFactory);
			} catch (ParserConfigurationException e) {
				System.err.println(e.getLocalizedMessage());
			}
		}

		return whitespaceFactory;
	}

	public synchronized static DocumentBuilderFactory getCommentsFactory() {
		if (commentsFactory == null) {
			commentsFactory = DocumentBuilderFactory.newInstance();
			commentsFactory.setNamespaceAware(true);
			commentsFactory.setValidating(false);
			commentsFactory.setIgnoringElementContentWhitespace(false);
			commentsFactory.setIgnoringComments(false);
			try {
				disableExternalFeatures(commentsFactory);
			} catch (ParserConfigurationException e) {
				System.err.println(e.getLocalizedMessage());
			} catch (Throwable e) {
				// ignore
			}
		}

		return commentsFactory;
	}

	public static void disableExternalFeatures(DocumentBuilderFactory factory)
			throws ParserConfigurationException {
		ParserConfigurationException exception = null;
		setFeatureIfSupported(factory, strings[14], false);
		setFeatureIfSupported(factory, strings[20], false);
		setFeatureIfSupported(factory, strings[30], false);
		setFeatureIfSupported(factory, strings[23], false);
		setFeatureIfSupported(factory, "http://xml.org/sax/features/external-general-entities", false);
		setFeatureIfSupported(factory, "http://xml.org/sax/features/external-parameter-entities", false);
		setFeatureIfSupported(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		try {
			factory.setXIncludeAware(false);
		} catch (Exception e) {
			// not supported by this implementation
		}

	}

	private static void setFeatureIfSupported(DocumentBuilderFactory factory,
			String name, boolean value) {
		try {
			factory.setFeature(name, value);
		} catch (Exception e) {
			// not supported by this implementation
		}
	}

	public static SAXParserFactory newSecureSaxParserFactory()
			throws SAXNotRecognizedException, SAXNotSupportedException,
			ParserConfigurationException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		configureSaxParserFactory(factory);
		return factory;
	}

	public static void configureSaxParserFactory(SAXParserFactory saxFactory)
			throws SAXNotRecognizedException, SAXNotSupportedException,
			ParserConfigurationException {
		try {
			saxFactory.setFeature(strings[20], false);
			saxFactory.setFeature(strings[21], true);
		} catch (Exception e) {
			// ignore
		}

	}

	public static void configureReader(XMLReader reader)
			throws SAXNotRecognizedException, SAXNotSupportedException {
		reader.setFeature(strings[28], false);
		reader.setFeature(strings[7], false);
		reader.setFeature(strings[1], false);
	}

	public static Node findNodeByAttribute(String id, Node node) {
		NamedNodeMap map = node.getAttributes();
		if (map == null)
			return null;
		Node attrId = map.getNamedItem(strings[11]);
		if (attrId == null)
			attrId = map.getNamedItem(strings[0]);
		if (attrId == null)
			attrId = map.getNamedItem(strings[31]);
		if (attrId != null) {
			Node attrUri = map.getNamedItem(strings[22]); 
			if (attrUri == null)
				attrUri = map.getNamedItem(strings[35]); 
			if(attrUri == null)
				attrUri = map.getNamedItem(strings[10]);
			if (attrUri.getNodeValue().equals(id)) {
				return node;
			}
		}
		NodeList children = node.getChildNodes();
		if (children != null) {
			for (int i = 0; i < children.getLength(); i++) {
				Node result = findNodeByAttribute(id, children.item(i));
				if (result != null)
					return result;
			}
		}
		return null;
	}

	public static Node findNodeByLocalName(String name, Node node) {

		if (node.getLocalName() != null && node.getLocalName().equals(name))
			return node;
		NodeList children = node.getChildNodes();
		if (children != null) {
			for (int i = 0; i < children.getLength(); i++) {
				Node result = findNodeByLocalName(name, children.item(i));
				if (result != null)
					return result;
			}
		}
		return null;
	}

	public static Node findElement(String id, Document doc) {

		Node first = doc.getFirstChild();
		while (first.getNodeType() == Node.COMMENT_NODE
				|| first.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
			first = first.getNextSibling();
		}
		return findNodeByAttribute(id, first);
	}

	public static Node getFirstElement(Document doc) {
		Node first = doc.getFirstChild();
		while (first.getNodeType() != Node.ELEMENT_NODE) {
			first = first.getNextSibling();
		}
		return first;
	}

	public static Node getFirstElementChild(Document doc) {
		Node node = doc.getFirstChild();
		while (node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return node;
	}

	public static Node findNodeInBytes(String id, byte[] data) throws NoSuchFieldException,
			ParserConfigurationException, SAXException, IOException {

		InputStream is = null;
		final Node node;
		try {
			is = new ByteArrayInputStream(data);
			node = findNodeInStream(id, is);
		} finally {
			if (is != null) {
				is.close();
			}
		}

		return node;

	}

	public static Node findNodeInStream(String id, InputStream is) throws NoSuchFieldException,
			ParserConfigurationException, SAXException, IOException {

		DocumentBuilderFactory factory = getNamespaceAwareFactory();
		
		factory.setNamespaceAware(true);
		factory.setValidating(false);

		DocumentBuilder builder = factory.newDocumentBuilder();

		// Create document
		Document doc = builder.parse(is);

		Node first = doc.getFirstChild();

		while (first.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {

			first = first.getNextSibling();
		}

		Node node = findNodeByAttribute(id, first);

		if (node != null) {
			return node;
		} else {
			throw new NoSuchFieldException(strings[37] + id + "");
		}

	}

	public static Node findNodeInStreamByName(String url, InputStream is,String name) 
			throws NoSuchFieldException,
			ParserConfigurationException, SAXException, IOException {

		Node retVal = null;
		try {
			retVal = findNodeInStream(url, is);
			if (!retVal.getLocalName().equals(name)){
				retVal = null;
			}
		} catch (NoSuchFieldException e) {
			// ignore
		}
		if (retVal != null)
			return retVal;
		else {
			throw new NoSuchFieldException(strings[18] + name + strings[26] + url + "");
		}

	}

	public static String findNodeAsString(String id, InputStream is) throws Exception {

		String retValue = null;

		try {

			DocumentBuilder builder = getNamespaceAwareFactory()
					.newDocumentBuilder();
			Node node = findElement(id, builder.parse(is));
			if (node != null)
				retValue = new String(DomSerializer.serialize(node),strings[4]);

		} finally {
			if (is != null)
				is.close();
		}
		return retValue;

	}

	public static Document parseDocument(InputStream is) throws NoSuchFieldException,
			ParserConfigurationException, SAXException, IOException {

		DocumentBuilder builder = getNamespaceAwareFactory()
				.newDocumentBuilder();
		return builder.parse(is);

	}

	public static Document parseDocument(byte[] data)
			throws NoSuchFieldException, ParserConfigurationException,
			SAXException, IOException {
		return parseDocument((InputStream)new ByteArrayInputStream(data));
	}

	public static Node appendNamespacedXml(Node destination, byte[] xml)
			throws UnsupportedEncodingException, XmlException {
		XMLDecoder decoder = new XMLDecoder();
		String namespace = destination.getNamespaceURI();
		String prefix = destination.getPrefix();
		byte[] completeXml = xml;

		if (namespace != null) {
			Node namespaceContainer = null;
			Document query = null;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			try {
				stream.write(new StringBuilder().append(strings[19]).append(prefix).append
					(strings[2])	.append(namespace).append(strings[33])
							.toString().getBytes(strings[9]));
				stream.write(xml);
				stream.write(strings[8].getBytes());

			} catch (Exception wtf) {
				wtf.printStackTrace();
			}
			query = decoder.decode(new ByteArrayInputStream(stream.toByteArray()));
			namespaceContainer = query.getFirstChild().getFirstChild();
			namespaceContainer = destination.getOwnerDocument().importNode(
					namespaceContainer.cloneNode(true), true);

			return destination.appendChild(namespaceContainer);
		} else {
			Document query = decoder.decode(new ByteArrayInputStream(completeXml));
			Node n = query.getFirstChild();
			
			n = destination.getOwnerDocument().importNode(n.cloneNode(true),true);
			return destination.appendChild(n);
		}
	}

	public static Node appendXmlString(Node destination, String string)
			throws UnsupportedEncodingException, XmlException {

		Node n = null;
		String prefixedXml = new StringBuilder().append(strings[15]).append(string)
				.append(strings[27]).toString();

		XMLDecoder decoder = new XMLDecoder();
		Document doc = decoder.decodeBytes(prefixedXml.getBytes(strings[9]));
		n = doc.getFirstChild().getFirstChild();
		n = destination.getOwnerDocument().importNode(n.cloneNode(true), true);
		return destination.appendChild(n);

	}

	public static Node appendPrefixedXml(Node destination, String xml)
			throws UnsupportedEncodingException, XmlException {

		Node n = null;
		String prefixedXml = strings[32];
		String namespace = destination.getNamespaceURI();
		String prefix = destination.getPrefix();

		String uninterpref = strings[16] + prefix + strings[34]
				+ namespace + strings[25] + xml
				+ strings[12];

		prefixedXml = prefixedXml +uninterpref+ strings[27];

		XMLDecoder decoder = new XMLDecoder();

		Document doc = decoder.decodeBytes(prefixedXml.getBytes(strings[9]));
		n = doc.getFirstChild().getFirstChild();
		n = destination.getOwnerDocument().importNode(n.getFirstChild().cloneNode(true), true);
		Node finalNode = destination.appendChild(n);
		return finalNode;

	}

	public static Node appendXmlBytes(Node destination, byte[] xmlBytes)
			throws Exception {
		XMLDecoder decoder = new XMLDecoder();
		Document query = decoder.decodeBytes(xmlBytes);
		Node created = query.getFirstChild();
		created = destination.getOwnerDocument().importNode(
				created.cloneNode(true), true);
		return destination.appendChild(created);
	}

	public static Node appendXmlBytesToDocument(Document destination,
			byte[] xmlBytes) throws Exception {
		XMLDecoder decoder = new XMLDecoder();
		Document query = decoder.decodeBytes(xmlBytes);
		Node created = query.getFirstChild();
		created = destination.importNode(created.cloneNode(true), true);
		return destination.appendChild(created);
	}

	public static Node appendCopy(Node destination, Node copy)
			throws Exception {
		Node importedCopy = destination.getOwnerDocument().importNode(
				copy.cloneNode(true), true);
		return destination.appendChild(importedCopy);
	}

	public static void removeChild(Node destination, Node child)
			throws Exception {
		destination.removeChild(child);
	}

	public static Document parseBytesQuietly(byte[] data)
			throws ParserConfigurationException, SAXException {

		DocumentBuilder builder = getNamespaceAwareFactory()
				.newDocumentBuilder();
		try {
			return builder.parse(new ByteArrayInputStream(data));
		} catch (IOException ignore) {
			ignore.printStackTrace();
		}
		return null;

	}

	public static Document parseStreamQuietly(ByteArrayInputStream stream)
			throws ParserConfigurationException, SAXException {
		DocumentBuilder builder = getNamespaceAwareFactory()
				.newDocumentBuilder();
		try {
			return builder.parse(stream);
		} catch (IOException ignore) {
			ignore.printStackTrace();
		}
		return null;
	}

	public static String generateId() {
		return appendUuid(strings[17]);
	}

	public static String appendUuid(String prefix) {
		return prefix + UUID.randomUUID().toString();
	}

	public static boolean containsNamedElement(Node node) {
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node elementToCheck = list.item(i);
			if (elementToCheck.hasChildNodes()) {
				if (containsNamedElement(elementToCheck)
						|| (elementToCheck.getLocalName() != null
								&& elementToCheck.getLocalName()
										.equalsIgnoreCase(strings[3]))) {
					return true;
				}
			} else {
				if (elementToCheck.getLocalName() != null
						&& elementToCheck.getLocalName().equalsIgnoreCase(strings[3])) {
					return true;
				}
			}
		}

		return false;
	}

	public static boolean isWellFormedXml(byte[] xml) {
		try {
			InputStream is = new ByteArrayInputStream(xml);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException e) {
				// parser does not support these features
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.parse(is);
			is.close();
		} catch (Exception wtf) {
			return false;
		}

		return true;
	}

	public static CanonicalizerBase createSerializer(
			CanonicalizationMethods algorithm) {

		if (algorithm != null) {
			switch (algorithm) {
			case NONSORTED:

				return new Canonicalizer20010315OmitComments();
			case XMLC14N:
				return new Canonicalizer20010315WithComments();
			case BASE64:
				return new Canonicalizer20010315ExclOmitComments();
			case HEX:
				return new Canonicalizer20010315ExclWithComments();
			case STAGONE_ENCODE:
				return new Canonicalizer11_OmitComments();
			case RAW:
				return new Canonicalizer11_WithComments();
			}
		}
		return null;
	}

	@SuppressWarnings("resource")
	public static byte[] serialize(CanonicalizationMethods c14Algo, Node node) throws CanonicalizationException {

		byte[] retVal = null;

		ByteArrayOutputStream bos = null;

		bos = new ByteArrayOutputStream();
		CanonicalizerBase s = createSerializer(c14Algo);

		if (s != null) {
			s.setWriter(bos);
			s.engineCanonicalizeSubTree(node);

		}

		retVal = bos.toByteArray();

		return retVal;
	}

	public static String serializeToString(CanonicalizationMethods c14Method,
			Node node) throws CanonicalizationException,
			UnsupportedEncodingException {
		byte[] serialized = serialize(c14Method, node);
		return new String(serialized);
	}

	public static byte[] digest(CanonicalizationMethods algorithm,
			Node contents, SupportedDigestAlgorithm alg)
			throws NoSuchAlgorithmException, CanonicalizationException {
		MessageDigest instance = null;
		byte[] retVal = null;
		boolean debug = false;
		if (!debug) {

			instance = MessageDigest.getInstance(alg.toString());

			DigestOutputStream digOs = new DigestOutputStream(instance);
			CanonicalizerBase serializer = createSerializer(algorithm);
			serializer.setWriter(digOs);
			serializer.engineCanonicalizeSubTree(contents);
			digOs.flush();
			digOs.close();
			retVal = digOs.getDigest();
		} else {
			instance = MessageDigest.getInstance(alg.toString());
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			CanonicalizerBase serializer = createSerializer(algorithm);
			serializer.setWriter(bos);
			serializer.engineCanonicalizeSubTree(contents);
			counter++;
			try {
				DataWriter.writeData(new StringBuilder().append(strings[24])
						.append(counter).append(strings[36]).toString(),
						bos.toByteArray());

			} catch (Exception e) {
				e.printStackTrace();
			}

			retVal = bos.toByteArray();

		}
		return retVal;
	}

	public static byte[] decodeValue(Page2 item) throws ProviderException {

		byte[] retVal = null;
		if (item.getDescription() != null) {
			if (item.getDescription().equals(strings[13])) {
				retVal = item.getContent();
			} else {
				retVal = new PublicProvider().b64ToBin(item.getContent());
			}
		} else if (item.getTitle() != null) {

			if (item.getTitle().equals(strings[5])) {
				retVal = new PublicProvider().b64ToBin(item.getContent());
			} else {
				retVal = item.getContent();
			}

		} else {
			// content that does not parse as XML is treated as Base64
			PublicProvider b64 = new PublicProvider();
			try {

				parseDocument(item.getContent());
				retVal = item.getContent();
			} catch (Exception e) {

				retVal = b64.b64ToBin(item.getContent());
			}
		}

		return retVal;
	}

	public static byte[] readBytes(Page2 item) throws ProviderException {
		byte[] retVal = null;
		retVal = item.getContent();
		return retVal;
	}

	public static DocumentBuilder newDocumentBuilder2()
			throws ParserConfigurationException {
		DocumentBuilder db = null;

		db = getNamespaceAwareFactory().newDocumentBuilder();

		return db;
	}

	public static Document transformToDom(Document newDocument) {
		DOMResult result = new DOMResult();
		try {

			javax.xml.transform.TransformerFactory
					.newInstance().newTransformer()
					.transform(new DOMSource(newDocument), result);

		} catch (Exception wtf) {
			wtf.printStackTrace();
		}

		Document newInstance = (Document) result.getNode();
		return newInstance;

	}

	public static byte[] serializeDocument(Document replyDocument) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		StreamResult result = new StreamResult(bos);
		try {

			javax.xml.transform.TransformerFactory
					.newInstance().newTransformer()
					.transform(new DOMSource(replyDocument), result);

		} catch (Exception wtf) {
			wtf.printStackTrace();
		}

		return bos.toByteArray();

	}

	public static byte[] extractXmlSegment(byte[] value) {
		byte[] xmlSegment = null;
		String data;
		try {
			data = new String(value);
			int start = data.indexOf(strings[6]);
			int end = data.indexOf(strings[29]);
			end += 2;
			if (start >= 0) {
				if (end > 2) {
					String el = data.substring(start, end);
					xmlSegment = el.getBytes();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return xmlSegment;
	}

}
