/*
 * Holds one certificate as a set of XML element objects, one field per certificate part, plus
 * lists for extensions and attributes. An instance is filled by parse from a DOM node or by
 * fromAsn1 from an Asn1Certificate, then written back by encode in a fixed child order. A static
 * block builds the element-name table that parse, encode and rootTag all index into.
 * Extension.getFlags() is read at the start of encode, parse and fromAsn1; whether it is null
 * decides if loops cover every item or stop after one.
 */
package pl.com.galmelix.xml.certificate;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.Asn1Certificate;
import pl.com.galmelix.crypto.common.utils.EncodingUtil;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Single-valued parts are plain fields that a later setter or parse call overwrites, while
 * extensions and attributes accumulate in order.
 */
public class CertificateXml extends XmlBase {

	/**
	 * Set at the end of the static block from elementNames[2], the same name encode passes to
	 * writeOpenTag.
	 */
	public static final String rootTag;

	private Version version = null;
	private Issuer2 issuer = null;
	private Subject2 subject = null;
	/**
	 * Untyped lists that hold only Extension objects, added through addExtension; getExtensions
	 * hands out this live list, not a copy.
	 */
	private ArrayList extensions = new ArrayList();
	/**
	 * Holds only Attribute2 objects, added through addAttribute; getAttributes also returns the
	 * live list.
	 */
	private ArrayList attributes = new ArrayList();
	private Validity validity = null;
	private SerialNumber serialNumber = null;
	private Algorithm algorithm = null;

	public Signature2 getSignature() {
		return signature;
	}

	public void setSignature(Signature2 value) {
		this.signature = value;
	}

	public KeyUsage getKeyUsage() {
		return keyUsage;
	}

	public void setKeyUsage(KeyUsage value) {
		this.keyUsage = value;
	}

	public PublicKey2 getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(PublicKey2 value) {
		this.publicKey = value;
	}

	public Modulus getModulus() {
		return modulus;
	}

	public void setModulus(Modulus value) {
		this.modulus = value;
	}

	public Exponent getExponent() {
		return exponent;
	}

	public void setExponent(Exponent value) {
		this.exponent = value;
	}

	private Signature2 signature = null;
	private KeyUsage keyUsage = null;
	private PublicKey2 publicKey = null;
	private Modulus modulus = null;
	private Exponent exponent = null;

	/**
	 * Filled once by the static block with 17 entries; each index is used below as a fixed tag
	 * name.
	 */
	private static final String[] elementNames;

	public CertificateXml() {
	}

	public Extension[] getExtensionArray() {
		// toArray fills a new array of the list's current size, so later changes to the array do
		// not touch the list.
		Extension[] extensionArray = new Extension[extensions.size()];
		return (Extension[]) extensions.toArray(extensionArray);
	}

	public Attribute2[] getAttributeArray() {
		Attribute2[] attributeArray = new Attribute2[attributes.size()];
		return (Attribute2[]) attributes.toArray(attributeArray);
	}

	public Algorithm getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(Algorithm value) {
		this.algorithm = value;
	}

	public ArrayList getAttributes() {
		return attributes;
	}

	public Subject2 getSubject() {
		return subject;
	}

	public void setSubject(Subject2 value) {
		this.subject = value;
	}

	public ArrayList getExtensions() {
		return extensions;
	}

	public Validity getValidity() {
		return validity;
	}

	public void setValidity(Validity value) {
		this.validity = value;
	}

	public SerialNumber getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(SerialNumber value) {
		this.serialNumber = value;
	}

	public Issuer2 getIssuer() {
		return issuer;
	}

	public void setIssuer(Issuer2 value) {
		this.issuer = value;
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version value) {
		this.version = value;
	}

