package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.ic;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.qb;
import org.mozilla.jss.asn1.zc;

public class ProtocolVersionTemplate implements h {
    @Override
    public boolean a(ic tag) {
        return ProtocolVersion.getStaticTag().equals(tag);
    }

    @Override
    public j a(InputStream ins) throws InvalidBERException, IOException {
        return a(ProtocolVersion.getStaticTag(), ins);
    }

    @Override
    public j a(ic tag, InputStream ins) throws InvalidBERException, IOException {
        return new ProtocolVersion(((zc) new qb().a(tag, ins)).a_4());
    }
}
