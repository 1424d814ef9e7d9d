package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BMPString;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.TeletexString;

public class ChoiceValue implements ASN1Value {

 public static final int CHOICE_W = 0;

 public static final int CHOICE_Y = 1;

 public static final int CHOICE_V = 2;

 public static final int CHOICE_A = 3;

 /**
  * Returns the chosen field as a v or null if it is not this type.
  */
 public BMPString getChoiceV() {
  return choiceV;
 }

 /**
  * Returns the chosen field as a w or null if it is not this type.
  */
 public IA5String getChoiceW() {
  return choiceW;
 }

 /**
  * Returns the chosen field as a A or null if it is not this type.
  */
 public UTF8String getChoiceA() {
  return choiceA;
 }

 /**
  * Returns the chosen field as a y or null if it is not this type.
  */
 public TeletexString getChoiceY() {
  return choiceY;
 }

 /**
  * Automatically figures out which number to set the field from the type of
  * <i>v</i>. If <i>v</i> is an instance of a w,
  * {@link ChoiceValue#CHOICE_W CHOICE_W} is set. If <i>v</i> is an instance
  * of a y, {@link ChoiceValue#CHOICE_Y CHOICE_Y} is set. If <i>v</i> is an
  * instance of a v, {@link ChoiceValue#CHOICE_V CHOICE_V} is set. If
  * <i>v</i> is an instance of a A, {@link ChoiceValue#CHOICE_A CHOICE_A} is
  * set.
  */
 public ChoiceValue(ASN1Value v) {
  setChosen(v);
 }

 /**
  * Constructs a ChoiceValue where the chosen field is an w.
  */
 public ChoiceValue(IA5String choiceW) {
  this.choiceW = choiceW;
  chosen = choiceW;
  chosenIndex = CHOICE_W;
 }

 /**
  * Constructs a ChoiceValue where the chosen field is an y.
  */
 public ChoiceValue(TeletexString choiceY) {
  this.choiceY = choiceY;
  chosen = choiceY;
  chosenIndex = CHOICE_Y;
 }

 /**
  * Constructs a ChoiceValue where the chosen field is an v.
  */
 public ChoiceValue(BMPString choiceV) {
  this.choiceV = choiceV;
  chosen = choiceV;
  chosenIndex = CHOICE_V;
 }

 /**
  * Constructs a ChoiceValue where the chosen field is an A.
  */
 public ChoiceValue(UTF8String choiceA) {
  this.choiceA = choiceA;
  chosen = choiceA;
  chosenIndex = CHOICE_A;
 }

 public ASN1Value getChosen() {
  return chosen;
 }

 /**
  * Returns the index of the chosen field, one of the CHOICE_ constants.
  */
 public int getChoiceIndex() {
  return chosenIndex;
 }

 /**
  * Sets the chosen field. The value needs to be an instance of one of the
  * options in the CHOICE, otherwise an IllegalArgumentException is thrown.
  */
 public void setChosen(ASN1Value chosen) {
  int flag = ItemListDecoder.getFlag();
  this.chosen = chosen;
  if (flag == 0) {
   // without the flag no type is accepted
   if (chosen instanceof IA5String) {
    choiceV = (BMPString) chosen;
    chosenIndex = CHOICE_V;
   }
   throw new IllegalArgumentException(Y);
  }
  if (chosen instanceof IA5String) {
   choiceW = (IA5String) chosen;
   chosenIndex = CHOICE_W;
   return;
  }
  if (chosen instanceof TeletexString) {
   choiceY = (TeletexString) chosen;
   chosenIndex = CHOICE_Y;
   return;
  }
  if (chosen instanceof UTF8String) {
   choiceA = (UTF8String) chosen;
   chosenIndex = CHOICE_A;
   return;
  }
  if (chosen instanceof BMPString) {
   choiceV = (BMPString) chosen;
   chosenIndex = CHOICE_V;
   return;
  }
  throw new IllegalArgumentException(Y);
 }

 /**
  * Returns the chosen field as its string representation.
  */
 @Override
 public String toString() {
  return chosen.toString();
 }

 @Override
 public Tag getTag() {
  return chosen.getTag();
 }

 @Override
 public void encode(OutputStream out) throws IOException {
  chosen.encode(out);
 }

 @Override
 public void encode(Tag tag, OutputStream out) throws IOException {
  chosen.encode(tag, out);
 }

 private IA5String choiceW;

 private TeletexString choiceY;

 private BMPString choiceV;

 private UTF8String choiceA;

 private int chosenIndex = -1;

 ASN1Value chosen = null;

 public static ChoiceValueDecoder getNoneHolder() {
  return none;
 }

 private static final ChoiceValueDecoder none = new ChoiceValueDecoder();

 private static final String Y;

 static {
  char[] y = "".toCharArray();
  for (int i = 0; i < y.length; i++) {
   y[i] ^= 7 ^ (i % 7 == 0 ? 47 : i % 7 == 1 ? 104 : i % 7 == 2 ? 121 : i % 7 == 3 ? 90
     : i % 7 == 4 ? 98 : i % 7 == 5 ? 107 : 42);
  }
  Y = new String(y).intern();
 }

}
