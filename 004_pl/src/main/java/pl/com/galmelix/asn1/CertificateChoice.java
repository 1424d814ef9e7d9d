/*
 * Holds one alternative of a three-way ASN.1 CHOICE: an X.509 Certificate, a value carried as ANY
 * under context tag [0], or a Record under context tag [1]. The kind field records which
 * alternative is filled. The constructor, getTag and encode each branch on kind in the same order.
 * They first check whether GeneralNameDecoder.getStrings() returned null, and only then compare
 * kind. Instances are built directly or produced by the shared CertificateChoiceDecoder that
 * getDecoder returns.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.pkix.cert.Certificate;
import pl.com.galmelix.asn1.cert2.Record;

public class CertificateChoice implements ASN1Value {

	public static final int CHOICE_CERTIFICATE = 0;

	public static final int CHOICE_ITEM = 1;

	public static final int CHOICE_OTHER = 2;

	/**
	 * Selects the alternative; the constructor stores val in only the matching field, so the other
	 * two stay null.
	 */
	private int kind;
	private Certificate certificate;
	private ANY item;
	private Record payload;

	private static final Tag baseTag = SEQUENCE.TAG;

	/**
	 * With a null getStrings array, kind 0 yields the certificate's universal SEQUENCE tag, 1
	 * yields context tag [0] and 2 yields [1]. Any other kind falls through to SEQUENCE.
	 */
	public Tag getTag() {

		String[] flags = GeneralNameDecoder.getStrings();
		int choice = kind;

		if (flags == null) {
			if (choice == 0)
				return SEQUENCE.TAG;
			choice = kind;
		}
		int expected = 1;
		if (flags == null) {
			if (choice == expected) {
				return new Tag(0L);
			}
			choice = kind;
			expected = 2;
		}
		if (choice == expected) {
			return new Tag(1L);
		}
		return baseTag;
	}

	public CertificateChoice(int kind, ASN1Value val) {

		String[] flags = GeneralNameDecoder.getStrings();

		this.kind = kind;

		int nChoice = kind;
		if (flags == null) {
			if (nChoice == 0) {
				// The casts throw ClassCastException when val's type does not fit kind, for
				// example kind 0 with an ANY.
				certificate = (Certificate) val;

				if (flags == null) {
					return;
				}
			}
			nChoice = kind;
		}
		int expected = 1;
		if (flags == null) {
			if (nChoice == expected) {
				item = (ANY) val;

				if (flags == null) {
					return;
				}
			}
			nChoice = kind;
			expected = 2;
		}
		if (nChoice == expected) {
			payload = (Record) val;
		}

	}

	public int getKind() {
		return kind;
	}

	/**
	 * Writes only the chosen alternative; with a null getStrings array and a kind outside 0 to 2,
	 * nothing is written.
	 */
	public void encode(OutputStream ostream)
			throws IOException {
		String[] flags = GeneralNameDecoder.getStrings();
		int choice = kind;

		if (flags == null) {
			if (choice == 0) {
				certificate.encode(ostream);
				return;
			}
			choice = kind;
		}
		int expected = 1;
		if (flags == null) {
			if (choice == expected) {
				// Encoding with [0] replaces the ANY's own tag, matching how the decoder reads
				// this alternative with an implicit tag.
				item.encode(new Tag(0L), ostream);
				return;
			}
			choice = kind;
			expected = 2;
		}
		if (choice != expected) {
			return;
		}
		payload.encode(new Tag(1L), ostream);
	}

	/**
	 * The tag is ignored because an ASN.1 CHOICE cannot be implicitly tagged, so the alternative's
	 * own tag is written.
	 */
	public void encode(Tag tag, OutputStream ostream)
			throws IOException {
		encode(ostream);
	}

	public static CertificateChoiceDecoder getDecoder() {
		return decoder;
	}

	private static final CertificateChoiceDecoder decoder = new CertificateChoiceDecoder();

	public static void main(String args[]) throws Exception {

	}

	/**
	 * @return Returns the payload.
	 */
	public Record getPayload() {
		return payload;
	}

	/**
	 * @return Returns the certificate.
	 */
	public Certificate getCertificate() {
		return certificate;
	}

	/**
	 * @return Returns the item.
	 */
	public ANY getItem() {
		return item;
	}
}
