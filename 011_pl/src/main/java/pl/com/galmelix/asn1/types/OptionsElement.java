package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.encoding.ElementGroup;

/**
 * Decodes a PairedWrapper: the choice value, then the optional element group (written from
 * PairedWrapper; no part holds it).
 */
public class OptionsElement implements ASN1Template {

    private SEQUENCE.Template registry = new SEQUENCE.Template();

    public OptionsElement() {
        registry.addElement(ChoiceValue.getInstance());
        registry.addOptionalElement(ElementGroup.getSharedNode());
    }

    @Override
    public boolean tagMatch(Tag tag) { return PairedWrapper.tag.equals(tag); }

    @Override
    public ASN1Value decode(InputStream in) throws IOException, InvalidBERException { return decode(PairedWrapper.tag, in); }

    @Override
    public ASN1Value decode(Tag tag, InputStream in) throws IOException, InvalidBERException {
        SEQUENCE seq = (SEQUENCE) registry.decode(tag, in);
        // the choice's template yields the alternative it holds
        return new PairedWrapper(new ChoiceValue(seq.elementAt(0)), (ElementGroup) seq.elementAt(1));
    }
}
