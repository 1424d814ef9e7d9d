/*
 * Reads a SEQUENCE whose first field is a SEQUENCE OF items read by RequestSequence's decoder and
 * whose optional second field is a SEQUENCE OF items read by NameList's decoder. The result comes
 * back as a ListPair. Both tag matching and untagged decoding use ListPair's tag, not a fixed
 * SEQUENCE tag.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.choice.NameList;
import pl.com.galmelix.xml.Node;

/**
 * Decodes a PairSequence, read as its twin ListPair: the first element goes through
 * RequestSequence's decoder (Envelope4's twin) and the second through NameList's (ListSequence's).
 */
public class PairSequenceDecoder implements org.mozilla.jss.asn1.ASN1Template {

    private org.mozilla.jss.asn1.SEQUENCE.Template templates;
    
    public PairSequenceDecoder() {
        this.templates = new org.mozilla.jss.asn1.SEQUENCE.Template();
        org.mozilla.jss.asn1.SEQUENCE.OF_Template head4Template = new org.mozilla.jss.asn1.SEQUENCE.OF_Template(RequestSequence.getDecoder());
        org.mozilla.jss.asn1.SEQUENCE.OF_Template tailTemplate = new org.mozilla.jss.asn1.SEQUENCE.OF_Template(NameList.getDecoder());
        templates.addElement(head4Template);
        // Because this field is optional, input that holds only the first field still decodes.
        templates.addOptionalElement(tailTemplate);
    }

    @Override
    public boolean tagMatch(org.mozilla.jss.asn1.Tag tag) {
        return ListPair.tagValue().equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(ListPair.tagValue(), istream);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(org.mozilla.jss.asn1.Tag tag, InputStream istream)
            throws InvalidBERException, IOException {
        org.mozilla.jss.asn1.SEQUENCE sequence = (org.mozilla.jss.asn1.SEQUENCE) templates.decode(tag, istream);
        Node[] nodes = Strings.nodes();
        // The template requires the first field, so element 0 is present after a successful
        // decode.
        org.mozilla.jss.asn1.SEQUENCE head = (org.mozilla.jss.asn1.SEQUENCE) sequence.elementAt(0);
        ListPair result = new ListPair(head);
        // When Strings.nodes() is null, the second part is set only when the optional field was
        // present in the input.
        if (nodes != null || sequence.elementAt(1) != null) {
            result.setSecond((org.mozilla.jss.asn1.SEQUENCE) sequence.elementAt(1));
        }
        return result;
    }
}
