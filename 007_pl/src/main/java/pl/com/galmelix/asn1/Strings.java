package pl.com.galmelix.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.L;
import org.mozilla.jss.asn1.P;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.aq;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.f;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

import pl.com.galmelix.xml.XmlNodeBase;

public class Strings implements h {
 private aa a = new aa();

 public Strings() {
  a.b(new L(new ai(0L), new P()));
  a.a(new f());
  a.a(new aq());
  a.a(new Z(Document2.getTemplate()));
  a.b(new L(new ai(1L), new Z(org.mozilla.jss.d.a.f.d())));
 }

 @Override
 public boolean a(ai tag) {
  return TbsCertList.getDefaultTag().equals(tag);
 }

 @Override
 public j a(InputStream in) throws InvalidBERException, IOException {
  return a(TbsCertList.getDefaultTag(), in);
 }

 @Override
 public j a(ai tag, InputStream in) throws InvalidBERException,
   IOException {

  int flag = MessageDecoder.getFlag();

  // encoded
  byte[] b = null;
  try {
   in.mark(30);
   e etmp = (e) new f().a(in);
   b = ((e) etmp).a_4();
   in.reset();
  } catch (Exception e) {
   e.printStackTrace();
  }

  ad seq = (ad) a.a(tag, in);

  // version
  ay version = TbsCertList.getDefaultVersion();
  K explicitVersion = (K) seq.a(0);
  if (flag != 0) {
   // with the flag set the explicit wrapper itself is taken
   version = (ay) (j) explicitVersion;
  } else if (explicitVersion != null && explicitVersion.a_3().a() == 0L) {
   version = (ay) explicitVersion.a_4();
  }

  // alternative chosen by the tag of the element
  Alternative sig = null;
  e t = (e) seq.a(1);
  long choice = t.a_3().a();
  if (flag != 0) {
   if (choice == 1L) {
    sig = (SecondAlternative) SecondAlternative.getTemplate().a(t.a_3(),
      new ByteArrayInputStream(t.a_4()));
   }
  } else if (choice == 1L) {
   sig = (FirstAlternative) FirstAlternative.getTemplate().a(t.a_3(),
     new ByteArrayInputStream(((e) t).a_4()));
  } else if (choice == 2L) {
   sig = (SecondAlternative) SecondAlternative.getTemplate().a(t.a_3(),
     new ByteArrayInputStream(t.a_4()));
  }

  an itm = (an) seq.a(2);

  ad it = (ad) seq.a(3);
  Document2[] tt = null;
  if (flag != 0 || (it != null && it.a_4() > 0)) {
   tt = new Document2[it.a_4()];
   for (int i = 0; i < it.a_4(); i++) {
    tt[i] = (Document2) it.a(i);
    if (flag != 0) {
     XmlNodeBase.setContext("");
     break;
    }
   }
  }

  K ttt = (K) seq.a(4);
  org.mozilla.jss.d.a.f[] te = null;
  if (flag != 0 || ttt != null) {
   // with the flag set the explicit wrapper itself is read as the list
   ad list = (ad) (flag != 0 ? (j) ttt : ttt.a_4());
   te = new org.mozilla.jss.d.a.f[list.a_4()];
   for (int i = 0; i < te.length; i++) {
    te[i] = (org.mozilla.jss.d.a.f) list.a(i);
    if (flag != 0)
     break;
   }
  }

  TbsCertList tail = new TbsCertList(version, sig, itm, tt, te);
  tail.encoded = b;
  return tail;
 }
}
