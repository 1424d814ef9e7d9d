/*
 * Pairs a head value with an optional SEQUENCE body and encodes them through a buffer SEQUENCE
 * built in the constructor. Whether the body is stored, and where it goes, depends on whether
 * ValueDecoder's shared configuration was set at construction time. The count and element
 * accessors read that configuration again on each call, so their behaviour follows its current
 * state.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import pl.com.galmelix.xml.XmlNodeBase;

/**
 * Una secuencia formada por una cabecera y un cuerpo opcional.
 */
public class TaggedValue implements org.mozilla.jss.asn1.ASN1Value
{
  /**
   * @return  la cabecera de la secuencia
   */
  public Envelope getHead()
  {
    return( head );
  }

  /**
   * El numero de campos
   */
  public int getCount()
  {
	// With the configuration set, a null body counts as zero elements. Without it, body.size() is
	// called directly.
	XmlNodeBase[] config = ValueDecoder.getConfig();
	int val;
	if (config == null) {
		val = body.size();
	} else {
		if (body != null) {
			val = body.size();
		} else {
			val = 0;
		}
	}
    return( val );
  }

  /**
   * @param index el indice en la secuencia
   */
  public org.mozilla.jss.pkix.cert.Extension getElement( int index )
  {
	// With the configuration set, a null body throws ArrayIndexOutOfBoundsException; otherwise the
	// element at index is cast to Extension.
	XmlNodeBase[] config = ValueDecoder.getConfig();
    org.mozilla.jss.asn1.ASN1Value element = body;
    if( config != null )
    {
      if( body == null )
        throw new ArrayIndexOutOfBoundsException();
      element = body.elementAt( index );
    }
    return( (org.mozilla.jss.pkix.cert.Extension)element );
  }

  /**
   * With the configuration set, a null body leaves the buffer holding only the head and leaves
   * body null. A non-null body is stored and appended to the buffer after the head. Without the
   * configuration, the body field stays null.
   */
  public TaggedValue( Envelope ahead, SEQUENCE abody )
  {
	XmlNodeBase[] config = ValueDecoder.getConfig();
    buffer = new SEQUENCE();
    head = ahead;
    buffer.addElement( ahead );
    SEQUENCE encoded = abody;
    if( config != null )
    {
      if( abody == null )
        return;
      body = abody;
      encoded = buffer;
    }
    encoded.addElement( abody );
  }

  @Override
  public Tag getTag()
  {
    return( tag );
  }

  @Override
  public void encode( java.io.OutputStream astream )
    throws java.io.IOException
  {
    encode( tag, astream );
  }

  @Override
  public void encode( Tag atag, java.io.OutputStream astream )
    throws java.io.IOException
  {
    // The caller's tag goes on the outer buffer, while the head and body keep their own tags.
    buffer.encode( atag, astream );
  }

  /**
   * Descriptor del recurso con función de decodificación
   */
  public static MetaElement getHelper()
  {
    return( helper );
  }

  /**
   * La etiqueta de este tipo
   */
  static final Tag getDefaultTag()
  {
    return( tag );
  }

  private static final Tag tag = SEQUENCE.TAG;
  private static final MetaElement helper = new MetaElement();

  private Envelope head = null;
  private SEQUENCE body = null;
  private SEQUENCE buffer = null;
}
