/*
 * Decodes a BER ENUMERATED, under its own tag or a supplied implicit tag, and returns a Mode
 * carrying the same long value; tag matching accepts only the ENUMERATED tag.
 */
package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;

public class ModeTemplate implements ASN1Template {

    public ModeTemplate() {
    }

    @Override
    public boolean tagMatch(Tag type) {
        return Mode.getEnumeratedTag().equals(type);
    }

    @Override
    public ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
        return decode(Mode.getEnumeratedTag(), is);
    }

    @Override
    public ASN1Value decode(Tag implicitTag, InputStream is) throws InvalidBERException, IOException {
        // A new ENUMERATED template is created on each call, since this class holds no fields.
        ENUMERATED contents = (ENUMERATED) (new ENUMERATED.Template()).decode(implicitTag, is);
        return new Mode(contents.getValue());
    }


}
