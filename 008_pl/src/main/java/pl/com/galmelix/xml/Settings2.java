/*
 * Static XML helpers that hand out shared, lazily built DOM parser factories with external-entity
 * and DTD loading switched off, parse bytes or streams into documents, and find elements by an
 * identifying attribute value or by local name using depth-first searches. Fragments given as
 * bytes or strings are decoded into a temporary document, deep-cloned and imported into the target
 * node's document, then appended. Canonicalization choices map to Apache XML Security
 * canonicalizers, whose output is collected as bytes or streamed into a message digest. Attribute
 * names, feature names, markers and messages come from lookupStrings, which the static initializer
 * fills once, so every method relies on fixed table indexes.
 */
package pl.com.galmelix.xml;


import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.dom.DOMResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclOmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315WithComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315OmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclWithComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer11_OmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer11_WithComments;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.DigestOutputStream;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.xml.signature.XmlItem;

public class Settings2 {
   
   /**
    * Shared factory that getDocumentBuilderFactory creates on first use; the parsing helpers and
    * newDocumentBuilder2 all build parsers from this one instance.
    */
   private static DocumentBuilderFactory builderFactory;
   /**
    * Lazily created by getIgnoreWhitespaceBuilderFactory and kept for later calls.
    */
   private static DocumentBuilderFactory builderFactoryIgnoreWhitespace;
   /**
    * Lazily created by getIgnoreCommentsBuilderFactory and kept for later calls.
    */
   private static DocumentBuilderFactory builderFactoryIgnoreComments;
   private static int writeCounter = 0;

   /**
    * Filled once by the static initializer; methods read entries by fixed index, so reordering the
    * table changes what every caller looks up.
    */
   private static final String[] lookupStrings;

    static {
        // String table, decoded chunk by chunk from two encoded sources
        int[] masks={ 47, 54, 71, 124, 40, 46, 24 };
        // Holds up to 40 entries; count tracks how many chunks have been stored so far.
        String[] table=new String[40];
        int count=0;
        String source="";
        int sourceLength=source.length();
        // Length of the first chunk; every later chunk length is read from the character that
        // follows the previous chunk.
        int chunkLength=23;
        // Starts at -1 because the loop increments before reading, so the first chunk begins at
        // index 0 and later chunks begin just past their length character.
        int position=-1;
        int key=105;
        boolean lastSource=false;

        while (true) {
            position++;
            char[] chunk=source.substring(position, position+chunkLength).toCharArray();

            for (int i=0; i < chunk.length; i++) {
                // Each character is XORed with the current key combined with a mask that cycles
                // every 7 characters and restarts at each chunk.
                chunk[i]=(char) (chunk[i] ^ (key ^ masks[i % 7]));
            }

            // Interning makes every table entry the canonical instance of its string.
            table[count++]=new String(chunk).intern();

            // After moving past the chunk, the character at the new position is the next chunk's
            // length; the loop's increment then skips over that length character.
            if ((position+=chunkLength) < sourceLength) {
                chunkLength=source.charAt(position);
                continue;
            }

            // The second source is the last one, so finishing it ends decoding.
            if (lastSource) {
                break;
            }

            // Switches to the second source, which has its own first chunk length and key.
            source="";
            sourceLength=source.length();
            chunkLength=2;
            position=-1;
            key=20;
            lastSource=true;
        }

        lookupStrings=table;
    }

    /**
     * Synchronized lazy initialization, so concurrent first calls build a single factory; if
     * configuration fails, the error is printed and the factory is still stored and returned.
     */
    public static synchronized DocumentBuilderFactory getDocumentBuilderFactory() {

        if (builderFactory == null) {
            builderFactory=DocumentBuilderFactory.newInstance();

            builderFactory.setNamespaceAware(true);
            builderFactory.setValidating(false);

            try {
                configureSecureFeatures(builderFactory);
            } catch (javax.xml.parsers.ParserConfigurationException ex) {
                System.err.println(ex.getLocalizedMessage());
            }
        }

        return builderFactory;
    }

