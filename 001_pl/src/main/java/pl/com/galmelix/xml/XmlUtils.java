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
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315WithComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer11_WithComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer11_OmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315OmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclWithComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclOmitComments;
import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import pl.com.galmelix.crypto.common.utils.DigestOutputStream;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.xml.signature.XmlItem;

public class XmlUtils {
	
	private static DocumentBuilderFactory namespaceFactory;
	private static DocumentBuilderFactory ignoreWhitespaceFactory;
	private static DocumentBuilderFactory noCommentsFactory;
	
	private static final String[] stringTable;
	
	static {
		String[] table = new String[36];
		int count = 0;
		String pool = "";
		int poolLength = pool.length();
		char partLength = '\u0018';
		int pos = -1;
		// each part is preceded by its length; the first length is given above
		while (true) {
			pos++;
			table[count++] = decodePart(pool.substring(pos, pos + partLength), 112);
			pos += partLength;
			if (pos >= poolLength) {
				break;
			}
			partLength = pool.charAt(pos);
		}
		pool = "";
		poolLength = pool.length();
		partLength = '\u0002';
		pos = -1;
		while (true) {
			pos++;
			table[count++] = decodePart(pool.substring(pos, pos + partLength), 91);
			pos += partLength;
			if (pos >= poolLength) {
				break;
			}
			partLength = pool.charAt(pos);
		}
		stringTable = table;
	}
	
	private static String decodePart(String part, int seed) {
		char[] buffer = part.toCharArray();
		for (int i = 0; i < buffer.length; i++) {
			int keyChar;
			switch (i % 7) {
			case 0: keyChar = 90; break;
			case 1: keyChar = 7; break;
			case 2: keyChar = 11; break;
			case 3: keyChar = 61; break;
			case 4: keyChar = 76; break;
			case 5: keyChar = 26; break;
			default: keyChar = 1; break;
			}
			buffer[i] = (char) (buffer[i] ^ (seed ^ keyChar));
		}
		return new String(buffer).intern();
	}
	
	public static synchronized DocumentBuilderFactory getNamespaceFactory()  {
		try {
			if(namespaceFactory == null) {
				namespaceFactory = DocumentBuilderFactory.newInstance();
				namespaceFactory.setNamespaceAware(true);
				namespaceFactory.setValidating(false);
				configureFactory(namespaceFactory);
			}
			return namespaceFactory;
		} catch(ParserConfigurationException pcex) { System.err.println(pcex.getLocalizedMessage());}
		
		return namespaceFactory;
	}
	
	public static synchronized DocumentBuilderFactory  getIgnoreWhitespaceFactory() { 
		try {
			if(ignoreWhitespaceFactory == null) {
				ignoreWhitespaceFactory = DocumentBuilderFactory.newInstance();
				ignoreWhitespaceFactory.setNamespaceAware(true);
				ignoreWhitespaceFactory.setValidating(false);
				ignoreWhitespaceFactory.setIgnoringElementContentWhitespace(false);
				configureFactory(ignoreWhitespaceFactory);
			}
			return ignoreWhitespaceFactory;
		} catch(ParserConfigurationException pcex) { System.err.println(pcex.getLocalizedMessage());}
		
		return ignoreWhitespaceFactory;
	}
	
	public static synchronized DocumentBuilderFactory  getNoCommentsFactory()  {
		try {
			if(noCommentsFactory == null) {
				noCommentsFactory = DocumentBuilderFactory.newInstance();
				noCommentsFactory.setNamespaceAware(true);
				noCommentsFactory.setValidating(false);
				noCommentsFactory.setIgnoringElementContentWhitespace(false);
				noCommentsFactory.setIgnoringComments(false);
				configureFactory(noCommentsFactory);
			}
			return noCommentsFactory;
		} catch(ParserConfigurationException pcex) { System.err.println(pcex.getLocalizedMessage());}
		
		return noCommentsFactory;
	}
	
