/*
 * Static XML helpers built around one shared parser setup. The DOM and SAX factories and the
 * reader get a feature named by a string-table entry turned off, plus both external-entity
 * features. The parse helpers then make the DOM factory namespace aware and non-validating. Search
 * helpers walk a DOM tree depth first for a node by attribute value or local name, and append
 * helpers parse bytes or strings into a temporary document and import a node from it into a target
 * tree. Canonicalization helpers map a CanonicalizationMethods value to a canonicalizer and stream
 * its output to a byte buffer or a digest, with a string table decoded once at class load
 * supplying names, messages and wrapper markup.
 */
package pl.com.galmelix.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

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
import org.apache.xml.security.c14n.implementations.Canonicalizer11_WithComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315OmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315WithComments;
import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclOmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclWithComments;
import pl.com.galmelix.crypto.common.utils.DigestFeeder;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.xml.document.Part;

/**
 * Every method is static, so callers never need an instance; the only shared state is the string
 * table and the static fields declared at the end.
 */
public class DocumentBuilderFactories {

    /**
     * Standard SAX feature names; each configure method sets both to false, so entities declared
     * as external, general or parameter, are not loaded while parsing.
     */
    private static final String EXTERNAL_GENERAL_ENTITIES_FEATURE = "http://xml.org/sax/features/external-general-entities";
    private static final String EXTERNAL_PARAMETER_ENTITIES_FEATURE = "http://xml.org/sax/features/external-parameter-entities";

    /**
     * Filled once in the static block below, in the same order as the encoded array; call sites
     * index it by position, so reordering entries changes which text each call site receives.
     */
    private static final String[] STRINGS;

