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
import pl.com.galmelix.xml.tasks.AbstractResultType;
import pl.com.galmelix.xml.tasks.AttachmentMap;
import pl.com.galmelix.xml.tasks.Attachments;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.Format;
import pl.com.galmelix.xml.tasks.GMTTime;
import pl.com.galmelix.xml.tasks.SignatureToCreate;
import pl.com.galmelix.xml.tasks.SignedData;
import pl.com.galmelix.xml.tasks.SignedDataExport;
import pl.com.galmelix.xml.tasks.TimeStampList;
import pl.com.galmelix.xml.tasks.VerificationProperties;
import pl.com.galmelix.xml.tasks.VerificationResult;

public class SecureDocument extends XmlNodeBase {
	private static final long serialVersionUID = -3115565775712450887L;
	public static final String rootTag;
	private URI location = null;
	private String nodeId = null;
	private Format digest = null;
	private GMTTime signature = null;	
	private SignedData encryption = null;
	private TimeStampList keyInfo = null;
	private VerificationProperties reference = null;
	private SignatureToCreate extension = null;
	private VerificationResult transformChain = null;
	private SignedDataExport keyName = null;
	private Attachments referenceList = null;
	private AttachmentMap keyHolder = null;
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
	
	public GMTTime getSignature() {
		return signature;
	}
	
	public void setSignature(GMTTime signature) {
		this.signature = signature;
	}
	
	public Format getDigest() {
		return digest;
	}
	
	public void setDigest(Format digest) {
		this.digest = digest;
	}
	
	public SignedData getEncryption() {
		return encryption;
	}
	
	public void setEncryption(SignedData encryption) {
		this.encryption = encryption;
	}
	
	public SignedDataExport getKeyName() {
		return keyName;
	}
	
	public void setKeyName(SignedDataExport keyName) {
		this.keyName = keyName;
	}
	
	public TimeStampList getKeyInfo() {
		return keyInfo;
	}
	
	public void setKeyInfo(TimeStampList keyInfo) {
		this.keyInfo = keyInfo;
	}
	
	public VerificationProperties getReference() {
		return reference;
	}

	public void setReference(VerificationProperties seed) {
		this.reference = seed;
	}

	public AbstractResultType getTransformChain() {
		return transformChain;
	}

	public void setTransformChain(VerificationResult transformChain) {
		this.transformChain = transformChain;
	}
	
	public Attachments getReferenceList() {
		return referenceList;
	}

	public void setReferenceList(Attachments referenceList) {
		this.referenceList = referenceList;
	}

