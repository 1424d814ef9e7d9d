/*
 * Decodes a SEQUENCE into a TbsCertList. The sequence holds an optional [0] INTEGER version, an
 * ANY element resolved into an Alternative by its tag number, a GeneralizedTime, a SEQUENCE OF
 * Document2 and an optional [1] SEQUENCE OF Extension. Before the template runs, the whole element
 * is read once as ANY to capture its raw bytes, and the stream is then reset so the template reads
 * the same bytes again. Branching depends on MessageDecoder.getFlag(), which is read once per
 * call.
 */
package pl.com.galmelix.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.xml.XmlNodeBase;

public class Strings implements ASN1Template {
 private SEQUENCE.Template a = new SEQUENCE.Template();

 public Strings() {
  a.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new INTEGER.Template()));
  a.addElement(new ANY.Template());
  a.addElement(new GeneralizedTime.Template());
  a.addElement(new SEQUENCE.OF_Template(Document2.getTemplate()));
  a.addOptionalElement(new EXPLICIT.Template(new Tag(1L), new SEQUENCE.OF_Template(org.mozilla.jss.pkix.cert.Extension.getTemplate())));
 }

 @Override
 public boolean tagMatch(Tag tag) {
  return TbsCertList.getDefaultTag().equals(tag);
 }

 @Override
 public ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
  return decode(TbsCertList.getDefaultTag(), in);
 }

 @Override
 public ASN1Value decode(Tag tag, InputStream in) throws InvalidBERException,
   IOException {

  int flag = MessageDecoder.getFlag();

  // encoded
  byte[] b = null;
  try {
   // The stream must support mark/reset. If any step here throws, the trace is printed and b stays
   // null, so the result carries no encoded bytes.
   in.mark(30);
   ANY etmp = (ANY) new ANY.Template().decode(in);
   b = ((ANY) etmp).getEncoded();
   in.reset();
  } catch (Exception e) {
   e.printStackTrace();
  }

  // Optional elements 0 and 4 come back as null when they are absent from the input.
  SEQUENCE seq = (SEQUENCE) a.decode(tag, in);

  // version
  INTEGER version = TbsCertList.getDefaultVersion();
  // With flag zero and no [0] element, the default version from TbsCertList is kept.
  EXPLICIT explicitVersion = (EXPLICIT) seq.elementAt(0);
  if (flag != 0) {
   // with the flag set the explicit wrapper itself is taken
   version = (INTEGER) (ASN1Value) explicitVersion;
  } else if (explicitVersion != null && explicitVersion.getTag().getNum() == 0L) {
   version = (INTEGER) explicitVersion.getContent();
  }

  // alternative chosen by the tag of the element
  Alternative sig = null;
  ANY t = (ANY) seq.elementAt(1);
  // With flag zero, tag number 1 selects FirstAlternative and 2 selects SecondAlternative, and any
  // other number leaves sig null. The chosen template re-decodes the ANY's full encoding, tag
  // included.
  long choice = t.getTag().getNum();
  if (flag != 0) {
   if (choice == 1L) {
    sig = (SecondAlternative) SecondAlternative.getTemplate().a(t.getTag(),
      new ByteArrayInputStream(t.getEncoded()));
   }
  } else if (choice == 1L) {
   sig = (FirstAlternative) FirstAlternative.getTemplate().a(t.getTag(),
     new ByteArrayInputStream(((ANY) t).getEncoded()));
  } else if (choice == 2L) {
   sig = (SecondAlternative) SecondAlternative.getTemplate().a(t.getTag(),
     new ByteArrayInputStream(t.getEncoded()));
  }

  GeneralizedTime itm = (GeneralizedTime) seq.elementAt(2);

  SEQUENCE it = (SEQUENCE) seq.elementAt(3);
  Document2[] tt = null;
  // With flag zero, an empty list leaves tt null rather than a zero-length array, and a non-empty
  // list is copied element by element.
  if (flag != 0 || (it != null && it.size() > 0)) {
   tt = new Document2[it.size()];
   for (int i = 0; i < it.size(); i++) {
    tt[i] = (Document2) it.elementAt(i);
    if (flag != 0) {
     XmlNodeBase.setContext("");
     break;
    }
   }
  }

  EXPLICIT ttt = (EXPLICIT) seq.elementAt(4);
  org.mozilla.jss.pkix.cert.Extension[] te = null;
  // With flag zero, an absent [1] leaves te null, and a present one is unwrapped to its inner
  // SEQUENCE before its Extensions are copied.
  if (flag != 0 || ttt != null) {
   // with the flag set the explicit wrapper itself is read as the list
   SEQUENCE list = (SEQUENCE) (flag != 0 ? (ASN1Value) ttt : ttt.getContent());
   te = new org.mozilla.jss.pkix.cert.Extension[list.size()];
   for (int i = 0; i < te.length; i++) {
    te[i] = (org.mozilla.jss.pkix.cert.Extension) list.elementAt(i);
    if (flag != 0)
     break;
   }
  }

  TbsCertList tail = new TbsCertList(version, sig, itm, tt, te);
  // This attaches the raw bytes captured before the reset, or null if capturing failed.
  tail.encoded = b;
  return tail;
 }
}
