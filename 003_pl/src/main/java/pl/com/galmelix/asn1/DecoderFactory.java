package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.r;

public class DecoderFactory implements h {
    private r registry = new r();

    public DecoderFactory() {
        super();
        this.registry.a(e.d());
        this.registry.a(new ai(1L), VersionOneData.getTemplate());
    }

    @Override
    public boolean a(ai tag) {
        return this.registry.a(tag);
    }

    @Override
    public j a(InputStream istream) throws IOException, InvalidBERException {
        String cached = Footer.getCachedValue();

        try {
            q choice = (q) this.registry.a(istream);
            ai tag = choice.a_3();
            boolean matches = tag.equals(ad.e);
            if (cached == null) {
                if (matches) {
                    ObjectWrapper wrapper = new ObjectWrapper(
                            (VersionZeroData) choice.a_4());
                    return wrapper;
                }
                matches = tag.equals(ai.a(1L));
            }

            if (matches) {
                ObjectWrapper wrapper = new ObjectWrapper(
                        (VersionOneData) choice.a_4());
                return wrapper;
            } else {
                return null;
            }
        } catch (IOException e) {
            throw asIOException(e);
        }
    }

    @Override
    public j a(ai implicitTag,
                         InputStream istream) throws IOException, InvalidBERException {
        org.mozilla.jss.util.f.a(this.a(implicitTag));
        return this.a(istream);
    }
    
    private static IOException asIOException(IOException exception) {
        return exception;
     }    
}
