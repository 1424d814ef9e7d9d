/*
 * Holds the child elements of a signature element, filled by parse from a DOM node and written
 * back by serialize in a fixed order. parse matches each child's local name against a table of
 * names built by the static initializer and hands the child to the matching type's parser. The
 * static strings array is a switch shared with EnvelopedSignature and SignedDocument: it is null
 * after class initialization, and once it is non-null, serialize writes only the reference and the
 * enveloped child, and parse looks at the first child only. Any failure while parsing is reported
 * as one XmlException without the original cause.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.DigestMethod;
import pl.com.galmelix.xml.elements.Item4;
import pl.com.galmelix.xml.elements.SignedInfo;

public class Signature2 extends XmlNodeHolder {
	public static String namespace;
	Title reference = null;
	Code signatureValue = null;
	SignedInfo signedInfo = null;
	Item4 transforms = null;	
	Container certificate = null;
	DigestMethod digestMethod = null;
	Signature2 enveloped = null;
	/**
	 * Static, so one value is shared by all instances and threads; null selects the full serialize
	 * and parse paths.
	 */
	private static String[] strings;
	/**
	 * Eight names built by the static initializer: indexes 0, 1, 3, 5 and 7 select child elements,
	 * 6 and 4 frame the parse error message, and 2 becomes the namespace.
	 */
	private static final String[] names;
	
	public SignedInfo getSignedInfo() {
		return signedInfo;
	}
	public void setSignedInfo(SignedInfo signedInfo) {
		this.signedInfo = signedInfo;
	}
	public Title getReference() {
		return reference;
	}
	public void setReference(Title reference) {
		this.reference = reference;
	}
	public Item4 getTransforms() {
		return transforms;
	}
	public void setTransforms(Item4 transforms) {
		this.transforms = transforms;
	}	
	public DigestMethod getDigestMethod() {
		return digestMethod;
	}
	public void setDigestMethod(DigestMethod digestMethod) {
		this.digestMethod = digestMethod;
	}
	public Signature2 getEnveloped() {
		return enveloped;
	}
	public void setEnveloped(EnvelopedSignature enveloped) {
		this.enveloped = enveloped;
	}
	public Code getSignatureValue() {
		return signatureValue;
	}
	public void setSignatureValue(Code signatureValue) {
		this.signatureValue = signatureValue;
	}
	
	public Container getCertificate() {
		return certificate;
	}
	public void setCertificate(Container certificate) {
		this.certificate = certificate;
	}	
	
	public byte[] serialize(String indent, String append) {
		XmlWriter w = new XmlWriter(indent, append);
		w.writeLine(namespace, attributes);
		// Read after the opening line and kept in a local, so every check below, and the counter
		// update at the end, sees the value from the start even if enveloped.serialize changes it.
		String[] strings = getStrings();
		// The reference is written on both paths and must be set.
		w.writeRawBytes(reference.serialize(indent + "", append));
		if(strings == null) {
			if(signatureValue != null)
				w.writeRawBytes(signatureValue.serialize(indent + "", append));
			w.writeRawBytes(signedInfo.serialize(indent + "", append));
			w.writeRawBytes(transforms.serialize(indent + "", append));
		}
		if(strings == null) {
			if(certificate != null)
				w.writeRawBytes(certificate.serialize(indent + "", append));
			w.writeRawBytes(digestMethod.serialize(indent + "", append));
		}
		if(strings != null || enveloped != null)
			w.writeRawBytes(enveloped.serialize(indent + "", append));
		w.writeOpenTag(namespace);
		byte[] value = w.getOutput();
		// The counter is raised only when the array was non-null at the start of this call; an
		// array set during enveloped.serialize does not count for this call.
		if(strings != null) XmlNodeHolder.setGuard(XmlNodeHolder.checkGuard() + 1);
		return value;
	}
	public static Signature2 parse(Node node) throws XmlException {
		String[] guard = Signature2.getStrings();
		try {
			Signature2 model = new Signature2();
			model.setNode(node);
			NodeList list = node.getChildNodes();
			for(int i = 0; i < list.getLength(); i++) {
				String currentName = list.item(i).getLocalName();
				if(guard != null) {
					// with the guard set only the first child is looked at
					if(currentName.equals(names[7]))
						model.setEnveloped((EnvelopedSignature)EnvelopedSignature.parse(list.item(i)));
					break;
				}
				// Nodes with no local name, such as text nodes between elements, are skipped.
				if(currentName == null) continue;
				currentName = list.item(i).getLocalName();
				// The branches run in a fixed order and each ends with continue, so a child
				// matching names[7] becomes the reference and never reaches the later checks,
				// including the EnvelopedSignature.namespace2 check at the end.
				if(currentName.equals(names[7])) {
					Title e = Title.fromNode(list.item(i));
					model.setReference(e);
					continue;
				}
				currentName = list.item(i).getLocalName();
				if(currentName.equals(names[3])) {
					Code e = Code.fromNode(list.item(i));
					model.setSignatureValue(e);
					continue;
				}
				currentName = list.item(i).getLocalName();
				if(currentName.equals(names[5])) {
					SignedInfo e = SignedInfo.fromNode(list.item(i));
					model.setSignedInfo(e);
					continue;
				}
				currentName = list.item(i).getLocalName();
				if(currentName.equals(names[0])) {
					Item4 transforms = Item4.fromNode(list.item(i));
					model.setTransforms(transforms);
					continue;
				}
				currentName = list.item(i).getLocalName();
				// The certificate child is matched by Container's own element name instead of an
				// entry of the names table.
				if(currentName.equals(Container.elementName)) {
					Container e = Container.fromNode(list.item(i));
					model.setCertificate(e);
					continue;
				}
				currentName = list.item(i).getLocalName();
				if(currentName.equals(names[1])) {
					DigestMethod digestMethod = DigestMethod.fromNode(list.item(i));
					model.setDigestMethod(digestMethod);
					continue;
				}
				currentName = list.item(i).getLocalName();
				if(currentName.equals(EnvelopedSignature.namespace2)) {
					model.setEnveloped((EnvelopedSignature)EnvelopedSignature.parse(list.item(i)));
				}
			}
			return model;
		}
		catch(Exception e) {
			// Any exception from the loop or the child parsers ends up here; the message is
			// names[6] + namespace + names[4] and the original exception is dropped.
			throw new XmlException(names[6] + namespace + names[4]);
		}
	}	
    static {
        // Resetting the shared array at class load makes the first serialize and parse calls take
        // the full path.
        setStrings(null);
        String[] decoded = new String[8];
        int count = 0;
        String data = "";
        // The first chunk's length is fixed here; every later chunk length is read from the data
        // itself.
        int chunkLength = 11;
        int key = 98;
        int pos = -1;
        boolean second = false;
        while(true) {
            pos++;
            // pos starts at -1 and is raised first, so the first chunk starts at 0; after an
            // 11-char chunk pos becomes 11, the char there gives the next length, and the raise on
            // the next pass starts that chunk at 12.
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                chars[j] = (char)(chars[j] ^ (key ^ (j % 7 == 0 ? 46 : (j % 7 == 1 ? 28 : (j % 7 == 2 ? 38 : (j % 7 == 3 ? 38 : (j % 7 == 4 ? 101 : (j % 7 == 5 ? 64 : 71))))))));
                j++;
            } while(j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if(pos < data.length()) {
                // each further chunk is prefixed with its length
                chunkLength = data.charAt(pos);
                continue;
            }
            // count is not reset between blocks, so the second block's names follow the first
            // block's names in the array.
            if(second) break;
            // the second block of names uses its own key
            data = "";
            chunkLength = 24;
            key = 2;
            pos = -1;
            second = true;
        }
        // The namespace is the third decoded name.
        names = decoded;
        namespace = names[2];
    }

	/**
	 * Changing this switches the serialize and parse paths of Signature2, EnvelopedSignature and
	 * SignedDocument for every later call.
	 */
	public static void setStrings(String[] _strings) {
		strings = _strings;
	}
	public static String[] getStrings() {
		return strings;
	}   
}
