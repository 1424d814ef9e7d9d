/*
 * Wraps a MessageElement and an optional PKCS#7 ContentInfo as one ASN.1 SEQUENCE, which is
 * encoded here and decoded by EnvelopeDecoder. When content is present, parseContent unwraps it in
 * three decoding steps: first the content as SignedData, then that structure's inner content as an
 * OCTET STRING, and last those bytes as a TbsCertList. The static parse runs the last two steps on
 * a SignedData the caller already holds, and buildNode stops after the first.
 */
package pl.com.galmelix.encoding;

import org.mozilla.jss.asn1.ANY;

import pl.com.galmelix.cert.TbsCertList;
import pl.com.galmelix.cert.TbsCertListDecoder;

public class Envelope implements org.mozilla.jss.asn1.ASN1Value {

  private MessageElement info;
  private org.mozilla.jss.pkcs7.ContentInfo content;

  static final org.mozilla.jss.asn1.Tag sequenceTag = org.mozilla.jss.asn1.SEQUENCE.TAG;

  public void setInfo(MessageElement info) {
    this.info = info;
  }

  public MessageElement getInfo() {
    return info;
  }

  /**
   * Null is refused with NullPointerException; the constructors do not check, and with null
   * content encode writes info alone.
   */
  public void setContent(org.mozilla.jss.pkcs7.ContentInfo content) {
    checkNotNull(content);
    this.content = content;
  }

  public org.mozilla.jss.pkcs7.ContentInfo getContent() {
    return content;
  }

  public boolean hasContent() {
    return ( content != null );
  }


  /**
   * Returns null when there is no content; otherwise any payload that is not this SignedData,
   * OCTET STRING and TbsCertList nesting fails while decoding.
   */
  public TbsCertList parseContent() throws org.mozilla.jss.asn1.InvalidBERException {
    if (content != null) {
      org.mozilla.jss.pkcs7.SignedData nodeContent = (org.mozilla.jss.pkcs7.SignedData) content.getContent().decodeWith( new org.mozilla.jss.pkcs7.SignedData.Template());
      org.mozilla.jss.asn1.OCTET_STRING octets = (org.mozilla.jss.asn1.OCTET_STRING) nodeContent.getContentInfo().getContent().decodeWith( new org.mozilla.jss.asn1.OCTET_STRING.Template());
      // The octets hold a complete BER encoding, so they are read again as ANY and decoded with
      // TbsCertListDecoder.
      ANY resultInfo = new ANY(octets.toByteArray() );
      TbsCertList tsti = (TbsCertList) resultInfo.decodeWith( new TbsCertListDecoder() );

      return tsti;
    }
    else {
      return null;
    }
  }

  static public TbsCertList parse(org.mozilla.jss.pkcs7.SignedData nodeContent) throws org.mozilla.jss.asn1.InvalidBERException {
    org.mozilla.jss.asn1.OCTET_STRING octets = (org.mozilla.jss.asn1.OCTET_STRING) nodeContent.getContentInfo().getContent().decodeWith( new org.mozilla.jss.asn1.OCTET_STRING.Template());
    ANY resultInfo = new ANY(octets.toByteArray() );
    TbsCertList tsti = (TbsCertList) resultInfo.decodeWith( new TbsCertListDecoder() );

    return tsti;

  }

  /**
   * Decodes the SignedData again on every call; nothing is kept in this object.
   */
  public org.mozilla.jss.pkcs7.SignedData buildNode() throws org.mozilla.jss.asn1.InvalidBERException {
    if (content != null) {
      org.mozilla.jss.pkcs7.SignedData nodeContent = (org.mozilla.jss.pkcs7.SignedData) content.getContent().decodeWith( new org.mozilla.jss.pkcs7.SignedData.Template());

      return nodeContent;
    }
    else {
      return null;
    }
  }


  public Envelope(MessageElement info) {
    this.info = info;
    this.content = null;
  }

  public Envelope(MessageElement info, org.mozilla.jss.pkcs7.ContentInfo content) {
    this.info = info;
    this.content = content;
  }


	@Override
	public void encode(java.io.OutputStream ostream) throws java.io.IOException {
		encode(sequenceTag, ostream);
	}


	@Override
	public void encode(org.mozilla.jss.asn1.Tag tag, java.io.OutputStream ostream)
		throws java.io.IOException {

		// Mirrors the EnvelopeDecoder layout: info first, then content only when it is set.
		org.mozilla.jss.asn1.SEQUENCE encodeAll = new org.mozilla.jss.asn1.SEQUENCE();
		encodeAll.addElement(info);

		if ( content != null)
			encodeAll.addElement(content);

		encodeAll.encode(tag, ostream);
	}

	@Override
	public org.mozilla.jss.asn1.Tag getTag() {
		return sequenceTag;
	}

	private void checkNotNull( Object o ) {
		if (o == null){
			throw new NullPointerException();
		}
	}


  private static final EnvelopeDecoder decoder = new EnvelopeDecoder();

  public static EnvelopeDecoder getDecoder() {
    return decoder;
  }

}
