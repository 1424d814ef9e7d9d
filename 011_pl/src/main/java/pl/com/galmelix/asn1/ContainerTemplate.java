/*
 * Decodes a Container. The constructor lays out a four-element SEQUENCE template; decode reads it,
 * unwraps the explicit tags and passes the results to the Container constructor.
 * ValueDecoder.getConfig() decides whether tagged elements are unwrapped or taken as they are. The
 * version starts from Container's shared default, so an absent [0] keeps it.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.cache.ListRecordTemplate;
import pl.com.galmelix.xml.XmlNodeBase;

public class ContainerTemplate implements org.mozilla.jss.asn1.ASN1Template
{
  private SEQUENCE.Template templates = new SEQUENCE.Template();
  /**
   * The [0] version is registered with a default value of explicit INTEGER 0 rather than as an
   * optional element.
   */
  public ContainerTemplate() { this.templates.addElement(new EXPLICIT.Template(new Tag(0L), new INTEGER.Template()), new EXPLICIT(new Tag(0L), new INTEGER(0L)));
    this.templates.addOptionalElement(new EXPLICIT.Template(new Tag(1L), new org.mozilla.jss.asn1.ANY.Template()));
    // The ListRecord list is the only required untagged element, at index 2.
    this.templates.addElement(new SEQUENCE.OF_Template(new ListRecordTemplate()));
    this.templates.addOptionalElement(new EXPLICIT.Template(new Tag(2L), new SEQUENCE.OF_Template(new org.mozilla.jss.pkix.cert.Extension.Template())));
  }

  public boolean tagMatch(Tag tag) { return Container.TAG.equals(tag); }
  public org.mozilla.jss.asn1.ASN1Value decode(InputStream istream) throws InvalidBERException, IOException
  {
    return decode(Container.TAG, istream);
  }

  public org.mozilla.jss.asn1.ASN1Value decode(Tag expected_tag, InputStream istream)
    throws InvalidBERException, IOException
  {
    SEQUENCE seq = null;
    seq = (SEQUENCE)this.templates.decode(expected_tag, istream);

    XmlNodeBase[] choices = ValueDecoder.getConfig();
    // Starting from the shared instance matters, because Container.encode omits the version only
    // when it is that exact object.
    INTEGER version = Container.getDefaultVersion();

    // without a configuration the tagged elements are taken as they are
    EXPLICIT version_new = (EXPLICIT)seq.elementAt(0);
    // With a configuration, the else branch takes the INTEGER inside [0] when present; otherwise
    // the default stays.
    if (choices == null)
      version = (INTEGER)(org.mozilla.jss.asn1.ASN1Value)version_new;
    else if (version_new != null)
      version = (INTEGER)version_new.getContent();

    org.mozilla.jss.asn1.ANY key = null;
    // With a configuration, the [1] content becomes the key; an absent element leaves it null, so
    // encode skips [1].
    EXPLICIT key_new = (EXPLICIT)seq.elementAt(1);
    if (choices == null)
      key = (org.mozilla.jss.asn1.ANY)(org.mozilla.jss.asn1.ASN1Value)key_new;
    else if (key_new != null)
      key = (org.mozilla.jss.asn1.ANY)key_new.getContent();

    SEQUENCE firstItems = (SEQUENCE)seq.elementAt(2);

    // With a configuration this becomes the content of [2] when present; otherwise it stays null,
    // so Container.encode writes no [2].
    SEQUENCE secondItems = null;
    EXPLICIT secondItems_new = (EXPLICIT)seq.elementAt(3);
    if (choices == null) {
      secondItems = (SEQUENCE)(org.mozilla.jss.asn1.ASN1Value)secondItems_new;
      secondItems = null;
    }
    else if (secondItems_new != null)
      secondItems = (SEQUENCE)secondItems_new.getContent();

    return new Container(version, key, firstItems, secondItems);
  }
}
