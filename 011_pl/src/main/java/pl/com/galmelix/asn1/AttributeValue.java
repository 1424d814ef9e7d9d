package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

/**
 * Un par de nombre y valor codificado como secuencia
 *
 * <p>SEQUENCE
 * <table border=0><tr><td width=50/><td>
 * <pre>
 *   T name,
 *   V value;
 * </pre>
 * </td></tr></table></p>
 */
public class AttributeValue implements org.mozilla.jss.asn1.j
{
  public T getNameType()
  {
    return( name );
  }


  /**
   * El valor del par
   */
  public V getValueType()
  {
    return( value );
  }

  public static final T firstType;
  public static final T secondType;

  public AttributeValue( T aname, V avalue )
  {
    super();
    name = aname;
    encoder.a( name );
    value = avalue;
    encoder.a( avalue );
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
    encoder.a( atag, astream );
  }

  /**
   * Descriptor del recurso con función de decodificación
   */
  public static ValueHelper getHelper()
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

  private static final ai tag;
  private T name = null;
  private V value = null;
  private static final ValueHelper helper;
  private ad encoder = new ad();

  /* Inicializacion de las constantes */
  static
  {
    int count = 2;
    String[] array = new String[ count ];
    int j = 0;
    String config = "";
    int limit = config.length();
    int step = 18;
    int state = 8;
    int i = -1;
    while( true )
    {
      i++;
      char[] arr = config.substring( i, i+step ).toCharArray();
      int m = 0;
      do
      {
        int mask;
        switch( m % 7 )
        {
          case 0:
            mask = 57;
            break;
          case 1:
            mask = 93;
            break;
          case 2:
            mask = 36;
            break;
          case 3:
            mask = 127;
            break;
          case 4:
            mask = 118;
            break;
          case 5:
            mask = 49;
            break;
          default:
            mask = 73;
            break;
        }
        arr[m] = (char)( arr[m] ^ ( state ^ mask ) );
        m++;
      }
      while( m < arr.length );
      // Asignar valores
      array[j++] = new String( arr ).intern();
      i += step;
      if( i<limit )
      {
        step = config.charAt(i);
        continue;
      }
      break;
    }
    firstType = new T( array[0] );
    secondType = new T( array[1] );
    tag = ad.e;
    helper = new ValueHelper();
  }
} // AttributeValue
