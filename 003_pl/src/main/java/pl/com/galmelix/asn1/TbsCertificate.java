/*
 * Holds the thirteen values of a to-be-signed certificate record and writes them as one ASN.1
 * SEQUENCE through the JSS ASN1Value interface. Values arrive through the setters, through the
 * full constructor, from the XML model via decode, or from encoded bytes via
 * TbsCertificateTemplate. buildEncoding lays the fields out in a fixed order that the template
 * must mirror element by element, and it writes the last four only when version is 4. Both encode
 * methods use the cached encoded SEQUENCE instead when it is set.
 */
package pl.com.galmelix.asn1;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.PrintableString;

import pl.com.galmelix.crypto.common.utils.EncodingUtils;
import pl.com.galmelix.xml.model.TbsCertificateXml;

public class TbsCertificate implements ASN1Value {

	/**
	 * When non-null, both encode methods write this SEQUENCE as it stands and skip buildEncoding,
	 * so it must hold the same element layout.
	 */
	SEQUENCE encoded;

	/**
	 * Defaults to 3, so a certificate built with the no-arg constructor encodes only the nine
	 * mandatory elements unless version is set to 4.
	 */
	private INTEGER version = new INTEGER(3L);
	private PrintableString serialNumber = null;
	private UTF8String signature = null;
	private SEQUENCE issuer = null;
	private SEQUENCE validity = null;
	private PrintableString subject = null;
	
	private PrintableString publicKey = null;
	private GeneralizedTime issuerUniqueId = null;
	private GeneralizedTime subjectUniqueId = null;
	private UTF8String optionalOid = null;
	private OBJECT_IDENTIFIER optionalBits = null;
	private BIT_STRING optionalTags = null;
	private OCTET_STRING optionalValue = null;

	private final static Tag TAG = SEQUENCE.TAG;
	
	/**
	 * Shared by every caller of getTemplate; its element list is built once in the template's
	 * constructor.
	 */
	private final static TbsCertificateTemplate TEMPLATE = new TbsCertificateTemplate();
	
	//Getters and setters
	
	public INTEGER getVersion() {
		return version;
	}


	public void setVersion(INTEGER version) {
		this.version = version;
	}


	public PrintableString getSerialNumber() {
		return serialNumber;
	}


	public void setSerialNumber(PrintableString serialNumber) {
		this.serialNumber = serialNumber;
	}


	public UTF8String getSignature() {
		return signature;
	}


	public void setSignature(UTF8String signature) {
		this.signature = signature;
	}


	public SEQUENCE getIssuer() {
		return issuer;
	}


	public void setIssuer(SEQUENCE issuer) {
		this.issuer = issuer;
	}


	public SEQUENCE getValidity() {
		return validity;
	}


	public void setValidity(SEQUENCE validity) {
		this.validity = validity;
	}


	public PrintableString getSubject() {
		return subject;
	}


	public void setSubject(PrintableString subject) {
		this.subject = subject;
	}


	/**
	 * Reads the publicKey field, which buildEncoding places seventh, right after subject.
	 */
	public PrintableString getIssuerAlgorithm() {
		return publicKey;
	}


	public void setIssuerAlgorithm(PrintableString issuerAlgorithm) {
		this.publicKey = issuerAlgorithm;
	}


	/**
	 * Reads the issuerUniqueId field, the eighth encoded element; setPublicKey writes the same
	 * field.
	 */
	public GeneralizedTime getPublicKey() {
		return issuerUniqueId;
	}


	public void setPublicKey(GeneralizedTime issuerUniqueId) {
		this.issuerUniqueId = issuerUniqueId;
	}


	public GeneralizedTime getSubjectUniqueId() {
		return subjectUniqueId;
	}


	public void setSubjectUniqueId(GeneralizedTime subjectUniqueId) {
		this.subjectUniqueId = subjectUniqueId;
	}


	public UTF8String getOptionalOid() {
		return optionalOid;
	}


	public void setOptionalOid(UTF8String optionalOid) {
		this.optionalOid = optionalOid;
	}


	public OBJECT_IDENTIFIER getOptionalBits() {
		return optionalBits;
	}


	public void setOptionalBits(OBJECT_IDENTIFIER optionalBits) {
		this.optionalBits = optionalBits;
	}


	public BIT_STRING getOptionalTags() {
		return optionalTags;
	}


	public void setOptionalTags(BIT_STRING optionalTags) {
		this.optionalTags = optionalTags;
	}


	public OCTET_STRING getOptionalValue() {
		return optionalValue;
	}


	public void setOptionalValue(OCTET_STRING optionalValue) {
		this.optionalValue = optionalValue;
	}
	
	/**
	 * Copies the issuer SEQUENCE into an array, casting each element to UTF8String. Both decode
	 * paths fill issuer with UTF8String values, and a null issuer throws NullPointerException.
	 */
	public UTF8String [] getEntries(){
		UTF8String [] temp = new UTF8String[issuer.size()];
		for (int i =0;i<temp.length;i++)
			temp[i]=(UTF8String) issuer.elementAt(i);
			
			return temp;
	}

	/**
	 * Same copy for validity, which both decode paths also fill with UTF8String entries.
	 */
	public UTF8String [] getSubEntries(){
		UTF8String [] temp = new UTF8String[validity.size()];
		for (int i =0;i<temp.length;i++)
			temp[i]=(UTF8String) validity.elementAt(i);
		
		return temp;
	}
	
	
	//Constructor
	
	public TbsCertificate(){}
	