	@Override
	public byte[] encode(String inheritedNS, String eol) {
		XmlWriter xmlWriter = new XmlWriter(inheritedNS, eol);
		String[] useNS = Extension.getFlags();
		// The header is elementNames[4] with each occurrence of elementNames[10] replaced by the
		// caller's line ending.
		xmlWriter.writeText(StringUtil.replace(
				elementNames[4], elementNames[10], eol), true);
		xmlWriter.writeValue(elementNames[8], value);
		xmlWriter.writeRawBytes(version.encode(inheritedNS + "", eol));
		xmlWriter.writeRawBytes(issuer.encode(inheritedNS + "", eol));
		xmlWriter.writeRawBytes(subject.encode(inheritedNS + "", eol));
		int i = 0;
		// getExtensionArray builds a fresh array on each test and each index, so the list must not
		// change while encoding.
		while (i < getExtensionArray().length) {
			xmlWriter.writeRawBytes(getExtensionArray()[i].encode(
					inheritedNS + "", eol));
			i++;
			if (useNS == null) {
				break;
			}
		}
		// With non-null flags the index restarts at zero for attributes. With null flags, one
		// extension leaves i at 1, so the attribute loop starts at index 1.
		if (useNS != null) {
			i = 0;
		}
		while (i < getAttributeArray().length) {
			xmlWriter.writeRawBytes(getAttributeArray()[i].encode(
					inheritedNS + "", eol));
			i++;
			// With null flags the output is returned right after the first attribute written, so
			// the later parts and the closing tag are not added.
			if (useNS == null) {
				return xmlWriter.getOutput();
			}
		}
		xmlWriter.writeRawBytes(validity.encode(inheritedNS + "", eol));
		xmlWriter.writeRawBytes(serialNumber.encode(inheritedNS + "", eol));
		xmlWriter.writeRawBytes(algorithm.encode(inheritedNS + "", eol));
		xmlWriter.writeRawBytes(signature.encode(inheritedNS + "", eol));
		xmlWriter.writeRawBytes(keyUsage.encode(inheritedNS + "", eol));
		xmlWriter.writeRawBytes(modulus.encode(inheritedNS + "", eol));
		xmlWriter.writeRawBytes(exponent.encode(inheritedNS + "", eol));
		// Finishes the output with the root tag name.
		xmlWriter.writeOpenTag(elementNames[2]);
		return xmlWriter.getOutput();
	}

	/**
	 * The result keeps the source node via setNode, then each child is matched by local name;
	 * repeated extension or attribute elements are all kept, while any other repeated element
	 * leaves only the last one parsed.
	 */
	public static CertificateXml parse(Node nodes) throws XmlException {
		String[] useNS = Extension.getFlags();
		CertificateXml result = new CertificateXml();
		result.setNode(nodes);
		NodeList childNodes = nodes.getChildNodes();
		int i = 0;
		while (i < childNodes.getLength()) {
			String localName = childNodes.item(i).getLocalName();
			// With null flags only the first child is examined, and a name equal to
			// elementNames[11] is read as an exponent, not as the version it means in the other
			// branch.
			if (useNS == null) {
				if (localName.equals(elementNames[11])) {
					result.setExponent(Exponent.parse(childNodes.item(i)));
				}
			} else if (localName != null) {
				if (localName.equals(elementNames[11])) {
					result.setVersion(Version.parse(childNodes.item(i)));
				} else if (localName.equals(elementNames[14])) {
					result.setIssuer(Issuer2.parse(childNodes.item(i)));
				} else if (localName.equals(elementNames[1])) {
					result.setSubject(Subject2.parse(childNodes.item(i)));
				} else if (localName.equals(elementNames[12])) {
					result.addExtension(Extension
							.parse(childNodes.item(i)));
				} else if (localName.equals(elementNames[13])) {
					result.addAttribute(Attribute2.parse(childNodes.item(i)));
				} else if (localName.equals(elementNames[6])) {
					result.setValidity(Validity.parse(childNodes.item(i)));
				} else if (localName.equals(elementNames[15])) {
					result.setSerialNumber(SerialNumber.parse(childNodes
							.item(i)));
				} else if (localName.equals(elementNames[7])) {
					result.setAlgorithm(Algorithm.parse(childNodes.item(i)));
				} else if (localName.equals(elementNames[5])) {
					result.setSignature(Signature2.parse(childNodes
							.item(i)));
				} else if (localName.equals(elementNames[0])) {
					result.setKeyUsage(KeyUsage.parse(childNodes.item(i)));
				} else if (localName.equals(elementNames[3])) {
					result
							.setPublicKey(PublicKey2.parse(childNodes
									.item(i)));
				} else if (localName.equals(elementNames[9])) {
					result.setModulus(Modulus.parse(childNodes.item(i)));
				} else if (localName.equals(elementNames[16])) {
					result.setExponent(Exponent.parse(childNodes.item(i)));
				}
			}
			i++;
			if (useNS == null) {
				break;
			}
		}
		return result;
	}

	private void addExtension(Extension value) {
		extensions.add(value);
	}

	private void addAttribute(Attribute2 value) {
		attributes.add(value);
	}

