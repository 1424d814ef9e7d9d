package pl.com.galmelix.asn1.cert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.am;
import org.mozilla.jss.asn1.ap;

import pl.com.galmelix.xml.NodeHolder;

public class ExtendedCertInfoDecoder implements ASN1Template {

    private Z templateDecoder;

    public ExtendedCertInfoDecoder() {
        templateDecoder = new Z();
        templateDecoder.a(new Options());
        templateDecoder.a(new org.mozilla.jss.asn1.f());
        templateDecoder.a(new ap());
        templateDecoder.b(new K(new Tag(0L), new ap()));
        templateDecoder.b(new K(new Tag(1L), new Y(new org.mozilla.jss.pkix.cert.d())));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return ExtendedCertInfo.getTagValue().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream data) throws InvalidBERException, IOException {
        return decode(ExtendedCertInfo.getTagValue(), data);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream data) throws InvalidBERException, IOException {
        ac seq = (ac) templateDecoder.decode(tag, data);

        ContentRecord header = (ContentRecord) seq.a(0);
        String[] vArr = EnvelopeDecoder.getStrings();

        org.mozilla.jss.asn1.e tagged = (org.mozilla.jss.asn1.e) seq.a(1);
        boolean cond = tagged.getTag().a() == 0;
        Identity identity = null;
        if (vArr == null) {
            if (cond) {
                identity = (Helper) Helper.getTemplate().decode(tagged.getTag(),
                        new ByteArrayInputStream(tagged.a()));
            }
        } else if (cond) {
            identity = (NamedIdentity) NamedIdentity.getTemplate().decode(tagged.getTag(),
                    new ByteArrayInputStream(tagged.a()));
        } else if (tagged.getTag().a() == 1) {
            identity = (TaggedOptional) TaggedOptional.getPlaceholder().decode(tagged.getTag(),
                    new ByteArrayInputStream(tagged.a()));
        } else if (tagged.getTag().a() == 2) {
            identity = (Helper) Helper.getTemplate().decode(tagged.getTag(),
                    new ByteArrayInputStream(tagged.a()));
        }

        am primaryKey = (am) seq.a(2);

        am secondaryKey = null;
        if (((vArr == null) || (seq.a(3) != null))) {
            if (vArr == null) {
                secondaryKey = (am) ((J) seq.a(3)).a();
            } else {
                secondaryKey = (am) ((J) seq.a(3)).a();
            }
        }

        ExtendedCertInfo result = new ExtendedCertInfo(header, identity, primaryKey, secondaryKey);

        if ((vArr == null) || (seq.a(4) != null)) {
            if (vArr == null) {
                result.setExtensions((ac) ((J) seq.a(4)).a());
            } else {
                result.setExtensions((ac) ((J) seq.a(4)).a());
            }
        }

        if (NodeHolder.getInstances() == null) {
            EnvelopeDecoder.setStrings(new String[4]);
        }

        return result;

    }

}
