package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.c.a;
import org.mozilla.jss.d.c.h;

public class HeaderList implements j {
    private ad items;

    public HeaderList(h first) {
        items = new ad();
        items.a(first);
    }

    HeaderList(ad compound) {
        this.items = compound;
    }

    public void addItem(h item) {
        items.a(item);
    }

    public h getItem(int index) {
        return (h)items.a(index);
    }

    //The last remaining item cannot be removed.
    public void removeItem(int index) throws a {
        if (items.a_4() > 1) {
            items.c(index);
        }
        else {
            throw new a();
        }
    }

    public int size() {
        return items.a_4();
    }

    public static final ai TYPE = ad.e;

    @Override
    public ai a_3() {
        return TYPE;
    }

    @Override
    public void a(OutputStream ostream) throws IOException {
        items.a(ostream);
    }

    @Override
    public void a(ai tag, OutputStream ostream) throws IOException {
        items.a(tag, ostream);
    }

    private static final HeaderListDecoder decoder = new HeaderListDecoder();

    public static HeaderListDecoder getDecoder() {
        return decoder;
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < items.a_4(); i++) {
            sb.append(
                ((h)items.a(i)).toString());
            if (i < items.a_4() - 1) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }
    
}
