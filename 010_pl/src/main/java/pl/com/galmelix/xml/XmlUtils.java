package pl.com.galmelix.xml;

import com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl;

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
import javax.xml.transform.Transformer;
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
import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315WithComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315OmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclWithComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclOmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer11_WithComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer11_OmitComments;
import pl.com.galmelix.crypto.common.utils.DigestOutputStream;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.xml.model.XmlElement;

public class XmlUtils {
  private static DocumentBuilderFactory factory = null;
  private static DocumentBuilderFactory noIgnoreFactory = null;
  private static DocumentBuilderFactory commentFactory = null;
  private static final String[] STRINGS;

  // decodes the packed string table used throughout this class
  static {
    String[] strings = new String[38];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '4';
    int position = -1;
    int key = 18;
    boolean lastPart = false;
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int i = 0;
      do {
        int mask;
        switch (i % 7) {
        case 0:
          mask = 98;
          break;
        case 1:
          mask = 102;
          break;
        case 2:
          mask = 99;
          break;
        case 3:
          mask = 116;
          break;
        case 4:
          mask = 25;
          break;
        case 5:
          mask = 125;
          break;
        default:
          mask = 49;
          break;
        }
        chars[i] = (char) (chars[i] ^ (key ^ mask));
        i++;
      } while (i < chars.length);
      strings[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      if (lastPart) {
        break;
      }
      lastPart = true;
      packed = "";
      packedLength = packed.length();
      chunkLength = '\u0002';
      position = -1;
      key = 106;
    }
    STRINGS = strings;
  }

  public static synchronized DocumentBuilderFactory getFactory() {

    if (factory == null) {
      factory = DocumentBuilderFactory.newInstance();
      try {
        factory.setNamespaceAware(true);
        factory.setValidating(false);
        XmlUtils.configureFactory(factory);
      } catch (ParserConfigurationException e) {
        System.err.println(e.getLocalizedMessage());
      }
    }
    return (factory);
  }

  public static synchronized DocumentBuilderFactory getWhitespaceFactory() {
    if (noIgnoreFactory == null) {
      noIgnoreFactory = DocumentBuilderFactory.newInstance();
      try {
        noIgnoreFactory.setNamespaceAware(true);
        noIgnoreFactory.setValidating(false);
        noIgnoreFactory.setIgnoringElementContentWhitespace(false);
        XmlUtils.configureFactory(noIgnoreFactory);
      } catch (ParserConfigurationException e) {
        System.err.println(e.getLocalizedMessage());
      }
    }
    return (noIgnoreFactory);
  }

  public static synchronized DocumentBuilderFactory getCommentFactory() {

    if (commentFactory == null) {
      commentFactory = DocumentBuilderFactory.newInstance();

      commentFactory.setNamespaceAware(true);

      commentFactory.setValidating(false);
      commentFactory.setIgnoringElementContentWhitespace(false);
      commentFactory.setIgnoringComments(false);

      // configure only the built-in JDK parser; any failure here is ignored
      try {
        if (commentFactory instanceof DocumentBuilderFactoryImpl) {
          try {
            XmlUtils.configureFactory(commentFactory);
          } catch (ParserConfigurationException e) {
            System.err.println(e.getLocalizedMessage());
          }
        }
      } catch (Throwable e) {
      }
    }
    return (commentFactory);
  }

  public static void configureFactory(DocumentBuilderFactory docBuilderFactory) throws ParserConfigurationException {

    // the first unsupported feature stops the configuration silently
    try {
      docBuilderFactory.setFeature(STRINGS[13], false);
      docBuilderFactory.setFeature(STRINGS[1], false);
      docBuilderFactory.setFeature(STRINGS[24], false);
      docBuilderFactory.setFeature(STRINGS[10], false);
    } catch (Exception e) {
    }
  }

  public static SAXParserFactory newSaxParserFactory() throws SAXNotRecognizedException, SAXNotSupportedException, ParserConfigurationException {

    SAXParserFactory factory = SAXParserFactory.newInstance();
    configureSaxFactory(factory);

    return (factory);
  }

