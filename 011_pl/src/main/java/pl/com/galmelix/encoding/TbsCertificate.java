package pl.com.galmelix.encoding;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import org.mozilla.jss.asn1.A;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.x;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.site.Site;

public class TbsCertificate
    implements ASN1Value
{

    ad sequence;
    private ay version;
    private x algorithm;
    private A issuer;
    private ad names;
    private ad extensions;
    private x notBefore;
    private x notAfter;
	private x publicKey;
	private an signatureValue;
    private static final Tag TAG = ad.TAG;
    private static final TbsCertificateTemplate EMPTY = new TbsCertificateTemplate();

    public TbsCertificate()
    {
    	// The no-arg constructor leaves the sequence field null.
    	version = new ay(1L);
        algorithm = null;
        issuer = null;
        names = null;
        extensions = null;
        notBefore = null;
        notAfter = null;
        publicKey = null;
        signatureValue = null;
    }

    public TbsCertificate(ay version, x algorithm, A issuer, ad names, ad extensions, 
			x notBefore, x notAfter, x publicKey, an signatureValue) {
        this.version = new ay(1L);
        this.algorithm = null;
        this.issuer = null;
        this.names = null;
        this.extensions = null;
        this.notBefore = null;
        // The status is read before the fields are built and is raised by one afterwards, only
        // when no registry is set.
        int i = ChoiceDecoder.getStatus();
        this.notAfter = null;
        this.publicKey = null;
        this.signatureValue = null;
		this.version = version;
		this.algorithm = algorithm;
		this.issuer = issuer;
		this.names = names;
		this.extensions = extensions;
		this.notBefore = notBefore;
		this.notAfter = notAfter;
		this.publicKey = publicKey;
		this.signatureValue = signatureValue;
        // This sequence is a snapshot of the arguments; later setter calls update the fields but
        // never this sequence.
        sequence = new ad();
        sequence.addElement(version);
        sequence.addElement(algorithm);
        sequence.addElement(issuer);
        sequence.addElement(names);
        sequence.addElement(extensions);
        sequence.addElement(notBefore);
        sequence.addElement(notAfter);
        sequence.addElement(publicKey);
        sequence.addElement(signatureValue);
        if(XmlNodeBase.getRegistry() == null)
        	ChoiceDecoder.setStatus(i + 1);
	}

    private ad buildSequence()
    {
        // The element order must stay the same as in the nine-argument constructor, so both paths
        // encode identical layouts.
        ad sequence = new ad();
        sequence.addElement(version);
        sequence.addElement(algorithm);
        sequence.addElement(issuer);
        sequence.addElement(names);
        sequence.addElement(extensions);
        sequence.addElement(notBefore);
        sequence.addElement(notAfter);
        sequence.addElement(publicKey);
        sequence.addElement(signatureValue);
        return sequence;
    }

	@Override
    public Tag getTag()
    {
        return TAG;
    }

	@Override
	public void encode(OutputStream ostream) throws IOException {
        // With a nonzero mode, the sequence captured at construction is written if there is one,
        // so setter changes made after construction are not encoded; otherwise a fresh sequence is
        // built from the current fields.
        int i = ChoiceDecoder.getMode();
        ad encoded = sequence;
        if(i != 0) {
        	if(encoded != null) {
        		sequence.encode(ostream);
        		return;
        	}
        	// built on demand, the field stays unset
        	encoded = buildSequence();
        }
        encoded.encode(ostream);
	}

	@Override
	public void encode(Tag tag, OutputStream ostream)
			throws IOException {
        // Same choice as the single-argument encode, but under the given tag instead of the
        // default one.
        int i = ChoiceDecoder.getMode();
        ad encoded = sequence;
        if(i != 0) {
        	if(encoded != null) {
        		sequence.encode(tag, ostream);
        		return;
        	}
        	// built on demand, the field stays unset
        	encoded = buildSequence();
        }
        encoded.encode(tag, ostream);
	}

	public static TbsCertificateTemplate emptySequence()
	{
		return EMPTY;
	}

	public an getSignatureValue() {
		return signatureValue;
	}

	public void setSignatureValue(an signatureValue) {
		this.signatureValue = signatureValue;
	}

    public ad getExtensions()
    {
        return extensions;
    }

    public void setExtensions(ad extensions) {
		this.extensions = extensions;
	}

	public A getIssuer()
    {
        return issuer;
    }

	public void setIssuer(A issuer) {
		this.issuer = issuer;
	}

	public ad getNames()
    {
        return names;
    }

	public void setNames(ad names) {
		this.names = names;
	}

	public x getNotBefore()
    {
        return notBefore;
    }

	public void setNotBefore(x notBefore) {
		this.notBefore = notBefore;
	}

	public x getNotAfter()
    {
        return notAfter;
    }

	public void setNotAfter(x notAfter) {
		this.notAfter = notAfter;
	}
    public x getPublicKey()
    {
        return publicKey;
    }

	public void setPublicKey(x publicKey) {
        this.publicKey = publicKey;
	}

	public x getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(x algorithm) {
		this.algorithm = algorithm;
	}



	public ay getVersion()
    {
        return version;
    }

    public A[] getNameArray() {
		int status = ChoiceDecoder.getStatus();
		// The array always has the size of the names sequence; when the status is nonzero at
		// entry, no element is copied and every slot stays null.
		A array[] = new A[names.size()];
		for(int i = 0; i < array.length && status == 0; i++)
			array[i] = (A)names.elementAt(i);

		return array;
    }

    public A[] getExtensionArray() {
		// Same rule as the name array: a nonzero status yields an array of nulls of the full
		// length.
		A array[] = new A[extensions.size()];
		int status = ChoiceDecoder.getStatus();
		for(int i = 0; i < array.length && status == 0; i++)
			array[i] = (A)extensions.elementAt(i);

		return array;
    }

	public static void main(String[] args) throws Exception {
	}

	/**
	 * Builds the structure from the values of the given site.
	 */
	public static TbsCertificate parse(Site site) throws CharConversionException, ParseException {
		TbsCertificate certificate = null;
		ay version = new ay(site.getHeader().getValue());
		x algorithmIdentifier = new x(site.getFooter().getValue());
		// The status is read once here, so every branch below sees the same value.
		int status = ChoiceDecoder.getStatus();
		A issuer = new A(site.getMeta().getValue());
		ad names = new ad();
		ad extensions;
		int itemIndex = 0;
		// With status 0, every item becomes a name and the extensions get their own sequence; for
		// example, 3 items and 2 pages give 3 names and 2 extensions.
		while(true) {
			if(itemIndex < site.getItems().length) {
				A name = new A(site.getItems()[itemIndex].getValue());
				// With a nonzero status, the first item is read but not added, names stay empty
				// and the extensions share the names object.
				if(status != 0) {
					extensions = names;
					break;
				}
				names.addElement(name);
				itemIndex++;
				continue;
			}
			extensions = new ad();
			break;
		}
		// A nonzero status stops this loop after the first page, so at most one page is added in
		// that case.
		for(int i = 0; i < site.getPages().length; i++) {
			extensions.addElement(new A(site.getPages()[i].getValue()));
			if(status != 0)
				break;
		}

		x notBefore = new x(site.getMenu().getValue());
		x notAfter = new x(site.getSearch().getValue());
		x publicKey = new x(site.getBanner().getValue());
		// The security value goes through DateUtils.parseDate, which can throw ParseException out
		// of this method.
		an signatureValue = new an(DateUtils.parseDate(site.getSecurity().getValue()));
		certificate = new TbsCertificate(version, algorithmIdentifier, issuer, names, extensions, notBefore, notAfter, publicKey, signatureValue);
		return certificate;
	}

	static Tag defaultTag() {
		return TAG;
	}

}
