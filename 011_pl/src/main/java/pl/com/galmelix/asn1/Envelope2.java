package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import pl.com.galmelix.xml.XmlNodeBase;

public class Envelope2 implements org.mozilla.jss.asn1.ASN1Value
{
  public byte[] getData()
  {
    return( data );
  }

  public Envelope2( INTEGER aversion, Proof asubject, GeneralizedTime avalidity, Message[] aitems, org.mozilla.jss.pkix.cert.Extension[] aextras )
  {
    super();
	XmlNodeBase[] config = ValueDecoder.getConfig();
    subject = null;
    validity = null;
    items = null;
    extras = null;
    data = null;
    INTEGER newVersion;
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
  public Envelope2( Proof asubject, GeneralizedTime avalidity, Message[] aitems )
  {
    this( defaultVersion, asubject, avalidity, aitems, null );
  }

  /**
   * @param asubject  El valor del campo subject
   * @param avalidity  El valor del campo validity
   * @param aitems  La colección de objetos
   * @param aextras  El valor del campo extra
   */
  public Envelope2( Proof asubject, GeneralizedTime avalidity, Message[] aitems, org.mozilla.jss.pkix.cert.Extension[] aextras )
  {
    this( defaultVersion, asubject, avalidity, aitems, aextras );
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
    encode( null, astream );
  }

  @Override
  public void encode( Tag atag, java.io.OutputStream astream )
    throws java.io.IOException
  {
	XmlNodeBase[] config = ValueDecoder.getConfig();
    SEQUENCE envr = new SEQUENCE();
    if (config != null)
	{
	  if (version != defaultVersion)
	  {
	    envr.addElement( new org.mozilla.jss.asn1.EXPLICIT( Tag.get( 0L ), new INTEGER( version ) ) );
	  }
	  envr.addElement( new org.mozilla.jss.asn1.EXPLICIT( subject.a_3(), subject ) );
	  envr.addElement( validity );
	}
    SEQUENCE seq = new SEQUENCE();
    // Sin configuracion solo se toma el primer elemento de cada lista
    SEQUENCE extraSeq = null;
    if( config != null )
    {
      for( int j = 0; j < items.length; seq.addElement( items[j++] ) ){};
	  envr.addElement( seq );
    }
    else if( items.length > 0 )
    {
      seq.addElement( items[0] );
    }
    else
    {
      extraSeq = envr;
    }
    if( extraSeq != null || extras != null )
    {
      if( extraSeq == null )
        extraSeq = new SEQUENCE();
      int i = 0;
      while( i < extras.length )
      {
        extraSeq.addElement( extras[i++] );
        if( config == null )
          break;
      }
      if( config != null || extras.length == 0 )
	    envr.addElement( new org.mozilla.jss.asn1.EXPLICIT( Tag.get( 1L ), extraSeq ) );
    }
    if( atag==null )
	{
	  envr.encode( astream );
	  if( config != null )
	    return;
	}
	envr.encode( atag, astream );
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
  public GeneralizedTime getValidity()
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
  public org.mozilla.jss.pkix.cert.Extension getExtra( int index )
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
  static final Tag getDefaultTag()
  {
    return( tag );
  }

  static INTEGER getDefaultVersion()
  {
    return( defaultVersion );
  }

  private static final Tag tag = SEQUENCE.TAG;
  private static final INTEGER defaultVersion = new INTEGER( 0L );
  private INTEGER version;
  private Proof subject;
  private GeneralizedTime validity;
  private Message[] items;
  private org.mozilla.jss.pkix.cert.Extension[] extras;
  private static final ContentDecoder codec = new ContentDecoder();
  public byte[] data;
}
