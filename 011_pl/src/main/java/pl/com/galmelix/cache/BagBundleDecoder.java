/*
 * Decodes the BagBundle SEQUENCE: a SignedHeader, an AlgorithmIdentifier, a BIT STRING and an
 * optional certificate list under explicit tag 0. The element templates are registered once in the
 * constructor, in the order BagBundle.encode writes them. decode maps the resulting elements back
 * into a new BagBundle.
 */
package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.certificate.SignedHeader;

public class BagBundleDecoder implements ASN1Template {
	
	/**
	 * The order of elements added here fixes the indexes that decode reads with elementAt.
	 */
	private SEQUENCE.Template decoders = new SEQUENCE.Template();
	
	public BagBundleDecoder() {
		decoders.addElement(SignedHeader.getDecoder());
		decoders.addElement(AlgorithmIdentifier.getTemplate());
		decoders.addElement(BIT_STRING.getTemplate());
		decoders.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new SEQUENCE.OF_Template(Certificate
				.getTemplate())));
	}

	@Override
	public boolean tagMatch(Tag tag) {
		// Matches only the default SEQUENCE tag, although decode(Tag, ...) accepts any tag it is
		// given.
		return BagBundle.getTag2().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		return decode(BagBundle.getTag2(), istream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException,
			IOException {
		SEQUENCE ad = (SEQUENCE) this.decoders.decode(tag, istream);
		boolean debug = SettingsRecordTemplate.isDebug();
		
		SignedHeader info = (SignedHeader) ad.elementAt(0);
		AlgorithmIdentifier data = (AlgorithmIdentifier) ad.elementAt(1);
		BIT_STRING tag2 = (BIT_STRING) ad.elementAt(2);
		Certificate[] entries = null;
		// without the flag the whole sequence is taken as the explicit wrapper
		ASN1Value item = ad;
		// With the flag on, a fourth element means the certificate list was present. With only
		// three elements, entries stays null.
		if (!debug || ad.size() == 4) {
			if (debug)
				item = ad.elementAt(3);
			ad = (SEQUENCE) ((EXPLICIT) item).getContent();
			if (!debug || (ad != null)) {
				// One array slot for each certificate in the inner SEQUENCE, kept in stream order.
				entries = new Certificate[ad.size()];
				for (int i = 0; i < ad.size(); i++) {
					entries[i] = (Certificate) ad.elementAt(i);
					if (!debug)
						break;
				}
			}
		}
		return new BagBundle(info, data, tag2, entries);
	}
}
