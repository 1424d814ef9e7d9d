package pl.com.galmelix.asn1;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.lc;
import org.mozilla.jss.asn1.t;
import org.mozilla.jss.asn1.uc;
import org.mozilla.jss.asn1.w;

import pl.com.galmelix.crypto.common.utils.ConversionUtils;
import pl.com.galmelix.xml.CallCounter;
import pl.com.galmelix.xml.model.XmlElement;

/**
 * ASN.1 SEQUENCE of nine fields; the encoded field order must match the template order in
 * EnvelopeDecoder exactly.
 */
public class Envelope implements j
{
    private uc version = new uc(1L);
    private t iv = null;
    private w salt = null;
    private bc keyData = null;
    private bc attributes = null;
    private t iterations = null;
    private t mac = null;
    private t checksum = null;
    private lc label = null;
    private static final gc sequenceTag = bc.e;
    private static final EnvelopeDecoder decoder = new EnvelopeDecoder();
    /**
     * Set only by the nine-argument constructor; while null, encoding rebuilds the sequence from
     * the current fields.
     */
    bc encoded;
    
    public Envelope() {
    }

    /**
     * The encoding is built here from the arguments, so setters called later do not change what
     * a(OutputStream) writes.
     */
    public Envelope(uc version, t iv, w salt, bc keyData, bc attributes, t iterations, t mac, t checksum, lc label) {
        boolean checkClass = CertificateUtils.disabled;
        this.version = version;
        this.iv = iv;
        this.salt = salt;
        this.keyData = keyData;
        this.attributes = attributes;
        this.iterations = iterations;
        this.mac = mac;
        this.checksum = checksum;
        this.label = label;
        this.encoded = new bc();
        this.encoded.a(version);
        this.encoded.a(iv);
        this.encoded.a(salt);
        this.encoded.a(keyData);
        this.encoded.a(attributes);
        this.encoded.a(iterations);
        this.encoded.a(mac);
        this.encoded.a(checksum);
        this.encoded.a(label);
        if(checkClass) {
            CallCounter.counter++;
        }
    }

	/**
	 * Same field order as the constructor and the decoder template; changing one without the
	 * others breaks round-trips.
	 */
	private bc buildSequence()
	{
		bc seq = new bc();
		seq.a(version);
		seq.a(iv);
		seq.a(salt);
		seq.a(keyData);
		seq.a(attributes);
		seq.a(iterations);
		seq.a(mac);
		seq.a(checksum);
		seq.a(label);
		return seq;
	}
	
	public gc a()
	{
		return sequenceTag;
	}

	/**
	 * A snapshot built by the constructor wins over the fields; otherwise the sequence is rebuilt
	 * so setter changes are included.
	 */
	public void a(OutputStream ostream) throws IOException
	{
		boolean testClass = CertificateUtils.disabled;
	    bc template;
	    if(!testClass) {
		    if( encoded != null )
		    {
		        encoded.a(ostream);
		    	if(!testClass) {
		    		return;
		    	}	
		    }
		    template = buildSequence();
	    }else {
	    template = encoded;
	    }
		template.a(ostream);
	}

	/**
	 * Same as a(OutputStream) but writes under the caller's tag instead of the SEQUENCE tag.
	 */
	public void a(gc tag, OutputStream ostream)
		throws IOException
	{
		boolean name = CertificateUtils.disabled;
		bc it;    
		    if(!name) {
		    	 if( encoded != null )
        		    {
		    		encoded.a(tag, ostream);
        		    	if(!name) {
        		    		return;
        		    	}	
        		}     
			    it = buildSequence();
	    }else {
	    it = encoded;
	    }
		it.a(tag, ostream);
	}
	
	public static EnvelopeDecoder getDecoder()
	{
		return decoder;
	}

	public lc getLabel()
	{
		return label;
	}

	public void setLabel(lc label)
	{
		this.label = label;
	}