    static {
        String[] encoded = new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "" };
        // The table gets one decoded entry per encoded entry, twenty in all, which covers the
        // highest index used, 19.
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    // Decodes an XOR-obfuscated string of the string table
    private static String decode(String encoded) {
        // Works on a copy of the characters, so the argument string is left untouched.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats with period five and depends only on position: for example, index 7
            // gives 7 % 5 = 2 and key 94, and index 10 gives key 52 again.
            switch (i % 5) {
            case 0:
                key = 52;
                break;
            case 1:
                key = 33;
                break;
            case 2:
                key = 94;
                break;
            case 3:
                key = 125;
                break;
            default:
                key = 122;
                break;
            }
            // XOR is its own inverse, so applying the same key sequence twice returns the input;
            // an empty input yields an empty result.
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

	/**
	 * Returns a new factory each call with only the entity-related features set; namespace
	 * awareness and validation stay at factory defaults, which each parse helper below sets
	 * explicitly.
	 */
	public static DocumentBuilderFactory createDocumentBuilderFactory() throws ParserConfigurationException {
		DocumentBuilderFactory factory= DocumentBuilderFactory.newInstance();
		configureFactory(factory);
		return factory;
	}

	public static void configureFactory(DocumentBuilderFactory factory) throws ParserConfigurationException {
		// DocumentBuilderFactory.setFeature throws ParserConfigurationException when the parser
		// cannot support a feature, so configuration fails as a whole instead of returning a
		// partly configured factory.
		factory.setFeature(STRINGS[9], false);
		// Never resolve external entities
		factory.setFeature(EXTERNAL_GENERAL_ENTITIES_FEATURE, false);
		factory.setFeature(EXTERNAL_PARAMETER_ENTITIES_FEATURE, false);
		String schemaLanguage = STRINGS[10];
	}

	public static SAXParserFactory createSAXParserFactory() throws SAXNotRecognizedException, SAXNotSupportedException, ParserConfigurationException {
        
        // A fresh SAX factory per call, carrying the same entity settings as the DOM factory.
        SAXParserFactory factory= SAXParserFactory.newInstance();
        configureSaxFactory(factory);
        return factory;
	}

	/**
	 * Applies the same three feature settings as configureFactory, so SAX and DOM parsing treat
	 * entities alike; unknown or unsupported names raise the SAX exceptions in the signature.
	 */
	public static void configureSaxFactory(SAXParserFactory factory) throws SAXNotRecognizedException, SAXNotSupportedException,
			ParserConfigurationException {
		factory.setFeature(STRINGS[9], false);
		// Never resolve external entities
		factory.setFeature(EXTERNAL_GENERAL_ENTITIES_FEATURE, false);
		factory.setFeature(EXTERNAL_PARAMETER_ENTITIES_FEATURE, false);
	}

	/**
	 * For an XMLReader obtained elsewhere, applies the same three settings directly to the reader.
	 */
	public static void configureReader(XMLReader reader) throws SAXNotRecognizedException, SAXNotSupportedException {
		reader.setFeature(STRINGS[9], false);
		// Never resolve external entities
		reader.setFeature(EXTERNAL_GENERAL_ENTITIES_FEATURE, false);
		reader.setFeature(EXTERNAL_PARAMETER_ENTITIES_FEATURE, false);
	}

	
	/**
	 * Pre-order depth-first search returning the first node, in document order, whose attribute
	 * named by table entry 8 equals id exactly (case sensitive). Nodes without an attribute map
	 * return null at once and are not descended into; a Document has no attribute map, so passing
	 * one yields null, which is why callers first step to a top-level element.
	 */
	public static Node findNodeByAttribute(String id, Node node) {
		NamedNodeMap attributes = node.getAttributes();

		if (attributes == null)
			return null;
		if (attributes.getNamedItem(STRINGS[8]) != null
				&& attributes.getNamedItem(STRINGS[8]).getNodeValue().equals(id))
			return node;

		NodeList children = node.getChildNodes();
		if (children == null)
			return null;
		// The first non-null result returns immediately, so a match in an earlier sibling's
		// subtree wins over any later sibling.
		for (int i = 0; i < children.getLength(); i++) {
			Node ret = findNodeByAttribute(id, children.item(i));
            if(ret!=null)
                return ret;
		}
		return null;
	}


	/**
	 * Pre-order search for the first node whose local name equals name. Unlike findNodeByAttribute
	 * it descends from any node, including a Document. Nodes built without namespace awareness
	 * have a null local name and are skipped.
	 */
	public static Node findElementByLocalName(String name, Node node){


        String localName = node.getLocalName();
        if(localName!=null&& localName.equals(name))
            return node;

        NodeList nodeList = node.getChildNodes();
        if (nodeList == null)
            return null;
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node r = findElementByLocalName(name, nodeList.item(i));
            if (r != null)
                return r;

        }

        return null;

	}
	
	
	/**
	 * Skips leading processing instructions and comments so the attribute search starts at the
	 * first other top-level child, normally the root element, since findNodeByAttribute returns
	 * null for a node without attributes.
	 */
	public static Node findFirstElement(String id, Document doc){
		// Get the first child of the XML document
		Node node= doc.getFirstChild();
		// and skip any comment or processing node
        while (true) {
        	if ((node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) || (node.getNodeType() == Node.COMMENT_NODE) ){
        		node= node.getNextSibling();		// Skip 
        		continue;
        	}else{
        		break;
        	}
        }
		return findNodeByAttribute(id, node);

	}

    /**
     * Skips only processing instructions, unlike findFirstElement, so a leading comment is
     * returned as the root.
     */
    public static Node getDocumentRoot(Document doc){
        // Get the first child of the XML document
        Node node=doc.getFirstChild();
        // and skip any processing instruction
        while (node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
            node= node.getNextSibling();		// Skip
        }
        return node;
    }

