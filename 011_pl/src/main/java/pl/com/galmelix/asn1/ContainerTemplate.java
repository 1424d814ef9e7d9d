package pl.com.galmelix.asn1;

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
import org.mozilla.jss.asn1.ay;

import pl.com.galmelix.xml.XmlNodeBase;

public class ContainerTemplate implements org.mozilla.jss.asn1.h
{
  private aa templates = new aa();
  public ContainerTemplate() { this.templates.a(new L(new ai(0L), new P()), new K(new ai(0L), new ay(0L)));
    this.templates.b(new L(new ai(1L), new org.mozilla.jss.asn1.f()));
    this.templates.a(new Z(new MetaElement()));
    this.templates.b(new L(new ai(2L), new Z(new org.mozilla.jss.d.a.i())));
  }

  public boolean a(ai tag) { return Container.TAG.equals(tag); }
  public org.mozilla.jss.asn1.j a(InputStream istream) throws InvalidBERException, IOException
  {
    return a(Container.TAG, istream);
  }

  public org.mozilla.jss.asn1.j a(ai expected_tag, InputStream istream)
    throws InvalidBERException, IOException
  {
    ad seq = null;
    seq = (ad)this.templates.a(expected_tag, istream);

    XmlNodeBase[] choices = ValueDecoder.getConfig();
    ay version = Container.getDefaultVersion();

    // without a configuration the tagged elements are taken as they are
    K version_new = (K)seq.a(0);
    if (choices == null)
      version = (ay)(org.mozilla.jss.asn1.j)version_new;
    else if (version_new != null)
      version = (ay)version_new.a_4();

    org.mozilla.jss.asn1.e key = null;
    K key_new = (K)seq.a(1);
    if (choices == null)
      key = (org.mozilla.jss.asn1.e)(org.mozilla.jss.asn1.j)key_new;
    else if (key_new != null)
      key = (org.mozilla.jss.asn1.e)key_new.a_4();

    ad firstItems = (ad)seq.a(2);

    ad secondItems = null;
    K secondItems_new = (K)seq.a(3);
    if (choices == null) {
      secondItems = (ad)(org.mozilla.jss.asn1.j)secondItems_new;
      secondItems = null;
    }
    else if (secondItems_new != null)
      secondItems = (ad)secondItems_new.a_4();

    return new Container(version, key, firstItems, secondItems);
  }
}
