package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.am;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.asn1.i;

public class SignedData2 implements i {

	private DigestAlgorithm2 digestAlgorithm = null;
	private am contentInfo = null;
	private SignerInfo[] signerInfos = null;
	private org.mozilla.jss.pkix.cert.a[] certificates = null;
	
	public byte [] encoded = null;
	
	public byte[] getEncoded() {	
		return encoded;
	}

	private ax version;
	private static final ax zero = new ax(0L);
	private static final ah setTag = ac.e;
	
	public SignedData2(ax version, DigestAlgorithm2 digestAlgorithm,
	        am contentInfo, SignerInfo[] signerInfos, 
	        org.mozilla.jss.pkix.cert.a[] certificates) {

	    // A null version falls back to the shared zero instance, so encode() can leave the version
	    // out by comparing references.
	    if(version == null) {
	        version = zero;
	    }
	    this.version = version;
		this.digestAlgorithm = digestAlgorithm;
		this.contentInfo = contentInfo;
		this.signerInfos = signerInfos;
		this.certificates = certificates;
	}
	
	public SignedData2(DigestAlgorithm2 digestAlgorithm, am content, 
	            SignerInfo[] signerInfos) {
		
	    this(zero, digestAlgorithm, content, signerInfos, null);
	}
	
	public SignedData2(DigestAlgorithm2 digestAlgorithm, am content, 
	        SignerInfo[] signerInfos, org.mozilla.jss.pkix.cert.a[] certificates) {
	    this(zero, digestAlgorithm, content, signerInfos, certificates);
    }

    @Override
    public ah getTag() {
		return setTag;
	}
	
	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(null, ostream);
	}
	
	@Override
	public void encode(ah implicitTag, OutputStream ostream)
		throws IOException {
		
		ac itemSet = new ac();

		// the default version is not written
		if (version != zero) {
			itemSet.a(new J(ah
					.a(0L), new ax(this.version)));
		}
		// The digest algorithm is wrapped under its own tag, so the decoder can tell which
		// implementation to rebuild from that tag.
		itemSet.a(new J(this.digestAlgorithm.getTag(), this.digestAlgorithm));
		itemSet.a(this.contentInfo);

		ac signerSet = new ac();

		// With null signer infos an empty set is still written, and getSignerInfoCount() then
		// returns 0.
		if (this.signerInfos != null) {
			for (int i = 0; i < this.signerInfos.length; i++) {
				signerSet.a(this.signerInfos[i]);
			}
		}
		itemSet.a(signerSet);
		
		// Certificates are written under tag [1] only when the array is non-null; an empty array
		// still writes an empty tagged set.
		if( this.certificates != null) {

		    ac certSet =  new ac();
		    
		    for(int i=0; i<certificates.length; i++) {
		        certSet.a(this.certificates[i]);
		    }
		    itemSet.a( new J(ah.a(1L),
		            certSet));
		}

		// Without an implicit tag the set is written with its own set tag, the tag getTag()
		// reports.
		if (implicitTag == null) {
			itemSet.encode(ostream);
		} else {
			itemSet.encode(implicitTag, ostream);
		}
    }
	
    public DigestAlgorithm2 getDigestAlgorithm() {
        
        return this.digestAlgorithm;
    }

    public am getContentInfo() {
        
        return this.contentInfo;
    }

    public int getSignerInfoCount() {
        if(this.signerInfos==null) {
            return 0;
        }
        return this.signerInfos.length;
    }

    public SignerInfo getSignerInfo(int index) {
        if(this.signerInfos==null) {
            return null;
        }
        // The index is not range-checked, so an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        return this.signerInfos[index];
    }

    public int getCertificateCount() {
        
        if(this.certificates==null) {
            return 0;
        }
        return this.certificates.length;
    }

    public org.mozilla.jss.pkix.cert.a getCertificate(int index) {
        
        if(this.certificates==null) {
            return null;
        }
        return this.certificates[index];
    }
	
	
	/**
	 * A single decoder instance is shared by every caller of getDecoder().
	 */
	private static final SignedDataDecoder decoder = 
			new SignedDataDecoder();
	
	public static SignedDataDecoder getDecoder() {
    	
    	return decoder;
    }
    
    static ah getSetTag() {
        return setTag;
    }
    
    
    static ax getZero() {
        return zero;
    }
	
}
