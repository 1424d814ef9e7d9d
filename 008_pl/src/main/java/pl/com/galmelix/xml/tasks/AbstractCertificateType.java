package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlWriter;

public abstract class AbstractCertificateType extends XmlBase {
	public static final String typeTag;
	public static final String certTag;
	public static final String rootTag;
	public static final String certTypeTag;
	
	private String certificateType = null;
	private Subject subject=null;
	private Issuer issuer=null;
	private Serial serial=null;
	private Base64Binary base64Binary=null;
	private ValidFrom validFrom=null;
	private ValidTo validTo=null;
	private KeyUsage keyUsage=null;
	private ModuleSerialNumber moduleSerialNumber =null;
	private String slotId=null;
	private static final String[] strings;

	// Decodes the class's string table at load time
	static {
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\n';
		int position = -1;
		int salt = 21;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 80;
					break;
				case 1:
					key = 52;
					break;
				case 2:
					key = 48;
					break;
				case 3:
					key = 34;
					break;
				case 4:
					key = 116;
					break;
				case 5:
					key = 125;
					break;
				default:
					key = 65;
					break;
				}
				chars[index] = (char) (chars[index] ^ (salt ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			// the rest of the table is packed in a second string
			packed = "";
			packedLength = "".length();
			chunkLength = '\u000f';
			position = -1;
			salt = 57;
			lastPart = true;
		}
		strings = decoded;
		typeTag = strings[5];
		certTag = strings[3];
		rootTag = strings[2];
		certTypeTag = strings[0];
	}
	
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
	public byte[] encodeXML(String localname, String prefix, String encoding) {
		XmlWriter xmlWriter = new XmlWriter(prefix, encoding);
		xmlWriter.writePrefixed(localname);
		if (certificateType!=null) xmlWriter.writeAttribute(strings[4], certificateType);
		if (slotId!=null) xmlWriter.writeAttribute(strings[1], slotId+"");
		xmlWriter.writeEmptyLine(dirty);
		xmlWriter.writeRawBytes(subject.encodeXML(prefix, encoding));
		xmlWriter.writeRawBytes(issuer.encodeXML(prefix, encoding));
		xmlWriter.writeRawBytes(serial.encodeXML(prefix, encoding));
		if (keyUsage!=null) xmlWriter.writeRawBytes(keyUsage.encodeXML(prefix, encoding));
		if (validFrom!=null) xmlWriter.writeRawBytes(validFrom.encodeXML(prefix, encoding));
		if (validTo!=null) xmlWriter.writeRawBytes(validTo.encodeXML(prefix, encoding));
		if (base64Binary!=null) xmlWriter.writeRawBytes(base64Binary.encodeXML(prefix, encoding));
		if (moduleSerialNumber !=null && moduleSerialNumber.getValue()!=null && moduleSerialNumber.getValue().isEmpty()==false) xmlWriter.writeRawBytes(moduleSerialNumber.encodeXML(prefix, encoding));
		xmlWriter.writeElement(localname);
		return xmlWriter.toByteArray();
	}
}
