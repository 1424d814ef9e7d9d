package pl.com.galmelix.codec;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import org.mozilla.jss.asn1.A;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.x;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.xml.signature.SignedDocument;

public class CertTemplate implements j {

	private ay version;
	private x issuer;
	private A validity;
	private ad extensions;
	private ad attributes;
	private x publicKey;
	private x signatureAlgorithm;
	private x keyUsage;
	private an trailer;
	
	private static final ai typeTag = ad.d;
	
	ad sequence;
	
	public CertTemplate() {
		version = new ay(1L);
		issuer = null;
		validity = null;
		extensions = null;
		attributes = null;
		publicKey = null;
		signatureAlgorithm = null;
		keyUsage = null;
		trailer = null;
	}
	
	@SuppressWarnings("deprecation")
	public CertTemplate(
			ay version,
			x issuer,
			A validity,
			ad extensions,
			ad attributes,
			x publicKey,
			x signatureAlgorithm,
			x keyUsage,
			an trailer	) {
		this.version = version;
		this.issuer = issuer;
		this.validity = validity;
		this.extensions = extensions;
		this.attributes = attributes;
		this.publicKey = publicKey;
		this.signatureAlgorithm = signatureAlgorithm;
		this.keyUsage = keyUsage;
		this.trailer = trailer;
		
		sequence = new ad();
		
		sequence.a(version);
		sequence.a(issuer);
		sequence.a(validity);
		sequence.a(extensions);
		sequence.a(attributes);
		sequence.a(publicKey);
		sequence.a(signatureAlgorithm);
		sequence.a(keyUsage);
		sequence.a(trailer);
	}
	
	private ad buildSequence () {
		ad sequence = new ad();
		
		sequence.a(version);
		sequence.a(issuer);
		sequence.a(validity);
		sequence.a(extensions);
		sequence.a(attributes);
		sequence.a(publicKey);
		sequence.a(signatureAlgorithm);
		sequence.a(keyUsage);
		sequence.a(trailer);
		
		return sequence;
	}
	
	@Override
	public ai a_3() {
		return typeTag;
	}

	@Override
	public void a(OutputStream ostream) throws IOException {
		
                int[] b = BaseElement.getFlags();
                if (b == null) {
                    sequence.a(ostream);
                    return;
                }

                if (sequence != null) {
                    sequence.a(ostream);
                    return;
                }
                
		buildSequence().a(ostream);
	}

	@Override
	public void a(ai alternateTag, OutputStream ostream)
			throws IOException {
                
                int[] b = BaseElement.getFlags();
                if (b == null) {
                    sequence.a(alternateTag, ostream);
                    return;
                }

                if (sequence != null) {
                    sequence.a(alternateTag, ostream);
                    return;
                }
                
		buildSequence().a(alternateTag, ostream);
	}
        
	public static CertTemplateDecoder createDefault() {
		return defaultInstance;
	}

	private static final CertTemplateDecoder defaultInstance = new CertTemplateDecoder();

	public an getTrailer() {
		return this.trailer;
	}

	public void setTrailer(an trailer) {
		this.trailer = trailer;
	}

	public ad getAttributes() {
		return this.attributes;
	}

	public void setAttributes(ad attributes) {
		this.attributes = attributes;
	}

	public A getValidity() {
		return this.validity;
	}

	public void setValidity(A validity) {
		this.validity = validity;
	}

	public ad getExtensions() {
		return this.extensions;
	}

	public void setExtensions(ad extensions) {
		this.extensions = extensions;
	}

	public x getPublicKey() {
		return this.publicKey;
	}

	public void setPublicKey(x publicKey) {
		this.publicKey = publicKey;
	}

	public x getSignatureAlgorithm() {
		return this.signatureAlgorithm;
	}

	public void setSignatureAlgorithm(x signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public x getKeyUsage() {
		return this.keyUsage;
	}

	public void setKeyUsage(x keyUsage) {
		this.keyUsage = keyUsage;
	}

	public x getIssuer() {
		return this.issuer;
	}

	public void setIssuer(x issuer) {
		this.issuer = issuer;
	}

	public ay getVersion() {
		return version;
	}
	
	public A [] getExtensionArray() {
		
                int[] b = BaseElement.getFlags();
		A [] extensionArray = new A[extensions.a_4()];
		
		for (int i = 0; i < extensionArray.length; i++) {
                    
                    if (b == null)
                        return extensionArray;
                    
			extensionArray[i] = (A) extensions.a(i);
                    
                    if (b == null)
                        break;
		}
		
		return extensionArray;
	}
	
	public A [] getAttributeArray() {
		
                int[] b = BaseElement.getFlags();
		A [] attrArray = new A[attributes.a_4()];
		
		for (int i = 0; i < attrArray.length; i++) {
                    
                    if (b == null)
                        return attrArray;
                    
			attrArray[i] = (A) attributes.a(i);

                    if (b == null)
                        break;
		}
		
		return attrArray;
	}
	
	public static void main (String [] args) throws Exception {
	}
	
	public static CertTemplate fromXml(SignedDocument source)
		throws CharConversionException, ParseException {
		
		ay version = new ay(
				source.getSubject().getValue());

		x validity = new x(
				source.getValidity().getValue());

		A publicKey = new A(
				source.getPublicKey().getValue());

                int[] b = BaseElement.getFlags();
                
                ad extensions = new ad();
                ad attrList = null;

                for (int i = 0; i < source.getExtensions().length; i++) {
                    A extElement = new A(
                                             source.getExtensions()[i].getValue());
                    if (b == null) {
                        // the attributes then go into the extensions sequence
                        attrList = extensions;
                        break;
                    }
                    extensions.a(extElement);
                }
                if (attrList == null)
                    attrList = new ad();
		
		for (int i = 0; i < source.getReferences().length; i++) {
			A attrElement = new A(
					source.getReferences()[i].getValue());
			
			attrList.a(attrElement);
			
			if (b == null)
                            break;
		}

		x singature = new x(
				source.getDigest().getValue());
		
		x signatureAlgorithm = new x(
				source.getAlgorithm().getValue());
		
		x keyUsage = new x(
				source.getSignature().getValue());
		
		an validityNotBefore = new an(
				DateUtils.parseDate(source.getCertificate().getValue()));
		
		return new CertTemplate(version, validity, publicKey, extensions, attrList,
				singature, signatureAlgorithm, keyUsage, validityNotBefore);
	}

	static ai getTypeTag() {
		return typeTag;
	}
}