  public static void configureSaxFactory(SAXParserFactory factory) throws SAXNotRecognizedException, SAXNotSupportedException, ParserConfigurationException {

    try {
      factory.setFeature(STRINGS[1], false);
      factory.setFeature(STRINGS[32], true);
    } catch (Exception e) {
    }

  }

  public static void configureReader(XMLReader reader) throws SAXNotRecognizedException, SAXNotSupportedException {
    reader.setFeature(STRINGS[9], false);
    reader.setFeature(STRINGS[16], false);
    reader.setFeature(STRINGS[7], false);
  }

  public static Node findElementByAttribute(String localname, Node node) {
    Node tst = null;

    NamedNodeMap attrs = node.getAttributes();
    if (attrs == null) {
      return (null);
    }

    Node id = attrs.getNamedItem(STRINGS[11]);
    if (id == null) {
      id = attrs.getNamedItem(STRINGS[6]);
      if (id == null) {
        id = attrs.getNamedItem(STRINGS[22]);
      }
    }
    if (id != null) {
      id = attrs.getNamedItem(STRINGS[8]);
      if (id == null) {
        id = attrs.getNamedItem(STRINGS[30]);
        if (id == null) {
          id = attrs.getNamedItem(STRINGS[35]);
        }
      }
      // attribute found
      if (id != null) {
        if (id.getNodeValue().equals(localname)) {
          // found
          // return the element
          return (node);
        }
      }
    }

    //
    // not found, find inside child nodes
    //
    NodeList node_children = node.getChildNodes();
    if (node_children != null) {

      int len = node_children.getLength();
      Node child = null;
      for (int i = 0; i < len; i++) {
        child = node_children.item(i);
        tst = findElementByAttribute(localname, child);
        if (tst != null) {
          // found inside children
          return tst;
        }
      }
    }

    return (null);
  }

  public static Node findElementByLocalName(String id, Node node) {
    Node tst = null;
    String name = node.getLocalName();
    if (name != null) {

      if (name.equals(id)) {
        // name found - return the element
        return (node);
      }
    }

    //
    // not found, find inside child nodes
    //
    NodeList node_children = node.getChildNodes();
    if (node_children != null) {

      int len = node_children.getLength();
      Node child = null;
      for (int i = 0; i < len; i++) {

        child = node_children.item(i);

        tst = findElementByLocalName(id, child);
        if (tst != null) {
          // found inside children
          return tst;
        }
      }
    }

    return (null);
  }

  public static Node findElementInDocument(String id, Document document) {

    Node tst = document.getFirstChild();

    // skip leading processing instructions and comments
    while (tst.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE || tst.getNodeType() == Node.COMMENT_NODE) {

      tst = tst.getNextSibling();
    }

    return findElementByAttribute(id, tst);
  }

  public static Node getRootElement(Document document) {

    Node tst = document.getFirstChild();

    while (tst.getNodeType() != Node.ELEMENT_NODE) {

      tst = tst.getNextSibling();
    }

    return tst;
  }

  public static Node findRootElement(Document document) {

    Node tst = document.getFirstChild();

    while (tst.getNodeType() != Node.ELEMENT_NODE) {

      tst = tst.getNextSibling();
    }

    return tst;
  }

  public static Node parseNodeFromBytes(String id, byte[] document) throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {

    InputStream stream = null;

    try {
      stream = new ByteArrayInputStream(document);

      return (parseNodeFromStream(id, stream));

    } finally {

      if (stream != null) {
        stream.close();
      }
    }
  }