    /**
     * Builds its factory once, with element-content whitespace kept because ignoring is set to
     * false, and the same namespace, validation and entity settings as the default factory.
     */
    public static synchronized DocumentBuilderFactory getIgnoreWhitespaceBuilderFactory() {
        if (builderFactoryIgnoreWhitespace == null) {

            builderFactoryIgnoreWhitespace = DocumentBuilderFactory.newInstance();
            builderFactoryIgnoreWhitespace.setNamespaceAware(true);
            builderFactoryIgnoreWhitespace.setValidating(false);
            builderFactoryIgnoreWhitespace.setIgnoringElementContentWhitespace(false);

            try {
                configureSecureFeatures(builderFactoryIgnoreWhitespace);
            } catch (javax.xml.parsers.ParserConfigurationException ex) {
                System.err.println(ex.getLocalizedMessage());
            }
        }

        return builderFactoryIgnoreWhitespace;
    }

    /**
     * Builds its factory once with comments kept and element-content whitespace kept, because both
     * ignore options are set to false.
     */
    public static synchronized DocumentBuilderFactory getIgnoreCommentsBuilderFactory() {
        if (builderFactoryIgnoreComments == null) {

            builderFactoryIgnoreComments = DocumentBuilderFactory.newInstance();
            builderFactoryIgnoreComments.setNamespaceAware(true);
            builderFactoryIgnoreComments.setValidating(false);
            builderFactoryIgnoreComments.setIgnoringElementContentWhitespace(false);
            builderFactoryIgnoreComments.setIgnoringComments(false);

            try {
                configureSecureFeatures(builderFactoryIgnoreComments);
            } catch (javax.xml.parsers.ParserConfigurationException ex) {
                System.err.println(ex.getLocalizedMessage());
            }
        }

        return builderFactoryIgnoreComments;
    }