	public bc getAttributes()
	{
		return attributes;
	}

	public void setAttributes(bc attributes)
	{
		this.attributes = attributes;
	}

	public w getSalt()
	{
		return salt;
	}

	public void setSalt(w salt)
	{
		this.salt = salt;
	}

	public bc getKeyData()
	{
		return keyData;
	}

	public void setKeyData(bc keyData)
	{
		this.keyData = keyData;
	}

	public t getIterations()
	{
		return iterations;
	}

	public void setIterations(t iterator)
	{
		this.iterations = iterator;
	}

	public t getMac()
	{
		return mac;
	}

	public void setMac(t mac)
	{
		this.mac = mac;
	}

	public t getChecksum()
	{
		return checksum;
	}

	public void setChecksum(t checksum)
	{
		this.checksum = checksum;
	}

	public t getIv()
	{
		return iv;
	}

	public void setIv(t iv)
	{
		this.iv = iv;
	}

	public uc getVersion()
	{
		return version;
	}

	/**
	 * Throws NullPointerException if keyData was never set; each element is cast to w, so any
	 * other element type fails with ClassCastException.
	 */
	public w[] getKeyDataItems()
	{
		boolean counter = CertificateUtils.disabled;
	    int a;
        w[] entries;
        entries = new w[keyData.a_3()];
		a = 0;
		if(counter) {			
		}else {
		while( a < entries.length ) {			 
		    entries[a] = (w) keyData.a(a);
		    a++;
		    if(counter) {
		    	break;
		    }
		}
	}
		return entries;
	}

	/**
	 * Throws NullPointerException if attributes was never set; elements must be w.
	 */
	public w[] getAttributeItems()
	{
		boolean checkClass = CertificateUtils.disabled;
		w[] entries;
		entries = new w[attributes.a_3()];
		int a = 0;
		if(checkClass) {			
		}else {
		while( a < entries.length ) {						
		    entries[a] = (w) attributes.a(a);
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
     * Builds an Envelope from the XML model; every XML field must be present, since each getter
     * result is dereferenced without a null check.
     */
    public static Envelope parse(XmlElement el) throws CharConversionException, ParseException {
    	boolean passFrom = CertificateUtils.disabled;
	    uc version = new uc(el.getVersion().getValue());
	    t iv = new t(el.getIv().getValue());
	    w salt = new w(el.getSalt().getValue());

	bc keyDataSeq = new bc();
	int a = 0;
	bc sequence;
	// Copies every key data item into keyDataSeq; on leaving the loop, sequence is a fresh empty
	// SEQUENCE that receives the attributes.
	while(true) {
		if(a < el.getKeyDataItems().length) {
			w keyDataItem = new w(el.getKeyDataItems()[a].getValue());
			sequence = keyDataSeq;
			if(passFrom) {
				break;
			}
			sequence.a(keyDataItem);
			a += 1;
			if(!passFrom) {
				continue;
			}
		}
		sequence = new bc();
		break;
	}

	bc attributeSeq = sequence;
	for(a = 0; a < el.getAttributeItems().length;) {
		attributeSeq.a(new w(el.getAttributeItems()[a].getValue()));
		a += 1;
		if(passFrom) {
			break;
		}
	}

	t iterations = new t(el.getIterations().getValue());
	t mac = new t(el.getMac().getValue());
	t checksum = new t(el.getChecksum().getValue());
	// The label text passes through ConversionUtils.describeCertificate before being wrapped.
	lc label = new lc(ConversionUtils.describeCertificate(el.getLabel().getValue()));
	Envelope dh = new Envelope(version, iv, salt, keyDataSeq, attributeSeq, iterations, mac, checksum, label);
	if(CallCounter.counter != 0) {
		CertificateUtils.disabled = !passFrom;
	}
	return dh;	

    }
	
	// Accessor used by the decoder.
    static gc sequenceTagValue()
    {
        return sequenceTag;
    }
}
