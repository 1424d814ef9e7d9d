/*
 * Pairs a ChoiceValue header with a SEQUENCE expected to hold INTEGERs. The constructor adds both
 * to items, which is what encode writes. getItemArray casts the list elements to INTEGER, and its
 * result depends on ItemListDecoder.getCheckCode().
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;

public class SequenceValue implements ASN1Value {
 private SEQUENCE items = new SEQUENCE();

 private ChoiceValue header;

 private SEQUENCE itemList;

 public SequenceValue(ChoiceValue header, SEQUENCE itemList) {
  items.addElement(header);
  items.addElement(itemList);
  this.header = header;
  this.itemList = itemList;
 }

 public SEQUENCE getItems() {
  return itemList;
 }

 /**
  * This replaces only the field. items still holds the constructor's list, so encoding and
  * getItemArray diverge after this call.
  */
 public void setItems(SEQUENCE list) {
  this.itemList = list;
 }

 public ChoiceValue getHeader() {
  return header;
 }

 /**
  * As with setItems, the encoded header stays the one passed to the constructor.
  */
 public void setHeader(ChoiceValue header) {
  this.header = header;
 }

 public INTEGER[] getItemArray() {
  // With check code 0, each element is cast to INTEGER. A non-zero code returns an array of
  // itemList.size() nulls. itemList must not be null.
  int i = ItemListDecoder.getCheckCode();
  INTEGER[] p = new INTEGER[itemList.size()];
  for (int idx = 0; idx < p.length; idx++) {
   if (i != 0)
    return p;
   p[idx] = (INTEGER) itemList.elementAt(idx);
  }
  return p;
 }

 @Override
 public Tag getTag() {
  return TAG;
 }

 @Override
 public void encode(OutputStream out) throws IOException {
  items.encode(out);
 }

 @Override
 public void encode(Tag tag, OutputStream out) throws IOException {
  items.encode(tag, out);
 }

 public static SequenceValueDecoder getDecoder() {
  return DECODER;
 }

 static Tag getDefaultTag() {
  return TAG;
 }

 private static final Tag TAG = SEQUENCE.TAG;

 private static final SequenceValueDecoder DECODER = new SequenceValueDecoder();

}
