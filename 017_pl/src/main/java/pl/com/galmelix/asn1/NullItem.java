/*
 * An Item with no data, encoded as an ASN.1 NULL under context tag [0]; that is the tag number
 * RecordDecoder sends to this type's decoder.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.NULL;

public class NullItem implements Item {
    private static final Tag DEFAULT_TAG = SEQUENCE.TAG;
    private static final ExtensionTemplate DECODER = new ExtensionTemplate();
    
    @Override
    public Tag getTag() {
        return Tag.get(0L);
    }
    
    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException {
        NULL nullvalue = NULL.getInstance();
        nullvalue.encode(getTag(), ostream);
    }
    
    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(getTag(), ostream);
    }
    
    public static ExtensionTemplate getDecoder() {
        return DECODER;
    }
    
    /**
     * Returns the SEQUENCE tag, which is not the [0] that getTag reports.
     */
    static Tag getStaticTag() {
        return DEFAULT_TAG;
    }
}
