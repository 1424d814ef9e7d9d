package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.cert.policy.PolicyQualifierInfo;

/**
 * Template of {@link HeaderedSequence} (in no part; written after {@link SequenceTemplate}, the
 * template of its sibling {@link SequenceValue}): the header OID and the optional SEQUENCE OF
 * PolicyQualifierInfo.
 */
public class HeaderedHelper implements ASN1Template {

    private SEQUENCE.Template templates = new SEQUENCE.Template();

    {
        // Both elements are untagged, so the OID is recognised by its universal tag and must come
        // first.
        templates.addElement(OBJECT_IDENTIFIER.getTemplate());
        // Only the qualifiers are optional. When they are absent, elementAt(1) is null and
        // HeaderedSequence gets null, not an empty sequence.
        templates.addOptionalElement(new SEQUENCE.OF_Template(PolicyQualifierInfo.getTemplate()));
    }

    @Override
    public boolean tagMatch(Tag atag) {
        return HeaderedSequence.getDefaultTag().equals(atag);
    }

    @Override
    public ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
        return decode(HeaderedSequence.getDefaultTag(), is);
    }

    @Override
    public ASN1Value decode(Tag atag, InputStream is) throws InvalidBERException, IOException {
        // The given tag replaces the default, so an implicitly tagged field decodes through the
        // same template.
        SEQUENCE seq = (SEQUENCE) templates.decode(atag, is);
        return new HeaderedSequence((OBJECT_IDENTIFIER) seq.elementAt(0), (SEQUENCE) seq.elementAt(1));
    }
}
