package pl.com.galmelix.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Extension;

/**
 * Reads a {@link TbsCertList} in the order it writes itself: an optional [0] version, the signer (by name [1]
 * or by key [2]), the time, the list of {@link Document2} entries and optional [1] extensions. Written from the
 * class it decodes (no part holds it; 017's {@code DocumentDecoder} has the same shape).
 */
public class TbsCertListTemplate implements ASN1Template {

	private final SEQUENCE.Template decoder = new SEQUENCE.Template();

	public TbsCertListTemplate() {
		decoder.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new INTEGER.Template()));
		// The signer is read as ANY because it is a choice between [1] and [2]. Decode picks its
		// template by the tag number.
		decoder.addElement(new ANY.Template());
		decoder.addElement(new GeneralizedTime.Template());
		decoder.addElement(new SEQUENCE.OF_Template(Document2.getTemplate()));
		decoder.addOptionalElement(new EXPLICIT.Template(new Tag(1L), new SEQUENCE.OF_Template(Extension.getTemplate())));
	}

	public boolean tagMatch(Tag tag) {
		return TbsCertList.getDefaultTag().equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(TbsCertList.getDefaultTag(), stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) decoder.decode(tag, stream);

		// Without the [0] element, the version is the class default, not null.
		INTEGER version = TbsCertList.getDefaultVersion();
		if (seq.elementAt(0) != null) {
			version = (INTEGER) ((EXPLICIT) seq.elementAt(0)).getContent();
		}

		ANY choice = (ANY) seq.elementAt(1);
		Envelope2 signature = null;
		long num = choice.getTag().getNum();
		// This re-decodes the raw bytes under the element's own tag. Any tag number other than 1
		// or 2 leaves the signature null.
		if (num == 1L) {
			signature = (ChunkElement) ChunkElement.getTemplate().decode(choice.getTag(),
					new ByteArrayInputStream(choice.getEncoded()));
		} else if (num == 2L) {
			signature = (HeaderElement) HeaderElement.getTemplate().decode(choice.getTag(),
					new ByteArrayInputStream(choice.getEncoded()));
		}

		SEQUENCE entries = (SEQUENCE) seq.elementAt(3);
		// An empty list gives a zero-length array, never null.
		Document2[] revoked = new Document2[entries.size()];
		for (int i = 0; i < revoked.length; i++) {
			revoked[i] = (Document2) entries.elementAt(i);
		}

		// This stays null, not an empty array, when the [1] extensions are absent.
		Extension[] extensions = null;
		if (seq.elementAt(4) != null) {
			SEQUENCE list = (SEQUENCE) ((EXPLICIT) seq.elementAt(4)).getContent();
			extensions = new Extension[list.size()];
			for (int i = 0; i < extensions.length; i++) {
				extensions[i] = (Extension) list.elementAt(i);
			}
		}

		return new TbsCertList(version, signature, (GeneralizedTime) seq.elementAt(2), revoked, extensions);
	}
}
