/*
 * Holds a version, a VersionRecord, a GeneralizedTime, signer entries and optional Extension
 * entries, and writes them as one SEQUENCE. The version goes under explicit [0] only when it is
 * not the shared zero object. Signers always appear as a nested SEQUENCE, which is empty when
 * there are none. Extensions appear under explicit [1] only when their array is non-null. The
 * accessors treat null arrays as empty, and one static SignedDataDecoder is shared.
 */
package pl.com.galmelix.asn1.certificate;

import org.mozilla.jss.pkix.cert.Extension;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;
import pl.com.galmelix.asn1.cert.VersionRecord;

public class SignedData2 implements ASN1Value {

	private VersionRecord digestAlgorithm = null;
	private GeneralizedTime contentInfo = null;
	private SignerInfo[] signerInfos = null;
	private Extension[] certificates = null;
	
	public byte [] encoded = null;
	
	public byte[] getEncoded() {	
		return encoded;
	}

	private INTEGER version;
	private static final INTEGER zero = new INTEGER(0L);
	private static final Tag setTag = SEQUENCE.TAG;
	
	public SignedData2(INTEGER version, VersionRecord digestAlgorithm,
	        GeneralizedTime contentInfo, SignerInfo[] signerInfos, 
	        Extension[] certificates) {

	    // A null version becomes the shared zero object, so encode leaves the version out.
	    if(version == null) {
	        version = zero;
	    }
	    this.version = version;
		this.digestAlgorithm = digestAlgorithm;
		this.contentInfo = contentInfo;
		this.signerInfos = signerInfos;
		this.certificates = certificates;
	}
	
	public SignedData2(VersionRecord digestAlgorithm, GeneralizedTime content, 
	            SignerInfo[] signerInfos) {
		
	    this(zero, digestAlgorithm, content, signerInfos, null);
	}
	
	public SignedData2(VersionRecord digestAlgorithm, GeneralizedTime content, 
	        SignerInfo[] signerInfos, Extension[] certificates) {
	    this(zero, digestAlgorithm, content, signerInfos, certificates);
    }

    @Override
    public Tag getTag() {
		return setTag;
	}
	
	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(null, ostream);
	}
	
	@Override
	public void encode(Tag implicitTag, OutputStream ostream)
		throws IOException {
		
		SEQUENCE itemSet = new SEQUENCE();

		// the default version is not written
		if (version != zero) {
			// The check compares references, so only the shared zero object is skipped; a caller's
			// own INTEGER with value 0 is still written as an explicit [0] element.
			itemSet.addElement(new EXPLICIT(Tag
					.get(0L), new INTEGER(this.version)));
		}
		// The digest algorithm is written with its own tag, so the decoder can tell which
		// implementation to rebuild from that tag.
		itemSet.addElement(this.digestAlgorithm);
		itemSet.addElement(this.contentInfo);

		// The signer sequence is always added, so a null or empty array still produces an empty
		// SEQUENCE after the time.
		SEQUENCE signerSet = new SEQUENCE();

		if (this.signerInfos != null) {
			for (int i = 0; i < this.signerInfos.length; i++) {
				signerSet.addElement(this.signerInfos[i]);
			}
		}
		itemSet.addElement(signerSet);
		
		// An empty array still produces an empty [1] element; only a null array leaves it out.
		if( this.certificates != null) {

		    SEQUENCE certSet =  new SEQUENCE();
		    
		    for(int i=0; i<certificates.length; i++) {
		        certSet.addElement(this.certificates[i]);
		    }
		    itemSet.addElement( new EXPLICIT(Tag.get(1L),
		            certSet));
		}

		// A null tag, as passed by the one-argument encode, keeps the universal SEQUENCE tag; any
		// other tag replaces it.
		if (implicitTag == null) {
			itemSet.encode(ostream);
		} else {
			itemSet.encode(implicitTag, ostream);
		}
    }
	
    public VersionRecord getDigestAlgorithm() {
        
        return this.digestAlgorithm;
    }

    public GeneralizedTime getContentInfo() {
        
        return this.contentInfo;
    }

    public int getSignerInfoCount() {
        if(this.signerInfos==null) {
            return 0;
        }
        return this.signerInfos.length;
    }

    /**
     * Returns null only when no signer array was set; otherwise an out-of-range index throws
     * ArrayIndexOutOfBoundsException.
     */
    public SignerInfo getSignerInfo(int index) {
        if(this.signerInfos==null) {
            return null;
        }
        return this.signerInfos[index];
    }

    public int getCertificateCount() {
        
        if(this.certificates==null) {
            return 0;
        }
        return this.certificates.length;
    }

    /**
     * Works like getSignerInfo: null means there is no array, and any other index must be in
     * range.
     */
    public Extension getCertificate(int index) {
        
        if(this.certificates==null) {
            return null;
        }
        return this.certificates[index];
    }
	
	
	private static final SignedDataDecoder decoder = 
			new SignedDataDecoder();
	
	public static SignedDataDecoder getDecoder() {
    	
    	return decoder;
    }
    
    static Tag getSetTag() {
        return setTag;
    }
    
    
    static INTEGER getZero() {
        return zero;
    }
	
}
