package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class PageRecordTemplate implements ASN1Template {

    public PageRecordTemplate() {
        decoder = new SEQUENCE.Template();

        decoder.addElement(PageHeader.getTemplate());
        decoder.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new PageBodyTemplate()));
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
        SEQUENCE contents = (SEQUENCE) decoder.decode(is);
        PageBody body = null;
        // PageBody is optional
        ASN1Value object = contents.elementAt(1);
        if (!debug) {
            body = (PageBody) object;
        } else if (object != null) {
            body = (PageBody) ((EXPLICIT) contents.elementAt(1)).getContent();
        }
        return new PageRecord((PageHeader) contents.elementAt(0), body);
    }

    private SEQUENCE.Template decoder;
}