	//Constructor with all passed data	
	public TbsCertificate(INTEGER version, PrintableString serialNumber, UTF8String signature, SEQUENCE issuer,
						  SEQUENCE validity, PrintableString subject, PrintableString issuerAlgorithm, GeneralizedTime publicKey, GeneralizedTime subjectUniqueId,
						  UTF8String optionalOid, OBJECT_IDENTIFIER optionalBits, BIT_STRING optionalTags, OCTET_STRING optionalValue) {

	// Parameters map to fields by position, not by name: issuerAlgorithm goes to publicKey and
	// publicKey goes to issuerUniqueId, matching the order buildEncoding writes.
	this.version = version;
	this.serialNumber = serialNumber;
	this.signature = signature;
	this.issuer = issuer;
	this.validity = validity;
	this.subject = subject;
	this.publicKey = issuerAlgorithm;
	this.issuerUniqueId = publicKey;
	this.subjectUniqueId = subjectUniqueId;
	
	this.optionalOid = optionalOid;
	this.optionalBits = optionalBits;
	this.optionalTags = optionalTags;
	this.optionalValue = optionalValue;
	}

	/**
	 * Builds a fresh SEQUENCE on each call, so changes made through the setters show up in the
	 * next encode.
	 */
	private SEQUENCE buildEncoding(){
			
				SEQUENCE seq = new SEQUENCE();
				seq.addElement(version);
				seq.addElement(serialNumber);
				seq.addElement(signature);
				seq.addElement(issuer);
				seq.addElement(validity);
				seq.addElement(subject);
				seq.addElement(publicKey);
				seq.addElement(issuerUniqueId);
				seq.addElement(subjectUniqueId);

				// the optional elements are encoded only for version 4
				if(version.intValue()==4){
					seq.addElement(optionalOid);
					seq.addElement(optionalBits);
					seq.addElement(optionalTags);
					seq.addElement(optionalValue);
				}

				return seq;
		}
	
	@Override
	public Tag getTag() {
		return TAG;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		  if (encoded != null) {
			    encoded.encode(ostream);
			    return;
			  }
			  buildEncoding().encode(ostream);
	}

	@Override
	public void encode(Tag impTag, OutputStream ostream)
			throws IOException {
		// The implicit tag replaces only the outer SEQUENCE tag; the inner elements keep their own
		// tags.
		if (encoded != null) {
			encoded.encode(impTag,ostream);
			return;
		}
		buildEncoding().encode(impTag,ostream);
	}
	
	public static TbsCertificateTemplate getTemplate()  {
		return TEMPLATE;
	}

	public static TbsCertificate decode(TbsCertificateXml seq) 
			throws CharConversionException, ParseException  {

		// The mandatory XML wrappers are dereferenced without null checks, so a missing one throws
		// NullPointerException.
		INTEGER version= new INTEGER(seq.getVersion().getValue());
		PrintableString serialNumber= new PrintableString(seq.getSerialNumber().getValue());
		UTF8String signature= new UTF8String(seq.getSignature().getValue());

		
		SEQUENCE issuer=new SEQUENCE();
		// Each issuer entry becomes one UTF8String, in array order; an empty array yields an empty
		// SEQUENCE.
		for(int i=0;i<seq.getIssuer().length;i++)
			issuer.addElement(new UTF8String(seq.getIssuer()[i].getValue()));
			
		
		SEQUENCE validity=new SEQUENCE();
		for(int i=0;i<seq.getValidity().length;i++)
			validity.addElement(new UTF8String (seq.getValidity()[i].getValue()));
			

		PrintableString subject= new PrintableString(seq.getSubject().getValue());	
		PrintableString publicKey= new PrintableString(seq.getPublicKey().getValue());
		// The XML text goes through EncodingUtils.decode before it becomes a GeneralizedTime.
		GeneralizedTime issuerUniqueId= new GeneralizedTime(EncodingUtils.decode(seq.getIssuerUniqueId().getValue()));
		GeneralizedTime subjectUniqueId= new GeneralizedTime(EncodingUtils.decode(seq.getSubjectUniqueId().getValue()));

		UTF8String optionalOid= null;
		OBJECT_IDENTIFIER optionalBits= null;
		BIT_STRING optionalTags= null;
		OCTET_STRING optionalValue= null;

		// Each optional element is set only when both the wrapper and its value exist; otherwise
		// it stays null.
		if(seq.getOptionalOid()!=null && seq.getOptionalOid().getValue()!=null)
			optionalOid=new UTF8String(seq.getOptionalOid().getValue());

		if(seq.getOptionalBits()!=null && seq.getOptionalBits().getValue()!=null)
			optionalBits=new OBJECT_IDENTIFIER(seq.getOptionalBits().getValue());

		if(seq.getOptionalTags()!=null && seq.getOptionalTags().getValue()!=null)
			optionalTags=new BIT_STRING(seq.getOptionalTags().getValue().getBytes(),0);
		
		if(seq.getOptionalValue()!=null && seq.getOptionalValue().getValue()!=null)
			optionalValue=new OCTET_STRING(seq.getOptionalValue().getValue().getBytes());

		// Version comes straight from the XML, so the optional elements decoded here are encoded
		// only if that value is 4.
		return new TbsCertificate(version,serialNumber,signature,issuer,validity,subject,publicKey,
								issuerUniqueId,subjectUniqueId,
								optionalOid,optionalBits,optionalTags,optionalValue);
	}

	/**
	 * Package-level access to TAG for TbsCertificateTemplate's tagMatch and its default-tag
	 * decode.
	 */
	static Tag getTagValue() { return TAG;}
	
}
