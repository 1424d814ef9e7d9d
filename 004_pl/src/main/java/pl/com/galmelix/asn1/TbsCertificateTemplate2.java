package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.a;

/*
 * Template for TbsCertificate3: see details in TbsCertificate3
 */

public class TbsCertificateTemplate2 implements org.mozilla.jss.asn1.h {
	org.mozilla.jss.asn1.Z template;

	/*
	 * Constructor
	 */
	public TbsCertificateTemplate2() {
		template = new org.mozilla.jss.asn1.Z();
	
    	//version
    	org.mozilla.jss.asn1.O explicit = (org.mozilla.jss.asn1.O)org.mozilla.jss.asn1.ax.d();
		// The version has a default, so an absent version decodes to a value equal to the default
		// of 1 rather than to null.
		template.a(explicit, new org.mozilla.jss.asn1.ax(TbsCertificate3.getDefaultVersionValue()));
    	//issuer
			template.a(Name2.c());
		//subject
		template.b(org.mozilla.jss.asn1.S.e());
	    //serial number
		template.b(org.mozilla.jss.asn1.ax.d());
	    //extensions
		org.mozilla.jss.asn1.o ee = org.mozilla.jss.asn1.n.b();
		org.mozilla.jss.asn1.n def = new org.mozilla.jss.asn1.n(false);
		// The flag defaults to false, so index 4 of the decoded sequence is never null.
		template.a(ee, def);
		org.mozilla.jss.asn1.Y extensionTemplate = new org.mozilla.jss.asn1.Y(a.d());	
		// The extensions are optional under tag [0]. The positions 0 to 5 set up here must match
		// the indexes read in decode.
		template.b(new org.mozilla.jss.asn1.ah(0), extensionTemplate);

	}
	
	@Override
    public boolean tagMatch(org.mozilla.jss.asn1.ah tag) {
    	return TbsCertificate3.TAG.equals(tag);
    }
	  
    @Override
    public org.mozilla.jss.asn1.i decode(InputStream istream) throws InvalidBERException, IOException
    {
    	return decode(TbsCertificate3.TAG, istream);
    }

	@Override
	public org.mozilla.jss.asn1.i decode(org.mozilla.jss.asn1.ah tag, InputStream istream)
			throws InvalidBERException, IOException {
		org.mozilla.jss.asn1.ac seq;
		seq = (org.mozilla.jss.asn1.ac) template.decode(tag, istream);
		
		// The issuer at index 1 is required. If index 5 is absent, the empty extension list
		// created by the constructor is kept.
		TbsCertificate3 tbsCertificate = new TbsCertificate3((Name2) seq.a(1));
		
		tbsCertificate.setVersion((org.mozilla.jss.asn1.ax) seq.a(0));

		// Indexes 2, 3 and 5 are null when the optional element was absent from the input.
		if (seq.a(2)!=null) tbsCertificate.setSubject((org.mozilla.jss.asn1.S) seq.a(2));
		if (seq.a(3)!=null) tbsCertificate.setSerialNumber((org.mozilla.jss.asn1.ax) seq.a(3));
		tbsCertificate.setExtensionsFlag((org.mozilla.jss.asn1.n) seq.a(4));
		if (seq.a(5)!=null) tbsCertificate.setExtensions((org.mozilla.jss.asn1.ac) seq.a(5));
		return tbsCertificate;
	}
}
