/*
 * Holds a record of an identity sequence, a serial INTEGER and an optional issuer BIT STRING, and
 * writes them as one SEQUENCE. The constructor stores the parts and builds the body in element
 * order; both encode methods pass the writing to that body. Tagged.getFlags() decides whether the
 * issuer is added and whether the identity and serial appear in toString, which uses a static
 * string table filled when the class loads.
 */
package pl.com.galmelix.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;

public class HeaderRecord implements ASN1Value {
	public final static Tag TAG = SEQUENCE.TAG;

	/**
	 * Built by the constructor and never changed afterwards, so encoding always reflects the
	 * constructor arguments.
	 */
	private SEQUENCE body = new SEQUENCE();

	private SEQUENCE identity;
	private INTEGER serial;
	private BIT_STRING issuer;

	
	/**
	 * Identity and serial are always added first, in this order. When flags are null, a null
	 * issuer returns early and leaves a two-element body; a non-null issuer is stored and added
	 * third. When flags are non-null, the issuer is added without being stored, so getIssuer
	 * returns null.
	 */
	public HeaderRecord(SEQUENCE identity, INTEGER serial, BIT_STRING issuer) {
		this.identity = identity;
		this.serial = serial;
		int flags[];
		flags = Tagged.getFlags();
		body.addElement(identity);
		body.addElement(serial);
		if (flags == null) {
			if (null == issuer) {
				return;
			}
			this.issuer = issuer;
		}
		body.addElement(issuer);
	}

	
	@Override
	public void encode(OutputStream out) throws IOException {
		// Writes the body under the universal SEQUENCE tag, which equals TAG.
		body.encode(out);
	}
	
	@Override
	public void encode(Tag tag, OutputStream out) throws IOException {
		// Writes the same contents under a caller-chosen tag.
		body.encode(tag, out);
	}
	
	@Override
	public Tag getTag() {
		return TAG;
	}


	public SEQUENCE getIdentity() {
		return identity;
	}

	public INTEGER getSerial() {
		return serial;
	}

	public BIT_STRING getIssuer() {
		return issuer;
	}
	
	@Override
	public String toString() {
		int flags[];
		flags = Tagged.getFlags();		
		StringBuilder b = new StringBuilder();
		// Identity and serial are printed only when flags are null and the value is set; the
		// issuer is printed whenever it is set.
		b.append(strings[0]);
		if (flags == null && null != identity) {
			b.append(strings[2]).append(identity).append(strings[6]);
		}
		if (flags == null && null != serial) {
			b.append(strings[4]).append(serial).append(strings[5]);
		}
		if (null != issuer) {
			b.append(strings[3]).append(issuer);
		}
		return b.append(strings[1]).toString();
	}
	
	
	/**
	 * Seven entries read by toString at indices 0 to 6.
	 */
	private final static String strings[];
	static {
  	String[] __table = new String[7];
  	int __idx = 0;
  	String __source = "";
  	int __size = 24;
  	int __mask = 89;
  	int __pos = -1;
  	boolean __last = false;
  	while (true) {
  		__pos++;
  		char[] __str = __source.substring(__pos, __pos + __size).toCharArray();
  		int __j = 0;
  		// each character is XORed with the mask and a 7-entry rolling key
  		do {
  			__str[__j] = (char)(__str[__j] ^ (__mask ^ (__j % 7 == 0? 123: __j % 7 == 1? 89: __j % 7 == 2? 8: __j % 7 == 3? 65: __j % 7 == 4? 71: __j % 7 == 5? 115: 94)));
  			__j++;
  		} while (__j < __str.length);
  		__table[__idx++] = new String(__str).intern();
  		__pos += __size;
  		if (__pos < __source.length()) {
  			__size = __source.charAt(__pos);
  			continue;
  		}
  		if (__last) {
  			break;
  		}
  		// switch to the second encoded block
  		__last = true;
  		__source = "";
  		__size = 2;
  		__mask = 86;
  		__pos = -1;
  	}
  	// Assigned only after both blocks are processed, so the table is complete before any toString
  	// call.
  	strings = __table;
	}

}
