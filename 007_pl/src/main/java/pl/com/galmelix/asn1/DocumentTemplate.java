/*
 * Decodes the form Document2 writes: a SEQUENCE of a Certificate2, an issuer carried as ANY, a
 * GeneralizedTime, then optional [0] GeneralizedTime and [1] SEQUENCE OF Extension. A generic
 * SEQUENCE template parses the outer structure first. decode then re-parses the ANY issuer with a
 * decoder chosen by its tag number, unwraps the optional EXPLICIT elements and builds a Document2,
 * attaching the attributes afterwards. Element indices 0 to 4 follow the order of the addElement
 * calls in the constructor.
 */
package pl.com.galmelix.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;

public class DocumentTemplate implements ASN1Template {
	/**
	 * Configured once in the constructor; the order of elements added there fixes the indices
	 * decode reads.
	 */
	private SEQUENCE.Template template = new SEQUENCE.Template();
	
	public DocumentTemplate() {
		
		template.addElement(new Certificate2Template());
		template.addElement(new org.mozilla.jss.asn1.ANY.Template());
		template.addElement(new GeneralizedTime.Template());
		
		// An absent optional element still occupies its index in the decoded SEQUENCE, holding
		// null.
		template.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new GeneralizedTime.Template()));
		template.addOptionalElement(new EXPLICIT.Template(new Tag(1L), new SEQUENCE.OF_Template(new org.mozilla.jss.pkix.cert.Extension.Template())));
		
		return;
	}
	
	@Override
	public boolean tagMatch(Tag tag) {
		return Document2.getTag2().equals(tag);
	}
	
	@Override
	public ASN1Value decode(InputStream os) throws InvalidBERException, IOException {
		return decode(Document2.getTag2(), os);
	}
	
	@Override
	public ASN1Value decode(Tag tag, InputStream os) throws InvalidBERException, IOException {
		// The tag is normally Document2's SEQUENCE tag, supplied by the one-argument decode.
		SEQUENCE seq = (SEQUENCE) template.decode(tag, os);
		Certificate2 subject;
		Item issuer;
		
		int mode = MessageDecoder.getCode();
		subject = (Certificate2) seq.elementAt(0);
		
		org.mozilla.jss.asn1.ANY ext = (org.mozilla.jss.asn1.ANY) seq.elementAt(1);
		// The choice's tag number picks the issuer decoder: 0 NullItem, 1 RecordEncoder, 2 TrailerElement.
		long num = ext.getTag().getNum();
		
		// the tag number of the choice selects the issuer's type
		if(num == 0L) {
			// getEncoded re-serializes the ANY so that the chosen decoder can read it again under
			// the same tag; a tag number of 1, for example, hands the bytes to RecordEncoder's
			// codec.
			issuer = (NullItem) NullItem.getDecoder().decode(ext.getTag(), new ByteArrayInputStream(ext.getEncoded()));
		} else if(num == 1L) {
			issuer = (RecordEncoder) RecordEncoder.getTagCodec().decode(ext.getTag(), new ByteArrayInputStream(ext.getEncoded()));
		} else if(num == 2L) {
			issuer = (TrailerElement) TrailerElement.getTemplate().decode(ext.getTag(), new ByteArrayInputStream(ext.getEncoded()));
		} else {
			// Any other tag number leaves the issuer null instead of failing the decode.
			issuer = null;
		}
		
		GeneralizedTime modeSetNA = (GeneralizedTime) seq.elementAt(2);
		GeneralizedTime modeSetNB = null;
		// The optional elements are unwrapped only when present, so an absent [0] or [1] stays null.
		if((mode ^ 0) != 0) {
			if(seq.elementAt(3) != null) modeSetNB = (GeneralizedTime) ((EXPLICIT) seq.elementAt(3)).getContent();
		} else {
			if(seq.elementAt(3) != null) modeSetNB = (GeneralizedTime) ((EXPLICIT) seq.elementAt(3)).getContent();
		}
		
		// notBefore and notAfter come from indices 2 and 3, and the attributes are attached
		// afterwards, so an absent [1] leaves them null.
		Document2 document = new Document2(subject, issuer, modeSetNA, modeSetNB);
		
		if((mode ^ 0) != 0) {
			if(seq.elementAt(4) != null) document.setAttributes((SEQUENCE) ((EXPLICIT) seq.elementAt(4)).getContent());
		} else {
			if(seq.elementAt(4) != null) document.setAttributes((SEQUENCE) ((EXPLICIT) seq.elementAt(4)).getContent());
		}
		
		return document;
	}
}
