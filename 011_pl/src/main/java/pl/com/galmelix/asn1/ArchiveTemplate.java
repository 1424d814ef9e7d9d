/*
 * Decodes the Archive structure. A SEQUENCE template with header, algorithm identifier and BIT
 * STRING components, plus an optional [0] EXPLICIT SEQUENCE OF Certificate, is read in one pass.
 * Its elements are then cast and passed to the four-argument Archive constructor.
 * ValueDecoder.getConfig() decides how the certificate list is taken out.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.certificate.SignedHeader;
import pl.com.galmelix.xml.XmlNodeBase;

public class ArchiveTemplate implements org.mozilla.jss.asn1.ASN1Template
{
  /**
   * The order of elements added here fixes indexes 0 to 3, which decode reads back by position.
   */
  private SEQUENCE.Template templates = new SEQUENCE.Template();
  public ArchiveTemplate() { this.templates.addElement(SignedHeader.getDecoder());
    this.templates.addElement(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier.getTemplate());
    this.templates.addElement(org.mozilla.jss.asn1.BIT_STRING.getTemplate());
    this.templates.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new SEQUENCE.OF_Template(org.mozilla.jss.pkix.cert.Certificate.getTemplate())));
  }

  public boolean tagMatch(Tag tag) { return Archive.getDefaultTag().equals(tag); }
  public org.mozilla.jss.asn1.ASN1Value decode(InputStream istream) throws InvalidBERException, IOException
  {
    return decode(Archive.getDefaultTag(), istream);
  }

  public org.mozilla.jss.asn1.ASN1Value decode(Tag expected_tag, InputStream istream)
    throws InvalidBERException, IOException
  {
    SEQUENCE seq = null;
    seq = (SEQUENCE)this.templates.decode(expected_tag, istream);

    XmlNodeBase[] choices = ValueDecoder.getConfig();
    SignedHeader header = (SignedHeader)seq.elementAt(0);
    org.mozilla.jss.pkix.primitive.AlgorithmIdentifier info = (org.mozilla.jss.pkix.primitive.AlgorithmIdentifier)seq.elementAt(1);
    org.mozilla.jss.asn1.BIT_STRING key = null;
    org.mozilla.jss.pkix.cert.Certificate[] items = null;
    key = (org.mozilla.jss.asn1.BIT_STRING)seq.elementAt(2);
    if (choices == null)
    {
      // without a configuration the whole sequence is read as the tagged list and only its first item is taken
      SEQUENCE itemsSeq = (SEQUENCE)((EXPLICIT)(org.mozilla.jss.asn1.ASN1Value)seq).getContent();
      items = new org.mozilla.jss.pkix.cert.Certificate[itemsSeq.size()];
      if (itemsSeq.size() > 0)
        items[0] = ((org.mozilla.jss.pkix.cert.Certificate)itemsSeq.elementAt(0));
    }
    else if ((seq.size() == 4) && (seq.elementAt(3) != null))
    {
      EXPLICIT items_new = (EXPLICIT)seq.elementAt(3);
      SEQUENCE itemsSeq = (SEQUENCE)items_new.getContent();
      if (itemsSeq != null)
      {
        items = new org.mozilla.jss.pkix.cert.Certificate[itemsSeq.size()];
        // Each certificate keeps its position, so a tagged list of three gives an array of length
        // 3 with items[0] to items[2] filled.
        for (int i = 0; i < itemsSeq.size(); i++)
          items[i] = ((org.mozilla.jss.pkix.cert.Certificate)itemsSeq.elementAt(i));
      }
    }

    // The returned Archive holds no stored bytes; Archive's byte constructor copies its fields and
    // keeps the input itself.
    return new Archive(header, info, key, items);
  }
}
