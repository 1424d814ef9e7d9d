package pl.com.galmelix.xml.element;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class SecureDocument extends XmlNodeBase {
	private static final long serialVersionUID = -3115565775712450887L;
	public static final String rootTag;
	private URI location = null;
	private String nodeId = null;
	private DigestInfo digest = null;
	private ChildElement signature = null;	
	private Payload encryption = null;
	private GroupElement keyInfo = null;
	private Envelope3 reference = null;
	private XmlBodyReader extension = null;
	private ProjectDocument transformChain = null;
	private Envelope keyName = null;
	private Playlist referenceList = null;
	private UriMap keyHolder = null;
	private static final String[] lookupNames;

	// Decodes the obfuscated string table.
	static {
		String[] table = new String[16];
		int count = decodeBlob(table, 0, "", '\u0003', 66);
		decodeBlob(table, count, "", '\u0003', 39);
		lookupNames = table;
		rootTag = lookupNames[5];
	}

	// Each segment is preceded by its length; the first length is given separately.
	private static int decodeBlob(String[] table, int count, String blob, char firstLength, int key) {
		int length = blob.length();
		char segmentLength = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			String segment = blob.substring(pos, pos + segmentLength);
			table[count++] = decodeSegment(segment.toCharArray(), key);
			pos += segmentLength;
			if (pos >= length) {
				return count;
			}
			segmentLength = blob.charAt(pos);
		}
	}

	private static String decodeSegment(char[] chars, int key) {
		int j = 0;
		do {
			int mask;
			switch (j % 7) {
				case 0:
					mask = 57;
					break;
				case 1:
					mask = 88;
					break;
				case 2:
					mask = 2;
					break;
				case 3:
					mask = 79;
					break;
				case 4:
					mask = 46;
					break;
				case 5:
					mask = 25;
					break;
				default:
					mask = 124;
					break;
			}
			chars[j] = (char) (chars[j] ^ (key ^ mask));
			j++;
		} while (j < chars.length);
		return new String(chars).intern();
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public URI getLocation() {
		return location;
	}
	
	public void setLocation(URI location) {
		this.location = location;
	}
	
	public ChildElement getSignature() {
		return signature;
	}
	
	public void setSignature(ChildElement signature) {
		this.signature = signature;
	}
	
	public DigestInfo getDigest() {
		return digest;
	}
	
	public void setDigest(DigestInfo digest) {
		this.digest = digest;
	}
	
	public Payload getEncryption() {
		return encryption;
	}
	
	public void setEncryption(Payload encryption) {
		this.encryption = encryption;
	}
	
	public Envelope getKeyName() {
		return keyName;
	}
	
	public void setKeyName(Envelope keyName) {
		this.keyName = keyName;
	}
	
	public GroupElement getKeyInfo() {
		return keyInfo;
	}
	
	public void setKeyInfo(GroupElement keyInfo) {
		this.keyInfo = keyInfo;
	}
	
	public Envelope3 getReference() {
		return reference;
	}

	public void setReference(Envelope3 seed) {
		this.reference = seed;
	}

	public ProjectDocumentBase getTransformChain() {
		return transformChain;
	}

	public void setTransformChain(ProjectDocument transformChain) {
		this.transformChain = transformChain;
	}
	
	public Playlist getReferenceList() {
		return referenceList;
	}

	public void setReferenceList(Playlist referenceList) {
		this.referenceList = referenceList;
	}

	/**
	 * Builds data references from the key holder mappings or, when there is
	 * no key holder, from the links and entries of the reference list.
	 */
	public List<ReferenceWrapper> getDataReferences() {
		final boolean flag = Config.isDisabled();
		List<ReferenceWrapper> ret = new ArrayList<ReferenceWrapper>();
		if (keyHolder != null || !flag) {
			Map<URI, URI> mappings = keyHolder.getMappings();
			for (URI refId : mappings.keySet()) {
				URI outerRef = mappings.get(refId);
				ReferenceWrapper w = new ReferenceWrapper(outerRef);
				w.setDataKey(refId.toASCIIString());
				if (!flag) {
					return ret;
				}
				ret.add(w);
			}
			return ret;
		}
		if (referenceList != null) {
			for (int i = 0; i < referenceList.getLinks().size(); i++) {
				URI dataLink = referenceList.getLinks().get(i);
				String dataKey = "";			
				try {
					dataKey = ByteUtils.toUriString(dataLink);
					// checks that the key is a valid URI
					new URI(ByteUtils.toUriString(dataLink));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				ReferenceWrapper w = new ReferenceWrapper(dataLink);
				w.setDataKey(dataKey);
				ret.add(w);
			}
			for (int i = 0; i < referenceList.getEntries().size(); i++) {
				EncodedDataElement e = referenceList.getEntries().get(i);
				URI dataLink = e.getUri();
				String dataKey = ByteUtils.toUriString(dataLink);
				ReferenceWrapper w = new ReferenceWrapper(e.getData());
				w.setDataKey(dataKey);
				ret.add(w);
			}
		}
		return ret;	
	}
	
	public void setKeyHolder(UriMap keyHolder) {
		this.keyHolder = keyHolder;
	}
	
	public byte[] toXml(String url, String lac) {
		XmlWriter w = new XmlWriter(url, lac);
		w.writeIndented(lookupNames[8]);
		boolean containsXmlHeader = Config.isEnabled();
		w.writeAttribute(lookupNames[1], nodeId);
		w.writeAttribute(lookupNames[0], location.toString());
		w.writeBlankLine(valid);
		w.writeBlankLine(digest.encrypt(url+"", lac));
		if (!containsXmlHeader) {
			if (keyHolder != null) {
				if (keyHolder.getMappings() != null) {
					w.writeBlankLine(keyHolder.encrypt(url+"", lac));
				}
			}
		}
		if (!containsXmlHeader) {
			if (referenceList != null) {
				w.writeBlankLine(referenceList.encrypt(url+"", lac));
			}
		}
		if (!containsXmlHeader) {
			if (encryption != null) {
				w.writeBlankLine(encryption.encrypt(url+"", lac));			
			}
		}
		if (!containsXmlHeader) {
			if (keyInfo != null) {
				w.writeBlankLine(keyInfo.encrypt(url+"", lac));				
			}
			w.writeBlankLine(reference.encrypt(url+"", lac));
		}
		if (!containsXmlHeader) {
			if (extension != null) {
				w.writeBlankLine(extension.encrypt(url+"", lac));			
			}
		}
		if (!containsXmlHeader) {		
			if (transformChain != null) { 
				w.writeBlankLine(transformChain.encrypt(url+"", lac));
			}
		}
		if (keyName != null) {
			w.writeBlankLine(keyName.encrypt(url+"", lac));
		}
		w.writeOpenTag(rootTag);
		byte[] glyph = w.getOutput();
		if (XmlNodeBase.getRegistry() == null) {
			Config.setDisabled(!containsXmlHeader);
		}
		return glyph;
	}
	
	public static SecureDocument parse(Node node) throws XmlException {
		SecureDocument shape = new SecureDocument();
		final boolean flag = Config.isDisabled();
		shape.setNode(node);
		NamedNodeMap attrsNode = node.getAttributes();
		final String[] L = lookupNames;
		try {	
			if (attrsNode.getNamedItem(L[14]) != null) {
				String path = attrsNode.getNamedItem(L[0]).getNodeValue();
				shape.setLocation(new URI(path));
			}	
		} catch (URISyntaxException e) {
			throw new XmlException(e.getMessage(), e);
		}
		Node idNode = attrsNode.getNamedItem(lookupNames[6]);
		NodeList childNodes;
		if (flag) {
			if (idNode != null) {
				shape.setNodeId(attrsNode.getNamedItem(L[1]).getNodeValue());		
			}
			childNodes = node.getChildNodes();
		} else {
			childNodes = idNode.getChildNodes();
		}
		for (int i = 0; flag && i < childNodes.getLength(); i++) {
			String tag = childNodes.item(i).getLocalName();
			if (tag == null) {
				continue;
			}
			if (tag.equals(L[15])) {
				DigestInfo digest = DigestInfo.parse(childNodes.item(i));
				shape.setDigest(digest);
			} else if (childNodes.item(i).getLocalName().equals(L[12])) { 
				Payload encryptionInfo = Payload.parse(childNodes.item(i));
				shape.setEncryption(encryptionInfo);
			} else if (childNodes.item(i).getLocalName().equals(L[11])) { 
				UriMap uriMap = UriMap.fromNode(childNodes.item(i));
				shape.setKeyHolder(uriMap);
			} else if (childNodes.item(i).getLocalName().equals(L[10])) { 
				Playlist b = Playlist.fromNode(childNodes.item(i));
				shape.setReferenceList(b);
			} else if (childNodes.item(i).getLocalName().equals(L[7])) { 
				GroupElement keyInfo = GroupElement.parse(childNodes.item(i));
				shape.setKeyInfo(keyInfo);
			} else if (childNodes.item(i).getLocalName().equals(L[4])) {
				Envelope3 dataSeed = Envelope3.parse(childNodes.item(i));
				shape.setReference(dataSeed);
			} else if (childNodes.item(i).getLocalName().equals(L[3])) {
				ProjectDocument sis = ProjectDocument.parse(childNodes.item(i));
				shape.setTransformChain(sis);
			} else if (childNodes.item(i).getLocalName().equals(L[2])) {
				Envelope cmd = Envelope.parse(childNodes.item(i));
				shape.setKeyName(cmd);
			} else if (childNodes.item(i).getLocalName().equals(L[13])) {
				XmlBodyReader extension = XmlBodyReader.parse(childNodes.item(i));
				shape.setExtension(extension);
			}
		}
		if (childNodes.getLength() == 0) {
			throw new XmlException(L[9]);
		}
		return shape;
	}

	public XmlBodyReader getExtension() {
		return extension;
	}

	public void setExtension(XmlBodyReader extension) {
		this.extension = extension;
	}

}
