/*
 * Pairs an OBJECT_IDENTIFIER with a PairContent. Both are stored as fields and, left first, in the
 * parts SEQUENCE that encode writes. encode uses the SEQUENCE tag or a tag supplied by the caller.
 * The static decoder is the one ItemListDecoder uses for its SEQUENCE OF entries.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class PairValue implements ASN1Value {
 private SEQUENCE parts = new SEQUENCE();

 private OBJECT_IDENTIFIER left;

 private PairContent right;

 public PairValue(OBJECT_IDENTIFIER left, PairContent right) {
  // The order in which elements are added here fixes the encoded order: the OID first, then the
  // content.
  parts.addElement(left);
  parts.addElement(right);
  this.left = left;
  this.right = right;
 }

 public OBJECT_IDENTIFIER getLeft() {
  return left;
 }

 public PairContent getRight() {
  return right;
 }

 @Override
 public Tag getTag() {
  return TAG;
 }

 @Override
 public void encode(OutputStream out) throws IOException {
  parts.encode(out);
 }

 @Override
 public void encode(Tag tag, OutputStream out) throws IOException {
  parts.encode(tag, out);
 }

 public static PairValueDecoder getDecoder() {
  return decoder;
 }

 static Tag getDefaultTag() {
  return TAG;
 }

 private static final Tag TAG = SEQUENCE.TAG;

 /**
  * A single PairValueDecoder instance is created with the class and is shared by every caller of
  * getDecoder.
  */
 private static final PairValueDecoder decoder = new PairValueDecoder();

}
