package pl.com.galmelix.asn1;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import org.mozilla.jss.asn1.A;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.asn1.x;

import pl.com.galmelix.crypto.common.utils.EncodingUtils;
import pl.com.galmelix.xml.model.TbsCertificateXml;

/**
 * Holds the fields of a certificate body in the order they are written; the order here must match
 * the reading order in TbsCertificateTemplate, since both sides rely on positions alone.
 */
public class TbsCertificate implements j {

	ad encoded;

	/**
	 * Defaults to 3, so the four optional trailing elements are left out of the encoding unless
	 * the version is set to 4.
	 */
	private ay version = new ay(3L);
	private x serialNumber = null;
	private A signature = null;
	private ad issuer = null;
	private ad validity = null;
	private x subject = null;
	
	private x publicKey = null;
	private an issuerUniqueId = null;
	private an subjectUniqueId = null;
	private A optionalOid = null;
	private T optionalBits = null;
	private k optionalTags = null;
	private V optionalValue = null;

	private final static ai TAG = ad.e;
	
	private final static TbsCertificateTemplate TEMPLATE = new TbsCertificateTemplate();
	
	//Getters and setters
	
	public ay getVersion() {
		return version;
	}


	public void setVersion(ay version) {
		this.version = version;
	}


	public x getSerialNumber() {
		return serialNumber;
	}


	public void setSerialNumber(x serialNumber) {
		this.serialNumber = serialNumber;
	}


	public A getSignature() {
		return signature;
	}


	public void setSignature(A signature) {
		this.signature = signature;
	}


	public ad getIssuer() {
		return issuer;
	}


	public void setIssuer(ad issuer) {
		this.issuer = issuer;
	}


	public ad getValidity() {
		return validity;
	}


	public void setValidity(ad validity) {
		this.validity = validity;
	}


	public x getSubject() {
		return subject;
	}


	public void setSubject(x subject) {
		this.subject = subject;
	}


	/**
	 * This accessor pair reads and writes the publicKey field, so the getter and setter names do
	 * not match the field they touch.
	 */
	public x getIssuerAlgorithm() {
		return publicKey;
	}


	public void setIssuerAlgorithm(x issuerAlgorithm) {
		this.publicKey = issuerAlgorithm;
	}


	/**
	 * Reads and writes issuerUniqueId; the constructor maps its publicKey argument to this field
	 * in the same way.
	 */
	public an getPublicKey() {
		return issuerUniqueId;
	}


	public void setPublicKey(an issuerUniqueId) {
		this.issuerUniqueId = issuerUniqueId;
	}


	public an getSubjectUniqueId() {
		return subjectUniqueId;
	}


	public void setSubjectUniqueId(an subjectUniqueId) {
		this.subjectUniqueId = subjectUniqueId;
	}


	public A getOptionalOid() {
		return optionalOid;
	}


	public void setOptionalOid(A optionalOid) {
		this.optionalOid = optionalOid;
	}


	public T getOptionalBits() {
		return optionalBits;
	}


	public void setOptionalBits(T optionalBits) {
		this.optionalBits = optionalBits;
	}


	public k getOptionalTags() {
		return optionalTags;
	}


	public void setOptionalTags(k optionalTags) {
		this.optionalTags = optionalTags;
	}


	public V getOptionalValue() {
		return optionalValue;
	}


	public void setOptionalValue(V optionalValue) {
		this.optionalValue = optionalValue;
	}
	
	/**
	 * Casts every element of issuer to A, so a ClassCastException is thrown if any element is of
	 * another type; a null issuer throws NullPointerException.
	 */
	public A [] getEntries(){
		A [] temp = new A[issuer.a_4()];
		for (int i =0;i<temp.length;i++)
			temp[i]=(A) issuer.a(i);
			
			return temp;
	}

	/**
	 * Same as getEntries but over validity, with the same cast and null rules.
	 */
	public A [] getSubEntries(){
		A [] temp = new A[validity.a_4()];
		for (int i =0;i<temp.length;i++)
			temp[i]=(A) validity.a(i);
		
		return temp;
	}
	
	
	//Constructor
	
	public TbsCertificate(){}
	
