/*
 * Decodes a SafeBundle from a SEQUENCE of four elements read through ElementFactory and an
 * optional SET OF ANY. The decoded SEQUENCE is split by position into the SafeBundle constructor's
 * five arguments. The shared ElementFactory flags decide how the optional attribute SET is read,
 * and the constructor then applies its own flag rules when it re-encodes.
 */
package pl.com.galmelix.asn12;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.ANY;

import pl.com.galmelix.asn1.d.signed.TimeRange;

public class SafeBundleTemplate implements ASN1Template {

    /**
     * Element order here fixes the indexes 0 to 4 used in decode.
     */
    private SEQUENCE.Template templates = new SEQUENCE.Template();

    /**
     * Create template for SafeBundle
     */
    public SafeBundleTemplate() {
        templates.addElement(new ElementFactory());
        templates.addElement(new ElementFactory());
        templates.addElement(new ElementFactory());
        templates.addElement(new ElementFactory());
        templates.addOptionalElement( new SET.OF_Template( ANY.getTemplate() ));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return SafeBundle.TAG.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream inputStream) throws IOException, InvalidBERException {
        return decode(SafeBundle.TAG, inputStream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream inputStream) throws IOException, InvalidBERException {
        // Read before decoding, so a change to the flags made during decoding does not affect how
        // attributes are picked up.
        String[] flags = ElementFactory.getFlags();
        SEQUENCE sequence = (SEQUENCE) templates.decode(tag, inputStream);
        SET attributes = null;

        // read of the optional attributes
        ASN1Value attributesValue = sequence.elementAt(4);
        if (flags != null) {
            if (attributesValue != null) {
                attributes = (SET) sequence.elementAt(4);
            }
        } else {
            // With flags null the fifth element is cast directly; an absent optional element
            // leaves attributes null.
            attributes = (SET) attributesValue;
        }

        // The first four elements are cast to TimeRange, so anything else produced by
        // ElementFactory fails here with a ClassCastException.
        return new SafeBundle( (TimeRange)sequence.elementAt(0),
                               (TimeRange)sequence.elementAt(1),
                               (TimeRange)sequence.elementAt(2),
                               (TimeRange)sequence.elementAt(3),
                               attributes );
    }

}
