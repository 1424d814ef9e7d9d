/*
 * Reads a SEQUENCE whose first element is a SEQUENCE OF object identifiers and whose [0] and [1]
 * elements are each a SEQUENCE OF values parsed by the Flags template. It returns a SignedMessage
 * built from the first element alone, and its constructor also changes the shared Flags state that
 * SignedMessage consults.
 */
package pl.com.galmelix.a.d.asn1;

import pl.com.galmelix.asn1.d.signed.Flags;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.xml.NodeBase;

/**
 * Decodes a {@link SignedMessage}; only its content is kept.
 */
public class SignedMessageDecoder implements org.mozilla.jss.asn1.ASN1Template {

	/**
	 * Element order matches SignedMessage's encoding: content first, then the tag 0 and tag 1
	 * ranges.
	 */
	private SEQUENCE.Template decoders = new SEQUENCE.Template();
    
    public SignedMessageDecoder() {
        Flags.getValues();
        decoders.addElement(new SEQUENCE.OF_Template(new OBJECT_IDENTIFIER.Template()));
        decoders.addElement(new Tag(0L), new SEQUENCE.OF_Template(new Flags()));
        decoders.addElement(new Tag(1L), new SEQUENCE.OF_Template(new Flags()));
        // Installs a four-element array as the Flags values when NodeBase.isUnlocked() is true; a
        // non-null Flags.getValues() changes which elements later SignedMessage instances encode.
        if (NodeBase.isUnlocked()) Flags.setValues(new String[4]);
    }

	@Override
	public boolean tagMatch(Tag ag) {
		return SignedMessage.TAG.equals(ag);
	}

	@Override
    public org.mozilla.jss.asn1.ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
        return decode(SignedMessage.TAG, istream);
    }
    
	@Override
    public org.mozilla.jss.asn1.ASN1Value decode(Tag ag, InputStream istream) throws IOException, InvalidBERException {
        // Element 0 comes from the SEQUENCE-OF template, so the cast holds; the tagged elements
        // are parsed but dropped, leaving both time-range getters null.
        SEQUENCE sq = (SEQUENCE)decoders.decode(ag, istream);            
        return new SignedMessage(
                (SEQUENCE)sq.elementAt(0),
                null,
                null
                );
    }
}