	/**
	 * Builds data references from the key holder mappings or, when there is
	 * no key holder, from the links and entries of the reference list.
	 */
	public List<ReferenceWrapper> getDataReferences() {
		final boolean enabled = DataObject.isEnabled();
		List<ReferenceWrapper> ret = new ArrayList<ReferenceWrapper>();
		if (keyHolder != null || !enabled) {
			Map<URI, URI> mappings = keyHolder.getAttachments();
			for (URI refId : mappings.keySet()) {
				URI outerRef = mappings.get(refId);
				ReferenceWrapper w = new ReferenceWrapper(outerRef);
				w.setId(refId.toASCIIString());
				if (!enabled) {
					return ret;
				}
				ret.add(w);
			}
			return ret;
		}
		if (referenceList != null) {
			for (int i = 0; i < referenceList.getAttachments().size(); i++) {
				URI dataLink = referenceList.getAttachments().get(i);
				String dataKey = "";			
				try {
					dataKey = ByteUtils.toUriString(dataLink);
					// checks that the key is a valid URI
					new URI(ByteUtils.toUriString(dataLink));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				ReferenceWrapper w = new ReferenceWrapper(dataLink);
				w.setId(dataKey);
				ret.add(w);
			}
			for (int i = 0; i < referenceList.getAttachmentsBuffers().size(); i++) {
				Base64Binary e = referenceList.getAttachmentsBuffers().get(i);
				URI dataLink = e.getURI();
				String dataKey = ByteUtils.toUriString(dataLink);
				ReferenceWrapper w = new ReferenceWrapper(e.getBinValue());
				w.setId(dataKey);
				ret.add(w);
			}
		}
		return ret;	
	}
	
	public void setKeyHolder(AttachmentMap keyHolder) {
		this.keyHolder = keyHolder;
	}
	
	public byte[] toXml(String url, String lac) {
		XmlWriter w = new XmlWriter(url, lac);
		w.writeIndented(lookupNames[8]);
		boolean containsXmlHeader = DataObject.isDisabled();
		w.writeAttribute(lookupNames[1], nodeId);
		w.writeAttribute(lookupNames[0], location.toString());
		w.writeBlankLine(valid);
		w.writeRawBytes(digest.encodeXML(url+"", lac));
		if (!containsXmlHeader) {
			if (keyHolder != null) {
				if (keyHolder.getAttachments() != null) {
					w.writeRawBytes(keyHolder.encodeXML(url+"", lac));
				}
			}
		}
		if (!containsXmlHeader) {
			if (referenceList != null) {
				w.writeRawBytes(referenceList.encodeXML(url+"", lac));
			}
		}
		if (!containsXmlHeader) {
			if (encryption != null) {
				w.writeRawBytes(encryption.encodeXML(url+"", lac));			
			}
		}
		if (!containsXmlHeader) {
			if (keyInfo != null) {
				w.writeRawBytes(keyInfo.encodeXML(url+"", lac));				
			}
			w.writeRawBytes(reference.encodeXML(url+"", lac));
		}
		if (!containsXmlHeader) {
			if (extension != null) {
				w.writeRawBytes(extension.encodeXML(url+"", lac));			
			}
		}
		if (!containsXmlHeader) {		
			if (transformChain != null) { 
				w.writeRawBytes(transformChain.encodeXML(url+"", lac));
			}
		}
		if (keyName != null) {
			w.writeRawBytes(keyName.encodeXML(url+"", lac));
		}
		w.writeOpenTag(rootTag);
		byte[] glyph = w.getOutput();
		if (XmlNodeBase.getRegistry() == null) {
			DataObject.setEnabled(!containsXmlHeader);
		}
		return glyph;
	}
	
	public static SecureDocument parse(Node node) throws XmlException {
		SecureDocument shape = new SecureDocument();
		final boolean enabled = DataObject.isEnabled();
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
		if (enabled) {
			if (idNode != null) {
				shape.setNodeId(attrsNode.getNamedItem(L[1]).getNodeValue());		
			}
			childNodes = node.getChildNodes();
		} else {
			childNodes = idNode.getChildNodes();
		}
		for (int i = 0; enabled && i < childNodes.getLength(); i++) {
			String tag = childNodes.item(i).getLocalName();
			if (tag == null) {
				continue;
			}
			if (tag.equals(L[15])) {
				Format digest = Format.decode(childNodes.item(i));
				shape.setDigest(digest);
			} else if (childNodes.item(i).getLocalName().equals(L[12])) { 
				SignedData encryptionInfo = SignedData.decode(childNodes.item(i));
				shape.setEncryption(encryptionInfo);
			} else if (childNodes.item(i).getLocalName().equals(L[11])) { 
				AttachmentMap uriMap = AttachmentMap.decode(childNodes.item(i));
				shape.setKeyHolder(uriMap);
			} else if (childNodes.item(i).getLocalName().equals(L[10])) { 
				Attachments b = Attachments.decode(childNodes.item(i));
				shape.setReferenceList(b);
			} else if (childNodes.item(i).getLocalName().equals(L[7])) { 
				TimeStampList keyInfo = TimeStampList.decode(childNodes.item(i));
				shape.setKeyInfo(keyInfo);
			} else if (childNodes.item(i).getLocalName().equals(L[4])) {
				VerificationProperties dataSeed = VerificationProperties.decode(childNodes.item(i));
				shape.setReference(dataSeed);
			} else if (childNodes.item(i).getLocalName().equals(L[3])) {
				VerificationResult sis = VerificationResult.decode(childNodes.item(i));
				shape.setTransformChain(sis);
			} else if (childNodes.item(i).getLocalName().equals(L[2])) {
				SignedDataExport cmd = SignedDataExport.decode(childNodes.item(i));
				shape.setKeyName(cmd);
			} else if (childNodes.item(i).getLocalName().equals(L[13])) {
				SignatureToCreate extension = SignatureToCreate.decode(childNodes.item(i));
				shape.setExtension(extension);
			}
		}
		if (childNodes.getLength() == 0) {
			throw new XmlException(L[9]);
		}
		return shape;
	}

	public SignatureToCreate getExtension() {
		return extension;
	}

	public void setExtension(SignatureToCreate extension) {
		this.extension = extension;
	}

}
