/*
 * Decodes the SEQUENCE form of an ExtensionBundle, which has four parts: an explicit [0] INTEGER
 * with a default of zero, an optional explicit [1] ANY, a SEQUENCE OF Signature2 values, and an
 * optional explicit [2] SEQUENCE OF Extension. decode unwraps each explicit field. It substitutes
 * null, or the bundle's default version, where a field is missing. It then builds the
 * ExtensionBundle from the parts in that same order.
 */
package pl.com.galmelix.asn1.cert;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.asn1.ASN1Template;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class RecordDecoder implements ASN1Template {
    private SEQUENCE.Template template;
    
    public RecordDecoder() {
        template = new SEQUENCE.Template();
        // The second argument is the default value the template uses for this position when the
        // [0] field is missing.
        template.addElement(new EXPLICIT.Template(new Tag(0L), new INTEGER.Template()), new EXPLICIT(new Tag(0L), new INTEGER(0L)));
        template.addOptionalElement(new EXPLICIT.Template(new Tag(1L), new ANY.Template()));
        template.addElement(new SEQUENCE.OF_Template(new Signature2()));
        template.addOptionalElement(new EXPLICIT.Template(new Tag(2L), new SEQUENCE.OF_Template(new Extension.Template())));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return ExtensionBundle.tag.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
        return decode(ExtensionBundle.tag, in);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream in) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) template.decode(tag, in);
        // the version falls back to the default when the explicit field is absent
        INTEGER version = ExtensionBundle.getDefaultVersion();
        EXPLICIT versionField = (EXPLICIT) seq.elementAt(0);
        if (versionField != null) {
            version = (INTEGER) versionField.getContent();
        }
        ANY explicitValue = null;
        EXPLICIT explicitField = (EXPLICIT) seq.elementAt(1);
        if (explicitField != null) {
            explicitValue = (ANY) explicitField.getContent();
        }
        // Index 3 is the extensions slot. Index 2, the required SEQUENCE OF, is passed on to the
        // bundle without unwrapping.
        EXPLICIT extensionsField = (EXPLICIT) seq.elementAt(3);
        SEQUENCE extensions = null;
        if (extensionsField != null) {
            extensions = (SEQUENCE) extensionsField.getContent();
        }
        return new ExtensionBundle(version, explicitValue, (SEQUENCE) seq.elementAt(2), extensions);
    }
}
