package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;

public class TaggedPair implements org.mozilla.jss.asn1.j { 
private aa header;
private org.mozilla.jss.asn1.ar version;
private aa encoded;
public TaggedPair(aa header,
                  org.mozilla.jss.asn1.ar version ) {
    if (header == null || version == null) {
        throw new IllegalArgumentException();
    }
    encoded = new aa();
    this.header = header;
    encoded.a(header);
    this.version = version;
    encoded.a(version);
}
public aa getHeader() {
    return header;
}
public org.mozilla.jss.asn1.ar getVersion() {
    return version;
}
public TaggedChoice2[] getItems() {
	TaggedChoice2[] result = new TaggedChoice2[header.a_4()];
	for(int i = 0; i < result.length; i++) {
		result[i] = (TaggedChoice2)header.a(i);
	}
	return result; 
}
static af tag = 
		aa.d;
public af a_3() {
    return tag;
}
public void a(OutputStream ostream) throws IOException {
    a(tag, ostream);
}
public void a(af tag, OutputStream ostream)
        throws IOException {
    encoded.a(tag, ostream);
}
public static Codec getDecoder() {
    return decoder;
} 
private static Codec decoder =
    new Codec();    
    }