	public static void configureFactory(DocumentBuilderFactory factory)  throws ParserConfigurationException {
		try {
			factory.setFeature(stringTable[9],false);
			factory.setFeature(stringTable[26],false);
			factory.setFeature(stringTable[28],false);
			factory.setFeature(stringTable[35],false);
		}
		catch(Exception ex) { ; }
	}
	
	public static SAXParserFactory createSaxFactory() throws SAXNotRecognizedException, SAXNotSupportedException, ParserConfigurationException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		configureSaxFactory(factory);
		return factory;
	}
	
	public static void configureSaxFactory(SAXParserFactory factory) throws SAXNotRecognizedException, SAXNotSupportedException, ParserConfigurationException {
		try {
			factory.setFeature(stringTable[26],false);
			factory.setFeature(stringTable[1],true);
		}
		catch(Exception ex) { ; }
	}
	
	public static void configureReader(XMLReader reader) throws SAXNotRecognizedException, SAXNotSupportedException {
		reader.setFeature(stringTable[16], false);
		reader.setFeature(stringTable[22], false);
		reader.setFeature(stringTable[14], false);
	}
	
	public static Node findNodeByAttribute(String id, Node root) {
		Node node = root;

		NamedNodeMap attrMap = root.getAttributes();
		if(attrMap == null) {
			return null;
		}
		Node attr = attrMap.getNamedItem(stringTable[29]);
		if(attr == null) {
			attr = attrMap.getNamedItem(stringTable[20]);
			if(attr == null) {
				attr = attrMap.getNamedItem(stringTable[34]);
			}
		}

		if(attr != null) {
			Node uattr = attrMap.getNamedItem(stringTable[11]);
			if(uattr == null) {
				uattr = attrMap.getNamedItem(stringTable[10]);
				if(uattr == null) {
					uattr = attrMap.getNamedItem(stringTable[2]);
				}
			}

			if(uattr.getNodeValue().equals(id)) {
				return node;
			}
		}

		NodeList children = root.getChildNodes();
		if (children != null) {
			for (int i=0; i<children.getLength(); i++) {
				node = findNodeByAttribute(id, children.item(i));
				if (node != null) {
					return node;
				}
			}
		}
		return null;
	}

	public static Node findNodeByLocalName(String name, Node root) {
		Node node = root;
		String localName = root.getLocalName();
		if (localName != null) {
			if (localName.equals(name)) {
				return root;
			}
		}

		            NodeList children = root.getChildNodes();
		            if (children != null) {
		            	for (int i=0; i<children.getLength(); i++) {
		            		node = findNodeByLocalName(name, children.item(i));
		            		if (node != null) {
		            			return node;
		            		}
		            	}
		            }
		            return null;
	}
	
	public static Node findNodeInDocument(String id,Document doc) {
		Node next = doc.getFirstChild();
		while (true) {
			if (next.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
				next = next.getNextSibling(); 
				continue;
			}
			if (next.getNodeType() != Node.COMMENT_NODE) {
				return findNodeByAttribute(id, next);
			}
			next = next.getNextSibling();
		}
	}
	
	
	public static Node getRootElement(Document doc) {
		Node next = doc.getFirstChild();
		while (true) {
			if (next.getNodeType() != Node.ELEMENT_NODE) {
				next = next.getNextSibling(); 
				continue;
			}
			return next;
		}
	}
	
	public static Node getDocumentElement(Document doc) {
		Node next = doc.getFirstChild();
		while (true) {
			if (next.getNodeType() != Node.ELEMENT_NODE) {
				next = next.getNextSibling(); 
				continue;
			}
			return next;
		}
	}
	
	public static Node parseNode(String id, byte[] xml) throws NoSuchFieldException,ParserConfigurationException,SAXException,IOException {
		InputStream is = null;
		Node n = null;
		try {
		    is = new ByteArrayInputStream(xml);
		    
		    n = parseNodeFromStream(id,is);
		    
		} finally {
			if (is != null) {
			   is.close();
			}
		}
		return n;
	}
	
	public static Node parseNodeFromStream(String id, InputStream is) throws NoSuchFieldException,ParserConfigurationException,SAXException,IOException {
		DocumentBuilderFactory dbf = XmlUtils.getNamespaceFactory();
    	dbf.setNamespaceAware(true);
	    dbf.setValidating(false);
	    DocumentBuilder db = dbf.newDocumentBuilder();
	     
	    Document doc = db.parse(is);
	    
	    Node next = doc.getFirstChild();
		while (true) {
			if (next.getNodeType() != Node.ELEMENT_NODE) {
				next = next.getNextSibling(); 
				continue;
			}
			Node node = findNodeByAttribute(id, next);
			if(node != null) {
				return node;
			}
			throw new NoSuchFieldException(stringTable[32] + id);
		}
	}
	
	public static Node parseNamedNode(String id, InputStream is, String name) throws NoSuchFieldException,ParserConfigurationException,SAXException,IOException {
		 Node value = null;
	    
		 try {
			 value = parseNodeFromStream(id, is);

			 if(!value.getLocalName().equals(name)) {
				 value = null;
			 }
		 } catch (NoSuchFieldException ex) {
			 // reported below in the same way as a name mismatch
		 }
	    
		 if(value == null) {
			 throw(new NoSuchFieldException(stringTable[23] + name + stringTable[0] + id));
		 }
		 return value;
	}
		
		
	public static String readTextById(String id, InputStream si) throws Exception {
	    InputStream is = si;
	    try {
			DocumentBuilderFactory dbf = XmlUtils.getNamespaceFactory();			
		    DocumentBuilder db = dbf.newDocumentBuilder();
		     
		    Document doc = db.parse(is);
		    
		    Node node = findNodeInDocument(id,doc);
		    if (node != null) {
		    	String out = new String(XmlSerializer.serializeNode(node),stringTable[21]);
		        return out;
		    }
		    
            return null;
	    } finally {
	        if (is != null) is.close();
	    }
	}
	
	public static Document parseDocument(InputStream si) throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dbf = XmlUtils.getNamespaceFactory();
	    DocumentBuilder db = dbf.newDocumentBuilder();
	    Document doc = db.parse(si);
	    return doc;
	}
	
	public static Document parseDocumentBytes(byte[] buf) throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {
		return parseDocument(new ByteArrayInputStream(buf));
	}
	
	public static Node appendNamespacedXml(Node node, byte[] xml) throws UnsupportedEncodingException, XmlEngineException {
        XMLDecoder xml_reader = new XMLDecoder();
        
        String wholens = node.getNamespaceURI();
        String prefix = node.getPrefix();
        
        if (wholens != null) {
        	ByteArrayOutputStream bos = new ByteArrayOutputStream();
        	try {
			bos.write((stringTable[30] + prefix + stringTable[33] + wholens + stringTable[18]).getBytes(stringTable[21]));
			bos.write(xml);
			
			bos.write(stringTable[25].getBytes());
			
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			Document tempDoc = xml_reader.parseDocument(new ByteArrayInputStream(bos.toByteArray()));
        
			Node parsedNode = node.getOwnerDocument().importNode(tempDoc.getFirstChild().getFirstChild().cloneNode(true), true);
			
			return node.appendChild(parsedNode);
        }
        
        Document tempDoc = xml_reader.parseDocument(new ByteArrayInputStream(xml));
        Node parsedNode = node.getOwnerDocument().importNode(tempDoc.getFirstChild().cloneNode(true), true);
		
		return node.appendChild(parsedNode);
	}
	
	 public static Node appendXmlString(Node node, String dataString) throws UnsupportedEncodingException, XmlEngineException {
        String nsDecl = stringTable[27] + dataString + stringTable[15];
       
        XMLDecoder xml_reader = new XMLDecoder();
        Document tempDoc = xml_reader.parseDocument(nsDecl.getBytes(stringTable[31]));
        Node parsedNode = node.getOwnerDocument().importNode(tempDoc.getFirstChild().getFirstChild().cloneNode(true), true);
        
        return node.appendChild(parsedNode);
     }
	
	public static Node appendPrefixedXml(Node node, String dataString) throws UnsupportedEncodingException, XmlEngineException {
		String str = "";
		String wholens = node.getNamespaceURI();
	    String prefix = node.getPrefix();
        str += stringTable[8] + prefix + stringTable[4]
			+ wholens
			+ stringTable[3];
		     str += dataString;
		     str += stringTable[19];
		
		    
        XMLDecoder xml_reader = new XMLDecoder();
        
        str = stringTable[17] + str + stringTable[25];
        
        Document tempDoc = xml_reader.parseDocument(str.getBytes(stringTable[21]));
        Node parsedNode = node.getOwnerDocument().importNode(tempDoc.getFirstChild().getFirstChild().getFirstChild().cloneNode(true), true);
       
        Node test = node.appendChild(parsedNode);
        
        return test;
     }
	
	 public static Node appendXmlBytes(Node node, byte[] data) throws Exception {
        
        XMLDecoder xml_reader = new XMLDecoder();
        Document tempDoc = xml_reader.parseDocument(data);
        Node parsedNode = node.getOwnerDocument().importNode(tempDoc.getFirstChild().cloneNode(true), true);
        return node.appendChild(parsedNode);
     }
	 
	 public static Node appendXmlToDocument(Document doc,byte[] data) throws Exception {
		 XMLDecoder xml_reader = new XMLDecoder();
		 Document xml = xml_reader.parseDocument(data);
		 Node n = xml.getFirstChild();
		 n = doc.importNode(n.cloneNode(true), true);
		 return doc.appendChild(n);
	 }
	 
	 public static Node appendCopy(Node dest, Node source) throws Exception {
		 Node node;
	     node = dest.getOwnerDocument().importNode(source.cloneNode(true), true);
		 return dest.appendChild(node);
	 }
	 
	 public static void removeNode(Node dest, Node node) throws Exception {
		 dest.removeChild(node);
	 }
	 
	 public static Document parseDocumentQuietly(byte[] xml) throws ParserConfigurationException, SAXException {
		 DocumentBuilder db = XmlUtils.getNamespaceFactory().newDocumentBuilder();
		 Document doc = null;
		 try {
		     doc = db.parse(new ByteArrayInputStream(xml));
		 }
		 catch (IOException e) {
		      e.printStackTrace();
		 }
		 return doc;
	 }
	 
	 public static Document parseStreamQuietly(ByteArrayInputStream
	            input) throws ParserConfigurationException, SAXException {
	        DocumentBuilder db = XmlUtils.getNamespaceFactory().newDocumentBuilder();
	        Document doc = null;
	        try {
	            doc = db.parse(input);
	        }
	        catch (IOException e) {
	            e.printStackTrace();
	        }
	        return doc;
	    }
	 
	 public static  String generateId() {
		 return generateIdWithPrefix(stringTable[24]);
	 }
	 
	 public static String generateIdWithPrefix(String prefix) {
		    UUID id = UUID.randomUUID();
		    
		    String name = prefix + id.toString();
		    return name;
	 }
	
	 public static boolean hasChildWithName(Node node) {
		 NodeList list = node.getChildNodes();
		 for(int i = 0; i < list.getLength(); i++) {
			 Node child = list.item(i);
			 if(child.hasChildNodes() && hasChildWithName(child)) return true;
			 if(child.getLocalName() != null && child.getLocalName().equalsIgnoreCase(stringTable[7])) return true;
		 }
		
		 return false;
	 }
	 
	 public static CanonicalizerBase createCanonicalizer(CanonicalizationMethods algorithmEnum) {
		 if (algorithmEnum != null) {
		    switch (algorithmEnum) {
		        case C14N_OMMIT_COMMENTS: return new Canonicalizer20010315OmitComments();
		        case C14N_WITH_COMMENTS: return new Canonicalizer20010315WithComments();
		        case C14N_EXC_OMMIT_COMMENTS: return new Canonicalizer20010315ExclOmitComments();
		        case C14N_EXC_WITH_COMMENTS: return new Canonicalizer20010315ExclWithComments();
		        case C14N11_OMMIT_COMMENTS: return new Canonicalizer11_OmitComments();
		        case C14N11_WITH_COMMENTS: return new Canonicalizer11_WithComments();
		        default: break;
		    }
		 }
		    return null;
		}

	 public static  byte[] canonicalize(CanonicalizationMethods algorithmEnum, Node node) throws
	CanonicalizationException {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			
			CanonicalizerBase canonicalizer = createCanonicalizer(algorithmEnum);
			
			if (canonicalizer != null) {
				canonicalizer.setWriter(bos);
				canonicalizer.engineCanonicalizeSubTree(node);
			}
			
			return bos.toByteArray();
			
	}
	
	 public static String canonicalizeToString(CanonicalizationMethods algorithmEnum, Node node) throws
	CanonicalizationException, UnsupportedEncodingException {
			byte[] cxml = canonicalize(algorithmEnum, node);
			String cxmlString = new String(cxml,stringTable[21]);
			return cxmlString;
	}
	
	private static int digestCounter = 0;

	 public static byte[] digestCanonical(CanonicalizationMethods c14nAlgo, Node node, SupportedDigestAlgorithm inDAlgo) throws NoSuchAlgorithmException,
CanonicalizationException {

		 if (false) {
			 MessageDigest messageDigestTest;
			 messageDigestTest = MessageDigest.getInstance(inDAlgo.toString());
			 
			 ByteArrayOutputStream bosTest = new ByteArrayOutputStream();
			 
			 CanonicalizerBase canonicalizer = createCanonicalizer(c14nAlgo);
			
			 canonicalizer.setWriter(bosTest);
			 canonicalizer.engineCanonicalizeSubTree(node);
			           
			 digestCounter++;
			
			 try {
				 DataWriter.writeData(stringTable[12]+digestCounter+stringTable[6],bosTest.toByteArray());
			 }
			 catch(Exception ex) {
				 ex.printStackTrace();
			 }
			 
			 return bosTest.toByteArray();
		 }
		 
		MessageDigest messageDigest;
		messageDigest = MessageDigest.getInstance(inDAlgo.toString());  
		DigestOutputStream digestOutputStream = new DigestOutputStream(messageDigest);
		CanonicalizerBase canonicalizer = createCanonicalizer(c14nAlgo);
		
		canonicalizer.setWriter(digestOutputStream);
		canonicalizer.engineCanonicalizeSubTree(node);
		
		     
		digestOutputStream.flush();
		digestOutputStream.close();
 		
		return digestOutputStream.computeDigest();
	
	}
	
	 public static byte[] decodeValue(XmlItem value) throws ProviderException {
		if (value.getType() != null) {	
			if (!value.getType().equals(stringTable[5])){
				return new PublicProvider().b64ToBin(value.getData());
			}
			return value.getData();
		}
		if (value.getName() != null) {
			if (value.getName().equals(stringTable[13])) {
				return new PublicProvider().b64ToBin(value.getData());
			}
			return value.getData();
		}
		PublicProvider cp = new PublicProvider();
		try {
			parseDocumentBytes(value.getData());
			return value.getData();
		} catch (Exception ex) {
			// data that does not parse as XML is taken as Base64
			return cp.b64ToBin(value.getData());
		}
	}
	
	 public static byte[] getRawBytes(XmlItem value) throws ProviderException {
		return value.getData();
	}
	
	 public static DocumentBuilder createDocumentBuilder() throws ParserConfigurationException {
		return XmlUtils.getNamespaceFactory().newDocumentBuilder();
	}
	
	 public static Document copyDocument(Document doc) {
		DOMResult result = new DOMResult();
		try {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), result);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return (Document) result.getNode();
	}
	
	 public static byte[] documentToBytes(Document doc) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		StreamResult result = new StreamResult(bos);
		try {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), result);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return bos.toByteArray();
	}

}
