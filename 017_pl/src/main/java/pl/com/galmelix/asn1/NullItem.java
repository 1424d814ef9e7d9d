package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.ic;
import org.mozilla.jss.asn1.rb;

public class NullItem implements Item {
    private static final ic DEFAULT_TAG = dc.e;
    private static final ExtensionTemplate DECODER = new ExtensionTemplate();
    
    @Override
    public ic a_3() {
        return ic.a(0L);
    }
    
    @Override
    public void a(ic tag, OutputStream ostream) throws IOException {
        rb nullvalue = rb.a_4();
        nullvalue.a(a_3(), ostream);
    }
    
    @Override
    public void a(OutputStream ostream) throws IOException {
        a(a_3(), ostream);
    }
    
    public static ExtensionTemplate getDecoder() {
        return DECODER;
    }
    
    static ic getTag() {
        return DEFAULT_TAG;
    }
}