    /**
     * Parses the bytes with the shared configuration, then searches from the first non-instruction
     * top-level node. It never returns null: a missing id becomes a NoSuchFieldException whose
     * message is table entry 0 followed by the id. Malformed input raises SAXException from parse.
     */
    public static Node findNodeInBytes(String id, byte [] bytes) throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {
    	
		  // Create the builder and parse the file
        DocumentBuilderFactory factory = createDocumentBuilderFactory();
        // Factory is not name space aware by default
        factory.setNamespaceAware(true);
        // Factory is not validating by default
        factory.setValidating(false);
        DocumentBuilder builder= factory.newDocumentBuilder();
		InputStream in= null;

		try{
			in = new ByteArrayInputStream(bytes);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        Document doc= builder.parse(in);
    
        // Get the first child of the XML document
        Node node= doc.getFirstChild();	
		// and skip any processing instruction
		while (true) {
			if (node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
				node= node.getNextSibling();		// Skip 
			}else{
				break;
			}
		}
		Node n= findNodeByAttribute(id, node);
		if (n==null) throw new NoSuchFieldException(STRINGS[0]+id);
    	return n;
    }

	/**
	 * Accepts the match only if its local name equals localName. The match has attributes, so it
	 * is an element, and with namespace-aware parsing its local name is non-null. A missing id and
	 * a wrong name both end in one NoSuchFieldException built from entries 12 and 11 around
	 * localName and id; parse errors still propagate.
	 */
	public static Node findNodeByLocalName(String id, byte[] bytes, String localName) throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {
        Node node = null;
        try {
            node = findNodeInBytes(id, bytes);
            if(!node.getLocalName().equals(localName))
                node = null;
        }catch (NoSuchFieldException ex){
            node=null;
        }
        if (node == null) throw new NoSuchFieldException(STRINGS[12]+localName+STRINGS[11]+id);
        return node;
	}
	
    /**
     * Parses the file, finds the first node carrying the id, serializes it with
     * XmlUtil.serializeNode and decodes the bytes with the charset named by table entry 4. Unlike
     * findNodeInBytes, no match returns null instead of throwing.
     */
    public static String readNodeFromFile(String nodeID, File document) throws Exception{

        // Create the builder and parse the file
        DocumentBuilderFactory factory = createDocumentBuilderFactory();
        // Factory is not name space aware by default
        factory.setNamespaceAware(true);
        // Factory is not validating by default
        factory.setValidating(false);
        DocumentBuilder builder= factory.newDocumentBuilder();

        Document doc= builder.parse(document);
        Node node= findFirstElement(nodeID, doc);

        if(node!=null)
            return new String(XmlUtil.serializeNode(node), STRINGS[4]);

        return null;
   	}    

    /**
     * Every call builds a new factory and builder with the shared entity settings, namespace
     * awareness on and validation off.
     */
    public static Document parseDocument(InputStream stream) throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory factory = createDocumentBuilderFactory();
        // Factory is not name space aware by default
        factory.setNamespaceAware(true);
        // Factory is not validating by default
        factory.setValidating(false);
        DocumentBuilder builder= factory.newDocumentBuilder();
        return builder.parse(stream);

    }

    /**
     * Wraps the bytes in an in-memory stream and reuses parseDocument, so both take the same
     * parser setup.
     */
    public static Document parseDocumentBytes(byte[] bytes) throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {
        return parseDocument(new ByteArrayInputStream(bytes));

    }


    /**
     * When the target node has a namespace URI, the fragment is wrapped between table entries
     * built around the node's prefix and URI. The result is then taken from the first child of the
     * parsed root, so the wrapper itself is never appended and only the fragment's first top-level
     * node is.
     */
    public static Node appendParsedFragment(Node node, byte[] xmlFragment) throws UnsupportedEncodingException, XmlException {
        XMLDecoder decoder = new XMLDecoder();

        String uri = node.getNamespaceURI();
        String prefix = node.getPrefix();


        if(uri!=null){
            // wrap the fragment in an element declaring the node's namespace
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                baos.write((
                        STRINGS[6]+ prefix +STRINGS[5]+uri + STRINGS[3]).getBytes(STRINGS[4]));
                baos.write(xmlFragment);
                baos.write(STRINGS[7].getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }

            Document tmpDoc = decoder.parseDocument(new ByteArrayInputStream(baos.toByteArray()));

            // importNode makes a copy owned by the target's document; appendChild needs that,
            // because the DOM rejects a node from another document with WRONG_DOCUMENT_ERR.
            Node importNode = node.getOwnerDocument().importNode(tmpDoc.getFirstChild().getFirstChild().cloneNode(true), true);
            return node.appendChild(importNode);
        }



        // Without a namespace URI the fragment is parsed as it is, and its first top-level child
        // is imported and appended.
        Document tmpDoc = decoder.parseDocument(new ByteArrayInputStream(xmlFragment));

        Node importNode = node.getOwnerDocument().importNode(tmpDoc.getFirstChild().cloneNode(true), true);
        return node.appendChild(importNode);


    }

    /**
     * str is placed between table entries 15 and 7, encoded with the charset of entry 4 and
     * parsed. The first child of the wrapper root is imported, so str may be content without a
     * single root, but only its first node is appended.
     */
    public static Node appendXmlString(Node node, String str) throws UnsupportedEncodingException, XmlException {
        String elem = STRINGS[15] + str + STRINGS[7];
        XMLDecoder decoder = new XMLDecoder();
        Document tmpDoc = decoder.parseDocument(elem.getBytes(STRINGS[4]));
        Node importNode = node.getOwnerDocument().importNode(tmpDoc.getFirstChild().getFirstChild().cloneNode(true), true);
        return node.appendChild(importNode);
    }

