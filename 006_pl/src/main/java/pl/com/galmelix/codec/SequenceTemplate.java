/*
 * Decodes a SEQUENCE of an OBJECT IDENTIFIER followed by an optional SEQUENCE OF
 * PolicyQualifierInfo into a SequenceValue. The two-argument decode does the work. tagMatch and
 * the one-argument decode use SequenceValue's universal SEQUENCE tag.
 */
package pl.com.galmelix.codec;

import pl.com.galmelix.cert.policy.PolicyQualifierInfo;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class SequenceTemplate implements ASN1Template {

    private SEQUENCE.Template templates = new SEQUENCE.Template();

    {
        templates.addElement(OBJECT_IDENTIFIER.getTemplate());
        SEQUENCE.OF_Template entries = new SEQUENCE.OF_Template(PolicyQualifierInfo.getTemplate());
        templates.addOptionalElement(entries);
    }

    @Override
    public boolean tagMatch(Tag atag) {
        return SequenceValue.getSequenceTag().equals(atag);
    }

    @Override
    public ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
        return decode(SequenceValue.getSequenceTag(), is);
    }

    @Override
    public ASN1Value decode(Tag atag, InputStream is) throws InvalidBERException,
            IOException {
        ChoiceTemplate2.getKeys();

        final SEQUENCE seq = (SEQUENCE) templates.decode(atag, is);
        // The optional list is null when it is absent. The one-argument constructor then leaves
        // extras null, so getEntries returns an empty array.
        if ((seq.elementAt(1) != null)) {
            return new SequenceValue((OBJECT_IDENTIFIER) seq.elementAt(0), (SEQUENCE) seq.elementAt(1));
        } else {
            // Element 0 is required by the template, so it is present here.
            return new SequenceValue((OBJECT_IDENTIFIER) seq.elementAt(0));
        }
    }
}
