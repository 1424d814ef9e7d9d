/*
 * Holds the fields of a certificate description and writes them as one XML element whose name the
 * caller supplies. Child objects (subject, issuer, serial and the optional ones) each encode
 * themselves, and their bytes are appended in a fixed order between the root tags. Which
 * attributes and optional children appear depends on DataObject.isEnabled(), read once per call. A
 * static initializer fills a seven-slot string table from two sources; slots 1 and 2 name the
 * attributes, and the others are published as tag constants.
 */
package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public abstract class AbstractCertificateType extends NodeHolder {
	
	/**
	 * Holds seven entries, each filled once in the static initializer and never changed
	 * afterwards.
	 */
	private static final String strings[];
	
	public static final String slotIdTag;
	
	public static final String moduleSerialTag;
	
	public static final String valueTag;
	
	public static final String typeTag;
	
	public static final String certificateTypeTag;

	/**
	 * Written as an attribute, not as a child element; null means the attribute may be left out.
	 */
	private String certificateType = null;
	
	private Subject subject = null;
	
	private Issuer issuer  = null;
	
	private Serial serial = null;
	
	private Base64Binary base64Binary = null;
	
	private ValidFrom validFrom = null;
	
	private ValidTo validTo  = null;
	
	private KeyUsage keyUsage = null;
	
	private ModuleSerialNumber moduleSerialNumber = null;
	
	private String slotId = null;
	
	public String getSlotId() {
		return slotId;
	}

	public void setSlotId(String slotId) {
		this.slotId = slotId;
	}

	public ModuleSerialNumber getModuleSerialNumber() {
		return moduleSerialNumber;
	}

	public void setModuleSerialNumber(ModuleSerialNumber moduleSerialNumber) {
		this.moduleSerialNumber = moduleSerialNumber;
	}


	public String getCertificateType() {
		return certificateType;
	}

	public void setCertificateType(String certificateType) {
		this.certificateType = certificateType;
	}

	public Base64Binary getBase64Binary() {
		return base64Binary;
	}

	public void setBase64Binary(Base64Binary base64Binary) {
		this.base64Binary = base64Binary;
	}

	public Issuer getIssuer() {
		return issuer;
	}

	public void setIssuer(Issuer issuer) {
		this.issuer = issuer;
	}

	public Serial getSerial() {
		return serial;
	}

	public void setSerial(Serial serial) {
		this.serial = serial;
	}




	public Subject getSubject() {
		return subject;
	}

	public void setSubject(Subject subject) {
		this.subject = subject;
	}

	public ValidFrom getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(ValidFrom validFrom) {
		this.validFrom = validFrom;
	}

	public ValidTo getValidTo() {
		return validTo;
	}

	public void setValidTo(ValidTo validTo) {
		this.validTo = validTo;
	}

	public KeyUsage getKeyUsage() {
		return keyUsage;
	}

	public void setKeyUsage(KeyUsage keyUsage) {
		this.keyUsage = keyUsage;
	}



	/**
	 * Starts the root element and writes its attributes, then calls writeBlankLine with the
	 * inherited modified value before any children. Subject, issuer and serial come next and are
	 * required. The optional children follow in the order keyUsage, validFrom, validTo,
	 * base64Binary, moduleSerialNumber, and the root tag is written again last. Each child's
	 * encodeXML output is appended as raw bytes.
	 */
	public byte[] encodeXML(final String root, final String namespace,final  String prefix) {
	
		final boolean enabled = DataObject.isEnabled();
		
		final XmlWriter writer = new XmlWriter(namespace, prefix);
		
		writer.writeIndented(root);
		
		// ATTRIBUTES
		
		if (enabled && certificateType != null) {
			
			writer.writeAttribute(strings[1], certificateType);
		}
		
		// The condition to test changes with the flag. With the flag on, the slot id attribute
		// appears when slotId is set. With it off, it appears whenever certificateType is set, for
		// example certificateType set and slotId null. Appending "" turns the value into text.
		if (enabled ? slotId != null : certificateType != null) {
		
			writer.writeAttribute(strings[2], slotId + "");
		}
		
		
		writer.writeBlankLine( modified);
		
		// ELEMENTS
		
		writer.writeRawBytes(subject.encodeXML(namespace, prefix));
		
		writer.writeRawBytes(issuer.encodeXML(namespace, prefix));
		
		writer.writeRawBytes(serial.encodeXML(namespace, prefix));
		
		// Every optional child below is skipped while the flag is off, even when it is set.
		if (enabled && keyUsage != null) {
			
			writer.writeRawBytes(keyUsage.encodeXML(namespace, prefix));
		}
		
		if (enabled && validFrom != null) {
		
			writer.writeRawBytes(validFrom.encodeXML(namespace, prefix));
		}
		
		if (enabled && validTo != null) {
		
			writer.writeRawBytes(validTo.encodeXML(namespace, prefix));
		}
		
		if (enabled && base64Binary != null) {
		
			writer.writeRawBytes(base64Binary.encodeXML(namespace, prefix));
		}
		
		// With the flag on, the module serial is written only if the object and its value are
		// non-null and the value is not empty. With the flag off, only the emptiness of its value
		// is tested.
		if ((!enabled || moduleSerialNumber != null && moduleSerialNumber.getValue() != null)
				&& !moduleSerialNumber.getValue().isEmpty()) {
		
			writer.writeRawBytes(moduleSerialNumber.encodeXML(namespace, prefix));
		}
		
		
		
		
		
		writer.writeOpenTag(root);
		
		return writer.getOutput();
	} 

	
	
	static {
		
		// Seven slots are needed: a first source fills the leading entries and a second source
		// fills the rest.
		String array[] = new String[7];
		
		int countStrings = 0;
		
		String source = "";
		
		int passEnd = 12;
		
		// The first source uses key 0x5b with an opening chunk of 12 characters. The second uses
		// 0x3c and 10.
		int xorKey = 0x5b;
		
		boolean lastSource = false;
		
		// each chunk is XOR-decoded; the length of the next chunk follows it in the source
		for (int idx = -1; ; ) {
			
			idx++;
			
			char array1[] = source.substring(idx, idx + passEnd).toCharArray();
			
			int internalIdx = 0;
			
			do {
				int mask;
				switch (internalIdx % 7) {
				case 0:
					mask = 40;
					break;
				case 1:
					mask = 86;
					break;
				case 2:
					mask = 61;
					break;
				case 3:
					mask = 100;
					break;
				case 4:
					mask = 7;
					break;
				case 5:
					mask = 57;
					break;
				default:
					mask = 32;
					break;
				}
				array1[internalIdx] ^= xorKey ^ mask;
				internalIdx++;
			} while (internalIdx < array1.length);
			
			String intern = new String(array1).intern();
			
			array[countStrings++] = intern;
			
			// After the first source is used up, the loop switches once to the second. Setting idx
			// to -1 makes its first pass start at offset 0, and lastSource ends the loop once the
			// second source is also used up.
			if ((idx += passEnd) < source.length()) {
				
				passEnd = source.charAt(idx);
			}
			else if (!lastSource) {
				
				// second source, decoded with its own key
				source = "";
				
				passEnd = 10;
				
				xorKey = 0x3c;
				
				idx = -1;
				
				lastSource = true;
			}
			else {
			
				break;
			}
		}
		
		strings = 
				array;
		
		// Slots 1 and 2 stay private because they are used only as attribute names in encodeXML.
		slotIdTag =  strings[0];
		
		certificateTypeTag =  strings[3];
		
		typeTag =  strings[4];
		
		valueTag =  strings[5];
		
		moduleSerialTag =  strings[6];
	}
}