  public static Node parseNodeFromStream(String id, InputStream document) throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {

    Node tst = null;
    DocumentBuilderFactory dbFactory = XmlUtils.getFactory();
    dbFactory.setNamespaceAware(true);
    dbFactory.setValidating(false);
    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

    // Use the DocumentBuilder to parse the XML input
    Document doc = dBuilder.parse(document);

    tst = doc.getFirstChild();

    while (tst.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {

      tst = tst.getNextSibling();
    }

    tst = findElementByAttribute(id, tst);
    if (tst == null) {
      throw new NoSuchFieldException(STRINGS[26] + id + "");
    }

    return (tst);
  }

  public static Node parseNodeByLocalName(String id, InputStream document, String localname) throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {

    Node tst = null;

    // Use the DocumentBuilder to parse the XML input
    try {
      tst = parseNodeFromStream(id, document);

      if (!tst.getLocalName().equals(localname)) {
        tst = null;
      }
    } catch (NoSuchFieldException e) {
      // reported below
    }

    if (tst == null) {
      throw new NoSuchFieldException(STRINGS[19] + localname + STRINGS[14] + id + "");
    }

    return (tst);
  }

  public static String parseTextFromStream(String id, InputStream document) throws Exception {

    Node tst = null;

    try {
      DocumentBuilder dBuilder = XmlUtils.getFactory().newDocumentBuilder();

      // Use the DocumentBuilder to parse the XML input
      Document doc = dBuilder.parse(document);

      tst = findElementInDocument(id, doc);

      if (tst == null) {
        return null;
      }

      String str = new String(NodeSerializer.toBytes(tst), STRINGS[37]);

      return (str);
    } finally {

      if (document != null) {
        document.close();
      }
    }
  }

  public static Document parseDocumentFromStream(InputStream document) throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {

    DocumentBuilder dBuilder = XmlUtils.getFactory().newDocumentBuilder();

    // Use the DocumentBuilder to parse the XML input
    Document doc = dBuilder.parse(document);

    return (doc);
  }

  public static Document parseDocumentFromBytes(byte[] document) throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {

    return (parseDocumentFromStream(new ByteArrayInputStream(document)));
  }

  public static Node appendDecodedBytes(Node parent, byte[] data) throws UnsupportedEncodingException, XmlException {

    XMLDecoder decoder = new XMLDecoder();

    String ns = parent.getNamespaceURI();
    String pf = parent.getPrefix();

    if (ns != null) {
      // the data is wrapped before decoding; the wrapper's first child is imported

      ByteArrayOutputStream data_wns = new ByteArrayOutputStream();

      try {

        String string_start_tag = STRINGS[21] + pf + STRINGS[34] + ns + STRINGS[4];

        byte[] head = string_start_tag.getBytes(STRINGS[5]);

        data_wns.write(head);
        data_wns.write(data);

        String string_end_tag = STRINGS[18];
        byte[] tail = string_end_tag.getBytes();

        data_wns.write(tail);
      } catch (Exception e) {
        e.printStackTrace();
      }

      Document document_0 = decoder.parse(new ByteArrayInputStream(data_wns.toByteArray()));
      Node node = document_0.getFirstChild().getFirstChild();

      Node node_child = parent.getOwnerDocument().importNode(node.cloneNode(true), true);

      return parent.appendChild(node_child);
    } else {
      // decoded document
      Document document_0 = decoder.parse(new ByteArrayInputStream(data));
      Node node = document_0.getFirstChild();

      Node node_child = parent.getOwnerDocument().importNode(node.cloneNode(true), true);

      return parent.appendChild(node_child);
    }
  }

  public static Node appendXmlString(Node parent, String xmlstring) throws UnsupportedEncodingException, XmlException {

    xmlstring = STRINGS[17] + xmlstring + STRINGS[33];

    XMLDecoder decoder = new XMLDecoder();
    Document document_ = decoder.parse(xmlstring.getBytes(STRINGS[37]));

    Node node = document_.getFirstChild().getFirstChild();
    Node node_child = parent.getOwnerDocument().importNode(node.cloneNode(true), true);

    return parent.appendChild(node_child);
  }

  public static Node appendNamespacedXml(Node parent, String xmlstring) throws UnsupportedEncodingException, XmlException {

    xmlstring = STRINGS[0] + STRINGS[12] + parent.getPrefix() + STRINGS[2] + parent.getNamespaceURI() + STRINGS[28] + xmlstring + STRINGS[15]
        + STRINGS[33];

    XMLDecoder decoder = new XMLDecoder();
    Document document_ = decoder.parse(xmlstring.getBytes(STRINGS[37]));

    Node node = document_.getFirstChild().getFirstChild().getFirstChild();
    Node node_child = parent.getOwnerDocument().importNode(node.cloneNode(true), true);

    return parent.appendChild(node_child);
  }

  public static Node appendDecodedDocument(Node parent, byte[] data) throws Exception {

    XMLDecoder decoder = new XMLDecoder();
    Document document_ = decoder.parse(data);

    Node node = document_.getFirstChild();
    Node node_child = parent.getOwnerDocument().importNode(node.cloneNode(true), true);

    return parent.appendChild(node_child);
  }

  public static Node appendToDocument(Document parent, byte[] data) throws Exception {

    XMLDecoder asn1 = new XMLDecoder();
    Document document_ = asn1.parse(data);

    Node node = document_.getFirstChild();

    Node node_child = parent.importNode(node.cloneNode(true), true);

    return parent.appendChild(node_child);
  }

  public static Node appendCopy(Node parent, Node node) throws Exception {

    Node node_child = parent.getOwnerDocument().importNode(node.cloneNode(true), true);

    return parent.appendChild(node_child);
  }

  public static void removeNode(Node parent, Node child) throws Exception {

    parent.removeChild(child);
  }

  public static Document parseDocumentOrNull(byte[] document) throws ParserConfigurationException, SAXException {

    DocumentBuilder dBuilder = XmlUtils.getFactory().newDocumentBuilder();
    Document doc = null;

    try {
      doc = dBuilder.parse(new ByteArrayInputStream(document));
    } catch (IOException e) {
      e.printStackTrace();
    }

    return (doc);
  }

  public static Document parseStreamOrNull(ByteArrayInputStream byteArrayInputStream) throws ParserConfigurationException, SAXException {

    DocumentBuilder dBuilder = XmlUtils.getFactory().newDocumentBuilder();
    Document doc = null;

    try {
      doc = dBuilder.parse(byteArrayInputStream);
    } catch (IOException e) {
      e.printStackTrace();
    }

    return (doc);
  }

  public static String newUniqueId() {
    return withUuidSuffix(STRINGS[25]);
  }

  public static String withUuidSuffix(String prefix) {
    return prefix + UUID.randomUUID().toString();
  }

  public static boolean containsNamedChild(Node node) {

    NodeList children = node.getChildNodes();

    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child.hasChildNodes()) {
        if (XmlUtils.containsNamedChild(child)) {
          return true;
        }
      }
      if (child.getLocalName() != null) {

        if (child.getLocalName().equalsIgnoreCase(STRINGS[20])) {
          return true;
        }

      }
    }
    return false;
  }

  public static boolean isWellFormed(byte[] xmlDwa) {
    try {
      InputStream stream = new ByteArrayInputStream(xmlDwa);
      DocumentBuilderFactory checkFactory = DocumentBuilderFactory.newInstance();
      // keep external entities and external DTDs out of the check
      checkFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      checkFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      checkFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder docBuilder = checkFactory.newDocumentBuilder();

      Document document = docBuilder.parse(stream);
      stream.close();
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public static CanonicalizerBase createSerializer(CanonicalizationMethods algo) {

    if (algo != null) {
      switch (algo) {
      case exclusive_without_comments:
        return (new Canonicalizer20010315OmitComments());

      case exclusive_with_comments:
        return (new Canonicalizer20010315WithComments());

      case inclusive_without_comments:
        return (new Canonicalizer20010315ExclOmitComments());

      case inclusive_with_comments:
        return (new Canonicalizer20010315ExclWithComments());

      case pvt_exclusive_without_comments:
        return (new Canonicalizer11_OmitComments());

      case pvt_exclusive_with_comments:
        return (new Canonicalizer11_WithComments());
      }
    }

    return null;
  }

  public static byte[] serializeToBytes(CanonicalizationMethods algo, Node node) throws CanonicalizationException {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    CanonicalizerBase serializer = createSerializer(algo);
    if (serializer != null) {
      serializer.setWriter(output);
      serializer.engineCanonicalizeSubTree(node);
    }
    return output.toByteArray();
  }

  public static String serializeToString(CanonicalizationMethods algo, Node node) throws CanonicalizationException, UnsupportedEncodingException {
    byte[] buf = serializeToBytes(algo, node);
    return (new String(buf));
  }

  public static byte[] digestNode(CanonicalizationMethods algo, Node node, SupportedDigestAlgorithm digestAlgorithm) throws NoSuchAlgorithmException, CanonicalizationException {
    boolean MANUAL_DIGEST = false;

    if (MANUAL_DIGEST) {

      MessageDigest md = MessageDigest.getInstance(digestAlgorithm.toString());

      ByteArrayOutputStream octetCache = new ByteArrayOutputStream();
      CanonicalizerBase serializer = createSerializer(algo);
      serializer.setWriter(octetCache);
      serializer.engineCanonicalizeSubTree(node);
      ++writeCount;
      try {

        String vs = STRINGS[23] + writeCount + STRINGS[3];
        DataWriter.writeData(vs, octetCache.toByteArray());

      } catch (Exception e) {
        e.printStackTrace();
      }

      return octetCache.toByteArray();

    } else {

      MessageDigest md = MessageDigest.getInstance(digestAlgorithm.toString());
      DigestOutputStream cos = new DigestOutputStream(md);
      CanonicalizerBase serializer = createSerializer(algo);
      serializer.setWriter(cos);
      serializer.engineCanonicalizeSubTree(node);
      cos.flush();
      cos.close();
      return (cos.computeDigest());
    }
  }

  public static byte[] readBinaryValue(XmlElement node) throws ProviderException {
    String encoding = node.getEncoding();

    if (encoding != null) {
      if (node.getEncoding().equals(STRINGS[27])) {
        return (node.getData());
      }
      PublicProvider provider = new PublicProvider();
      return (provider.b64ToBin(node.getData()));
    }

    encoding = node.getDataType();

    if (encoding == null) {
      // Ver si esta decodificado

      PublicProvider provider = new PublicProvider();
      try {
        XmlUtils.parseDocumentFromBytes(node.getData());
        return (node.getData());
      } catch (Exception e) {
        return (provider.b64ToBin(node.getData()));
      }
    }

    if (node.getDataType().equals(STRINGS[31])) {
      PublicProvider provider = new PublicProvider();
      return (provider.b64ToBin(node.getData()));
    } else {
      return (node.getData());
    }
  }

  public static byte[] readRawBinaryValue(XmlElement node) throws ProviderException {
    return node.getData();
  }

  static private int writeCount = 0;

  public static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
    return getFactory().newDocumentBuilder();
  }

  public static Document transformToDom(Document source) {
    DOMResult domResult = new DOMResult();

    try {
      TransformerFactory transformerFactory = TransformerFactory.newInstance();
      Transformer transformer = transformerFactory.newTransformer();
      DOMSource domSource = new DOMSource(source);

      // Transform to DOM
      transformer.transform(domSource, domResult);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return (Document) domResult.getNode();

  }

  public static byte[] serializeDocument(Document source) {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    StreamResult streamResult = new StreamResult(buffer);

    try {
      TransformerFactory transformerFactory = TransformerFactory.newInstance();
      Transformer transformer = transformerFactory.newTransformer();
      DOMSource domSource = new DOMSource(source);

      // Transform to a byte stream
      transformer.transform(domSource, streamResult);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return (buffer.toByteArray());

  }

  static public byte[] extractMarkedPart(byte[] xml) {

    byte[] extracted = null;

    try {
      String text = new String(xml);
      int i1 = text.indexOf(STRINGS[36]);
      int i2 = text.indexOf(STRINGS[29]) + 2;

      if (i1 < 0) {
        return (null);
      }
      if (i2 > 2) {
        String part = text.substring(i1, i2);
        extracted = part.getBytes();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return extracted;
  }

}
