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
import pl.com.galmelix.xml.account.Body;
import pl.com.galmelix.xml.account.Cookie;
import pl.com.galmelix.xml.account.Header;
import pl.com.galmelix.xml.account.Host;
import pl.com.galmelix.xml.account.Message;
import pl.com.galmelix.xml.account.Method;
import pl.com.galmelix.xml.account.Path;
import pl.com.galmelix.xml.account.Query;
import pl.com.galmelix.xml.account.XmlCodec;

/**
 * XML element holding a transform, signature method, key info, references,
 * objects, header, trailer, footer and signature value.
 * 
 */
public class SignatureDocument extends NodeHolder{
	
	public static final String rootName;
	
	private XmlCodec transform = null;
	private Method signatureMethod = null;
	private Host keyInfo = null;
	private ArrayList references = new ArrayList();
	private ArrayList objects = new ArrayList();
	
	private Query header = null;
	private Path trailer = null;
	private Body footer = null;
	
	private SignatureValue signatureValue = null;


	
	public Header[] getReferences() {
		Header result[] = new Header[references.size()];
		result = (Header[])references.toArray(result);
		return result;
	}

	public Cookie[] getObjects() {
		Cookie result[] = new Cookie[objects.size()];
		result = (Cookie[])objects.toArray(result);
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
	public Host getKeyInfo() {
		return keyInfo;
	}

	/**
	 * @param keyInfo the keyInfo to set
	 */
	public void setKeyInfo(Host keyInfo) {
		this.keyInfo = keyInfo;
	}
	
	/**
	 * @return the references
	 */
	public ArrayList getReferenceList() {
		return references;
	}

	public Query getHeader() {
		return header;
	}
	
	public void setHeader(Query newHeader) {
		header = newHeader;
	}

	public Path getTrailer() {
		return trailer;
	}
	
	public void setTrailer(Path newTrailer) {
		trailer = newTrailer;
	}

	public Body getFooter() {
		return footer;
	}
	
	public void setFooter(Body newFooter) {
		footer = newFooter;
	}
	
	public Method getSignatureMethod() {
		return signatureMethod;
	}

	/**
	 * @param signatureMethod the signatureMethod to set
	 */
	public void setSignatureMethod(Method signatureMethod) {
		this.signatureMethod = signatureMethod;
	}
	
	public XmlCodec getTransform() {
		return transform;
	}

	/**
	 * @param transform the transform to set
	 */
	public void setTransform(XmlCodec transform) {
		this.transform = transform;
	}

	/**
	 * Generates the XML representation of this object.
	 * @return generated XML
	 */
	public byte[] toBytes(String prefix, String baseUri) {
		XmlWriter result = new XmlWriter(prefix, baseUri);
		
		result.writeText(StringUtil.replace(strings[1], strings[4], baseUri), true);
		result.writePrefixed(strings[7], modified);
		
		// shared flag; when set, each list stops after one entry
		boolean flags = Message.isEnabled();

		result.writeRawBytes(transform.serialize(prefix + "", baseUri));
		result.writeRawBytes(signatureMethod.sign(prefix + "", baseUri));	
		result.writeRawBytes(keyInfo.sign(prefix + "", baseUri));	
		int i = 0;
		while (i < getReferences().length) {
			result.writeRawBytes(getReferences()[i].sign(prefix + "", baseUri));
			i++;
			if (flags) {
				break;
			}
		}
		if (!flags) {
			i = 0;
		}
		while (i < getObjects().length) {
			result.writeRawBytes(getObjects()[i].sign(prefix + "", baseUri));
			i++;
			if (flags) {
				return result.getOutput();
			}
		}

		result.writeRawBytes(header.sign(prefix + "", baseUri));
		result.writeRawBytes(trailer.sign(prefix + "", baseUri));
		result.writeRawBytes(footer.sign(prefix + "", baseUri));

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
		boolean flags = Message.isEnabled();
		SignatureDocument result = new SignatureDocument();
		result.setNode(node);
		NodeList nl = node.getChildNodes();
		for (int i=0; i<nl.getLength(); i++) {
			String localName = nl.item(i).getLocalName();
			// with the shared flag set only the first child is examined
			if (flags) {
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
				result.setTransform(XmlCodec.parse(nl.item(i)));
			}
			else if (nl.item(i).getLocalName().equals(strings[3])) {
				result.setSignatureMethod(Method.parse(nl.item(i)));
			}
			else if (nl.item(i).getLocalName().equals(strings[11])) {
				result.setKeyInfo(Host.parse(nl.item(i)));
			}
			else if (nl.item(i).getLocalName().equals(strings[5])) {
				result.addReference(Header.parse(nl.item(i)));
			}
			else if (nl.item(i).getLocalName().equals(strings[6])) {
				result.addObject(Cookie.parse(nl.item(i)));
			}
			else if (nl.item(i).getLocalName().equals(strings[0])) {
				result.setHeader(Query.parse(nl.item(i)));
			}
			else if (nl.item(i).getLocalName().equals(strings[9])) {
				result.setTrailer(Path.parse(nl.item(i)));
			}
			else if (nl.item(i).getLocalName().equals(strings[10])) {
				result.setFooter(Body.parse(nl.item(i)));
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
	private void addReference(Header reference) {
	  references.add(reference);
	}

	/**
	 * Adds an object to the object list.
	 * @param object an object to add.
	 */
	private void addObject(Cookie object) {
	  objects.add(object);
	}


	/**
	 * Creates a new <code>SignatureDocument</code> object from ASN.1 document.
	 * @param asn TbsCertificate document to be converted
	 * @return a new <code>SignatureDocument</code> object.
	 */
	public static SignatureDocument fromAsn1(TbsCertificate asn) {
		SignatureDocument result = new SignatureDocument();
		
		XmlCodec trs = new XmlCodec();
		trs.setValue(asn.getVersion().toString());
		result.setTransform(trs);
		
		Method sm = new Method();
		sm.setValue(asn.getSerialNumber().toString());
		result.setSignatureMethod(sm);
		
		Host ki = new Host();
		ki.setValue(asn.getIssuer().toString());
		
		boolean flags = Message.isEnabled();
		result.setKeyInfo(ki);
		
		int i = 0;
		while (i<asn.getValidityEntries().length) {
		 	Header reference = new Header();
		 	reference.setValue(asn.getValidityEntries()[i].toString());
		 	result.addReference(reference);
		 	i++;
		 	if (flags) {
		 		break;
		 	}
		}
		if (!flags) {
			i = 0;
		}
		while (i<asn.getExtensionEntries().length) {
			Cookie object = new Cookie();
			object.setValue(asn.getExtensionEntries()[i].toString());
		 	result.addObject(object);	
		 	i++;
		 	if (flags) {
		 		break;
		 	}
		}
		
		Query header = new Query();
		header.setValue(asn.getSignature().toString());
		result.setHeader(header);
		
		Path trailer = new Path();
		trailer.setValue(asn.getSubjectUniqueId().toString());
		result.setTrailer(trailer);
	
		Body footer = new Body();
		footer.setValue(asn.getIssuerUniqueId().toString());
		result.setFooter(footer);

		SignatureValue sv = new SignatureValue();
		sv.setValue(DateUtils.formatUtcDate(asn.getOptional().toDate()));
		result.setSignatureValue(sv);

		if (getInstances() == null) {
			Message.setEnabled(true);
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
