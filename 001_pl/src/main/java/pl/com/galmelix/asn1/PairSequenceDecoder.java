package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.choice.ListSequence;
import pl.com.galmelix.xml.Node;

/**
 * Decodes a PairSequence. The first element goes through Envelope4's template and the second
 * through ListSequence's decoder.
 */
public class PairSequenceDecoder implements org.mozilla.jss.asn1.h {

    private org.mozilla.jss.asn1.X templates;
    
    public PairSequenceDecoder() {
        this.templates = new org.mozilla.jss.asn1.X();
        org.mozilla.jss.asn1.W head4Template = new org.mozilla.jss.asn1.W(Envelope4.getTemplate());
        org.mozilla.jss.asn1.W tailTemplate = new org.mozilla.jss.asn1.W(ListSequence.getDecoder());
        // The head template is registered before the tail template, so index 0 below is the head
        // and index 1 the tail.
        templates.a(head4Template);
        templates.b(tailTemplate);
    }

    @Override
    public boolean a(org.mozilla.jss.asn1.af tag) {
        return PairSequence.defaultTag().equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.j a(InputStream istream) throws InvalidBERException, IOException {
        return a(PairSequence.defaultTag(), istream);
    }

    @Override
    public org.mozilla.jss.asn1.j a(org.mozilla.jss.asn1.af tag, InputStream istream)
            throws InvalidBERException, IOException {
        // The cast assumes templates.a always returns the sequence type.
        org.mozilla.jss.asn1.aa sequence = (org.mozilla.jss.asn1.aa) templates.a(tag, istream);
        Node[] nodes = Strings.nodes();
        org.mozilla.jss.asn1.aa head = (org.mozilla.jss.asn1.aa) sequence.a(0);
        PairSequence result = new PairSequence(head);
        // A missing second element leaves the tail null.
        if (nodes != null || sequence.a(1) != null) {
            result.setTail((org.mozilla.jss.asn1.aa) sequence.a(1));
        }
        return result;
    }
}
