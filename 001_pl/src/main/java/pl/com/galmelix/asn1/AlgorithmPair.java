/*
 * Pairs an IA5String with a PrintableString as a two-element ASN.1 SEQUENCE. The SEQUENCE is built
 * once in the constructor and written by both encode methods, and the no-tag encode uses the
 * universal SEQUENCE tag.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.PrintableString;

public class AlgorithmPair implements org.mozilla.jss.asn1.ASN1Value { 

private IA5String firstPart;
private PrintableString secondPart;
private SEQUENCE sequence;
/**
 * Adds the two parts to the SEQUENCE in this order, so the IA5String always precedes the
 * PrintableString in the encoding, and encoding reads this list.
 */
public AlgorithmPair(IA5String firstPart, PrintableString secondPart) {
	this.firstPart = firstPart;
	this.secondPart = secondPart;
	sequence = new SEQUENCE();
	sequence.addElement(firstPart);
	sequence.addElement(secondPart);
}
public PrintableString getSecondPart() {
	return secondPart;
}
public void setSecondPart(PrintableString secondPart) {
	this.secondPart = secondPart;
}
public IA5String getFirstPart() {
	return firstPart;
}
public void setFirstPart(IA5String firstPart) {
	this.firstPart = firstPart;
}
public void encode(OutputStream ostream) throws IOException {
    encode(tag, ostream);
}

public void encode(Tag tag, OutputStream ostream)
        throws IOException {
    sequence.encode(tag, ostream);
} 
private static final Tag tag = SEQUENCE.TAG;
 
static Tag tag() {
return tag;
}
/**
 * Returns the one decoder instance created when the class loads.
 */
public static Meta getDecoder() {
    return decoder;
} 
private static final Meta decoder =
    new Meta();
@Override
public Tag getTag() {
	return null;
}

}
