/*
 * Models a to-be-signed certificate body as an ASN.1 SEQUENCE of nine values (version, algorithm,
 * issuer, names, extensions, two validity strings, public key and a time), filled field by field
 * or by parse from a Site's text nodes. The full constructor snapshots the fields into a cached
 * SEQUENCE, and the encode methods choose between that cache and a fresh build according to
 * ChoiceDecoder's mode. ChoiceDecoder's shared status also changes how parse splits items into
 * names and extensions, and whether the array getters copy elements.
 */
package pl.com.galmelix.encoding;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.PrintableString;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.site.Site;

public class TbsCertificate
    implements ASN1Value
{

    /**
     * Cached SEQUENCE built only by the full constructor; it stays null after the no-arg
     * constructor, and setters never refresh it, so in a nonzero mode encoding shows the
     * constructor-time values.
     */
    SEQUENCE sequence;
    private INTEGER version;
    private PrintableString algorithm;
    private UTF8String issuer;
    private SEQUENCE names;
    private SEQUENCE extensions;
    private PrintableString notBefore;
    private PrintableString notAfter;
	private PrintableString publicKey;
	private GeneralizedTime signatureValue;
    private static final Tag TAG = SEQUENCE.TAG;
    private static final TbsCertificateTemplate EMPTY = new TbsCertificateTemplate();

    /**
     * Sets only version to 1 and leaves sequence null, so both encode methods fall back to
     * buildSequence for such an object.
     */
    public TbsCertificate()
    {
    	version = new INTEGER(1L);
        algorithm = null;
        issuer = null;
        names = null;
        extensions = null;
        notBefore = null;
        notAfter = null;
        publicKey = null;
        signatureValue = null;
    }

    public TbsCertificate(INTEGER version, PrintableString algorithm, UTF8String issuer, SEQUENCE names, SEQUENCE extensions, 
			PrintableString notBefore, PrintableString notAfter, PrintableString publicKey, GeneralizedTime signatureValue) {
        this.version = new INTEGER(1L);
        this.algorithm = null;
        this.issuer = null;
        this.names = null;
        this.extensions = null;
        this.notBefore = null;
        // Status is read here and, when XmlNodeBase has no registry, written back as i + 1, so
        // each such construction raises the shared ChoiceDecoder status by one; for example 0
        // becomes 1, which changes later parse and array-getter behaviour.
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
        // Elements are added in a fixed order that buildSequence repeats; later setter calls
        // change the fields but not this SEQUENCE.
        sequence = new SEQUENCE();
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

    /**
     * Builds a new SEQUENCE from the current field values, so changes made through setters take
     * effect in the output.
     */
    private SEQUENCE buildSequence()
    {
        SEQUENCE sequence = new SEQUENCE();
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
        // Mode 0 encodes a fresh build; any other mode prefers the cached sequence and builds only
        // when it is null, as after the no-arg constructor.
        int i = ChoiceDecoder.getMode();
        SEQUENCE encoded = i == 0 ? buildSequence() : sequence;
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
        // Makes the same choice as encode(OutputStream), but writes with the caller's tag instead
        // of the SEQUENCE tag.
        int i = ChoiceDecoder.getMode();
        SEQUENCE encoded = i == 0 ? buildSequence() : sequence;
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

	/**
	 * Every call returns the same static template instance.
	 */
	public static TbsCertificateTemplate emptySequence()
	{
		return EMPTY;
	}

	public GeneralizedTime getSignatureValue() {
		return signatureValue;
	}

	public void setSignatureValue(GeneralizedTime signatureValue) {
		this.signatureValue = signatureValue;
	}

    public SEQUENCE getExtensions()
    {
        return extensions;
    }

    public void setExtensions(SEQUENCE extensions) {
		this.extensions = extensions;
	}

	public UTF8String getIssuer()
    {
        return issuer;
    }

	public void setIssuer(UTF8String issuer) {
		this.issuer = issuer;
	}

	public SEQUENCE getNames()
    {
        return names;
    }

	public void setNames(SEQUENCE names) {
		this.names = names;
	}

	public PrintableString getNotBefore()
    {
        return notBefore;
    }

	public void setNotBefore(PrintableString notBefore) {
		this.notBefore = notBefore;
	}

	public PrintableString getNotAfter()
    {
        return notAfter;
    }

	public void setNotAfter(PrintableString notAfter) {
		this.notAfter = notAfter;
	}
    public PrintableString getPublicKey()
    {
        return publicKey;
    }

	public void setPublicKey(PrintableString publicKey) {
        this.publicKey = publicKey;
	}

	public PrintableString getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(PrintableString algorithm) {
		this.algorithm = algorithm;
	}



	public INTEGER getVersion()
    {
        return version;
    }

    public UTF8String[] getNameArray() {
		// With a nonzero status the loop never runs, giving names.size() nulls; with status 0 each
		// element is cast, so a non-UTF8String element throws ClassCastException, and a null names
		// field fails on size().
		int status = ChoiceDecoder.getStatus();
		UTF8String array[] = new UTF8String[names.size()];
		for(int i = 0; i < array.length && status == 0; i++)
			array[i] = (UTF8String)names.elementAt(i);

		return array;
    }

    public UTF8String[] getExtensionArray() {
		// Same rules as getNameArray, applied to extensions; here the size is taken before the
		// status is read.
		UTF8String array[] = new UTF8String[extensions.size()];
		int status = ChoiceDecoder.getStatus();
		for(int i = 0; i < array.length && status == 0; i++)
			array[i] = (UTF8String)extensions.elementAt(i);

		return array;
    }

	public static void main(String[] args) throws Exception {
	}

	/**
	 * Builds the structure from the values of the given site.
	 */
	public static TbsCertificate parse(Site site) throws CharConversionException, ParseException {
		TbsCertificate certificate = null;
		INTEGER version = new INTEGER(site.getHeader().getValue());
		PrintableString algorithmIdentifier = new PrintableString(site.getFooter().getValue());
		// Status is read once: with 0, every item goes into names and every page into extensions.
		// With a nonzero status and at least one item, names stays empty, extensions becomes that
		// same object, and only the first page is added. Example: status 1, two items, three pages
		// gives one SEQUENCE holding page 0.
		int status = ChoiceDecoder.getStatus();
		UTF8String issuer = new UTF8String(site.getMeta().getValue());
		SEQUENCE names = new SEQUENCE();
		SEQUENCE extensions;
		int itemIndex = 0;
		while(true) {
			if(itemIndex < site.getItems().length) {
				UTF8String name = new UTF8String(site.getItems()[itemIndex].getValue());
				if(status != 0) {
					extensions = names;
					break;
				}
				names.addElement(name);
				itemIndex++;
				continue;
			}
			extensions = new SEQUENCE();
			break;
		}
		for(int i = 0; i < site.getPages().length; i++) {
			extensions.addElement(new UTF8String(site.getPages()[i].getValue()));
			if(status != 0)
				break;
		}

		PrintableString notBefore = new PrintableString(site.getMenu().getValue());
		PrintableString notAfter = new PrintableString(site.getSearch().getValue());
		PrintableString publicKey = new PrintableString(site.getBanner().getValue());
		// DateUtils.parseDate can throw the declared ParseException; the constructor below may
		// then raise the shared status.
		GeneralizedTime signatureValue = new GeneralizedTime(DateUtils.parseDate(site.getSecurity().getValue()));
		certificate = new TbsCertificate(version, algorithmIdentifier, issuer, names, extensions, notBefore, notAfter, publicKey, signatureValue);
		return certificate;
	}

	/**
	 * Package-level access to the same tag that getTag returns.
	 */
	static Tag defaultTag() {
		return TAG;
	}

}
