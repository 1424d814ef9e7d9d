/*
 * Carries a versioned record of nine ASN.1 fields and encodes them as one SEQUENCE in a fixed
 * order: version, iv, salt, key data list, attribute list, iterations, mac, checksum and a
 * GeneralizedTime label. EnvelopeDecoder reads the fields back in that same order. Instances come
 * from the nine-argument constructor, from EnvelopeDecoder, or from parse, which converts an
 * XmlElement field by field. The full constructor fixes the encoding in the encoded field. The
 * no-argument constructor leaves that field null, and encode then builds the SEQUENCE from the
 * current fields. The constructor and parse also read and write the static
 * CertificateUtils.skipChecks and CallCounter.counter.
 */
package pl.com.galmelix.asn1;

import pl.com.galmelix.cert.CertificateUtils;
import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.UTF8String;

import pl.com.galmelix.crypto.common.utils.ConversionUtils;
import pl.com.galmelix.xml.CallCounter;
import pl.com.galmelix.xml.model.XmlElement;

public class Envelope implements ASN1Value
{
    /**
     * Stays 1 for instances made with the no-argument constructor; the full constructor overwrites
     * it.
     */
    private INTEGER version = new INTEGER(1L);
    private PrintableString iv = null;
    private UTF8String salt = null;
    private SEQUENCE keyData = null;
    private SEQUENCE attributes = null;
    private PrintableString iterations = null;
    private PrintableString mac = null;
    private PrintableString checksum = null;
    private GeneralizedTime label = null;
    private static final Tag sequenceTag = SEQUENCE.TAG;
    private static final EnvelopeDecoder decoder = new EnvelopeDecoder();
    /**
     * Null after the no-argument constructor and set only by the full constructor; once set,
     * setter calls no longer affect what encode writes.
     */
    SEQUENCE encoded;
    
    public Envelope() {
    }

    public Envelope(INTEGER version, PrintableString iv, UTF8String salt, SEQUENCE keyData, SEQUENCE attributes, PrintableString iterations, PrintableString mac, PrintableString checksum, GeneralizedTime label) {
        boolean checkClass = CertificateUtils.skipChecks;
        this.version = version;
        this.iv = iv;
        this.salt = salt;
        this.keyData = keyData;
        this.attributes = attributes;
        this.iterations = iterations;
        this.mac = mac;
        this.checksum = checksum;
        this.label = label;
        this.encoded = new SEQUENCE();
        this.encoded.addElement(version);
        this.encoded.addElement(iv);
        this.encoded.addElement(salt);
        this.encoded.addElement(keyData);
        this.encoded.addElement(attributes);
        this.encoded.addElement(iterations);
        this.encoded.addElement(mac);
        this.encoded.addElement(checksum);
        this.encoded.addElement(label);
        if(checkClass) {
            CallCounter.counter++;
        }
    }

	/**
	 * Builds a fresh SEQUENCE from the current fields in the same nine-element order as the
	 * constructor and EnvelopeDecoder, so an Envelope filled through setters encodes in the layout
	 * the decoder expects.
	 */
	private SEQUENCE buildSequence()
	{
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(version);
		seq.addElement(iv);
		seq.addElement(salt);
		seq.addElement(keyData);
		seq.addElement(attributes);
		seq.addElement(iterations);
		seq.addElement(mac);
		seq.addElement(checksum);
		seq.addElement(label);
		return seq;
	}
	
	public Tag getTag()
	{
		return sequenceTag;
	}

	public void encode(OutputStream ostream) throws IOException
	{
		boolean testClass = CertificateUtils.skipChecks;
	    SEQUENCE template;
	    if(!testClass) {
		    // A constructed or decoded Envelope writes its stored SEQUENCE and returns; only an
		    // Envelope from the no-argument constructor falls through to buildSequence.
		    if( encoded != null )
		    {
		        encoded.encode(ostream);
		    	if(!testClass) {
		    		return;
		    	}	
		    }
		    template = buildSequence();
	    }else {
	    template = encoded;
	    }
		template.encode(ostream);
	}

	public void encode(Tag tag, OutputStream ostream)
		throws IOException
	{
		boolean name = CertificateUtils.skipChecks;
		SEQUENCE it;    
		    if(!name) {
		    	 if( encoded != null )
        		    {
		    		// Makes the same choice as encode(OutputStream), with the caller's tag
		    		// replacing the SEQUENCE tag.
		    		encoded.encode(tag, ostream);
        		    	if(!name) {
        		    		return;
        		    	}	
        		}     
			    it = buildSequence();
	    }else {
	    it = encoded;
	    }
		it.encode(tag, ostream);
	}
	
	public static EnvelopeDecoder getDecoder()
	{
		return decoder;
	}

	public GeneralizedTime getLabel()
	{
		return label;
	}

	public void setLabel(GeneralizedTime label)
	{
		this.label = label;
	}

	public SEQUENCE getAttributes()
	{
		return attributes;
	}

