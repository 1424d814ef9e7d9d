package pl.com.galmelix.asn1.certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.O;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.am;
import org.mozilla.jss.asn1.ap;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.i;

public class SignedDataDecoder implements h {

	private Z decoderTable;

	public SignedDataDecoder() {
		decoderTable = new Z();
		// override the tagging on the version number
		K versionDecoder =
			new K(
				new ah(0L),
				new O());
		decoderTable.b(versionDecoder);

		// digest algorithm
		decoderTable.a(new org.mozilla.jss.asn1.f());

		// content info
		ap contentInfoDecoder =
			new ap();
		decoderTable.a(contentInfoDecoder);
		
        // signer infos
		decoderTable.a(new Y(
		        SignerInfo.getDecoder()) );
		
		// certificates
		Y certsDecoder =
			new Y(
				org.mozilla.jss.pkix.cert.a.d());
		K certSetDecoder =
			new K(
					new ah(1L),
					certsDecoder);
		decoderTable.b(certSetDecoder);
	}

	@Override
	public boolean tagMatch(ah tag) {
		return SignedData2.getSetTag().equals(tag);
	}

	@Override
	public i decode(InputStream istream)
			throws InvalidBERException, IOException {

		return decode(SignedData2.getSetTag(), istream);
	}

	@Override
	public i decode(ah tag, InputStream istream)
		    throws InvalidBERException,
				   IOException {
	    
		i element;
		
		byte [] encoded=null;
		
		// keep the raw encoding of the whole structure
		try {
		    // The stream must support mark/reset; only 30 bytes are allowed before reset, and if
		    // that fails the error is printed and encoded stays null.
		    istream.mark(30);
		    e el = (e) new org.mozilla.jss.asn1.f().decode(istream);
            encoded = el.a();
            istream.reset();
		} catch (Exception e ) {
		    e.printStackTrace();
		}
		
		ac set =
				(ac) decoderTable.decode(tag, istream);

		DigestAlgorithm2 digestAlgorithm = null;
		
		// When element 0 is absent or not tagged [0], the version stays the shared zero, so
		// re-encoding leaves it out again.
		ax version = SignedData2.getZero();
		am contentInfo=null;
		SignerInfo []  signerInfos = null;
		org.mozilla.jss.pkix.cert.a[]  certificates=null;

		element = (J) set.a(0);
		
		if( null != element) {
		    
		    if( ((J)element).getTag().a()==0 ) {
		        version = (ax) (((J)element).a());
		    }
		}

		// the digest algorithm is tagged [1] or [2]
		if(((e) (element = (e) set.a(1))).getTag().a()==1) {

		    digestAlgorithm = (DigestAlgorithmElement)
		            DigestAlgorithmElement.getDecoder().decode(
		           ((e) element).getTag(),  
		            new ByteArrayInputStream(((e) element).a()));
		}
		else {
		    
		    if( ((e) element).getTag().a()==2) {
    		    digestAlgorithm =  (OptionsElement)  
    		            OptionsElement.getDecoder().decode( ((e) element).getTag(),
    		            new ByteArrayInputStream(((e) element).a()));
		    }
		}
		
		contentInfo = (am)(
		        set.a(2));

		element = (ac) (set.a(3));
		// SignerInfo[] 
		if( element != null && ((ac) element).a() > 0 ) {
		
   			signerInfos =
   					new SignerInfo[((ac) element).a()];
   			for (int j = 0; j < ((ac) element).a(); j++) {
   			    
   				signerInfos[j] = (SignerInfo) (((ac) element)
   						.a(j));
   			}
   			
		}
		
		Object o = (J) set.a(4);
		
		// certificates
		if(o != null) {

		    // The certificate set sits inside the [1] wrapper, so it is unwrapped before its
		    // members are copied.
		    ac certSet = (ac)((J) o).a();
		    certificates = new org.mozilla.jss.pkix.cert.a[ certSet.a() ];
		    
		    for(int i=0; i< certificates.length ; i++ ) {
		        
		        certificates[i] = (org.mozilla.jss.pkix.cert.a)
		            (certSet.a(i));
		    }
		}
        
		SignedData2 sd = new SignedData2(version, digestAlgorithm, contentInfo, signerInfos,
		        certificates);
		// The raw bytes read before parsing are attached to the result, so getEncoded() returns
		// them rather than a re-encoding.
		sd.encoded = encoded;
		return sd;
	}
	


}