    /**
     * Used by all three shared factories and by isWellFormedXml's private factory. The three
     * literal features turn off external general entities, external parameter entities and
     * external DTD loading; XInclude is switched off separately because it is a factory property
     * rather than a feature.
     */
    public static void configureSecureFeatures(DocumentBuilderFactory factory) throws ParserConfigurationException {
        // Each feature is applied on its own; unsupported features are ignored
        setFeatureIfSupported(factory, lookupStrings[3], false);
        setFeatureIfSupported(factory, lookupStrings[5], false);
        setFeatureIfSupported(factory, lookupStrings[2], false);
        setFeatureIfSupported(factory, lookupStrings[20], false);
        setFeatureIfSupported(factory, "http://xml.org/sax/features/external-general-entities", false);
        setFeatureIfSupported(factory, "http://xml.org/sax/features/external-parameter-entities", false);
        setFeatureIfSupported(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        try {
            factory.setXIncludeAware(false);
        } catch (Exception ex) {

        }
    }

    /**
     * Any exception from setFeature is discarded, so a parser that rejects a feature keeps its own
     * default for it.
     */
    private static void setFeatureIfSupported(DocumentBuilderFactory factory, String feature, boolean value) {
        try {
            factory.setFeature(feature, value);
        } catch (Exception ex) {

        }
    }

    // build a secure SAXParserFactory
    public static SAXParserFactory newSecureSAXParserFactory() throws SAXNotRecognizedException, SAXNotSupportedException,
            ParserConfigurationException {
        // Returns a new factory on every call, so configuring one caller's factory never affects
        // another's.
        SAXParserFactory factory=SAXParserFactory.newInstance();
        configureSaxParserFactory(factory);
        return factory;
    }

    public static void configureSaxParserFactory(SAXParserFactory factory) throws SAXNotRecognizedException, SAXNotSupportedException,
            ParserConfigurationException {
        // Both features share one try block, so if the first one is rejected the second is never
        // set.
        try {
            factory.setFeature(lookupStrings[13], false);
            factory.setFeature(lookupStrings[4], true);
        } catch (Exception ex) {

        }
    }

    /**
     * Unlike the factory helpers, nothing is caught here: the first unsupported feature throws to
     * the caller and the remaining features stay unset.
     */
    public static void configureXmlReader(XMLReader reader) throws SAXNotRecognizedException, SAXNotSupportedException {
        reader.setFeature(lookupStrings[9], false);
        reader.setFeature(lookupStrings[13], false);
        reader.setFeature(lookupStrings[34], false);
    }

    /**
     * Tries up to three attribute names in priority order and, when one is present, compares its
     * value with id; if it differs, the search continues depth-first through the children and
     * returns the first match in document order. Nodes that have no attribute map, such as text
     * nodes, return null at once, which also ends that branch of the search.
     */
    public static Node findElementByAttribute(String id, Node parent) {
        NamedNodeMap attributes=parent.getAttributes();

        if (attributes == null) {
            return null;
        }

        Node idAttribute=attributes.getNamedItem(lookupStrings[15]);

        if (idAttribute == null) {
            idAttribute=attributes.getNamedItem(lookupStrings[38]);

            if (idAttribute == null) {
                idAttribute=attributes.getNamedItem(lookupStrings[36]);
            }
        }

        if (idAttribute != null) {
            idAttribute=attributes.getNamedItem(lookupStrings[15]);

            if (idAttribute == null) {
                idAttribute=attributes.getNamedItem(lookupStrings[38]);

                if (idAttribute == null) {
                    idAttribute=attributes.getNamedItem(lookupStrings[36]);
                }
            }

            if (idAttribute.getNodeValue().equals(id)) {
                return parent;
            }
        }

        NodeList siblings=parent.getChildNodes();

        if (siblings != null) {
            for (int i=0; i < siblings.getLength(); i++) {
                Node location=findElementByAttribute(id, siblings.item(i));

                if (location != null) {
                    return location;
                }
            }
        }

        return null;
    }

    // Returns the matching attribute node; a second match below it is an error
    public static Node findElementByAttributeChecked(String id, Node parent) throws IOException {
        Node nodeLoc=null;

        NamedNodeMap attributes=parent.getAttributes();

        if (attributes == null) {
            return null;
        }

        // The first group of three names decides whether this element is a candidate; the second
        // group supplies the value compared with id.
        Node idAttribute=attributes.getNamedItem(lookupStrings[8]);

        if (idAttribute == null) {
            idAttribute=attributes.getNamedItem(lookupStrings[25]);

            if (idAttribute == null) {
                idAttribute=attributes.getNamedItem(lookupStrings[37]);
            }
        }

        if (idAttribute != null) {
            Node valueAttribute=attributes.getNamedItem(lookupStrings[15]);

            if (valueAttribute == null) {
                valueAttribute=attributes.getNamedItem(lookupStrings[38]);

                if (valueAttribute == null) {
                    valueAttribute=attributes.getNamedItem(lookupStrings[36]);
                }
            }

            if (valueAttribute.getNodeValue().equals(id)) {
                // The attribute node is recorded here, not the element that carries it.
                nodeLoc=idAttribute;
            }
        }

        NodeList siblings=parent.getChildNodes();

        if (siblings != null) {
            for (int i=0; i < siblings.getLength(); i++) {
                // Until a match is found, each child subtree is searched normally. After that, any
                // further match in a later sibling subtree throws, and each recursive call applies
                // the same rule within its own subtree, so two matches anywhere in the tree fail.
                if (nodeLoc == null) {
                    nodeLoc=findElementByAttributeChecked(id, siblings.item(i));
                } else {
                    Node location=findElementByAttributeChecked(id, siblings.item(i));

                    if (location != null) {
                        throw new IOException(lookupStrings[0]);
                    }
                }
            }
        }

        return nodeLoc;
    }

    /**
     * Preorder search that compares the exact local name; nodes with a null local name, such as
     * text nodes or elements built without namespaces, never match but their children are still
     * searched.
     */
    public static Node findElementByLocalName(String name, Node parent) {
        if (parent.getLocalName() != null && parent.getLocalName().equals(name)) {
            return parent;
        }

        NodeList siblings=parent.getChildNodes();

        if (siblings != null) {
            for (int i=0; i < siblings.getLength(); i++) {
                Node location=findElementByLocalName(name, siblings.item(i));

                if (location != null) {
                    return location;
                }
            }
        }

        return null;
    }

    public static Node findFirstElement(String name, Document doc) {
        Node tlCandidate=doc.getFirstChild();

        // Leading processing instructions and comments are skipped so that the attribute search
        // starts at the first other top-level node.
        while (tlCandidate.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE || tlCandidate.getNodeType() == Node.COMMENT_NODE) {
            tlCandidate=tlCandidate.getNextSibling();
        }

        Node locatedSig=findElementByAttribute(name, tlCandidate);

        return locatedSig;
    }

    // Only fails when the id occurs more than once; the result is always false
    public static boolean documentContainsElement(String signatureAlgorithm, Document doc)
            throws CryptoException {
        // Uses the same skipping of processing instructions and comments as findFirstElement
        // before running the duplicate-checking search.
        Node tlCandidate=doc.getFirstChild();

        while (tlCandidate.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE || tlCandidate.getNodeType() == Node.COMMENT_NODE) {
            tlCandidate=tlCandidate.getNextSibling();
        }

        try {
            findElementByAttributeChecked(signatureAlgorithm, tlCandidate);
        } catch (IOException iox) {
            // The IOException thrown for a second match becomes a CryptoException with code 1044,
            // and the searched value is formatted into the message.
            throw new CryptoException(MessageFormat.format(MessageManager
                    .getMessage(lookupStrings[32]), signatureAlgorithm), 1044);
        }

        return false;
    }

    /**
     * Walks the document's top-level siblings and returns the first element node, which is the
     * document element.
     */
    public static Node getRootElement(Document doc) {
        Node tl=doc.getFirstChild();

        while (tl.getNodeType() != Node.ELEMENT_NODE) {
            tl=tl.getNextSibling();
        }

        return tl;

    }

    /**
     * Same walk as getRootElement: top-level siblings are skipped until an element node is found.
     */
    public static Node findRootElement(Document doc) {
        Node tl=doc.getFirstChild();

        while (tl.getNodeType() != Node.ELEMENT_NODE) {
            tl=tl.getNextSibling();
        }

        return tl;
    }

    public static Node parseNodeFromBytes(String expectedName, byte[] encoded) throws NoSuchFieldException,
            ParserConfigurationException, SAXException, IOException {

        InputStream incoming=null;

        Node terminus;

        // The stream is closed in finally so that it is released even when parsing or the lookup
        // throws.
        try {
            incoming=new ByteArrayInputStream(encoded);

            terminus=parseNodeFromStream(expectedName, incoming);
        } finally {
            if (incoming != null) {
                incoming.close();
            }
        }

        return terminus;
    }

    public static Node parseNodeFromStream(String expectedName, InputStream incoming) throws NoSuchFieldException,
            ParserConfigurationException, SAXException, IOException {
        // Gets the shared factory, so setting the flags below changes that instance for every
        // other caller too; the values match those it was built with.
        DocumentBuilderFactory factory=getDocumentBuilderFactory();

        // Ensure parsers are namespace-aware
        factory.setNamespaceAware(true);

        factory.setValidating(false);

        DocumentBuilder parser=factory.newDocumentBuilder();

        Document doc=parser.parse(incoming);

        Node tl=doc.getFirstChild();

        // Only processing instructions are skipped here, unlike findFirstElement, so a leading
        // comment becomes the starting node and, having no attributes, yields the
        // NoSuchFieldException below.
        while (tl.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
            tl=tl.getNextSibling();
        }

        Node locatedNode=findElementByAttribute(expectedName, tl);

        if (locatedNode == null) {
            throw new NoSuchFieldException(lookupStrings[33]+expectedName+"");
        }

        return locatedNode;
    }

    public static Node parseNodeFromStreamByName(String expectedName, InputStream incoming, String name) throws NoSuchFieldException,
            ParserConfigurationException, SAXException, IOException {
        Node locate=null;

        // A missing element and a present element with the wrong local name both end in the same
        // exception below, whose message names both the local name and the searched value; parse
        // errors still propagate unchanged.
        try {
            locate=parseNodeFromStream(expectedName, incoming);

            if (!locate.getLocalName().equals(name)) {
                locate=null;
            }
        } catch (NoSuchFieldException nsfx) {
        }

        if (locate == null) {
            throw new NoSuchFieldException(lookupStrings[12]+name+lookupStrings[18]+expectedName+"");
        }

        return locate;
    }

    /**
     * Returns null when no matching element is found. The caller's stream is closed in finally
     * whatever the outcome, so it cannot be reused afterwards.
     */
    public static String parseTextFromStream(String expectedName, InputStream incoming) throws Exception {
        String returnInstead=null;

        try {
            DocumentBuilderFactory instance=getDocumentBuilderFactory();
            DocumentBuilder builder=instance.newDocumentBuilder();

            Document document=builder.parse(incoming);

            Node locatedNode=findFirstElement(expectedName, document);

            if (locatedNode != null) {
                // The serialized bytes are decoded with the charset named in the table rather than
                // the platform default.
                returnInstead=new String(DomSerializer.serialize(locatedNode), lookupStrings[39]);
            }
        } finally {
            if (incoming != null) {
                incoming.close();
            }
        }

        return returnInstead;
    }

    /**
     * Parses with the shared factory's settings; the caller still owns the stream and must close
     * it.
     */
    public static Document parseDocumentFromStream(InputStream incoming) throws NoSuchFieldException,
            ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory factory=getDocumentBuilderFactory();
        DocumentBuilder parser=factory.newDocumentBuilder();

        Document doc=parser.parse(incoming);

        return doc;
    }

