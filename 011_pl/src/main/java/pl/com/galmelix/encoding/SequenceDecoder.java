package pl.com.galmelix.encoding;

/**
 * Decodes what EncodableSequence writes. Slots are registered in the constructor in the encoder's
 * field order, and decoding reads them by that index.
 */
public class SequenceDecoder implements org.mozilla.jss.asn1.h {


	org.mozilla.jss.asn1.aa codecMap = new org.mozilla.jss.asn1.aa();

	public SequenceDecoder() {
		org.mozilla.jss.asn1.P ver =
			(org.mozilla.jss.asn1.P) org.mozilla.jss.asn1.ay.d();
		org.mozilla.jss.asn1.ay defaultVer =
			new org.mozilla.jss.asn1.ay( EncodableSequence.getDefaultVersionValue() );
		codecMap.a(ver, defaultVer);

		codecMap.a(SubjectName.getCodec());

		codecMap.b(org.mozilla.jss.asn1.T.e());

		codecMap.b(org.mozilla.jss.asn1.ay.d());

		org.mozilla.jss.asn1.p extensionsFlag = org.mozilla.jss.asn1.o.b();
		org.mozilla.jss.asn1.o flag =  new org.mozilla.jss.asn1.o(false);
		codecMap.a(extensionsFlag,  flag);

		org.mozilla.jss.asn1.Z extensions = new org.mozilla.jss.asn1.Z( org.mozilla.jss.d.a.f.d() );
		codecMap.b(
				new org.mozilla.jss.asn1.ai(0),
			 	extensions);
	}


	@Override
	public boolean a(org.mozilla.jss.asn1.ai tag) {
		return (EncodableSequence.sequenceTag.equals(tag));
	}

	@Override
	public org.mozilla.jss.asn1.j a(java.io.InputStream istream)
		throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException {
		return a(EncodableSequence.sequenceTag, istream);
	}
	@Override
	public
	org.mozilla.jss.asn1.j a(org.mozilla.jss.asn1.ai tag,
				      java.io.InputStream istream)
		throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException {

		// Indices 0 to 5 follow the registration order in the constructor.
		org.mozilla.jss.asn1.ad seq = (org.mozilla.jss.asn1.ad) codecMap.a(tag, istream);

		SubjectName subject = (SubjectName)seq.a(1);
		EncodableSequence 	es = new EncodableSequence(subject);
		es.setVersion((org.mozilla.jss.asn1.ay) seq.a(0));
		// Optional slots are set only when present. Skipping a null extensions slot keeps the
		// constructor's empty list, since setExtensions rejects null.
		org.mozilla.jss.asn1.j obj =  seq.a(2);
		if (obj != null)
			es.setAlgorithm( (org.mozilla.jss.asn1.T) seq.a(2));
		obj = seq.a(3);
		if (obj != null)
			es.setSerialNumber( (org.mozilla.jss.asn1.ay) seq.a(3));
		// Not null-checked because the constructor registers false as this slot's default.
		es.setExtensionFlag((org.mozilla.jss.asn1.o) seq.a(4));
		obj = seq.a(5);
		if (obj != null)
			es.setExtensions((org.mozilla.jss.asn1.ad) seq.a(5));

		return es;
	}

}
