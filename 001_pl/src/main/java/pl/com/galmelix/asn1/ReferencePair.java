package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.e;

public class ReferencePair implements org.mozilla.jss.asn1.j {
private R reference;
private e extension;
private aa sequence = new aa();

static private final af tag = aa.d;


public R getReference() {
    return reference;
}

public ReferencePair(R reference, e extension) {
    this.reference = reference;
    this.extension = extension;
    sequence.a(reference);
    sequence.a(extension);
}

public void setReference(R reference) {
    this.reference = reference;
}

public e getExtension() {
    return extension;
}

public void setExtension(e extension) {
    this.extension = extension;
}


@Override
public af a_3() {
    return tag;
}

@Override
public void a(OutputStream ostream) throws IOException {
    sequence.a(ostream);
}

@Override
public void a(af tag, OutputStream ostream) throws IOException {
    sequence.a(tag, ostream);
}


private static final ReferencePairDecoder decoder = new ReferencePairDecoder();
public static ReferencePairDecoder getDecoder() {
	return decoder;
}
static af getTag() {
	return tag;
}

}