    public static Document parseDocumentFromBytes(byte[] incoming) throws NoSuchFieldException, ParserConfigurationException,
            SAXException, IOException {
        return parseDocumentFromStream(new ByteArrayInputStream(incoming));
    }

    // turns a byte array into XML and appends it to an node
    // then returns that newly created node.
    public static Node appendXmlFragment(Node node, byte[] base) throws UnsupportedEncodingException, XmlException {

        // Without a namespace on the target, the decoded document's first child is appended
        // directly. Otherwise the bytes are placed between wrapper text built from the node's
        // prefix and namespace URI, and after decoding the wrapper is removed by taking its first
        // child.
        XMLDecoder decoder=new XMLDecoder();
        Node wrapper;

        if (node.getNamespaceURI() == null) {
            wrapper=decoder.decodeStream(new ByteArrayInputStream(base)).getFirstChild();
        } else {
            ByteArrayOutputStream baos=new ByteArrayOutputStream();

            try {
                baos.write((lookupStrings[16]+node.getPrefix()+lookupStrings[21]+node.getNamespaceURI()+lookupStrings[6])
                        .getBytes(lookupStrings[7]));
                baos.write(base);
                baos.write(lookupStrings[17].getBytes());
            } catch (Exception ix) {
                ix.printStackTrace();
            }

            wrapper=decoder.decodeStream(new ByteArrayInputStream(baos.toByteArray())).getFirstChild().getFirstChild();
        }

        // importNode gives a copy owned by the target's document, which appendChild requires when
        // the nodes come from different documents.
        wrapper=node.getOwnerDocument().importNode(wrapper.cloneNode(true), true);

        return node.appendChild(wrapper);
    }