    /**
     * Uses two levels of wrapping: an outer one from entries 15 and 7, and an inner one from
     * entries 14, 5, 3 and 13 around the node's prefix and URI. The imported node is three levels
     * down: root is the outer wrapper, its first child the inner wrapper, and that one's first
     * child the first node of str.
     */
    public static Node appendFragmentWithNamespace(Node node, String str) throws UnsupportedEncodingException, XmlException {
        String wrapperStart = STRINGS[15];
        String uri = node.getNamespaceURI();
        String prefix = node.getPrefix();
        String inner = STRINGS[14] + prefix + STRINGS[5] + uri + STRINGS[3] + str + STRINGS[13];
        String elem = wrapperStart + inner + STRINGS[7];
        XMLDecoder decoder = new XMLDecoder();
        Document tmpDoc = decoder.parseDocument(elem.getBytes(STRINGS[4]));
        Node importNode = node.getOwnerDocument().importNode(tmpDoc.getFirstChild().getFirstChild().getFirstChild().cloneNode(true), true);
        return node.appendChild(importNode);
    }

	/**
	 * Append a <code>fragment</code> to a given node
	 *
	 * <code>fragment</code> is parsed into a temporary document whose root is copied and appended
	 * 
	 * @param node
	 *            the node where to append the fragment
	 * @param fragment
	 *            the fragment to be appended
	 * @return the appended node
	 * @throws Exception
	 */
	public static Node appendXmlFragment(Node node, byte[] fragment) throws Exception {
        XMLDecoder decoder = new XMLDecoder();
        Document tmpDoc = decoder.parseDocument(fragment);

        // The temporary document is dropped after the import; only the copy is attached to node.
        Node importNode = node.getOwnerDocument().importNode(tmpDoc.getFirstChild().cloneNode(true), true);
        return node.appendChild(importNode);
	}
    
	/**
	 * Append parsed <code>nodeBytes</code> content to the root of <code>targetDoc</code>
	 * 
	 * <code>nodeBytes</code> is parsed into a temporary document whose root is copied and appended to <code>targetDoc</code>
	 * 
	 * @param targetDoc
	 *            the document where the node will be appended
	 * @param nodeBytes
	 *            the fragment to be appended
	 * @return the appended node
	 * @throws Exception
	 */
	public static Node appendToDocument(Document targetDoc, byte[] nodeBytes) throws Exception {
		XMLDecoder decoder= new XMLDecoder();
		Document tmpDoc= decoder.parseDocument(nodeBytes);
        // A Document holds at most one element child, so appending an element to a document that
        // already has a root fails with HIERARCHY_REQUEST_ERR.
        Node importNode = targetDoc.importNode(tmpDoc.getFirstChild().cloneNode(true), true);
		return targetDoc.appendChild(importNode);
	}

	/**
	 * Append a deep copy of <code>source</code> to the specified <code>targetNode</code>
	 * 
	 * @param targetNode
	 *            the target destination of the copy
	 * @param source
	 *            the source of the copied node
	 * @return the appended node
	 * @throws Exception
	 */
	public static Node appendCopy(Node targetNode, Node source) throws Exception {
        // targetNode must not itself be a Document, since a Document's getOwnerDocument is null;
        // for documents, appendToDocument imports through the document directly. The source stays
        // where it is, and only the copy is attached.
        Node importNode = targetNode.getOwnerDocument().importNode(source.cloneNode(true), true);
		return targetNode.appendChild(importNode);
	}

    /**
     * Method removeChildNode
     *
     * @param root a <code>Node</code> root document
     * @param child a <code>Node</code> node to remove
     * @throws Exception on error
     */
    public static void removeChildNode(Node root, Node child) throws Exception {
    	// DOM removeChild throws NOT_FOUND_ERR when child is not a direct child of root.
    	root.removeChild(child);
    }

