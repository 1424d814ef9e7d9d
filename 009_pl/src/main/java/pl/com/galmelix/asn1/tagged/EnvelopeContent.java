/*
 * Holds the body of an envelope and encodes it as a SEQUENCE whose layout depends on TaggedValue's
 * mode code. The constructor first appends six elements in a fixed order: version, header,
 * trailer, algorithm identifier, serial and status. In a non-zero mode it then appends extensions
 * plus the optional signer and attributes. In mode 0 it appends attributes only. The encode
 * methods write that SEQUENCE, and toString builds a labelled text view that also depends on the
 * mode.
 */
package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.cert2.TbsCertificate;

public class EnvelopeContent implements ASN1Value {
	
	private INTEGER version;
	
	private TbsCertificate header;
	
	/**
	 * Set from the constructor's ttbs argument and encoded third, right after the header.
	 */
	private TaggedValue trailer;
	
	private AlgorithmIdentifier certificate;
	
	private INTEGER serial;
	
	private Sequence status;
	
	/**
	 * Stored in every mode but written into the encoding only when the mode is non-zero.
	 */
	private SEQUENCE extensions;
	
	private BIT_STRING signer;
	
	private SEQUENCE attributes;
	
	public static final Tag tag = SEQUENCE.TAG;
	private static final String[] strings;
	static {
		String[] decoded = new String[13];
		int count = unpackStrings("", 28, 12, decoded, 0);
		unpackStrings("", 7, 69, decoded, count);
		strings = decoded;
	}

	// Splits a packed string into length-prefixed chunks and deobfuscates each chunk
	private static int unpackStrings(String packed, int firstLength, int key, String[] out, int count) {
		int[] mask = {21, 94, 5, 74, 36, 74, 44};
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] ^= key ^ mask[i % 7];
			}
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			length = packed.charAt(pos++);
		}
	}
	
	public EnvelopeContent(
			INTEGER version,
			TbsCertificate header,
			TaggedValue ttbs,
			AlgorithmIdentifier certificate,
			INTEGER serial,
			Sequence status,
			SEQUENCE extensions,
			BIT_STRING signer,
			SEQUENCE attributes) {
		// This replaces the instance made by the field initializer, which runs before the
		// constructor body. Elements are appended in a fixed order so a decoder can read them by
		// position.
		sequence = new SEQUENCE();
		this.version = version;
		sequence.addElement(version);
		this.header = header;
		int mode = TaggedValue.modeCode();
		sequence.addElement(header);
		this.trailer = ttbs;
		sequence.addElement(ttbs);
		this.certificate = certificate;
		sequence.addElement(certificate);
		this.serial = serial;
		sequence.addElement(serial);
		this.status = status;
		sequence.addElement(status);
		this.extensions = extensions;
		
		// In a non-zero mode extensions are always encoded, while signer and attributes are added
		// only when non-null. The SEQUENCE therefore holds seven to nine elements.
		if (mode != 0) {
			sequence.addElement(extensions);
			if (signer != null) {
				this.signer = signer;
				sequence.addElement(signer);
			}
			if (attributes != null)
			{this.attributes = attributes;
			sequence.addElement(attributes);}
		} else {
			// Mode 0 encodes attributes right after status and leaves out extensions and signer.
			// The signer and attributes fields stay unset in this branch, so their getters return
			// null. It also sets the static base URI of the XML node class to an empty string,
			// which affects every user of that class.
			sequence.addElement(attributes);
			pl.com.galmelix.xml.AbstractXmlNode.setBaseUri("");
		}
	}
	
	public INTEGER getVersion() {
		return version;
	}
	
	public TbsCertificate getHeader() {
		return header;
	}
	
	public TaggedValue getTrailer() {
		return trailer;
	}
	
	public AlgorithmIdentifier getCertificate() {
		return certificate;
	}
	
	public INTEGER getSerial() {
		return serial;
	}
	
	public Sequence getStatus() {
		return status;
	}
	
	public SEQUENCE getExtensions() {
		return extensions;
	}
	
	public BIT_STRING getSigner() {
		return signer;
	}
	
	public SEQUENCE getAttributes() {
		return attributes;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		sequence.encode(ostream);
	}

	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		sequence.encode(tag, ostream);
	}
	
	/**
	 * Although it appears after the constructor, this initializer still runs before the
	 * constructor body, which then assigns a fresh SEQUENCE.
	 */
	private SEQUENCE sequence = new SEQUENCE();

	@Override
	public Tag getTag() {
		return tag;
	}

	@Override
	public String toString() {
		// Every section except attributes is printed only in mode 0. Each section starts with its
		// own label; all but version close with strings[7], and version closes with strings[12].
		int mode = TaggedValue.getMode();
		StringBuilder buff = new StringBuilder();
		buff.append(strings[0]);
		if (mode == 0 && version != null) {			
			buff.append(strings[2]);
			buff.append(version);
			buff.append(strings[12]);
		}
		
		if (mode == 0 && header != null)
			{buff.append(strings[11]);
			buff.append(header);
			buff.append(strings[7]);}

		if (mode == 0 && trailer != null)
		{
			buff.append(strings[5]);
			buff.append(trailer);
			buff.append(strings[7]);
		}
		
		if (mode == 0 && certificate != null)
		{
			buff.append(strings[3]);
			buff.append(certificate);
			buff.append(strings[7]);
		}
		
		if (mode == 0 && serial != null)
		{
			buff.append(strings[9]);
			buff.append(serial);
			buff.append(strings[7]);
		}
		
		if (mode == 0 && status != null)
		{
			buff.append(strings[10]);
			buff.append(status);
			buff.append(strings[7]);
		}
		
		if (mode == 0 && extensions != null)
		{
			buff.append(strings[1]);
			buff.append(extensions);
			buff.append(strings[7]);
		}

		if (mode == 0 && signer != null)
		{
			buff.append(strings[6]);
			buff.append(signer);
			buff.append(strings[7]);
		}
		
		// Attributes are printed in any mode when set. With a non-zero mode and null attributes,
		// the result is just the strings[0] prefix followed by the strings[4] suffix.
		if((attributes != null))
		{
			buff.append(strings[8]);
			buff.append(attributes);
		}
		buff.append(strings[4]);

		return buff.toString();
	}
}
