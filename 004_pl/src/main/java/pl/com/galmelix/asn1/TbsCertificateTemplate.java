package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.am;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.asn1.n;

public class TbsCertificateTemplate implements org.mozilla.jss.asn1.h {

    Z blueprint = new Z();

    public TbsCertificateTemplate() {
        blueprint.a(ax.d());
        blueprint.a(org.mozilla.jss.asn1.S.e());
        blueprint.a(Name2.c());
        blueprint.a(ax.d());
        blueprint.a(am.a_3());
        blueprint.b(OptionalFieldSequence.d());
        blueprint.a(n.b(), TbsCertificate2
                .getBooleanFalse());
        blueprint.b(org.mozilla.jss.asn1.ax.d());
        blueprint.b(new org.mozilla.jss.asn1.K(new org.mozilla.jss.asn1.ah(
                0), e.d()));
        org.mozilla.jss.asn1.Y tmpl = new org.mozilla.jss.asn1.Y(
                org.mozilla.jss.pkix.cert.a.d());
        blueprint.b(new org.mozilla.jss.asn1.ah(1), tmpl);
    }

    @Override
    public boolean tagMatch(org.mozilla.jss.asn1.ah tag) {
        return TbsCertificate2.defaultTag.equals(tag);
    }

    @Override
    public i decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(TbsCertificate2.defaultTag, istream);
    }

    @Override
    public i decode(org.mozilla.jss.asn1.ah implicitTag, InputStream istream)
            throws InvalidBERException, IOException {

        ac seq = (ac) blueprint.decode(implicitTag, istream);
        TbsCertificate2 ret = new TbsCertificate2((S) seq.a(1),
                (Name2) seq.a(2), (ax) seq.a(3),
                (am) seq.a(4));
        ret.setVersion((ax) seq.a(0));
        i field;
        if ((field = seq.a(5)) != null)
            ret.setIssuerUniqueId(
                    (OptionalFieldSequence) seq.a(5));
        ret.setOptionalFlag((n) seq.a(6));
        if ((field = seq.a(7)) != null)
            ret.setSubjectUniqueId((org.mozilla.jss.asn1.ax) seq.a(7));
        if ((field = seq.a(8)) != null)
            ret.setExtensionsTag(
                    (e) ((J) seq.a(8)).a());
        if ((field = seq.a(9)) != null)
            ret.setExtensions((ac) seq
                    .a(9));
        return ret;
    }
}