    /**
     * Same parser setup as parseDocument, but a read failure is printed and the method returns
     * null. Malformed XML still raises SAXException, so callers must handle both outcomes.
     */
    public static Document loadDocument(byte[] bytes) throws ParserConfigurationException, SAXException {
        DocumentBuilderFactory factory = createDocumentBuilderFactory();
        // Factory is not name space aware by default
        factory.setNamespaceAware(true);
        // Factory is not validating by default
        factory.setValidating(false);
        DocumentBuilder builder= factory.newDocumentBuilder();
        Document doc = null;
        try {
            doc = builder.parse(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Create a new document as the copy of an existing one (deep)
     *
     * @param doc the <code>Document</code> to copy
     * @return a <code>Document</code> copy of the input
     */
    public static Document copyDocument(Document doc) {
        // A transformer created without a stylesheet copies its source unchanged, and an empty
        // DOMResult makes it build a new Document. Any failure is printed, and whatever the result
        // holds, possibly null, is returned.
        DOMResult domResult = new DOMResult();

        try {
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();

            DOMSource docSource = new DOMSource(doc);
            transformer.transform(docSource, domResult);
        } catch(Exception e) {
        	e.printStackTrace();
        }
        return (Document)domResult.getNode();
    }

    /**
     * Obtain a new UUID Id
     *
     * @return a <code>String</code> with the UUID id
     */
    public static String newUniqueId() {
        // The random part is a version 4 UUID from UUID.randomUUID, 36 characters in the
        // 8-4-4-4-12 hex layout, placed after table entry 19.
        return STRINGS[19] + UUID.randomUUID().toString();
    }

    /**
     * Checks descendants only, never node itself, comparing local names to table entry 16 ignoring
     * case. Each child's subtree is searched before the child's own name, and any hit ends the
     * search with true.
     */
    public static boolean containsNamedElement(Node node) {
        NodeList nl= node.getChildNodes();
        for(int i = 0; i<nl.getLength(); i++){
            Node iNode = nl.item(i);
            if(iNode.hasChildNodes())
                if(containsNamedElement(iNode))return true;
            if(iNode.getLocalName()!=null
                    && iNode.getLocalName().equalsIgnoreCase(STRINGS[16]))
                return true;

        }

        return false;
    }

    /**
     * Every call returns a new canonicalizer instance, so none is shared between calls. A null
     * algorithm, or any value not listed in the switch, leaves the result null, and callers must
     * handle that.
     */
    public static CanonicalizerBase createCanonicalizer(CanonicalizationMethods algorithm) {
    	CanonicalizerBase c14n= null;
    	if(algorithm!=null)
	    	try {
				switch (algorithm) {
				case C14N_OMMIT_COMMENTS:
					c14n= new Canonicalizer20010315OmitComments(); 
					break;
				case C14N_WITH_COMMENTS:
					c14n= new Canonicalizer20010315WithComments(); 
					break;
				case C14N_EXC_OMMIT_COMMENTS:
					c14n=new Canonicalizer20010315ExclOmitComments(); 
					break;
				case C14N_EXC_WITH_COMMENTS:
					c14n=new Canonicalizer20010315ExclWithComments(); 
					break;
				case C14N11_OMMIT_COMMENTS:
					c14n= new Canonicalizer11_OmitComments(); 
					break;
				case C14N11_WITH_COMMENTS:
					c14n= new Canonicalizer11_WithComments(); 
					break;
				default:
					break;
				}
        } 
	    	finally{}
    	return c14n;
    }

	/**
	 * The writer must be set before engineCanonicalizeSubTree, because output goes to it as it is
	 * produced. With no canonicalizer, for example a null algorithm, nothing is written and a
	 * zero-length array is returned.
	 */
	public static byte[] canonicalizeToBytes(CanonicalizationMethods c14nAlgorithm, Node node) throws CanonicalizationException{
		ByteArrayOutputStream canBos= new ByteArrayOutputStream();
		CanonicalizerBase c14n= createCanonicalizer(c14nAlgorithm);
        if (c14n != null) {
            c14n.setWriter(canBos);
            c14n.engineCanonicalizeSubTree(node);
        }
        return canBos.toByteArray();
    }
	
	public static String canonicalizeToString(CanonicalizationMethods c14nAlgorithm, Node node) throws CanonicalizationException, UnsupportedEncodingException{
		byte []c14nBytes= canonicalizeToBytes(c14nAlgorithm, node);
		
		// Decodes the canonical bytes with the charset named by table entry 4; a null algorithm
		// gives an empty string.
		return new String(c14nBytes, STRINGS[4]);
    }

	/**
     * Canonicalize and digest an XML node
     *
     * @param canonicalizationAlgorithm the canonicalization algorithm
     * @param updateNode the <code>Node</code> to canonicalize
     * @param digestAlgorithm the digest algorithm
     * @return a <code>byte[]</code> the digest
     * @throws ParseFailureException
     * @throws NoSuchAlgorithmException
     */
	public static byte[] digestCanonicalForm(CanonicalizationMethods canonicalizationAlgorithm, Node updateNode, SupportedDigestAlgorithm digestAlgorithm) throws NoSuchAlgorithmException, CanonicalizationException{

        // IF dump is required
        if(false){
            MessageDigest digest = MessageDigest.getInstance(digestAlgorithm.toString());
            ByteArrayOutputStream baos= new ByteArrayOutputStream();
            CanonicalizerBase c14n= createCanonicalizer(canonicalizationAlgorithm);
            c14n.setWriter(baos);

            c14n.engineCanonicalizeSubTree(updateNode);
            dumpCounter++;
            try {
 	    		DataWriter.writeData(STRINGS[2]+dumpCounter+STRINGS[1], baos.toByteArray()); 	    		
			} catch (Exception e) {
				e.printStackTrace();
			}

            return baos.toByteArray();
        }

        // The digest algorithm is looked up by the enum's toString, so that text must be a JCA
        // algorithm name, or NoSuchAlgorithmException is thrown.
        MessageDigest digest = MessageDigest.getInstance(digestAlgorithm.toString());

    	// Canonical output is streamed straight into the digest through the feeder rather than
    	// buffered whole. The algorithm must be one that createCanonicalizer maps, because its
    	// result is used without a check.
    	DigestFeeder digestFeeder = new DigestFeeder(digest);  
    	CanonicalizerBase c14n= createCanonicalizer(canonicalizationAlgorithm);
        c14n.setWriter(digestFeeder);
        
        // canonicalize
        c14n.engineCanonicalizeSubTree(updateNode);
    	// Flush and close come before getDigest, so every written byte has passed through the
    	// feeder before the digest is read.
    	digestFeeder.flush();
    	digestFeeder.close();
		return digestFeeder.getDigest();

    }
    /**
     * Method resolveKeyBytes
     *
     * @param keyPart
     * @return a <code>byte[]</code> of the key (Raw)
     * @throws ProviderException
     */
	public static byte[] resolveKeyBytes(Part keyPart) throws ProviderException {
		
		// A recipient takes precedence over the label. With a recipient, the payload is returned
		// raw only when the recipient equals table entry 17, and any other recipient converts it
		// with PublicProvider.b64ToBin.
		if(keyPart.getRecipient()!=null) {
			if(!keyPart.getRecipient().equals(STRINGS[17]))
				return new PublicProvider().b64ToBin(keyPart.getPayload());
			return keyPart.getPayload();
		}
		else
		if(( keyPart.getLabel() == null ) ){
			// With neither recipient nor label, the payload is tried as XML: if it parses, it is
			// returned unchanged, and if parsing throws anything, it is converted with b64ToBin.
			// For example, a payload that parses as XML comes back byte for byte.
			PublicProvider publicProvider= new PublicProvider();
			try{
				parseDocumentBytes(keyPart.getPayload());
				return keyPart.getPayload();
			}catch (Exception ex){
				return publicProvider.b64ToBin(keyPart.getPayload());
			}
			
		}
		else
		if(keyPart.getLabel().equals(STRINGS[18]))
			return new PublicProvider().b64ToBin(keyPart.getPayload());
        else
			return keyPart.getPayload();
		
	}
	
	/**
	 * Returns the payload with none of the checks or conversions in resolveKeyBytes.
	 */
	public static byte[] getRawKeyBytes(Part keyPart) throws ProviderException{		
		return keyPart.getPayload();
	}
	
	/**
	 * Gives callers a builder with the same setup the parse helpers use. DocumentBuilder is not
	 * guaranteed thread safe, so each thread should obtain its own.
	 */
	public static DocumentBuilder createDocumentBuilder() throws ParserConfigurationException{

		DocumentBuilderFactory dbf= createDocumentBuilderFactory();
		dbf.setNamespaceAware(true);
		dbf.setValidating(false);
		return dbf.newDocumentBuilder();

	}
    private static Random random = new Random();
    private static int dumpCounter =0;
}
