package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.ic;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.c.l;
import org.mozilla.jss.d.c.m;

public class ChunkTemplate implements h {
    private ac registry = new ac();

    public ChunkTemplate() {
        this.registry.a(new m());
    }

    @Override
    public boolean a(ic tag) {
        return ChunkElement.getStaticTag().equals(tag);
    }

    @Override
    public j a(InputStream ins) throws InvalidBERException, IOException {
        return a(ChunkElement.getStaticTag(), ins);
    }

    @Override
    public j a(ic tag, InputStream ins) throws InvalidBERException, IOException {
        return new ChunkElement((l) ((dc) this.registry.a(tag, ins)).a(0));
    }
}
