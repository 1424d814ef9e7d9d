package pl.com.galmelix.encoding;

import javax.security.auth.x500.X500Principal;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkix.primitive.AVA;
import org.mozilla.jss.pkix.primitive.DirectoryString;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.RDN;

import pl.com.galmelix.crypto.common.utils.ByteUtils;

/**
 * The text forms of a certificate's distinguished name that the engine reads: the parts called
 * them as members of their own copy of JSS's Name, which the real library does not have.
 */
public class NameStrings {

	/**
	 * X.520 attribute types for attribute(): surname, given name and organisation identifier.
	 */
	public static final OBJECT_IDENTIFIER SURNAME = new OBJECT_IDENTIFIER("2.5.4.4");
	public static final OBJECT_IDENTIFIER GIVEN_NAME = new OBJECT_IDENTIFIER("2.5.4.42");
	public static final OBJECT_IDENTIFIER ORGANIZATION_IDENTIFIER = new OBJECT_IDENTIFIER("2.5.4.97");

	/** RFC 1485 text, as JSS writes it. */
	public static String text(Name name) {
		try {
			return name.getRFC1485();
		} catch (InvalidBERException e) {
			// Rethrown unchecked, so callers need not declare InvalidBERException.
			throw new IllegalArgumentException(e);
		}
	}

	/** RFC 2253 text, as the trusted lists name services. */
	public static String rfc2253(Name name) {
		// Goes through the DER encoding, so the text follows the JDK's RFC 2253 rules, which list
		// the RDNs in reverse order.
		return new X500Principal(ASN1Util.encode(name)).getName(X500Principal.RFC2253);
	}

	/** The canonical RFC 2253 form (lower case, normalised spaces) for comparisons. */
	public static String canonical(Name name) {
		// Names equal under X.500 matching give the same string here. Compare these strings, not
		// the rfc2253 output.
		return new X500Principal(ASN1Util.encode(name)).getName(X500Principal.CANONICAL);
	}

	/** The DER encoding in hex. */
	public static String hex(Name name) {
		return ByteUtils.toHexString(ASN1Util.encode(name));
	}

	/** The value of the first attribute of this type, or null. */
	public static String attribute(Name name, OBJECT_IDENTIFIER type) {
		try {
			for (int i = 0; i < name.size(); i++) {
				RDN rdn = name.elementAt(i);
				for (int j = 0; j < rdn.size(); j++) {
					AVA ava = rdn.at(j);
					if (ava.getOID().equals(type)) {
						// Only the first match counts, in RDN order and then AVA order. A value
						// that is not a DirectoryString fails with IllegalArgumentException.
						return ava.getValue().decodeWith(DirectoryString.getTemplate()).toString();
					}
				}
			}
			return null;
		} catch (InvalidBERException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The RDNs in RFC 1485 text, in their order, joined by the separator. */
	public static String joined(Name name, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.size(); i++) {
			// Each RDN goes through a one-RDN Name, so it gets the same text as text(). With ";",
			// two RDNs give "a;b": no leading separator and no trailing one.
			Name single = new Name();
			single.addElement(name.elementAt(i));
			sb.append(i > 0 ? separator : "").append(text(single));
		}
		return sb.toString();
	}

	/** A name from its RFC 2253 text. */
	public static Name parse(String text) {
		try {
			// X500Principal rejects unparsable text with IllegalArgumentException. The DER it
			// produces is decoded back into a JSS Name.
			return (Name) ASN1Util.decode(Name.getTemplate(), new X500Principal(text).getEncoded());
		} catch (InvalidBERException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
