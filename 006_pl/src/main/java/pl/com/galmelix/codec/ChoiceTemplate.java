package pl.com.galmelix.codec;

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
import org.mozilla.jss.d.a.a;

import pl.com.galmelix.asn1.SecureMessage;

public class ChoiceTemplate implements h {

    private r choices = new r();

    {
        choices.a(a.f());
        choices.a(new ai(0L), e.d());
        choices.a(new ai(1L), SecureMessage.getTemplate());
    }

    @Override
    public boolean a(ai tag) {
        return choices.a(tag);
    }

    @Override
    public j a(InputStream is) throws IOException, InvalidBERException {
        ChoiceTemplate2.getKeys();

        q choice = (q) choices.a(is);
        ai tag = choice.a_3();
        if (tag.equals(ad.d)) {
            return new TaggedChoice2(TaggedChoice2.TAG_FIRST, choice.a_4());
        } else if (tag.equals(ai.a(0L))) {
            return new TaggedChoice2(TaggedChoice2.TAG_SECOND, choice.a_4());
        } else if (tag.equals(ai.a(1L))) {
            return new TaggedChoice2(TaggedChoice2.TAG_THIRD, choice.a_4());
        }

        return null;
    }

    @Override
    public j a(ai atag, InputStream is) throws IOException, InvalidBERException {
        return this.a(is);
    }
}
