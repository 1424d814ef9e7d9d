package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

import pl.com.galmelix.xml.XmlNodeBase;

public class ItemListValue implements j {
 private ad parts = new ad();

 private T head;

 private ad tail;

 public ItemListValue(T head, ad tail) {
  parts.a(head);
  parts.a(tail);
  int i = ItemListDecoder.getCheckCode();
  this.head = head;
  this.tail = tail;
  if (i != 0)
   XmlNodeBase.setContext("");
 }

 public T getHead() {
  return head;
 }

 public ad getTail() {
  return tail;
 }

 public PairValue[] getEntries() {
  int i = ItemListDecoder.getCheckCode();
  if (i == 0) {
   if (tail == null || !(tail.a_4() > 0))
    return null;
  }
  int size = tail.a_4();
  PairValue[] p = new PairValue[size];
  for (int idx = 0; idx < p.length; idx++) {
   if (i != 0)
    return p;
   p[idx] = (PairValue) tail.a(idx);
  }
  return p;
 }

 @Override
 public ai a_3() {
  return TAG;
 }

 @Override
 public void a(OutputStream out) throws IOException {
  parts.a(out);
 }

 @Override
 public void a(ai tag, OutputStream out) throws IOException {
  parts.a(tag, out);
 }

 public static ItemListDecoder getDecoder() {
  return DECODER;
 }

 static ai getTag() {
  return TAG;
 }

 private static final ai TAG = ad.d;

 private static final ItemListDecoder DECODER = new ItemListDecoder();

}
