package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.v;
import org.mozilla.jss.asn1.w;

public class AlgorithmPair implements org.mozilla.jss.asn1.j { 

private v firstPart;
private w secondPart;
private aa sequence;
public AlgorithmPair(v firstPart, w secondPart) {
	this.firstPart = firstPart;
	this.secondPart = secondPart;
	sequence = new aa();
	sequence.a(firstPart);
	sequence.a(secondPart);
}
public w getSecondPart() {
	return secondPart;
}
public void setSecondPart(w secondPart) {
	this.secondPart = secondPart;
}
public v getFirstPart() {
	return firstPart;
}
public void setFirstPart(v firstPart) {
	this.firstPart = firstPart;
}
public void a(OutputStream ostream) throws IOException {
    a(tag, ostream);
}

public void a(af tag, OutputStream ostream)
        throws IOException {
    sequence.a(tag, ostream);
} 
private static final af tag = aa.d;
 
static af getTag() {
return tag;
}
public static Meta getDecoder() {
    return decoder;
} 
private static final Meta decoder =
    new Meta();
@Override
public af a_3() {
	return null;
}

}