    // turns a string into XML and appends it to an node
    // then returns that newly created node.
    public static Node appendXmlString(Node node, String str) throws UnsupportedEncodingException, XmlException {

        // The string is placed inside a wrapper element and only the wrapper's first child is
        // taken, so when str holds several top-level nodes only the first is appended.
        String wrapper=lookupStrings[26]+str+lookupStrings[17];
        Document tmpdoc=(new XMLDecoder()).decodeBytes(wrapper.getBytes(lookupStrings[7]));

        Node frag=tmpdoc.getFirstChild().getFirstChild();
        frag=node.getOwnerDocument().importNode(frag.cloneNode(true), true);

        return node.appendChild(frag);
    }

    // turns a string into XML and appends it to an node
    // then returns that newly created node.
    public static Node appendNamespacedXml(Node node, String str) throws UnsupportedEncodingException, XmlException {

        // The holder nests the string two levels deep, with the inner level built from the
        // target's prefix and namespace URI; decoding then unwraps both levels to reach the first
        // node of str.
        String holderStart=lookupStrings[24];
        String holderOpen=lookupStrings[11]+node.getPrefix()+lookupStrings[14]+node.getNamespaceURI()+lookupStrings[22]+str
                + lookupStrings[19];
        String holderClose=lookupStrings[27];

        XMLDecoder decoder=new XMLDecoder();
        Document tmpdoc=decoder.decodeBytes((holderStart+holderOpen+holderClose).getBytes(lookupStrings[7]));

        Node frag=tmpdoc.getFirstChild().getFirstChild().getFirstChild();
        frag=node.getOwnerDocument().importNode(frag.cloneNode(true), true);

        return node.appendChild(frag);
    }

