package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

public class ItemListDecoder implements h {
 private aa template = new aa();

 private static int flag;

 public ItemListDecoder() {
  template.a(T.e());
  Z point = new Z(PairValue.getDecoder());
  template.b(point);
 }

 @Override
 public boolean a(ai tag) {
  return ItemListValue.getTag().equals(tag);
 }

 @Override
 public j a(InputStream in) throws InvalidBERException, IOException {
  return a(ItemListValue.getTag(), in);
 }

 @Override
 public j a(ai tag, InputStream in) throws InvalidBERException,
   IOException {
  ad seq = (ad) template.a(tag, in);
  return new ItemListValue((T) seq.a(0), (ad) seq.a(1));
 }

 static {
  if (getCheckCode() != 0)
   setFlag(66);
 }

 public static void setFlag(int flag) {
  ItemListDecoder.flag = flag;
 }

 public static int getFlag() {
  return flag;
 }

 public static int getCheckCode() {
  int flag = getFlag();
  int result = 0;
  if (flag == 0)
   result = 123;
  return result;
 }
}
