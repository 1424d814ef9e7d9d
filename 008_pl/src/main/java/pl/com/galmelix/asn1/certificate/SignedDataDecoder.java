/*
 * Reads a whole structure first as raw bytes, then parses those bytes with a SEQUENCE template and
 * builds a SignedData2 from the fields, keeping the raw bytes on the result. The digest algorithm
 * is held as an ANY and decoded a second time by DetailsElement or AlternativeElement, depending
 * on its tag number. Signer infos go through SignerInfo.getDecoder(), so each one decoded here
 * also runs SignerInfoDecoder and its label update.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.cert.Extension;
import pl.com.galmelix.asn1.cert.AlternativeElement;
import pl.com.galmelix.asn1.cert.DetailsElement;
import pl.com.galmelix.asn1.cert.VersionRecord;

// The decoder SignedData2.getDecoder() hands out: it reads a SignedData2 (version [0], digest algorithm,
// content info time, signer infos, certificates [1]).
public class SignedDataDecoder implements ASN1Template {

	public SignedDataDecoder() {
		this.template = new SEQUENCE.Template();
		// override the tagging on the version number
		EXPLICIT.Template versionDecoder =
			new EXPLICIT.Template(
				new Tag(0L),
				new INTEGER.Template());
		// Because the version is optional, an encoding without it leaves index 0 null, and decode
		// falls back to SignedData2.getZero().
		this.template.addOptionalElement(versionDecoder);

		// digest algorithm
		this.template.addElement(new ANY.Template());

		// content info
		GeneralizedTime.Template contentInfoDecoder =
			new GeneralizedTime.Template();
		this.template.addElement(contentInfoDecoder);
		
        // signer infos
		this.template.addElement(new SEQUENCE.OF_Template(
		        SignerInfo.getDecoder()) );
		
		// certificates
		SEQUENCE.OF_Template certsDecoder =
			new SEQUENCE.OF_Template(
				Extension.getTemplate());
		EXPLICIT.Template certSetDecoder =
			new EXPLICIT.Template(
					new Tag(1L),
					certsDecoder);
		this.template.addOptionalElement(certSetDecoder);
	}

	public boolean tagMatch(Tag tag) {
		return SignedData2.getSetTag().equals(tag);
	}

	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		return decode(SignedData2.getSetTag(), istream);
	}

	public ASN1Value decode(Tag tag, InputStream istream)
		    throws InvalidBERException,
				   IOException {
	    
		ASN1Value element;
		
		// keep the raw encoding of the whole structure; the template then parses those bytes
		ANY el = (ANY) new ANY.Template().decode(istream);
		// Reading the structure as an ANY consumes it from the stream once; parsing from a
		// ByteArrayInputStream lets the same bytes feed both the template and sd.encoded. The tag
		// argument applies only to this second pass.
		byte [] encoded = el.getEncoded();
		
		SEQUENCE set =
				(SEQUENCE) this.template.decode(tag, new ByteArrayInputStream(encoded));

		VersionRecord digestAlgorithm = null;
		
		INTEGER version = SignedData2.getZero();
		GeneralizedTime contentInfo=null;
		SignerInfo []  signerInfos = null;
		Extension[]  certificates=null;

		element = (EXPLICIT) set.elementAt(0);
		
		if( null != element) {
		    
		    // Only a [0] wrapper replaces the default version.
		    if( ((EXPLICIT)element).getTag().getNum()==0 ) {
		        version = (INTEGER) (((EXPLICIT)element).getContent());
		    }
		}

		// the digest algorithm is tagged [1] or [2]
		if(((ANY) (element = (ANY) set.elementAt(1))).getTag().getNum()==1) {

		    // For tag [1], the element's full encoding is decoded again with the DetailsElement
		    // template, passing the ANY's own tag as the implicit tag so the template accepts it.
		    digestAlgorithm = (DetailsElement)
		            DetailsElement.getTemplate().decode(
		           ((ANY) element).getTag(),  
		            new ByteArrayInputStream(((ANY) element).getEncoded()));
		}
		else {
		    
		    // Any tag number other than 1 or 2 leaves digestAlgorithm null, and the SignedData2 is
		    // then built without one.
		    if( ((ANY) element).getTag().getNum()==2) {
    		    digestAlgorithm =  (AlternativeElement)  
    		            AlternativeElement.getTemplate().decode( ((ANY) element).getTag(),
    		            new ByteArrayInputStream(((ANY) element).getEncoded()));
		    }
		}
		
		contentInfo = (GeneralizedTime)(
		        set.elementAt(2));

		// An empty signer list leaves signerInfos null rather than a zero-length array.
		element = (SEQUENCE) (set.elementAt(3));
		// SignerInfo[] 
		if( element != null && ((SEQUENCE) element).size() > 0 ) {
		
   			signerInfos =
   					new SignerInfo[((SEQUENCE) element).size()];
   			for (int j = 0; j < ((SEQUENCE) element).size(); j++) {
   			    
   				// Each entry was produced by SignerInfo.getDecoder(), so the cast matches.
   				signerInfos[j] = (SignerInfo) (((SEQUENCE) element)
   						.elementAt(j));
   			}
   			
		}
		
		// Index 4 is the optional [1] certificate set; when it is absent, certificates stays null.
		Object o = (EXPLICIT) set.elementAt(4);
		
		// certificates
		if(o != null) {

		    SEQUENCE certSet = (SEQUENCE)((EXPLICIT) o).getContent();
		    certificates = new Extension[ certSet.size() ];
		    
		    for(int i=0; i< certificates.length ; i++ ) {
		        
		        // Each element was decoded with Extension.getTemplate(), so this cast matches.
		        certificates[i] = (Extension)
		            (certSet.elementAt(i));
		    }
		}
        
		SignedData2 sd = new SignedData2(version, digestAlgorithm, contentInfo, signerInfos,
		        certificates);
		// Stores the exact bytes that were read, so the SignedData2 keeps the input encoding
		// alongside the parsed fields.
		sd.encoded = encoded;
		return sd;
	}

	private SEQUENCE.Template template;
}
