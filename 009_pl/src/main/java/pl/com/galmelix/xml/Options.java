/*
 * Gathers shared XML helpers for parsing bytes and streams into DOM trees, searching trees for
 * elements by id-like or reference attributes and local names, grafting parsed fragments into
 * existing trees, canonicalizing and digesting subtrees, and turning key material into bytes.
 * Three lazily built DocumentBuilderFactory singletons are shared state; most parse helpers go
 * through the basic one, so a setting changed on it affects every later parse. Attribute names,
 * feature names, wrapper markup and messages are read by fixed index from a static string table
 * that the static initializer fills before any method can run. Canonicalization goes from
 * createEncoder into serializeNode or digestNode, where the canonicalizer writes either into a
 * byte buffer or straight into a digest stream.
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

import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import org.apache.xml.security.c14n.implementations.Canonicalizer11_OmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315OmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315WithComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclOmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclWithComments;
import pl.com.galmelix.crypto.common.utils.DigestOutputStream;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.xml.signature.XmlItem;

public class Options
{
   private static int counter;
   /**
    * Each factory is null until its getter first runs; the getters are synchronized on the class,
    * so one instance is built and then reused by every thread.
    */
   private static DocumentBuilderFactory basicFactory;
   private static DocumentBuilderFactory whitespaceFactory;
   private static DocumentBuilderFactory commentFactory;
   /**
    * Holds the 40 entries built in the static initializer; every method reads it by fixed index,
    * so moving an entry changes the meaning of each lookup that uses that slot.
    */
   private static final String[] strings;

   /**
    * Builds the namespace-aware, non-validating factory on first call. A
    * ParserConfigurationException is only printed and the partly configured factory is still
    * stored and returned, so later calls never retry the configuration.
    */
   public static synchronized DocumentBuilderFactory getBasicFactory() {
      if (basicFactory == null) {
         basicFactory = DocumentBuilderFactory.newInstance();
         try {
            basicFactory.setNamespaceAware(true);
            basicFactory.setValidating(false);
            applySecureFeatures(basicFactory);
         }
         catch (ParserConfigurationException e) {
            System.err.println(e.getLocalizedMessage());
         }
      }
      return basicFactory;
   }

   /**
    * Same as the basic factory but keeps whitespace in element content, so text nodes between
    * elements survive parsing.
    */
   public static synchronized DocumentBuilderFactory getWhitespaceFactory() {
      if (whitespaceFactory == null) {
         whitespaceFactory = DocumentBuilderFactory.newInstance();
         try {
            whitespaceFactory.setNamespaceAware(true);
            whitespaceFactory.setValidating(false);
            whitespaceFactory.setIgnoringElementContentWhitespace(false);
            applySecureFeatures(whitespaceFactory);
         }
         catch (ParserConfigurationException e) {
            System.err.println(e.getLocalizedMessage());
         }
      }
      return whitespaceFactory;
   }

   /**
    * Also keeps comment nodes. The feature setup is wrapped in a catch of Throwable, so any
    * failure there, including one from the type check, leaves the factory usable without those
    * features.
    */
   public static synchronized DocumentBuilderFactory getCommentFactory() {
      if (commentFactory == null) {
         commentFactory = DocumentBuilderFactory.newInstance();
         commentFactory.setNamespaceAware(true);
         commentFactory.setValidating(false);
         commentFactory.setIgnoringElementContentWhitespace(false);
         commentFactory.setIgnoringComments(false);
         try {
            // features are applied only to the built-in implementation
            if (commentFactory instanceof DocumentBuilderFactoryImpl) {
               try {
                  applySecureFeatures(commentFactory);
               }
               catch (ParserConfigurationException e) {
                  System.err.println(e.getLocalizedMessage());
               }
            }
         }
         catch (Throwable e) {
         }
      }
      return commentFactory;
   }

   /**
    * Switches four features from the table off. Each setFeature failure is caught here, and a
    * failure skips the remaining calls, so the declared ParserConfigurationException never reaches
    * callers and their catch blocks do not run.
    */
   public static void applySecureFeatures(DocumentBuilderFactory factory) throws ParserConfigurationException {
      try
      {
         factory.setFeature(strings[34], false);
         factory.setFeature(strings[26], false);
         factory.setFeature(strings[20], false);
         factory.setFeature(strings[1], false);
      }
      catch (Exception e)
      {
      }
   }

   /**
    * Builds a new SAX factory on every call; unlike the DOM factories it is not cached.
    */
   public static SAXParserFactory newSecureSaxFactory()  throws SAXNotRecognizedException, SAXNotSupportedException, ParserConfigurationException {
      SAXParserFactory spf = SAXParserFactory.newInstance();

      applySaxFeatures(spf);

      return spf;
   }


   /**
    * Turns one table feature off and one on; any failure is swallowed, and a failure on the first
    * call skips the second.
    */
   public static void applySaxFeatures(SAXParserFactory factory) throws SAXNotRecognizedException, SAXNotSupportedException, ParserConfigurationException {
      try
      {
         factory.setFeature(strings[31], false);
         factory.setFeature(strings[35], true);
      }
      catch (Exception e)
      {
      }
   }

   /**
    * Unlike the factory variants, exceptions propagate here; if the second or third feature is
    * rejected, the earlier ones stay set on the reader.
    */
   public static void applyReaderFeatures(XMLReader reader) throws SAXNotRecognizedException, SAXNotSupportedException {
      reader.setFeature(strings[30], false);
      reader.setFeature(strings[26], false);
      reader.setFeature(strings[39], false);
   }

   /**
    * Depth-first, pre-order search that returns the first node whose id attribute equals
    * signatureID. Three attribute names are tried in order and the first present one decides, even
    * if a later name would match. Nodes without an attribute map (DOM gives null for text,
    * comments and the Document itself) return null at once and their children are not searched, so
    * the caller must pass an element.
    */
   public static Node findNodeByAttribute(String signatureID, Node node) {
      NamedNodeMap map = node.getAttributes();

      if (map == null)
      {
         return null;
      }

      Node idNode = map.getNamedItem(strings[19]);

      if (idNode == null) idNode = map.getNamedItem(strings[21]);

      if (idNode == null) idNode = map.getNamedItem(strings[12]);

      if ((idNode != null) && (idNode.getNodeValue().equals(signatureID))) {
         return node;
      }

      NodeList list = node.getChildNodes();

      if (list != null) {
         for (int i = 0; i < list.getLength(); i++) {
            Node found = findNodeByAttribute(signatureID, list.item(i));
            if (found != null) return found;
         }
      }

      return null;
   }

   /**
    * Returns the reference attribute node, not its element, of the element whose id attribute
    * equals signatureID. Uniqueness is enforced: once a match is held, any further match in a
    * later child subtree throws IOException; two matches inside one child subtree are reported by
    * the recursive call itself.
    */
   public static Node findNodeByValue(String signatureID, Node node) throws IOException  {
      Node found = null;

      NamedNodeMap map = node.getAttributes();

      if (map == null) {
         return null;
      }

      // The reference attribute is looked up under three names in priority order; the id attribute
      // is read only when one of them is present.
      Node refNode = map.getNamedItem(strings[27]);

      if (refNode == null) {
         refNode = map.getNamedItem(strings[16]);

         if (refNode == null) {
            refNode = map.getNamedItem(strings[29]);
         }
      }

      if (refNode != null) {
         Node idNode = map.getNamedItem(strings[19]);

         if (idNode == null) {
            idNode = map.getNamedItem(strings[21]);

            if (idNode == null) {
               idNode = map.getNamedItem(strings[12]);
            }
         }

         if (idNode.getNodeValue().equals(signatureID)) {
            found = refNode;
         }
      }

      // A match on this node is kept while the children are still searched, so a matching
      // descendant also triggers the duplicate error.
      NodeList list = node.getChildNodes();
      if (list != null) {
         for (int i = 0; i < list.getLength(); i++) {
            if (found == null) {
               found = findNodeByValue(signatureID, list.item(i));
            }
            else {
               Node tmp = findNodeByValue(signatureID, list.item(i));

               // a second match is an error
               if (tmp != null)
               {
                  throw new IOException(strings[25]);
               }
            }
         }
      }

      return found;
   }

   /**
    * Pre-order search by local name over every node type. Nodes whose local name is null (text,
    * comments, and nodes built without namespace support) never match but their children are still
    * searched.
    */
   public static Node findElementByLocalName(String localName, Node node) {
      String lname = node.getLocalName();

      if ((lname != null) && (lname.equals(localName)))
      {
         return node;
      }

      NodeList list = node.getChildNodes();
      if (list != null) {
         Node tmp = null;

         for (int i = 0; i < list.getLength(); i++) {
            tmp = findElementByLocalName(localName, list.item(i));
            if (tmp != null) return tmp;
         }
      }

      return null;
   }

   /**
    * Leading processing instructions and comments are skipped to reach the top-level node to
    * search; the document must contain some other node, or the walk runs past the last sibling. A
    * doctype stops the loop, and the search then returns null because a doctype has no attribute
    * map.
    */
   public static Node findElementInDocument(String elemID, Document doc)  {
      Node n = doc.getFirstChild();

      while ((n.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) || (n.getNodeType() == Node.COMMENT_NODE)) {
         n = n.getNextSibling();
      }

      return findNodeByAttribute(elemID, n);
   }

   /**
    * Runs findNodeByValue only for its duplicate check: a second matching element becomes an
    * EngineException with code 1044 whose message has elemID formatted into it.
    */
   public static boolean containsNodeWithValue(String elemID, Document doc)  throws EngineException {
      Node n = doc.getFirstChild();

      while ((n.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) || (n.getNodeType() == Node.COMMENT_NODE)) {
         n = n.getNextSibling();
      }

      try  {
         findNodeByValue(elemID, n);
      }
      catch (IOException e) {
         throw new EngineException(MessageFormat.format(MessageManager.getMessage(strings[23]), elemID) , 1044);
      }

      return false;
   }

   /**
    * Returns the first element child of the document, skipping doctype, comments and processing
    * instructions; the document must have an element.
    */
   public static Node getRootElement(Document doc) {
      Node n = doc.getFirstChild();

      while (n.getNodeType() != Node.ELEMENT_NODE) {
         n = n.getNextSibling();
      }

      return n;
   }

   /**
    * Same walk as getRootElement, with the same requirement that an element exists.
    */
   public static Node findRootElement(Document doc) {
      Node n = doc.getFirstChild();

      while (n.getNodeType() != Node.ELEMENT_NODE)
      {
         n = n.getNextSibling();
      }

      return n;
   }

   /**
    * The stream it wraps is closed in the finally block whether parsing succeeds or fails.
    */
   public static Node parseNodeFromBytes(String id, byte[] data) throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException  {
      InputStream input = null;

      try  {
         input = new ByteArrayInputStream(data);
         return parseNodeFromStream(id, input);
      }
      finally
      {
         if (input != null) input.close();
      }
   }

   /**
    * The flags are set again on the shared basic factory, which already has them, so other users
    * of that factory see no change. Only processing instructions are skipped before the search: a
    * leading comment stops the loop, the search on that comment returns null, and
    * NoSuchFieldException follows. The caller's stream is not closed here.
    */
   public static Node parseNodeFromStream(String id, InputStream input) throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {
      DocumentBuilderFactory dfactory = getBasicFactory();
      dfactory.setNamespaceAware(true);
      dfactory.setValidating(false);

      DocumentBuilder db = (dfactory.newDocumentBuilder());

      Document doc = (db.parse(input));

      Node n = doc.getFirstChild();

      while (n.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE)
      {
         n = n.getNextSibling();
      }

      n = findNodeByAttribute(id, n);
      if (n != null) {
         return n;
      }

      throw new NoSuchFieldException(strings[7] + id + "");
   }

   /**
    * A missing id and a found node with a different local name both end in the same
    * NoSuchFieldException, whose message names both the local name and the id; the inner exception
    * is discarded.
    */
   public static Node parseNodeByLocalName(String id, InputStream input, String localName) throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException  {
      Node n = null;

      try {
         n = parseNodeFromStream(id, input);
         if (!n.getLocalName().equals(localName))
         {
            n = null;
         }
      }
      catch (NoSuchFieldException e) {
      }

      if (n != null) {
         return n;
      }

      throw new NoSuchFieldException(strings[37] + localName + strings[0] + id + "");
   }

   /**
    * Returns null when no element carries the id, otherwise the serialized subtree decoded with
    * the table's charset. The caller's stream is closed in every case.
    */
   public static String parseStreamToString(String id, InputStream input) throws Exception {
      try {
         DocumentBuilderFactory dfactory = (getBasicFactory());
         DocumentBuilder db = (dfactory.newDocumentBuilder());

         Document doc = (db.parse(input));
         Node n = findElementInDocument(id, doc);

         if (n != null) {
            return new String(XmlSerializer.serializeNode(n), strings[2]);
         }

         return null;
      }
      finally {
         if (input != null) input.close();
      }
   }

   /**
    * Uses the shared basic factory, so the document is namespace-aware and non-validating.
    */
   public static Document parseDocumentFromStream(InputStream input) throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {
      DocumentBuilderFactory dfactory = getBasicFactory();
      DocumentBuilder db = (dfactory.newDocumentBuilder());

      Document doc = (db.parse(input));
      return doc;
   }

   public static Document parseDocumentBytes(byte data[]) throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {
      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      return parseDocumentFromStream(bais);
   }

   /**
    * Grafts the fragment in data under root and returns the appended node. When root has no
    * namespace, the decoded document's first child is used directly.
    */
   public static Node appendDecodedBytes(Node root, byte data[]) throws UnsupportedEncodingException, XmlException {
      XMLDecoder decoder = new XMLDecoder();

      String defaultNS = root.getNamespaceURI();

      Node childNode;
      String prefix = root.getPrefix();

      if (defaultNS == null) {
         Document subTreeDoc = decoder.decodeStream(new ByteArrayInputStream(data));
         childNode = subTreeDoc.getFirstChild();
      }
      else {
         // With a namespace, the bytes are wrapped in an element built from table strings, root's
         // prefix and root's namespace, so prefixed names in the fragment resolve when decoded;
         // the wrapper's first child is what gets imported.
         ByteArrayOutputStream baos = new ByteArrayOutputStream();

         // the data is wrapped in an element that declares the parent's namespace
         try {
            baos.write((strings[17] + prefix + strings[18] + defaultNS + strings[8]).getBytes(strings[14]));
            baos.write(data);
            baos.write(strings[3].getBytes());
         }
         catch (Exception ex) {
            ex.printStackTrace();
         }

         Document doc = decoder.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
         childNode = (doc.getFirstChild()).getFirstChild();
      }

      // The node is deep-cloned and imported into root's document, because DOM forbids appending a
      // node owned by another document.
      Node import1 = (root.getOwnerDocument()).importNode(childNode.cloneNode(true), true);
      return root.appendChild(import1);
   }

   /**
    * Wraps the text between two table strings and takes the wrapper's first child, which is the
    * first top-level node of data.
    */
   public static Node appendDecodedString(Node root, String data) throws UnsupportedEncodingException, XmlException {
      String dat = strings[5] + data + strings[22];
      XMLDecoder decoder = new XMLDecoder();
      Document subTreeDoc = decoder.decodeBytes(dat.getBytes(strings[2]));
      Node childNode = (subTreeDoc.getFirstChild()).getFirstChild();

      Node import1 = (root.getOwnerDocument()).importNode(childNode.cloneNode(true), true);
      return root.appendChild(import1);
   }

   /**
    * Builds a two-level wrapper from table strings, root's prefix and root's namespace around
    * data, then imports the first node three levels down, which is the first top-level node of
    * data.
    */
   public static Node appendWrappedString(Node root, String data) throws UnsupportedEncodingException, XmlException {
      String dat = strings[36];

      String defaultNS = root.getNamespaceURI();
      String tmpPredix = root.getPrefix();

      dat = dat + strings[24] + tmpPredix + strings[6] + defaultNS + strings[28] + data + strings[33];

      dat = dat + strings[22];
      XMLDecoder decoder = new XMLDecoder();
      Document subTreeDoc = decoder.decodeBytes(dat.getBytes(strings[2]));
      Node childNode = (((subTreeDoc.getFirstChild()).getFirstChild())).getFirstChild();

      Node import1 = (root.getOwnerDocument()).importNode(childNode.cloneNode(true), true);

      Node ret = root.appendChild(import1);

      return ret;
   }

   /**
    * Imports the decoded document's first child, so a fragment that starts with a comment or
    * processing instruction grafts that node instead of an element.
    */
   public static Node appendDecodedChild(Node root, byte data[]) throws Exception {
      XMLDecoder decoder = new XMLDecoder();
      Document subTreeDoc = decoder.decodeBytes(data);
      Node childNode = subTreeDoc.getFirstChild();

      Node import1 = (root.getOwnerDocument()).importNode(childNode.cloneNode(true), true);

      return root.appendChild(import1);
   }

   /**
    * Appends to the document itself; DOM allows one document element, so this fails with a
    * hierarchy error if doc already has one and the fragment's first child is an element.
    */
   public static Node appendDecodedToDocument(Document doc, byte data[]) throws Exception {
      XMLDecoder decoder = new XMLDecoder();
      Document subTreeDoc = decoder.decodeBytes(data);
      Node childNode = subTreeDoc.getFirstChild();

      Node import1 = doc.importNode(childNode.cloneNode(true), true);

      return doc.appendChild(import1);
   }

   /**
    * node2 is deep-cloned before import, so it stays attached where it was.
    */
   public static Node appendClone(Node root, Node node2) throws Exception {
      Document dest = root.getOwnerDocument();

      Node import1 = dest.importNode(node2.cloneNode(true), true);
      return root.appendChild(import1);
   }

   public static void removeChildNode(Node parent, Node child) throws Exception {
      parent.removeChild(child);
   }

   /**
    * Parse errors still throw SAXException; only I/O errors are printed, and null is returned in
    * that case.
    */
   public static Document parseDocumentQuietly(byte data[]) throws ParserConfigurationException, SAXException {

      DocumentBuilder db = getBasicFactory().newDocumentBuilder();

      Document ret = null;
      try {
         ret = (db.parse(new ByteArrayInputStream(data)));
      }
      catch (IOException e) {
         e.printStackTrace();
      }

      return ret;
   }

   public static Document parseDocumentStreamQuietly(ByteArrayInputStream data) throws ParserConfigurationException, SAXException {

      DocumentBuilder db = getBasicFactory().newDocumentBuilder();

      Document ret = null;
      try {
         ret = (db.parse(data));
      }
      catch (IOException e) {
         e.printStackTrace();
      }

      return ret;
   }

   /**
    * The result is the table prefix followed by a random 36-character UUID string.
    */
   public static String generateId() {
      String strId = strings[38];

      return appendUuid(strId);
   }

   public static String appendUuid(String strId) {
      strId += UUID.randomUUID().toString();

      return strId;
   }

   /**
    * Reports whether any node below node has a local name equal, ignoring case, to the table name;
    * node itself is not tested. Each child's subtree is searched before the child's own name is
    * compared.
    */
   public static boolean hasDescendantNamed(Node node) {
      NodeList list = node.getChildNodes();

      int i = 0;
      while (i < list.getLength()) {
         Node tmpNode = list.item(i);

         if (tmpNode.hasChildNodes()) {
            if (hasDescendantNamed(tmpNode)) return true;
         }

         String tmpName = tmpNode.getLocalName();
         if (tmpName != null) {
            tmpName = tmpNode.getLocalName();

            if (tmpName.equalsIgnoreCase(strings[32])) {
               return true;
            }
         }

         i++;
      }

      return false;
   }

   /**
    * A fresh factory with default settings is used, so it is not namespace-aware and only XML
    * syntax is checked. Any exception, including unsupported features or parse errors, gives
    * false.
    */
   public static boolean isWellFormed(byte xml[]) {
      try {
         InputStream input = new ByteArrayInputStream(xml);
         DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();

         // external entities and DTDs are not loaded during the check
         try {
            dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         }
         catch (ParserConfigurationException e) {
            // the parser does not support these features
         }

         DocumentBuilder db = (dfactory.newDocumentBuilder());

         db.parse(input);

         input.close();

         return true;
      }
      catch (Exception e) {
         return false;
      }
   }

   /**
    * The canonicalizer is chosen through DigestEncoderMap.switchMap indexed by the enum's ordinal;
    * a null method or an ordinal mapping to no case returns null.
    */
   public static CanonicalizerBase createEncoder(CanonicalizationMethods digAlg) {
      if (digAlg != null) {
         switch (DigestEncoderMap.switchMap[digAlg.ordinal()]) {
         case 1:
            return new Canonicalizer20010315OmitComments();
         case 2:
            return new Canonicalizer20010315WithComments();
         case 3:
            return new Canonicalizer20010315ExclOmitComments();
         case 4:
            return new Canonicalizer20010315ExclWithComments();
         case 5:
            return new Canonicalizer11_OmitComments();
         case 6:
            return new org.apache.xml.security.c14n.implementations.Canonicalizer11_WithComments();
         default:
            break;
         }
      }

      return null;
   }

   /**
    * When no canonicalizer is found the node is not written and an empty array is returned.
    */
   public static byte[] serializeNode(CanonicalizationMethods digAlg, Node node)  throws org.apache.xml.security.c14n.CanonicalizationException {
      ByteArrayOutputStream serData = new ByteArrayOutputStream();

      CanonicalizerBase encoder = createEncoder(digAlg);

      if (encoder != null) {
         encoder.setWriter(serData);
         encoder.engineCanonicalizeSubTree(node);
      }

      return serData.toByteArray();
   }

   /**
    * The bytes are decoded with the platform default charset.
    */
   public static String serializeNodeToString(CanonicalizationMethods digAlg, Node node) throws org.apache.xml.security.c14n.CanonicalizationException, UnsupportedEncodingException {
      byte[] data = serializeNode(digAlg, node);

      return new String(data);
   }

   public static byte[] digestNode(CanonicalizationMethods digAlg, Node node, SupportedDigestAlgorithm dAlg) throws NoSuchAlgorithmException, org.apache.xml.security.c14n.CanonicalizationException {
      if (0 != 0) {
         MessageDigest.getInstance(dAlg.toString());
         ByteArrayOutputStream serData = new ByteArrayOutputStream();
         CanonicalizerBase encoder = createEncoder(digAlg);

         encoder.setWriter(serData);

         encoder.engineCanonicalizeSubTree(node);

         counter += 1;

         try {
            DataWriter.writeData(strings[9] + counter + strings[13], serData.toByteArray());
         }
         catch (Exception ex) {
            ex.printStackTrace();
         }

         return serData.toByteArray();
      }

      // dAlg's toString must be a name MessageDigest accepts, or NoSuchAlgorithmException is
      // thrown before any canonicalization.
      MessageDigest digest = MessageDigest.getInstance(dAlg.toString());

      DigestOutputStream dgestWriter = new DigestOutputStream(digest);

      // There is no null check here, so digAlg must map to a canonicalizer; the canonical bytes go
      // straight into the digest stream rather than a buffer.
      CanonicalizerBase encoder = createEncoder(digAlg);

      encoder.setWriter(dgestWriter);

      encoder.engineCanonicalizeSubTree(node);

      dgestWriter.flush();
      dgestWriter.close();

      return dgestWriter.computeDigest();
   }

   /**
    * Order of decisions: a set type decides first, raw bytes for the table type and Base64
    * decoding for any other type; with no type and no name, bytes that parse as XML are returned
    * as they are and anything else is Base64-decoded; with no type, the table name means Base64
    * and any other name means raw bytes.
    */
   public static byte[] readKeyBytes(XmlItem keyMaterial) throws ProviderException {
      String encoding = keyMaterial.getType();

      if (encoding != null) {
         if (keyMaterial.getType().equals(strings[15])) {
            return keyMaterial.getData();
         }

         PublicProvider pp = new PublicProvider();
         return pp.b64ToBin(keyMaterial.getData());
      }

      String format = keyMaterial.getName();

      if (format == null) {
         PublicProvider pp = new PublicProvider();
         // data that parses as XML is returned as it is, anything else is Base64-decoded
         try {
            parseDocumentBytes(keyMaterial.getData());
            return keyMaterial.getData();
         }
         catch (Exception ex) {
            return pp.b64ToBin(keyMaterial.getData());
         }
      }

      if (keyMaterial.getName().equals(strings[11]))
      {
         PublicProvider pp = new PublicProvider();
         return pp.b64ToBin(keyMaterial.getData());
      }

      return keyMaterial.getData();
   }

   /**
    * Returns the item's data without any decoding, whatever its type or name.
    */
   public static byte[] readRawBytes(XmlItem keyMaterial)  throws ProviderException {
      byte[] returnBytes = null;

      returnBytes = keyMaterial.getData();

      return returnBytes;
   }

   public static DocumentBuilder newDocumentBuilder2() throws ParserConfigurationException {
      return getBasicFactory().newDocumentBuilder();
   }

   /**
    * Copies through an identity transform into a DOMResult. If the transform fails, the error is
    * printed and the result node, which DOMResult leaves null until set, is returned.
    */
   public static Document copyDocument(Document source) {
      DOMResult d = new DOMResult();

      try {
         Transformer xf = TransformerFactory.newInstance().newTransformer();

         xf.transform(new DOMSource(source), d);
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }

      return (Document)d.getNode();
   }

   /**
    * Serializes through an identity transform; on failure the error is printed and whatever
    * reached the buffer, possibly nothing, is returned.
    */
   public static byte[] documentToBytes(Document source) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();

      StreamResult sr = new StreamResult(bos);
      try {
         Transformer xf = TransformerFactory.newInstance().newTransformer();

         xf.transform(new DOMSource(source), sr);
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }

      return bos.toByteArray();
   }

   /**
    * Returns the text from the first start marker up to two characters past the first end marker,
    * decoded and re-encoded with the default charset. Example: end marker at index 40 gives endi
    * 42, and substring stops at 42. No end marker gives endi 1, and an end marker at index 0 gives
    * 2; neither is above 2, so null is returned. An end before the start makes substring throw,
    * which is printed, and null is returned.
    */
   public static byte[] extractBetweenMarkers(byte[] resArr) {
      String resString = "";
      byte[] returnArr = null;

      try
      {
         resString = new String(resArr);
         int starti = resString.indexOf(strings[10]);
         int endi = resString.indexOf(strings[4]) + 2;

         if (starti < 0) return returnArr;

         if (endi > 2) returnArr = resString.substring(starti, endi).getBytes();
      }
      catch (Exception e) {
         e.printStackTrace();
      }

      return returnArr;
   }

   // Restores one entry of the string table
   private static String decodeSegment(String segment, int seed) {
      // The segment must be non-empty, since the do-while touches chars[0] before testing the
      // length.
      char[] chars = segment.toCharArray();
      int idx = 0;
      do
      {
         int key;
         // The key cycles through seven constants by position and is combined with the seed.
         // Example: seed 48 at index 0 gives 48 ^ 58 = 10, and index 7 reuses 58.
         switch (idx % 7) {
         case 0:
            key = 58;
            break;
         case 1:
            key = 25;
            break;
         case 2:
            key = 30;
            break;
         case 3:
            key = 77;
            break;
         case 4:
            key = 100;
            break;
         case 5:
            key = 69;
            break;
         default:
            key = 96;
            break;
         }
         chars[idx] = (char)(chars[idx] ^ (seed ^ key));
         idx++;
      }
      while (idx < chars.length);

      // Interning makes equal table entries share one String instance.
      return new String(chars).intern();
   }

   static
   {
      // The table has room for 40 entries, filled in order by two passes with different seeds.
      String[] decoded = new String[40];
      int count = 0;

      String out = "";
      int outLength = "".length();
      // The first segment is 24 characters long; after each segment, the next character gives the
      // length of the following one, and the pass ends when that position reaches the end of the
      // data.
      char segLength = '\030';
      int p = -1;
      while (true)
      {
         String segment = out.substring(++p, p + segLength);
         decoded[count++] = decodeSegment(segment, 48);
         if ((p += segLength) < outLength) {
            segLength = out.charAt(p);
            continue;
         }
         break;
      }

      out = "";
      outLength = "".length();
      // The second pass starts with a 3-character segment and decodes with seed 126.
      segLength = '\003';
      p = -1;
      while (true)
      {
         String segment = out.substring(++p, p + segLength);
         decoded[count++] = decodeSegment(segment, 126);
         if ((p += segLength) < outLength) {
            segLength = out.charAt(p);
            continue;
         }
         break;
      }

      // The table is published only after both passes; the factories start null so each getter
      // builds its factory on first use.
      strings = decoded;
      counter = 0;
      basicFactory = null;
      whitespaceFactory = null;
      commentFactory = null;
   }
}
