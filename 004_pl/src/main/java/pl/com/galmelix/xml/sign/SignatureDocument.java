package pl.com.galmelix.xml.sign;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.TbsCertificate;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * XML element holding a transform, signature method, key info, references,
 * objects, header, trailer, footer and signature value.
 * 
 */
public class SignatureDocument extends NodeHolder{
	
	public static final String rootName;
	
	private TransformElement transform = null;
	private SignatureMethodElement signatureMethod = null;
	private KeyInfo keyInfo = null;
	private ArrayList references = new ArrayList();
	private ArrayList objects = new ArrayList();
	
	private HeaderElement header = null;
	private TrailerElement trailer = null;
	private FooterElement footer = null;
	
	private SignatureValue signatureValue = null;


	
	public ReferenceElement[] getReferences() {
		ReferenceElement result[] = new ReferenceElement[references.size()];
		result = (ReferenceElement[])references.toArray(result);
		return result;
	}

	public ObjectElement[] getObjects() {
		ObjectElement result[] = new ObjectElement[objects.size()];
		result = (ObjectElement[])objects.toArray(result);
		return result;
	}
	
	public SignatureValue getSignatureValue() {
		return signatureValue;
	}
	
	public void setSignatureValue(SignatureValue newSig) {
		signatureValue = newSig;
	}
	
	public ArrayList getObjectList() {
		return objects;
	}

	/**
	 * @return the keyInfo
	 */
	public KeyInfo getKeyInfo() {
		return keyInfo;
	}

	/**
	 * @param keyInfo the keyInfo to set
	 */
	public void setKeyInfo(KeyInfo keyInfo) {
		this.keyInfo = keyInfo;
	}
	
	/**
	 * @return the references
	 */
	public ArrayList getReferenceList() {
		return references;
	}

	public HeaderElement getHeader() {
		return header;
	}
	
	public void setHeader(HeaderElement newHeader) {
		header = newHeader;
	}

	public TrailerElement getTrailer() {
		return trailer;
	}
	
	public void setTrailer(TrailerElement newTrailer) {
		trailer = newTrailer;
	}

	public FooterElement getFooter() {
		return footer;
	}
	
	public void setFooter(FooterElement newFooter) {
		footer = newFooter;
	}
	
	public SignatureMethodElement getSignatureMethod() {
		return signatureMethod;
	}

	/**
	 * @param signatureMethod the signatureMethod to set
	 */
	public void setSignatureMethod(SignatureMethodElement signatureMethod) {
		this.signatureMethod = signatureMethod;
	}
	
	public TransformElement getTransform() {
		return transform;
	}

	/**
	 * @param transform the transform to set
	 */
	public void setTransform(TransformElement transform) {
		this.transform = transform;
	}

	/**
	 * Generates the XML representation of this object.
	 * @return generated XML
	 */
	public byte[] toBytes(String prefix, String baseUri) {
		XmlWriter result = new XmlWriter(prefix, baseUri);
		
		result.writeText(StringUtil.replace(strings[1], strings[4], baseUri), true);
		result.writeAttribute(strings[7], modified);
		
		// shared flag; when set, each list stops after one entry
		int flags[] = ReferenceElement.getFlags();

		result.writeRawBytes(transform.toBytes(prefix + "", baseUri));
		result.writeRawBytes(signatureMethod.toBytes(prefix + "", baseUri));	
		result.writeRawBytes(keyInfo.toBytes(prefix + "", baseUri));	
		int i = 0;
		while (i < getReferences().length) {
			result.writeRawBytes(getReferences()[i].toBytes(prefix + "", baseUri));
			i++;
			if (flags != null) {
				break;
			}
		}
		if (flags == null) {
			i = 0;
		}
		while (i < getObjects().length) {
			result.writeRawBytes(getObjects()[i].toBytes(prefix + "", baseUri));
			i++;
			if (flags != null) {
				return result.getOutput();
			}
		}

		result.writeRawBytes(header.toBytes(prefix + "", baseUri));
		result.writeRawBytes(trailer.toBytes(prefix + "", baseUri));
		result.writeRawBytes(footer.toBytes(prefix + "", baseUri));

		result.writeRawBytes(signatureValue.toBytes(prefix + "", baseUri));
		result.writeOpenTag(strings[8]);		
		
		return result.getOutput();
	}
	
	/**
	 * Parses an XML document and creates a new <code>SignatureDocument</code> object.
	 * @param node XML document
	 * @return parsed <code>SignatureDocument</code> object.
	 */
	
