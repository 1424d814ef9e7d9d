/*
 * Decodes a SEQUENCE of a Container and an optional [0] EXPLICIT Entry, the latter read through
 * EntryCodec, into a PageRecord. How the optional element is unwrapped depends on the debug flag
 * in SettingsRecordTemplate.
 */
package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.Container;
import pl.com.galmelix.asn1.Entry;
import pl.com.galmelix.asn1.EntryCodec;

public class PageRecordTemplate implements ASN1Template {

    public PageRecordTemplate() {
        decoder = new SEQUENCE.Template();

        decoder.addElement(Container.getTemplate());
        decoder.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new EntryCodec()));
    }

    @Override
    public boolean tagMatch(Tag type) {
        return PageRecord.getSequenceTag().equals(type);
    }

    @Override
    public ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
        return decode(PageRecord.getSequenceTag(), is);
    }

    @Override
    public ASN1Value decode(Tag implicitTag, InputStream is) throws InvalidBERException, IOException {
        boolean debug = SettingsRecordTemplate.isDebug();
        // This calls the template's own decode, which reads the SEQUENCE tag; the implicitTag
        // argument is not passed on.
        SEQUENCE contents = (SEQUENCE) decoder.decode(is);
        Entry body = null;
        // Entry is optional
        ASN1Value object = contents.elementAt(1);
        if (!debug) {
            body = (Entry) object;
        } else if (object != null) {
            body = (Entry) ((EXPLICIT) contents.elementAt(1)).getContent();
        }
        return new PageRecord((Container) contents.elementAt(0), body);
    }

    private SEQUENCE.Template decoder;
}
