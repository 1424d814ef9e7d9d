package pl.com.galmelix.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.P;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.asn1.l;
import org.mozilla.jss.d.c.d;
import org.mozilla.jss.d.c.e;

import pl.com.galmelix.xml.XmlNodeBase;

public class RecordDecoder implements h {

	private aa decoders = new aa();

	public RecordDecoder() {
  	decoders.a(new P());
  	decoders.a(new EnvelopeDecoder2());
  	decoders.a(new TaggedDecoder());
  	decoders.a(new e());
  	decoders.a(new P());
  	decoders.a(new ExtrasDecoder());
  	decoders.a(new Z(new ExtraValueDecoder()));
  	decoders.b(new l());
  	decoders.b(new Z(ad.b_3()));
  }

	@Override
	public boolean a(ai tag) {
		return Document2.tag.equals(tag);
	}

	@Override
	public j a(InputStream in) throws InvalidBERException, IOException {
		return a(Document2.tag, in);
	}

	@Override
	public j a(ai tag, InputStream in) throws InvalidBERException, IOException {
		int[] flags;
		flags = Tagged.getFlags();
		ad sequence = (ad)decoders.a(tag, in);

		k licences_list = null;
		ad extras_list = null;
		// optional trailing elements at index 7 and 8
		if (flags != null || sequence.a_4() > 7) {
			j first_candidate_element = flags != null ? sequence : sequence.a(7);
			if (flags != null || null != first_candidate_element) {
				boolean isLicences = first_candidate_element.a_3().equals(k.d);
				if (flags == null && isLicences) {
					licences_list = (k)first_candidate_element;
				}

				else if (flags != null ? isLicences : first_candidate_element.a_3().equals(ad.e)) {
					extras_list = (ad)first_candidate_element;
				}
			}

			if (flags != null || null != sequence.a(8)) {
				extras_list = (ad)sequence.a(8);
			}
		}
		Document2 object = new Document2((ay)sequence.a(0), (Envelope2)sequence.a(1), (Tagged)sequence.a(2), (d)sequence.a(3), (ay)sequence.a(4), (NamedPair)sequence.a(5),  (ad)sequence.a(6), licences_list, extras_list);
		if (XmlNodeBase.getRegistry() == null) {
			Tagged.setFlags(new int[4]);
		}
		return object;
	}

}
