package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.A;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.asn1.x;

/**
 * Reads a body written by TbsCertificate; element positions 0 to 12 must stay in step with
 * buildEncoding.
 */
public class TbsCertificateTemplate implements h {

	private aa templateSet;

	public TbsCertificateTemplate() {
		templateSet = new aa();
		templateSet.a(ay.d());
		templateSet.a(x.a_5());
		templateSet.a(A.a_5());
		// Issuer and validity are read as sets of A, which lines up with the casts in getEntries
		// and getSubEntries.
		templateSet.a(new Z(A.a_5()));
		templateSet.a(new Z(A.a_5()));
		templateSet.a(x.a_5());
		templateSet.a(x.a_5());
		templateSet.a(an.a_5());
		templateSet.a(an.a_5());
		
		// optional elements
		templateSet.b(A.a_5());
		templateSet.b(T.e());
		templateSet.b(k.f());
		templateSet.b(V.d());
		
	}

	@Override
	public boolean a(ai tag) {
		return TbsCertificate.getTagValue().equals(tag);
	}

	@Override
	public j a(InputStream istream) throws InvalidBERException,
			IOException {
		return a(TbsCertificate.getTagValue(), istream);
	}

	@Override
	public j a(ai impTag, InputStream istream)
			throws InvalidBERException, IOException {
		
		// Positions 9 to 12 may be null when the optional elements are absent; the checks below
		// keep them null in that case.
		ad nodes= (ad) templateSet.a(impTag, istream);

		ay version= (ay) nodes.a(0);
		x serialNumber= (x) nodes.a(1);
		A signature= (A) nodes.a(2);
		ad issuer= (ad) nodes.a(3);
		ad validity= (ad) nodes.a(4);
		x subject= (x) nodes.a(5);
		x publicKey= (x) nodes.a(6);
		an issuerUniqueId= (an) nodes.a(7);
		an subjectUniqueId= (an) nodes.a(8);
		
		A optionalOid=null;
		T optionalBits=null;
		k optionalTags=null;
		V optionalValue=null;

		if(nodes.a(9)!=null)
			optionalOid= (A) nodes.a(9);

		if(nodes.a(10)!=null)
			optionalBits= (T) nodes.a(10);

		if(nodes.a(11)!=null)
			optionalTags= (k) nodes.a(11);
		
		if(nodes.a(12)!=null)
			optionalValue= (V) nodes.a(12);

		
		return new TbsCertificate(version,serialNumber,signature,issuer,validity,subject,publicKey,
								issuerUniqueId,subjectUniqueId,
								optionalOid,optionalBits,optionalTags,optionalValue);
	}

}