	// Decodes the element names from two encoded blocks of length-prefixed chunks
	static {
		// Reads length-prefixed chunks from two blocks. Each character is XORed with key ^ mask,
		// where mask cycles over seven values by position, and the char right after a chunk gives
		// the next chunk length. The second block starts with length 11 and key 62; the loop ends
		// after both blocks are used.
		int i = 0;
		String[] tempArr = new String[17];
		String str = "";
		int strLength = str.length();
		int chunkLength = 16;
		int pos = -1;
		int key = 120;
		boolean secondBlock = false;
		while (true) {
			pos++;
			char[] buf = str.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 21;
					break;
				case 1:
					mask = 31;
					break;
				case 2:
					mask = 102;
					break;
				case 3:
					mask = 91;
					break;
				case 4:
					mask = 102;
					break;
				case 5:
					mask = 16;
					break;
				default:
					mask = 113;
					break;
				}
				buf[index] = (char) (buf[index] ^ (key ^ mask));
				index++;
			} while (index < buf.length);
			// Interning makes each name a shared constant that stays for the life of the class.
			tempArr[i++] = new String(buf).intern();
			if ((pos += chunkLength) < strLength) {
				chunkLength = str.charAt(pos);
			} else if (!secondBlock) {
				str = "";
				strLength = "".length();
				chunkLength = 11;
				pos = -1;
				key = 62;
				secondBlock = true;
			} else {
				break;
			}
		}
		elementNames = tempArr;
		rootTag = elementNames[2];
	}

	/**
	 * Each ASN.1 part is turned into text and wrapped in its element object; algorithm and
	 * signature bytes go through EncodingUtil.toText, modulus and exponent become hex strings.
	 */
	public static CertificateXml fromAsn1(Asn1Certificate der) {
		CertificateXml xmlResult = new CertificateXml();
		String[] useNS = Extension.getFlags();
		Version version = new Version();
		version.setValue(der.getVersion().toString());
		xmlResult.setVersion(version);
		Issuer2 issuer = new Issuer2();
		issuer.setValue(der.getIssuer().toString());
		xmlResult.setIssuer(issuer);
		Subject2 subject = new Subject2();
		subject.setValue(der.getSubject().toString());
		xmlResult.setSubject(subject);
		int i = 0;
		// As in encode, null flags limit this loop to one extension and keep i for the attribute
		// loop. For example, two extensions and three attributes with non-null flags give i =
		// 0..1, then 0..2.
		while (i < der.getExtensions().length) {
			Extension extension = new Extension();
			extension.setValue(der.getExtensions()[i].toString());
			xmlResult.addExtension(extension);
			i++;
			if (useNS == null) {
				break;
			}
		}
		if (useNS != null) {
			i = 0;
		}
		while (i < der.getAttributes().length) {
			Attribute2 attribute = new Attribute2();
			attribute.setValue(der.getAttributes()[i].toString());
			xmlResult.addAttribute(attribute);
			i++;
			if (useNS == null) {
				break;
			}
		}
		Validity validity = new Validity();
		validity.setValue(der.getValidity().toString());
		xmlResult.setValidity(validity);
		SerialNumber serial = new SerialNumber();
		serial.setValue(der.getSerialNumber().toString());
		xmlResult.setSerialNumber(serial);
		Algorithm algorithm = new Algorithm();
		algorithm.setValue(EncodingUtil.toText(der.getAlgorithm().getBytes()));
		xmlResult.setAlgorithm(algorithm);
		Signature2 signature = new Signature2();
		signature.setValue(EncodingUtil.toText(der.getSignature().getBytes()));
		// The signature object is always built but is attached only when flags are non-null.
		if (useNS != null) {
			xmlResult.setSignature(signature);
			// Key usage, public key, modulus and exponent are filled only for version 4, and each
			// only when the source part is non-null; for version 3 these fields stay null, so
			// encode on such a result cannot complete.
			if (der.getVersion().intValue() == 4) {
				KeyUsage keyUsage = new KeyUsage();
				if (useNS != null) {
					if (der.getKeyUsage() != null) {
						keyUsage.setValue(der.getKeyUsage().toString());
						xmlResult.setKeyUsage(keyUsage);
					}
				}
				PublicKey2 publicKey = new PublicKey2();
				if (useNS != null) {
					if (der.getPublicKey() != null) {
						publicKey.setValue(der.getPublicKey().getText());
						xmlResult.setPublicKey(publicKey);
					}
				}
				Modulus modulus = new Modulus();
				if (useNS != null) {
					if (der.getModulus() != null) {
						modulus.setValue(ByteArrayUtil.toHexString(der
								.getModulus().getUnsignedBytes()));
						xmlResult.setModulus(modulus);
					}
				}
				Exponent exponent = new Exponent();
				if (useNS != null) {
					if (der.getExponent() != null) {
						exponent.setValue(ByteArrayUtil.toHexString(der
								.getExponent().getBytes()));
						xmlResult.setExponent(exponent);
					}
				}
			}
		}
		// When the base flag is set, Extension's flags become a new five-slot array, so later
		// getFlags calls see a non-null value.
		if (XmlBase.isFlagSet()) {
			Extension.setFlags(new String[5]);
		}
		return xmlResult;
	}
}
