package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.ay;
import pl.com.galmelix.xml.XmlNodeBase;

public class Envelope2 implements org.mozilla.jss.asn1.j
{
  public byte[] getData()
  {
    return( data );
  }

  public Envelope2( ay aversion, Proof asubject, an avalidity, Message[] aitems, org.mozilla.jss.d.a.f[] aextras )
  {
    super();
	XmlNodeBase[] config = ValueDecoder.getConfig();
    subject = null;
    validity = null;
    items = null;
    extras = null;
    data = null;
    ay newVersion;
    if (config != null)
    {
      if (aversion != null)
      {
        newVersion = aversion;
      }
      else
      {
         newVersion = defaultVersion;
      }
    }
    else
    {
       newVersion = aversion;
    }
    version = newVersion;
    subject = asubject;
    validity = avalidity;
    items = aitems;
    extras = aextras;
  }

  /**
   * @param asubject  El valor del campo subject
   * @param avalidity  El valor del campo validity
   * @param aitems  La colección de objetos
   */
  public Envelope2( Proof asubject, an avalidity, Message[] aitems )
  {
    this( defaultVersion, asubject, avalidity, aitems, null );
  }

  /**
   * @param asubject  El valor del campo subject
   * @param avalidity  El valor del campo validity
   * @param aitems  La colección de objetos
   * @param aextras  El valor del campo extra
   */
  public Envelope2( Proof asubject, an avalidity, Message[] aitems, org.mozilla.jss.d.a.f[] aextras )
  {
    this( defaultVersion, asubject, avalidity, aitems, aextras );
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
    a( null, astream );
  }

  @Override
  public void a( ai atag, java.io.OutputStream astream )
    throws java.io.IOException
  {
	XmlNodeBase[] config = ValueDecoder.getConfig();
    ad envr = new ad();
    if (config != null)
	{
	  if (version != defaultVersion)
	  {
	    envr.a( new org.mozilla.jss.asn1.K( ai.a( 0L ), new ay( version ) ) );
	  }
	  envr.a( new org.mozilla.jss.asn1.K( subject.a_3(), subject ) );
	  envr.a( validity );
	}
    ad seq = new ad();
    // Sin configuracion solo se toma el primer elemento de cada lista
    ad extraSeq = null;
    if( config != null )
    {
      for( int j = 0; j < items.length; seq.a( items[j++] ) ){};
	  envr.a( seq );
    }
    else if( items.length > 0 )
    {
      seq.a( items[0] );
    }
    else
    {
      extraSeq = envr;
    }
    if( extraSeq != null || extras != null )
    {
      if( extraSeq == null )
        extraSeq = new ad();
      int i = 0;
      while( i < extras.length )
      {
        extraSeq.a( extras[i++] );
        if( config == null )
          break;
      }
      if( config != null || extras.length == 0 )
	    envr.a( new org.mozilla.jss.asn1.K( ai.a( 1L ), extraSeq ) );
    }
    if( atag==null )
	{
	  envr.a( astream );
	  if( config != null )
	    return;
	}
	envr.a( atag, astream );
  }

  /**
   * El campo <i>Propietario</i>
   */
  public Proof getSubject()
  {
    return( subject );
  }

  /**
   * El campo <i>Fecha de validez</i>
   */
  public an getValidity()
  {
    return( validity );
  }

  /**
   * El numero de elementos
   */
  public int itemCount()
  {
	XmlNodeBase[] config = ValueDecoder.getConfig();
	int xItems;
	if (config == null) {
		xItems = items.length;
	} else {
		if (items != null) {
			xItems = items.length;
		} else {
			xItems = 0;
		}
	}
    return( xItems );
  }

  /**
   * El campo <i>Contenido</i>
   *
   * @param index  La posicion del campo
   */
  public Message getItem( int index )
  {
	XmlNodeBase[] config = ValueDecoder.getConfig();
    return (config != null ? (items != null ? items[index] : null) : items[index]);
  }

  /**
   * El numero de campos adicionales
   */
  public int extraCount()
  {
	XmlNodeBase[] config = ValueDecoder.getConfig();
	int lengIfnull;
	if (config == null) {
		lengIfnull = extras.length;
	} else {
		if( extras != null )
		{
		  lengIfnull = extras.length;
		}
		else
		{
		  lengIfnull = 0;
		}
	}
    return( lengIfnull );
  }

  /**
   * El campo <i>Datos adicionales</i>
   *
   * @param index  La posicion del campo
   */
  public org.mozilla.jss.d.a.f getExtra( int index )
  {
	XmlNodeBase[] config3 = ValueDecoder.getConfig();
    return (config3 != null ? (extras != null ? extras[index] : null) : extras[index]);
  }

  /**
   * El ayudante interno para la codificación ASN.1
   */
  public static ContentDecoder getCodec()
  {
    return( codec );
  }

  /**
   * La etiqueta de este tipo
   */
  static final ai getTag()
  {
    return( tag );
  }

  static ay getDefaultVersion()
  {
    return( defaultVersion );
  }

  private static final ai tag = ad.e;
  private static final ay defaultVersion = new ay( 0L );
  private ay version;
  private Proof subject;
  private an validity;
  private Message[] items;
  private org.mozilla.jss.d.a.f[] extras;
  private static final ContentDecoder codec = new ContentDecoder();
  public byte[] data;
}
