/*
 * Serves as the abstract base for the algorithm and transform segments of a signature structure,
 * holding an algorithm URI and a digest value for each instance. create picks a concrete subclass
 * by matching a URI, case-insensitively, against entries in constants. fromNode reads the URI from
 * an element's attribute, builds a default segment through create, and then returns a more
 * specific segment if it finds a recognized child element. Subclasses implement both apply
 * overloads to write themselves out as markup.
 */
package pl.com.galmelix.xml.algorithm;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase2;

public abstract class Segment extends XmlNodeBase2 {
	
	/**
	 * Assigned once from constants[9] at the end of the static initializer, so it is ready before
	 * any instance exists.
	 */
	public static final String namespace;
	
	protected String digestValue = null;
	protected String algorithmUri = null;
	
	private static final String[] constants;
	
	static {
		// This fills ten entries in two passes, as in DigestAlgorithm, with its own mask cycle,
		// length characters and keys.
		String[] strings = new String[10];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int partLength = ',';
		int position = -1;
		int key = 24;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			int index = 0;
			// each character is masked with the block key and a repeating seven-value table
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 22;
						break;
					case 1:
						mask = 72;
						break;
					case 2:
						mask = 24;
						break;
					case 3:
						mask = 122;
						break;
					case 4:
						mask = 117;
						break;
					case 5:
						mask = 96;
						break;
					default:
						mask = 50;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			if ((position += partLength) < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = "".length();
			partLength = '#';
			position = -1;
			key = 42;
			lastBlock = true;
		}
		constants = strings;
		namespace = constants[9];
	}
	
	public Segment() {}
	
	public String getAlgorithmUri() {
		return algorithmUri;
	}
	
	public void setAlgorithmUri(String algorithmUri) {
		this.algorithmUri = algorithmUri;
	}
	
	public abstract byte[] apply(String bufferId, String encoding);
	
	public abstract byte[] apply(String prefix, String bufferId, String encoding); 
	
	/**
	 * The specific URIs are tested before CanonicalizationMethods.isSupported, so a URI matching
	 * one of them gets that class rather than DigestAlgorithm. An unmatched URI yields null, a
	 * constructor failure is printed and yields null, and a null uri throws NullPointerException.
	 */
	public static Segment create(String uri) {
		Segment algorithm = null;
		if(uri.equalsIgnoreCase(constants[3])) {
			try {
				algorithm = new XPathQuery(constants[8]);
				algorithm.setAlgorithmUri(uri);
				return algorithm;
			} catch(Exception e) {
				e.printStackTrace();
				return algorithm;
			}
		}
		
		if(uri.equalsIgnoreCase(constants[0])) {
			try {
				algorithm = new XPathQuery(null);
				algorithm.setAlgorithmUri(uri);
				return algorithm;
			} catch(Exception e) {
				e.printStackTrace();
				return algorithm;
			}
		}
		
		if(uri.equalsIgnoreCase(constants[1])) {
			try {
				algorithm = new DocumentSigner(null);
				algorithm.setAlgorithmUri(uri);
				return algorithm;
			} catch(Exception e) {
				e.printStackTrace();
				return algorithm;
			}
		}
		
		if(uri.equalsIgnoreCase(constants[7])) {
			try {
				algorithm = new DocumentEncryptor(null);
				algorithm.setAlgorithmUri(uri);
				return algorithm;
			} catch(Exception e) {
				e.printStackTrace();
				return algorithm;
			}
		}
		
		if(CanonicalizationMethods.isSupported(uri)) {
			algorithm = new DigestAlgorithm();
			algorithm.setAlgorithmUri(uri);
			return algorithm;
		}
		
		// This is the last check, and it falls through to the shared return, so a non-matching URI
		// leaves algorithm null.
		if(uri.equalsIgnoreCase(constants[5])) {
			algorithm = new Base64Transform();
			algorithm.setAlgorithmUri(uri);
		}
		
		return algorithm;
	}
	
	/**
	 * A missing attribute makes getNamedItem return null and the call throws, and a URI that
	 * create rejects makes setNode throw on null.
	 */
	public static Segment fromNode(Node node) throws XmlException {
		String algorithmUri = node.getAttributes().getNamedItem(constants[2]).getNodeValue();
		
		Segment query;
		Node element;//encryption
		Segment signature;
		Segment encryption;
		
		Segment algorithm = create(algorithmUri);
		algorithm.setNode(node);
		NodeList nodes = node.getChildNodes();
		// Only the first child element that matches a rule is used, and text or comment children
		// with no local name are skipped. A segment built from a child is still given the parent
		// node, not the child.
		for(int i=0; i<nodes.getLength();++i) {
			if(nodes.item(i).getLocalName() == null)
				continue;
			
			if(nodes.item(i).getLocalName().equals(XPathQuery.getTagName()) &&
				!nodes.item(i).getNamespaceURI().equalsIgnoreCase(constants[6])) {
				query = XPathQuery.fromNode(nodes.item(i));
				query.setAlgorithmUri(algorithmUri);
				query.setNode(node);
				return query;
			}
			
			// The same tag name leads to DocumentSigner instead of XPathQuery when the child's
			// namespace equals constants[6].
			if(nodes.item(i).getLocalName().equals(XPathQuery.getTagName()) &&
				nodes.item(i).getNamespaceURI().equalsIgnoreCase(constants[6])) {
				signature = DocumentSigner.fromNode2(nodes.item(i));
				signature.setAlgorithmUri(algorithmUri);
				signature.setNode(node);
				return signature;
			}
			
			if(nodes.item(i).getLocalName().equals(DocumentEncryptor.getName()) &&
				nodes.item(i).getNamespaceURI().equalsIgnoreCase(constants[4])) {
				element = nodes.item(i);
				encryption = DocumentEncryptor.fromNode4(element);
				encryption.setAlgorithmUri(algorithmUri);
				encryption.setNode(node);
				return encryption;
			}
		}
		
		// The create result is returned only when no child matched any rule.
		return algorithm;
	}
	
	public String getDigestValue() {
		return digestValue;
	}
	
	public void setDigestValue(String digestValue) {
		this.digestValue = digestValue;
	}
}
