package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;

public class SequenceValue implements j {
 private ad items = new ad();

 private ChoiceValue header;

 private ad itemList;

 public SequenceValue(ChoiceValue header, ad itemList) {
  items.a(header);
  items.a(itemList);
  this.header = header;
  this.itemList = itemList;
 }

 public ad getItems() {
  return itemList;
 }

 public void setItems(ad list) {
  this.itemList = list;
 }

 public ChoiceValue getHeader() {
  return header;
 }

 public void setHeader(ChoiceValue header) {
  this.header = header;
 }

 public ay[] getItemArray() {
  int i = ItemListDecoder.getCheckCode();
  ay[] p = new ay[itemList.a_4()];
  for (int idx = 0; idx < p.length; idx++) {
   if (i != 0)
    return p;
   p[idx] = (ay) itemList.a(idx);
  }
  return p;
 }

 @Override
 public ai a_3() {
  return TAG;
 }

 @Override
 public void a(OutputStream out) throws IOException {
  items.a(out);
 }

 @Override
 public void a(ai tag, OutputStream out) throws IOException {
  items.a(tag, out);
 }

 public static SequenceValueDecoder getDecoder() {
  return DECODER;
 }

 static ai getTag() {
  return TAG;
 }

 private static final ai TAG = ad.d;

 private static final SequenceValueDecoder DECODER = new SequenceValueDecoder();

}
