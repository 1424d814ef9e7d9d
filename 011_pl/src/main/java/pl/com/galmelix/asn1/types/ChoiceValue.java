/*
 * Holds one alternative of an ASN.1 CHOICE, either an OCTET_STRING or a KeyValuePair, chosen by
 * the tag of the value passed in. getTag and both encode methods go through getContent, so the
 * stored alternative is written under its own tag, and a shared CodecRegistry template reads it
 * back.
 */
package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class ChoiceValue implements org.mozilla.jss.asn1.ASN1Value {

    private OCTET_STRING primary;
    private pl.com.galmelix.asn1.KeyValuePair secondary;

    /**
     * With the flag clear, an OCTET_STRING tag fills primary, a SEQUENCE tag fills secondary, and
     * any other tag reaches the IllegalArgumentException; with the flag set no branch returns
     * before that throw.
     */
    public ChoiceValue(org.mozilla.jss.asn1.ASN1Value value) {
        boolean isNotReady = CodecRegistry.isNotReady();
        boolean tmp = value.getTag().equals(OCTET_STRING.TAG);

        if (isNotReady) {
            if (tmp) {
                primary = (OCTET_STRING) value;
                return;
            }
            tmp = value.getTag().equals(SEQUENCE.TAG);
        }
        if (tmp) {
            secondary = (pl.com.galmelix.asn1.KeyValuePair) value;
            if (isNotReady)
                return;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public Tag getTag() { return getContent().getTag(); }

    public org.mozilla.jss.asn1.ASN1Value getContent() {
        if(CodecRegistry.isNotReady() && primary != null)
            return primary;
        else
            return secondary;

    }

    @Override
    public void encode(OutputStream ostream) throws IOException { getContent().encode(ostream); }

    /**
     * The tag argument is dropped, so the alternative never takes an implicit tag.
     */
    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException { encode(ostream); }

    public static CodecRegistry getInstance() { return instance; }

    private static final CodecRegistry instance = new CodecRegistry();

}
