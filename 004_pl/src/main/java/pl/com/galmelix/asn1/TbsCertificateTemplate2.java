/*
 * Decodes a TbsCertificate3 from a SEQUENCE of six elements: an INTEGER version defaulting to 1, a
 * Name2 issuer, an optional OID subject, an optional INTEGER serial number, a BOOLEAN flag
 * defaulting to FALSE, and an optional [0]-tagged SEQUENCE OF Extension. The order in which
 * elements are added to the template fixes the indexes that decode reads, so the two must be
 * changed together.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.ASN1Template;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Extension;

/*
 * Template for TbsCertificate3: see details in TbsCertificate3
 */

public class TbsCertificateTemplate2 implements ASN1Template {
	SEQUENCE.Template template;

	/*
	 * Constructor
	 */
	public TbsCertificateTemplate2() {
		template = new SEQUENCE.Template();
	
    	//version
    	INTEGER.Template explicit = (INTEGER.Template)INTEGER.getTemplate();
		// Because a default is given, index 0 is never null, and a missing version decodes as 1.
		template.addElement(explicit, new INTEGER(TbsCertificate3.getDefaultVersionValue()));
    	//issuer
			template.addElement(Name2.c());
		//subject
		template.addOptionalElement(OBJECT_IDENTIFIER.getTemplate());
	    //serial number
		template.addOptionalElement(INTEGER.getTemplate());
	    //extensions
		BOOLEAN.Template ee = BOOLEAN.getTemplate();
		BOOLEAN def = new BOOLEAN(false);
		// A missing flag decodes as FALSE, so index 4 is never null and the toBoolean call in
		// TbsCertificate3.encode has a value to read.
		template.addElement(ee, def);
		SEQUENCE.OF_Template extensionTemplate = new SEQUENCE.OF_Template(Extension.getTemplate());	
		// The [0] tag here matches the Tag(0) that TbsCertificate3.encode writes before the
		// extensions.
		template.addOptionalElement(new Tag(0), extensionTemplate);

	}
	
	@Override
    public boolean tagMatch(Tag tag) {
    	return TbsCertificate3.TAG.equals(tag);
    }
	  
    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException
    {
    	return decode(TbsCertificate3.TAG, istream);
    }

	@Override
	public ASN1Value decode(Tag tag, InputStream istream)
			throws InvalidBERException, IOException {
		SEQUENCE seq;
		seq = (SEQUENCE) template.decode(tag, istream);
		
		// The issuer at index 1 is required. The constructor also sets a FALSE flag and an empty
		// extensions sequence, which the steps below may overwrite.
		TbsCertificate3 tbsCertificate = new TbsCertificate3((Name2) seq.elementAt(1));
		
		tbsCertificate.setVersion((INTEGER) seq.elementAt(0));

		// Absent optional elements come back as null and are not set, so subject and serial number
		// stay null.
		if (seq.elementAt(2)!=null) tbsCertificate.setSubject((OBJECT_IDENTIFIER) seq.elementAt(2));
		if (seq.elementAt(3)!=null) tbsCertificate.setSerialNumber((INTEGER) seq.elementAt(3));
		tbsCertificate.setExtensionsFlag((BOOLEAN) seq.elementAt(4));
		// Without a [0] element, extensions stays the empty sequence from the constructor, and
		// findExtension then returns null.
		if (seq.elementAt(5)!=null) tbsCertificate.setExtensions((SEQUENCE) seq.elementAt(5));
		return tbsCertificate;
	}
}