    /**
     * The whole decoded document's first child is deep-cloned, imported into the target's document
     * and appended, and the appended node is returned.
     */
    public static Node appendXmlBytes(Node node, byte[] base) throws Exception {
        XMLDecoder decoder=new XMLDecoder();
        Document tmpdoc=decoder.decodeBytes(base);

        Node clone=tmpdoc.getFirstChild().cloneNode(true);

        clone=node.getOwnerDocument().importNode(clone, true);

        return node.appendChild(clone);
    }

    /**
     * DOM permits only one document element, so doc must not already have one when the decoded
     * node is an element.
     */
    public static Node appendXmlToDocument(Document doc, byte[] base) throws Exception {
        XMLDecoder decoder=new XMLDecoder();
        Document tmpdoc=decoder.decodeBytes(base);

        Node clone=tmpdoc.getFirstChild().cloneNode(true);

        clone=doc.importNode(clone, true);

        return doc.appendChild(clone);
    }

    /**
     * Deep-cloning and importing leave the source node untouched and in its own document; only the
     * copy is attached to parent.
     */
    public static Node appendClonedNode(Node parent, Node child) throws Exception {
        Node clone=child.cloneNode(true);

        clone=parent.getOwnerDocument().importNode(clone, true);

        return parent.appendChild(clone);
    }

    /**
     * DOM throws if child is not a direct child of parent.
     */
    public static void removeChildNode(Node parent, Node child) throws Exception {
        parent.removeChild(child);
    }

    /**
     * SAX parse errors propagate, but an IOException is only printed and null is returned, so
     * callers must check for null.
     */
    public static Document parseDocumentQuietly(byte[] text) throws ParserConfigurationException, SAXException {
        Document document=null;

        DocumentBuilderFactory instance=getDocumentBuilderFactory();
        DocumentBuilder builder=instance.newDocumentBuilder();

        ByteArrayInputStream stream=null;

        try {
            stream=new ByteArrayInputStream(text);
            document=builder.parse(stream);
        } catch (IOException iox) {
            iox.printStackTrace();
        }

        return document;
    }

    /**
     * Same handling as parseDocumentQuietly; the caller still owns the stream and must close it.
     */
    public static Document parseDocumentFromByteStream(ByteArrayInputStream stream) throws ParserConfigurationException, SAXException {
        Document document=null;

        DocumentBuilderFactory instance=getDocumentBuilderFactory();
        DocumentBuilder builder=instance.newDocumentBuilder();

        try {
            document=builder.parse(stream);
        } catch (IOException iox) {
            iox.printStackTrace();
        }

        return document;
    }

