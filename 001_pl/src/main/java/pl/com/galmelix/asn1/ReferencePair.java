/*
 * Pairs an OBJECT_IDENTIFIER with an ANY value and writes them as a two-element SEQUENCE,
 * identifier first. The SEQUENCE is assembled in the constructor and both encode methods write it,
 * and ReferencePairDecoder rebuilds instances from that encoding.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;

public class ReferencePair implements org.mozilla.jss.asn1.ASN1Value {
private OBJECT_IDENTIFIER reference;
private ANY extension;
private SEQUENCE sequence = new SEQUENCE();

static private final Tag tag = SEQUENCE.TAG;


public OBJECT_IDENTIFIER getReference() {
    return reference;
}

/**
 * The extension is kept as ANY, so its content is written as already encoded, whatever its type.
 */
public ReferencePair(OBJECT_IDENTIFIER reference, ANY extension) {
    this.reference = reference;
    this.extension = extension;
    sequence.addElement(reference);
    sequence.addElement(extension);
}

public void setReference(OBJECT_IDENTIFIER reference) {
    this.reference = reference;
}

public ANY getExtension() {
    return extension;
}

public void setExtension(ANY extension) {
    this.extension = extension;
}


@Override
public Tag getTag() {
    return tag;
}

@Override
public void encode(OutputStream ostream) throws IOException {
    sequence.encode(ostream);
}

@Override
public void encode(Tag tag, OutputStream ostream) throws IOException {
    sequence.encode(tag, ostream);
}


private static final ReferencePairDecoder decoder = new ReferencePairDecoder();
public static ReferencePairDecoder getDecoder() {
	return decoder;
}
/**
 * Package-level access used by ReferencePairDecoder for tag matching and for the default tag.
 */
static Tag tag() {
	return tag;
}

}
