/*
 * Reads an Envelope from BER as a SEQUENCE of a MessageElement and an optional ContentInfo, after
 * which the element's identifier decides whether the content is attached.
 */
package pl.com.galmelix.encoding;

public class EnvelopeDecoder implements org.mozilla.jss.asn1.ASN1Template {

  org.mozilla.jss.asn1.SEQUENCE.Template codecMap = new org.mozilla.jss.asn1.SEQUENCE.Template();

  public EnvelopeDecoder() {
    codecMap.addElement( MessageElement.getDecoder());
    codecMap.addOptionalElement(org.mozilla.jss.pkcs7.ContentInfo.getTemplate());
  }


  @Override
  public boolean tagMatch(org.mozilla.jss.asn1.Tag tag) {
    return (Envelope.sequenceTag.equals(tag));
  }

  @Override
  public org.mozilla.jss.asn1.ASN1Value decode(java.io.InputStream istream)
    throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException {
    return decode(Envelope.sequenceTag, istream);
  }

  @Override
  public org.mozilla.jss.asn1.ASN1Value decode(org.mozilla.jss.asn1.Tag tag, java.io.InputStream istream)
    throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException {

    org.mozilla.jss.asn1.SEQUENCE seq = (org.mozilla.jss.asn1.SEQUENCE) codecMap.decode(tag,istream);

    MessageElement info = (MessageElement) seq.elementAt(0);
    Envelope la = new Envelope(info);
    // Example: identifier 2 with a ContentInfo present gives an Envelope whose hasContent is
    // false, while identifier 0 with no ContentInfo passes null to setContent, which throws
    // NullPointerException.
    int i =  info.getIdentifier().intValue() ;

    // content is read for identifiers 0 and 1
    if (i == 0 || info.getIdentifier().intValue() == 1) {
      la.setContent((org.mozilla.jss.pkcs7.ContentInfo) seq.elementAt(1));
    }

    return la;
  }

}
