package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import pl.com.galmelix.xml.XmlNodeBase;

/**
 * Una secuencia formada por una cabecera y un cuerpo opcional.
 */
public class TaggedValue implements org.mozilla.jss.asn1.j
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
	XmlNodeBase[] config = ValueDecoder.getConfig();
	int val;
	if (config == null) {
		val = body.a_4();
	} else {
		if (body != null) {
			val = body.a_4();
		} else {
			val = 0;
		}
	}
    return( val );
  }

  /**
   * @param index el indice en la secuencia
   */
  public org.mozilla.jss.d.a.f getElement( int index )
  {
	XmlNodeBase[] config = ValueDecoder.getConfig();
    org.mozilla.jss.asn1.j element = body;
    if( config != null )
    {
      if( body == null )
        throw new ArrayIndexOutOfBoundsException();
      element = body.a( index );
    }
    return( (org.mozilla.jss.d.a.f)element );
  }

  public TaggedValue( Envelope ahead, ad abody )
  {
	XmlNodeBase[] config = ValueDecoder.getConfig();
    buffer = new ad();
    head = ahead;
    buffer.a( ahead );
    ad encoded = abody;
    if( config != null )
    {
      if( abody == null )
        return;
      body = abody;
      encoded = buffer;
    }
    encoded.a( abody );
  }

  @Override
  public ai a_3()
  {
    return( tag );
  }

  @Override
  public void a( java.io.OutputStream astream )
    throws java.io.IOException
  {
    a( tag, astream );
  }

  @Override
  public void a( ai atag, java.io.OutputStream astream )
    throws java.io.IOException
  {
    buffer.a( atag, astream );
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
  static final ai getTag()
  {
    return( tag );
  }

  private static final ai tag = ad.e;
  private static final MetaElement helper = new MetaElement();

  private Envelope head = null;
  private ad body = null;
  private ad buffer = null;
}