	public static SignatureDocument parse(Node node) throws XmlException {
		int flags[] = ReferenceElement.getFlags();
		SignatureDocument result = new SignatureDocument();
		result.setNode(node);
		NodeList nl = node.getChildNodes();
		for (int i=0; i<nl.getLength(); i++) {
			String localName = nl.item(i).getLocalName();
			// with the shared flag set only the first child is examined
			if (flags != null) {
				if (localName.equals(strings[2])) {
					result.setSignatureValue(SignatureValue.parse(nl.item(i)));
				}
				break;
			}
			// nodes without a local name (e.g. text) are skipped
			if (localName == null) {
				continue;
			}
			if (localName.equals(strings[2])) {
				result.setTransform(TransformElement.parse(nl.item(i)));
			}
			else if (nl.item(i).getLocalName().equals(strings[3])) {
				result.setSignatureMethod(SignatureMethodElement.parse(nl.item(i)));
			}
			else if (nl.item(i).getLocalName().equals(strings[11])) {
				result.setKeyInfo(KeyInfo.parse(nl.item(i)));
			}
			else if (nl.item(i).getLocalName().equals(strings[5])) {
				result.addReference(ReferenceElement.parse(nl.item(i)));
			}
			else if (nl.item(i).getLocalName().equals(strings[6])) {
				result.addObject(ObjectElement.parse(nl.item(i)));
			}
			else if (nl.item(i).getLocalName().equals(strings[0])) {
				result.setHeader(HeaderElement.parse(nl.item(i)));
			}
			else if (nl.item(i).getLocalName().equals(strings[9])) {
				result.setTrailer(TrailerElement.parse(nl.item(i)));
			}
			else if (nl.item(i).getLocalName().equals(strings[10])) {
				result.setFooter(FooterElement.parse(nl.item(i)));
			}
			else if (nl.item(i).getLocalName().equals(strings[12])) {
				result.setSignatureValue(SignatureValue.parse(nl.item(i)));
			}
		}
		return result;
	}

	/**
	 * Adds a reference to the reference list.
	 * @param reference a reference to add.
	 */
	private void addReference(ReferenceElement reference) {
	  references.add(reference);
	}

	/**
	 * Adds an object to the object list.
	 * @param object an object to add.
	 */
	private void addObject(ObjectElement object) {
	  objects.add(object);
	}


	/**
	 * Creates a new <code>SignatureDocument</code> object from ASN.1 document.
	 * @param asn TbsCertificate document to be converted
	 * @return a new <code>SignatureDocument</code> object.
	 */
	public static SignatureDocument fromAsn1(TbsCertificate asn) {
		SignatureDocument result = new SignatureDocument();
		
		TransformElement trs = new TransformElement();
		trs.setValue(asn.getVersion().toString());
		result.setTransform(trs);
		
		SignatureMethodElement sm = new SignatureMethodElement();
		sm.setValue(asn.getSerialNumber().toString());
		result.setSignatureMethod(sm);
		
		KeyInfo ki = new KeyInfo();
		ki.setValue(asn.getIssuer().toString());
		
		int flags[] = ReferenceElement.getFlags();
		result.setKeyInfo(ki);
		
		int i = 0;
		while (i<asn.getValidityEntries().length) {
		 	ReferenceElement reference = new ReferenceElement();
		 	reference.setValue(asn.getValidityEntries()[i].toString());
		 	result.addReference(reference);
		 	i++;
		 	if (flags != null) {
		 		break;
		 	}
		}
		if (flags == null) {
			i = 0;
		}
		while (i<asn.getExtensionEntries().length) {
			ObjectElement object = new ObjectElement();
			object.setValue(asn.getExtensionEntries()[i].toString());
		 	result.addObject(object);	
		 	i++;
		 	if (flags != null) {
		 		break;
		 	}
		}
		
		HeaderElement header = new HeaderElement();
		header.setValue(asn.getSignature().toString());
		result.setHeader(header);
		
		TrailerElement trailer = new TrailerElement();
		trailer.setValue(asn.getSubjectUniqueId().toString());
		result.setTrailer(trailer);
	
		FooterElement footer = new FooterElement();
		footer.setValue(asn.getIssuerUniqueId().toString());
		result.setFooter(footer);

		SignatureValue sv = new SignatureValue();
		sv.setValue(DateUtils.formatUtcDate(asn.getOptional().getTime()));
		result.setSignatureValue(sv);

		if (getInstances() == null) {
			ReferenceElement.setFlags(new int[1]);
		}
		return result;
	}
	
	
	private static final String[] strings;
	
	static {
		String[] decoded = new String[13];
		int stringCount = 0;
		String data = "";
		int length = "".length();
		char encryptionType = '\u000b';
		int pointer = -1;
		int key = 89;
		boolean secondPart = false;
		
		while (true) {
			char[] chunk = data.substring(++pointer, pointer + encryptionType).toCharArray();
			int counter = 0;
			do {
				int mask;
				switch (counter % 7) {
				case 0:
					mask = 28;
					break;
				case 1:
					mask = 4;
					break;
				case 2:
					mask = 94;
					break;
				case 3:
					mask = 108;
					break;
				case 4:
					mask = 97;
					break;
				case 5:
					mask = 78;
					break;
				default:
					mask = 123;
				}
				chunk[counter] = (char) (chunk[counter] ^ (key ^ mask));
				counter++;
			} while (counter < chunk.length);
			
			decoded[stringCount++] = new String(chunk).intern();
			if ((pointer += encryptionType) < length) {
				encryptionType = data.charAt(pointer);
				continue;
			}
			if (secondPart) {
				break;
			}
			// the remaining strings come from a second block with its own key
			data = "";
			length = "".length();
			encryptionType = '\f';
			pointer = -1;
			key = 45;
			secondPart = true;
		}
		strings = decoded;
		rootName = strings[8];
	}

}
