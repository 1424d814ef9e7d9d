/*
 * Copies a SignedProperties value and writes it as one XML element whose children depend on the
 * static array held by Signature2. While that array is null, role, format, signing time, an
 * optional counter-signature and the certificate are written, then the extension if one is
 * present; once it is non-null, the counter-signature and certificate are left out and the
 * extension is always written. After writing, the method may make the array non-null, which
 * switches later serialize and parse calls in Signature2 and SignedDocument to their reduced
 * paths.
 */
package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.cert.SignedProperties;

public class EnvelopedSignature extends SignedProperties {
	public static String namespace2;
	 static {
		        char[] chars = "".toCharArray();
		        int j = 0;
		        do {
		            // Each char is XORed with 96 XOR one of seven constants chosen by j % 7, so
		            // position 8 uses the same constant as position 1.
		            chars[j] = (char)(chars[j] ^ (96 ^ (j % 7 == 0 ? 54 : (j % 7 == 1 ? 123 : (j % 7 == 2 ? 39 : (j % 7 == 3 ? 95 : (j % 7 == 4 ? 83 : (j % 7 == 5 ? 94 : 110))))))));
		            j++;
		        } while(j < chars.length);
		        namespace2 = new String(chars).intern();
				}
	/**
	 * Format, role, certificate, signing time, counter-signature, index and node are copied; no
	 * extension is set here.
	 */
	public EnvelopedSignature(SignedProperties model) {
		setFormat(model.getFormat());
		setRole(model.getRole());
		setCertificate(model.getCertificate());
		setSigningTime(model.getSigningTime());
		setCounterSignature(model.getCounterSignature());
		setIndex(model.getIndex());
		setNode(model.getNode());
	}
	
	@Override
	public byte[] serialize(String indent, String append) {
		// The shared array is read once at the start, so the setStrings call below affects only
		// later calls.
		String[] strings = Signature2.getStrings();
		XmlWriter w = new XmlWriter(indent, append);
		w.writePrefixed(namespace2, modified);
		w.writeRawBytes(getRole().encodeBytes(indent + "", append));
		w.writeRawBytes(getFormat().encodeXML(indent + "", append));
		w.writeRawBytes(getSigningTime().encodeXML(indent + "", append));
		if(strings == null) {
			if(getCounterSignature() != null)
				w.writeRawBytes(getCounterSignature().encodeXML(indent + "", append));
			w.writeRawBytes(getCertificate().encodeXML(indent + "", append));
		}
		if(strings != null || getExtension() != null)
			w.writeRawBytes(getExtension().serialize(indent + "", append));
		w.writeOpenTag(namespace2);
		byte[] value = w.getOutput();
		// The shared array is made non-null only when the counter read from XmlNodeHolder is zero;
		// its contents are never read, only whether it is null.
		if(XmlNodeHolder.getGuard() == 0) Signature2.setStrings(new String[1]);
		
		return value;
	}
}
