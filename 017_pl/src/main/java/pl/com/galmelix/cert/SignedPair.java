/*
 * Pairs a SEQUENCE of entries with an INTEGER and encodes them as a two-element SEQUENCE, entries
 * first. getItems reads the entries back as GeneralName objects.
 */
package pl.com.galmelix.cert;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;

public class SignedPair implements ASN1Value {
	private SEQUENCE entries;
	private INTEGER algorithm;
	private SEQUENCE encoding;
	static Tag sequenceTag = SEQUENCE.TAG;
	private static Attributes2 helper = new Attributes2();

	/**
	 * Both arguments must be non-null, or IllegalArgumentException is thrown before any field is
	 * set.
	 */
	public SignedPair(SEQUENCE blocks, INTEGER alg) {
		if (blocks != null && alg != null) {
			encoding = new SEQUENCE();
			entries = blocks;
			encoding.addElement(blocks);
			algorithm = alg;
			encoding.addElement(alg);
			return;
		}
		throw new IllegalArgumentException();
	}

	public SEQUENCE getEntries() {
		return entries;
	}

	public INTEGER getAlgorithm() {
		return algorithm;
	}

	/**
	 * Casts each entry, in order, into an array of the same size, so an entry that is not a
	 * GeneralName throws ClassCastException. With skipChecks set, the array is returned with every
	 * slot null.
	 */
	public GeneralName[] getItems() {
		boolean lock = CertificateUtils.skipChecks;
		GeneralName[] out = new GeneralName[entries.size()];
		int i = 0;
		while (i < out.length) {
			if (lock)
				return out;
			out[i] = (GeneralName) entries.elementAt(i);
			i++;
			if (lock)
				break;
		}
		return out;
	}

	public Tag getTag() {
		return sequenceTag;
	}

	public void encode(OutputStream outs) throws IOException {
		encode(sequenceTag, outs);
	}

	public void encode(Tag tag, OutputStream outs)
			throws IOException {
		encoding.encode(tag, outs);
	}

	public static Attributes2 getHelper() {
		return helper;
	}
}