	//Constructor with all passed data	
	public TbsCertificate(ay version, x serialNumber, A signature, ad issuer,
						  ad validity, x subject, x issuerAlgorithm, an publicKey, an subjectUniqueId,
						  A optionalOid, T optionalBits, k optionalTags, V optionalValue) {

	this.version = version;
	this.serialNumber = serialNumber;
	this.signature = signature;
	this.issuer = issuer;
	this.validity = validity;
	this.subject = subject;
	// Arguments are stored by position: issuerAlgorithm goes to publicKey and publicKey goes to
	// issuerUniqueId, matching the accessors above.
	this.publicKey = issuerAlgorithm;
	this.issuerUniqueId = publicKey;
	this.subjectUniqueId = subjectUniqueId;
	
	this.optionalOid = optionalOid;
	this.optionalBits = optionalBits;
	this.optionalTags = optionalTags;
	this.optionalValue = optionalValue;
	}

	/**
	 * Rebuilt on every write call; the nine mandatory elements always go in, and a null field is
	 * passed to the sequence as it is.
	 */
	private ad buildEncoding(){
			
				ad seq = new ad();
				seq.a(version);
				seq.a(serialNumber);
				seq.a(signature);
				seq.a(issuer);
				seq.a(validity);
				seq.a(subject);
				seq.a(publicKey);
				seq.a(issuerUniqueId);
				seq.a(subjectUniqueId);

				// the optional elements are encoded only for version 4
				if(version.intValue()==4){
					seq.a(optionalOid);
					seq.a(optionalBits);
					seq.a(optionalTags);
					seq.a(optionalValue);
				}

				return seq;
		}
	
	@Override
	public ai a_3() {
		return TAG;
	}

	@Override
	public void a(OutputStream ostream) throws IOException {
		  // When encoded is set it is written as it is and the current fields are ignored.
		  if (encoded != null) {
			    encoded.a(ostream);
			    return;
			  }
			  buildEncoding().a(ostream);
	}

	@Override
	public void a(ai impTag, OutputStream ostream)
			throws IOException {
		if (encoded != null) {
			encoded.a(impTag,ostream);
			return;
		}
		buildEncoding().a(impTag,ostream);
	}
	
	public static TbsCertificateTemplate getTemplate()  {
		return TEMPLATE;
	}

	/**
	 * Every mandatory getter of the XML model is dereferenced without a check, so a missing
	 * mandatory element ends in NullPointerException; only the four optional ones are checked for
	 * null.
	 */
	public static TbsCertificate decode(TbsCertificateXml seq) 
			throws CharConversionException, ParseException  {

		ay version= new ay(seq.getVersion().getValue());
		x serialNumber= new x(seq.getSerialNumber().getValue());
		A signature= new A(seq.getSignature().getValue());

		
		ad issuer=new ad();
		for(int i=0;i<seq.getIssuer().length;i++)
			issuer.a(new A(seq.getIssuer()[i].getValue()));
			
		
		ad validity=new ad();
		for(int i=0;i<seq.getValidity().length;i++)
			validity.a(new A (seq.getValidity()[i].getValue()));
			

		x subject= new x(seq.getSubject().getValue());	
		x publicKey= new x(seq.getPublicKey().getValue());
		// Unique ids are stored as encoded text and turned back into bytes before wrapping.
		an issuerUniqueId= new an(EncodingUtils.decode(seq.getIssuerUniqueId().getValue()));
		an subjectUniqueId= new an(EncodingUtils.decode(seq.getSubjectUniqueId().getValue()));

		A optionalOid= null;
		T optionalBits= null;
		k optionalTags= null;
		V optionalValue= null;

		if(seq.getOptionalOid()!=null && seq.getOptionalOid().getValue()!=null)
			optionalOid=new A(seq.getOptionalOid().getValue());

		if(seq.getOptionalBits()!=null && seq.getOptionalBits().getValue()!=null)
			optionalBits=new T(seq.getOptionalBits().getValue());

		if(seq.getOptionalTags()!=null && seq.getOptionalTags().getValue()!=null)
			optionalTags=new k(seq.getOptionalTags().getValue().getBytes(),0);
		
		if(seq.getOptionalValue()!=null && seq.getOptionalValue().getValue()!=null)
			optionalValue=new V(seq.getOptionalValue().getValue().getBytes());

		return new TbsCertificate(version,serialNumber,signature,issuer,validity,subject,publicKey,
								issuerUniqueId,subjectUniqueId,
								optionalOid,optionalBits,optionalTags,optionalValue);
	}

	static ai getTagValue() { return TAG;}
	
}
