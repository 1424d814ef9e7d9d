package pl.com.galmelix.encoding;

/**
 * Reads info from slot 0 and content from slot 1.
 */
public class EnvelopeDecoder implements org.mozilla.jss.asn1.h {

  org.mozilla.jss.asn1.aa codecMap = new org.mozilla.jss.asn1.aa();

  public EnvelopeDecoder() {
    codecMap.a( MessageElement.getDecoder());
    codecMap.b(org.mozilla.jss.c.c.g());
  }


  @Override
  public boolean a(org.mozilla.jss.asn1.ai tag) {
    return (Envelope.sequenceTag.equals(tag));
  }

  @Override
  public org.mozilla.jss.asn1.j a(java.io.InputStream istream)
    throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException {
    return a(Envelope.sequenceTag, istream);
  }

  @Override
  public org.mozilla.jss.asn1.j a(org.mozilla.jss.asn1.ai tag, java.io.InputStream istream)
    throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException {

    org.mozilla.jss.asn1.ad seq = (org.mozilla.jss.asn1.ad) codecMap.a(tag,istream);

    MessageElement info = (MessageElement) seq.a(0);
    Envelope la = new Envelope(info);
    // For any other identifier, content present in the stream is dropped.
    int i =  info.getIdentifier().intValue() ;

    // content is read for identifiers 0 and 1
    if (i == 0 || info.getIdentifier().intValue() == 1) {
      // setContent throws NullPointerException if slot 1 is empty for these identifiers.
      la.setContent((org.mozilla.jss.c.c) seq.a(1));
    }

    return la;
  }

}
