/*
 * Holds an OBJECT_IDENTIFIER head and a SEQUENCE tail. Both are also stored, in that order, in the
 * parts SEQUENCE that encode writes. getEntries turns the tail into a PairValue array, and its
 * result depends on ItemListDecoder.getCheckCode().
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.xml.XmlNodeBase;

public class ItemListValue implements ASN1Value {
 private SEQUENCE parts = new SEQUENCE();

 private OBJECT_IDENTIFIER head;

 private SEQUENCE tail;

 public ItemListValue(OBJECT_IDENTIFIER head, SEQUENCE tail) {
  parts.addElement(head);
  parts.addElement(tail);
  // The check code is read at construction. When it is non-zero, the XML context is set to the
  // empty string.
  int i = ItemListDecoder.getCheckCode();
  this.head = head;
  this.tail = tail;
  if (i != 0)
   XmlNodeBase.setContext("");
 }

 public OBJECT_IDENTIFIER getHead() {
  return head;
 }

 public SEQUENCE getTail() {
  return tail;
 }

 public PairValue[] getEntries() {
  // With check code 0, a null or empty tail returns null. Otherwise every element is cast to
  // PairValue. A non-zero code returns an array of tail.size() nulls.
  int i = ItemListDecoder.getCheckCode();
  if (i == 0) {
   if (tail == null || !(tail.size() > 0))
    return null;
  }
  int size = tail.size();
  PairValue[] p = new PairValue[size];
  for (int idx = 0; idx < p.length; idx++) {
   if (i != 0)
    return p;
   p[idx] = (PairValue) tail.elementAt(idx);
  }
  return p;
 }

 @Override
 public Tag getTag() {
  return TAG;
 }

 @Override
 public void encode(OutputStream out) throws IOException {
  // Encoding uses parts, so it always matches the head and tail given to the constructor.
  parts.encode(out);
 }

 @Override
 public void encode(Tag tag, OutputStream out) throws IOException {
  parts.encode(tag, out);
 }

 public static ItemListDecoder getDecoder() {
  return DECODER;
 }

 static Tag getDefaultTag() {
  return TAG;
 }

 private static final Tag TAG = SEQUENCE.TAG;

 private static final ItemListDecoder DECODER = new ItemListDecoder();

}