    /**
     * The table prefix is followed by a random UUID in its 36-character text form, so repeated
     * calls give distinct values.
     */
    public static String generateUniqueId() {
        return withUniqueSuffix(lookupStrings[35]);
    }

    /**
     * Appends a random UUID string to base; a null base adds the text "null" in front of it.
     */
    public static String withUniqueSuffix(String base) {

        return base+UUID.randomUUID().toString();
    }

    /**
     * Checks every descendant of parentNode but not parentNode itself, case-insensitively by local
     * name. Each child's subtree is searched before the child is tested, and nodes with a null
     * local name are skipped.
     */
    public static boolean hasDescendantNamedIgnoreCase(Node parentNode) {
        NodeList children=parentNode.getChildNodes();

        for (int x=0; x < children.getLength(); x++) {
            Node node=children.item(x);

            if (node.hasChildNodes() && hasDescendantNamedIgnoreCase(node)) {
                return true;
            }

            if (node.getLocalName() != null) {
                if (node.getLocalName().equalsIgnoreCase(lookupStrings[28])) {
                    return true;
                }
            }
        }

        return false;
    }

    // Does not use DTD information, only checks that the bytes parse
    public static boolean isWellFormedXml(byte[] buffer) {

        boolean wellFormed=false;
        try {
            InputStream stream=new ByteArrayInputStream(buffer);

            // A new factory is made on every call rather than the shared one, so the checks run
            // namespace-unaware (the factory default) while the same entity restrictions apply.
            DocumentBuilderFactory builderFactory=DocumentBuilderFactory.newInstance();
            configureSecureFeatures(builderFactory);

            DocumentBuilder builder=builderFactory.newDocumentBuilder();

            // External entities are never fetched
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Every external entity resolves to empty text, so parsing never opens a
                    // system or public identifier.
                    return new InputSource(new StringReader(""));
                }
            });
            builder.parse(stream);

            stream.close();

            wellFormed=true;

        } catch (Exception exx) {

        }

        return wellFormed;
    }

    /**
     * Maps each canonicalization choice to a new Apache XML Security canonicalizer; a null choice,
     * or one with no case here, returns null.
     */
    public static CanonicalizerBase createTransformer(CanonicalizationMethods library) {
        if (library != null) {
            switch (library) {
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
            }
        }

        return null;
    }

    /**
     * When createTransformer returns null, nothing is written and an empty array is returned
     * instead of an exception.
     */
    public static byte[] serializeWithTransform(CanonicalizationMethods library, Node node) throws CanonicalizationException {
        ByteArrayOutputStream baos=new ByteArrayOutputStream();

        CanonicalizerBase instance=createTransformer(library);
        if (instance != null) {
            instance.setWriter(baos);
            instance.engineCanonicalizeSubTree(node);
        }

        return baos.toByteArray();
    }

    public static String serializeToString(CanonicalizationMethods library, Node node) throws CanonicalizationException,
            UnsupportedEncodingException {

        // The bytes are decoded with the platform default charset, not a charset named by the
        // caller.
        byte[] serialized=serializeWithTransform(library, node);

        return new String(serialized);
    }

    public static byte[] computeDigest(CanonicalizationMethods library, Node node, SupportedDigestAlgorithm algorithm)
            throws NoSuchAlgorithmException, CanonicalizationException {
        boolean intercept=false;

        if (intercept) {
            MessageDigest md=MessageDigest.getInstance(algorithm.toString());
            ByteArrayOutputStream baos=new ByteArrayOutputStream();

            CanonicalizerBase decode=createTransformer(library);

            decode.setWriter(baos);
            decode.engineCanonicalizeSubTree(node);

            writeCounter++;

            try {
                DataWriter.writeData(lookupStrings[10]+writeCounter+lookupStrings[29], baos.toByteArray());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return baos.toByteArray();
        } else {
            // The canonical output is streamed straight into the digest instead of being buffered,
            // and algorithm.toString() must be a name that MessageDigest accepts or
            // NoSuchAlgorithmException is thrown.
            MessageDigest md=MessageDigest.getInstance(algorithm.toString());
            DigestOutputStream dos=new DigestOutputStream(md);

            CanonicalizerBase decode=createTransformer(library);

            decode.setWriter(dos);
            decode.engineCanonicalizeSubTree(node);

            // Flushing and closing before computeDigest makes sure every canonical byte has
            // reached the digest.
            dos.flush();
            dos.close();

            return dos.computeDigest();
        }
    }

    /**
     * A non-null type decides on its own: the matching table value returns the raw bytes, and any
     * other type is Base64-decoded. When the type is null, a non-null name decides instead, with
     * its matching table value meaning Base64. For example, an entry with a null type and a null
     * name whose data fails to parse falls through to Base64 decoding.
     */
    public static byte[] readKeyBytes(XmlItem entry) throws ProviderException {
        PublicProvider bcp=null;

        if (entry.getType() != null) {
            if (!entry.getType().equals(lookupStrings[23])) {
                return new PublicProvider().b64ToBin(entry.getData());
            }

            return entry.getData();
        }

        if (entry.getName() != null) {
            if (entry.getName().equals(lookupStrings[30])) {
                return new PublicProvider().b64ToBin(entry.getData());
            }

            return entry.getData();
        }

        // Data that parses as XML is returned as is, anything else is Base64-decoded
        bcp=new PublicProvider();

        try {
            parseDocumentFromBytes(entry.getData());

            return entry.getData();
        } catch (Exception gx) {
            return bcp.b64ToBin(entry.getData());
        }
    }

    /**
     * Returns the stored bytes unchanged, whatever the entry's type or name.
     */
    public static byte[] readRawBytes(XmlItem entry) throws ProviderException {
        return entry.getData();
    }

    /**
     * The factory is shared, but each call returns a new builder, so callers do not share builder
     * state.
     */
    public static DocumentBuilder newDocumentBuilder2() throws ParserConfigurationException {
        DocumentBuilderFactory builderFactory=getDocumentBuilderFactory();
        return builderFactory.newDocumentBuilder();
    }

    /**
     * An identity transform from a DOMSource into an empty DOMResult builds a separate copy of the
     * tree. On failure the trace is printed and whatever node the result holds is returned, which
     * may be null.
     */
    public static Document copyDocument(Document doc) {
        DOMResult domResult=new DOMResult();
        try {
            javax.xml.transform.Transformer transformer=javax.xml.transform.TransformerFactory.newInstance().newTransformer();
            transformer.transform(new javax.xml.transform.dom.DOMSource(doc), domResult);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return (Document)domResult.getNode();
    }

    /**
     * Serializes with the default identity transformer settings; on failure it returns whatever
     * bytes were written, possibly none.
     */
    public static byte[] serializeDocument(Document doc) {
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        javax.xml.transform.stream.StreamResult streamResult=new javax.xml.transform.stream.StreamResult(baos);
        try {
            javax.xml.transform.Transformer transformer=javax.xml.transform.TransformerFactory.newInstance().newTransformer();
            transformer.transform(new javax.xml.transform.dom.DOMSource(doc), streamResult);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return baos.toByteArray();
    }

    /**
     * Cuts a section out of the raw text by searching for its start and end markers, without parsing.
     */
    public static byte[] extractXmlSection(byte[] encoded) {
        // Both markers are searched in the platform-default decoding of the bytes. indexOf returns
        // -1 for a missing end marker, giving end 1, and a marker at index 0 gives end 2, so only
        // end > 2 is accepted. For example, markers at 10 and 50 yield substring(10, 52).
        byte[] signatureBytes=null;
        try {
            String trimmedSignature=new String(encoded);
            int begin=trimmedSignature.indexOf(lookupStrings[31]);
            int end=trimmedSignature.indexOf(lookupStrings[1])+2;
            if (begin >= 0) {
                if (end > 2) {
                    signatureBytes=trimmedSignature.substring(begin, end).getBytes();
                }
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
        return signatureBytes;
    }

}
