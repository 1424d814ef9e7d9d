/*
 * Wraps a header SEQUENCE and an INTEGER version into a two-element SEQUENCE, header first. That
 * SEQUENCE is built in the constructor and written by both encode methods. getItems returns the
 * header's elements as TaggedChoice2 values.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class TaggedPair implements org.mozilla.jss.asn1.ASN1Value { 
private SEQUENCE header;
private org.mozilla.jss.asn1.INTEGER version;
private SEQUENCE encoded;
public TaggedPair(SEQUENCE header,
                  org.mozilla.jss.asn1.INTEGER version ) {
    // Both parts are required: a null header or version is rejected before anything is stored.
    if (header == null || version == null) {
        throw new IllegalArgumentException();
    }
    encoded = new SEQUENCE();
    this.header = header;
    encoded.addElement(header);
    this.version = version;
    encoded.addElement(version);
}
public SEQUENCE getHeader() {
    return header;
}
public org.mozilla.jss.asn1.INTEGER getVersion() {
    return version;
}
public TaggedChoice2[] getItems() {
	// Each header element is cast to TaggedChoice2, so a header holding any other type makes this
	// throw ClassCastException. An empty header yields an empty array.
	TaggedChoice2[] result = new TaggedChoice2[header.size()];
	for(int i = 0; i < result.length; i++) {
		result[i] = (TaggedChoice2)header.elementAt(i);
	}
	return result; 
}
static Tag tag = 
		SEQUENCE.TAG;
public Tag getTag() {
    return tag;
}
public void encode(OutputStream ostream) throws IOException {
    encode(tag, ostream);
}
public void encode(Tag tag, OutputStream ostream)
        throws IOException {
    encoded.encode(tag, ostream);
}
public static Codec getDecoder() {
    return decoder;
} 
private static Codec decoder =
    new Codec();    
    }