	public void setAttributes(SEQUENCE attributes)
	{
		this.attributes = attributes;
	}

	public UTF8String getSalt()
	{
		return salt;
	}

	public void setSalt(UTF8String salt)
	{
		this.salt = salt;
	}

	public SEQUENCE getKeyData()
	{
		return keyData;
	}

	public void setKeyData(SEQUENCE keyData)
	{
		this.keyData = keyData;
	}

	public PrintableString getIterations()
	{
		return iterations;
	}

	public void setIterations(PrintableString iterator)
	{
		this.iterations = iterator;
	}

	public PrintableString getMac()
	{
		return mac;
	}

	public void setMac(PrintableString mac)
	{
		this.mac = mac;
	}

	public PrintableString getChecksum()
	{
		return checksum;
	}

	public void setChecksum(PrintableString checksum)
	{
		this.checksum = checksum;
	}

	public PrintableString getIv()
	{
		return iv;
	}

	public void setIv(PrintableString iv)
	{
		this.iv = iv;
	}

	public INTEGER getVersion()
	{
		return version;
	}

	/**
	 * Throws NullPointerException when keyData is null, as on an Envelope from the no-argument
	 * constructor with no setKeyData call. Every element must be a UTF8String, which both
	 * EnvelopeDecoder's SEQUENCE OF UTF8String template and parse produce.
	 */
	public UTF8String[] getKeyDataItems()
	{
		boolean counter = CertificateUtils.skipChecks;
	    int a;
        UTF8String[] entries;
        entries = new UTF8String[keyData.size()];
		a = 0;
		if(counter) {			
		}else {
		while( a < entries.length ) {			 
		    entries[a] = (UTF8String) keyData.elementAt(a);
		    a++;
		    if(counter) {
		    	break;
		    }
		}
	}
		return entries;
	}

	public UTF8String[] getAttributeItems()
	{
		boolean checkClass = CertificateUtils.skipChecks;
		UTF8String[] entries;
		// Works like getKeyDataItems but on the attribute list: three attribute strings give a
		// three-element array in encoded order.
		entries = new UTF8String[attributes.size()];
		int a = 0;
		if(checkClass) {			
		}else {
		while( a < entries.length ) {						
		    entries[a] = (UTF8String) attributes.elementAt(a);
		    a += 1;
		    if(checkClass) {
		    	break;
		    }
		   
		}
	}

		return entries;
	}
    
    public static void main(String[] args) throws Exception
    {
    }

    /**
     * Copies each XmlElement value into its ASN.1 type. The PrintableString and UTF8String
     * constructors throw CharConversionException for text outside their character sets. The label
     * text passes through ConversionUtils.describeCertificate to build the GeneralizedTime.
     */
    public static Envelope parse(XmlElement el) throws CharConversionException, ParseException {
    	boolean passFrom = CertificateUtils.skipChecks;
	    INTEGER version = new INTEGER(el.getVersion().getValue());
	    PrintableString iv = new PrintableString(el.getIv().getValue());
	    UTF8String salt = new UTF8String(el.getSalt().getValue());

	SEQUENCE keyDataSeq = new SEQUENCE();
	int a = 0;
	SEQUENCE sequence;
	// With skipChecks false, this loop appends one UTF8String per key data item to keyDataSeq. It
	// then leaves with a new empty SEQUENCE in sequence, and that SEQUENCE becomes the attribute
	// list below.
	while(true) {
		if(a < el.getKeyDataItems().length) {
			UTF8String keyDataItem = new UTF8String(el.getKeyDataItems()[a].getValue());
			sequence = keyDataSeq;
			if(passFrom) {
				break;
			}
			sequence.addElement(keyDataItem);
			a += 1;
			if(!passFrom) {
				continue;
			}
		}
		sequence = new SEQUENCE();
		break;
	}

	SEQUENCE attributeSeq = sequence;
	for(a = 0; a < el.getAttributeItems().length;) {
		attributeSeq.addElement(new UTF8String(el.getAttributeItems()[a].getValue()));
		a += 1;
		if(passFrom) {
			break;
		}
	}

	PrintableString iterations = new PrintableString(el.getIterations().getValue());
	PrintableString mac = new PrintableString(el.getMac().getValue());
	PrintableString checksum = new PrintableString(el.getChecksum().getValue());
	GeneralizedTime label = new GeneralizedTime(ConversionUtils.describeCertificate(el.getLabel().getValue()));
	// Goes through the full constructor, so the result's encoding is fixed here from these nine
	// values.
	Envelope dh = new Envelope(version, iv, salt, keyDataSeq, attributeSeq, iterations, mac, checksum, label);
	if(CallCounter.counter != 0) {
		CertificateUtils.skipChecks = !passFrom;
	}
	return dh;	

    }
	
	// Accessor used by the decoder.
    static Tag sequenceTagValue()
    {
        // Lets EnvelopeDecoder reach the SEQUENCE tag for its tagMatch and untagged decode.
        return sequenceTag;
    }
}
