package pl.com.galmelix.encoding;

import org.mozilla.jss.asn1.e;

/**
 * A sequence of info followed by optional content, read back by EnvelopeDecoder.
 */
public class Envelope implements org.mozilla.jss.asn1.j {

  private MessageElement info;
  private org.mozilla.jss.c.c content;

  static final org.mozilla.jss.asn1.ai sequenceTag = org.mozilla.jss.asn1.ad.e;

  public void setInfo(MessageElement info) {
    this.info = info;
  }

  public MessageElement getInfo() {
    return info;
  }

  public void setContent(org.mozilla.jss.c.c content) {
    // Null is rejected here; use the one-argument constructor for an envelope without content.
    checkNotNull(content);
    this.content = content;
  }

  public org.mozilla.jss.c.c getContent() {
    return content;
  }

  public boolean hasContent() {
    return ( content != null );
  }


  /**
   * Returns null without content. Otherwise it converts content to a node and runs the same steps
   * as parse. The casts throw ClassCastException if the decoded parts have other types.
   */
  public TimeStampTokenInfo parseContent() throws org.mozilla.jss.asn1.InvalidBERException {
    if (content != null) {
      org.mozilla.jss.c.u nodeContent = (org.mozilla.jss.c.u) content.e().a( new org.mozilla.jss.c.v());
      org.mozilla.jss.asn1.V octets = (org.mozilla.jss.asn1.V) nodeContent.d().e().a( new org.mozilla.jss.asn1.W());
      e resultInfo = new e(octets.a_4() );
      TimeStampTokenInfo tsti = (TimeStampTokenInfo) resultInfo.a( new ResultTemplate() );

      return tsti;
    }
    else {
      return null;
    }
  }

  /**
   * Static form of parseContent for a node already in hand, such as one returned by buildNode.
   */
  static public TimeStampTokenInfo parse(org.mozilla.jss.c.u nodeContent) throws org.mozilla.jss.asn1.InvalidBERException {
    org.mozilla.jss.asn1.V octets = (org.mozilla.jss.asn1.V) nodeContent.d().e().a( new org.mozilla.jss.asn1.W());
    e resultInfo = new e(octets.a_4() );
    TimeStampTokenInfo tsti = (TimeStampTokenInfo) resultInfo.a( new ResultTemplate() );

    return tsti;

  }

  /**
   * Returns null without content; this is the node that parse accepts.
   */
  public org.mozilla.jss.c.u buildNode() throws org.mozilla.jss.asn1.InvalidBERException {
    if (content != null) {
      org.mozilla.jss.c.u nodeContent = (org.mozilla.jss.c.u) content.e().a( new org.mozilla.jss.c.v());

      return nodeContent;
    }
    else {
      return null;
    }
  }


  /**
   * Content stays null, so hasContent is false and encoding writes info only.
   */
  public Envelope(MessageElement info) {
    this.info = info;
    this.content = null;
  }

  public Envelope(MessageElement info, org.mozilla.jss.c.c content) {
    this.info = info;
    this.content = content;
  }


	@Override
	public void a(java.io.OutputStream ostream) throws java.io.IOException {
		a(sequenceTag, ostream);
	}


	@Override
	public void a(org.mozilla.jss.asn1.ai tag, java.io.OutputStream ostream)
		throws java.io.IOException {

		org.mozilla.jss.asn1.ad encodeAll = new org.mozilla.jss.asn1.ad();
		// Info comes first and content second; EnvelopeDecoder reads them at slots 0 and 1.
		encodeAll.a(info);

		if ( content != null)
			encodeAll.a(content);

		encodeAll.a(tag, ostream);
	}

	@Override
	public org.mozilla.jss.asn1.ai a_3() {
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
