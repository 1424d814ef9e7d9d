package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.choice.NamedEntry;

/**
 * Decodes a SEQUENCE whose first field is a SEQUENCE OF RecordValue and whose second, optional
 * field is a SEQUENCE OF NamedEntry.
 */
public class ElementListDecoder implements org.mozilla.jss.asn1.h {

	private org.mozilla.jss.asn1.aa decoder;

	public ElementListDecoder() {
		decoder = new org.mozilla.jss.asn1.aa();
		org.mozilla.jss.asn1.Z values = new org.mozilla.jss.asn1.Z(
				RecordValue.getTemplate());
		org.mozilla.jss.asn1.Z entries = new org.mozilla.jss.asn1.Z(
				NamedEntry.getDefault());
		decoder.a(values);
		decoder.b(entries);
	}

	@Override
	public boolean a(org.mozilla.jss.asn1.ai tag) {
		return ElementList.getTag().equals(tag);
	}

	@Override
	public org.mozilla.jss.asn1.j a(InputStream thisinputstream)
			throws InvalidBERException, IOException {
		return a(ElementList.getTag(), thisinputstream);
	}

	@Override
	public org.mozilla.jss.asn1.j a(org.mozilla.jss.asn1.ai tag,
			InputStream thisinputstream)
			throws InvalidBERException, IOException {
		try {
			org.mozilla.jss.asn1.ad parts = (org.mozilla.jss.asn1.ad) decoder
					.a(tag, thisinputstream);
			int[] markers = ChoiceTemplate2.getKeys();
			// Index 0 is the required element list and index 1 is the optional extras.
			ElementList rsObj = new ElementList(
					(org.mozilla.jss.asn1.ad) parts.a(0));
			// Extras are set only when present; without markers the value is copied even if it is
			// null.
			if ((markers == null) || (parts.a(1) != null)) {
				rsObj.setExtras((org.mozilla.jss.asn1.ad) parts.a(1));
			}
			return rsObj;
		} catch (InvalidBERException e) {
		  throw
		    (e);
		}
	}
}
