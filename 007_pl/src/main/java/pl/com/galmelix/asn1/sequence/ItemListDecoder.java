/*
 * Decodes a SEQUENCE of an OBJECT_IDENTIFIER and an optional SEQUENCE OF PairValue into an
 * ItemListValue. It also owns a static flag that ChoiceValue, ItemListValue and SequenceValue read
 * through getFlag or getCheckCode.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class ItemListDecoder implements ASN1Template {
 private SEQUENCE.Template template = new SEQUENCE.Template();

 private static int flag;

 public ItemListDecoder() {
  template.addElement(OBJECT_IDENTIFIER.getTemplate());
  // Entries are decoded by the shared PairValue decoder. Because the list is optional, element 1
  // may be null.
  SEQUENCE.OF_Template point = new SEQUENCE.OF_Template(PairValue.getDecoder());
  template.addOptionalElement(point);
 }

 @Override
 public boolean tagMatch(Tag tag) {
  return ItemListValue.getDefaultTag().equals(tag);
 }

 @Override
 public ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
  return decode(ItemListValue.getDefaultTag(), in);
 }

 @Override
 public ASN1Value decode(Tag tag, InputStream in) throws InvalidBERException,
   IOException {
  SEQUENCE seq = (SEQUENCE) template.decode(tag, in);
  // An absent list is passed through as a null tail.
  return new ItemListValue((OBJECT_IDENTIFIER) seq.elementAt(0), (SEQUENCE) seq.elementAt(1));
 }

 static {
  // At class initialization the flag is still 0, so getCheckCode returns 123 and the flag becomes
  // 66. From then on getCheckCode returns 0 unless setFlag(0) is called.
  if (getCheckCode() != 0)
   setFlag(66);
 }

 public static void setFlag(int flag) {
  ItemListDecoder.flag = flag;
 }

 public static int getFlag() {
  return flag;
 }

 /**
  * A flag of 0 maps to 123, and any other flag maps to 0.
  */
 public static int getCheckCode() {
  int flag = getFlag();
  int result = 0;
  if (flag == 0)
   result = 123;
  return result;
 }
}
