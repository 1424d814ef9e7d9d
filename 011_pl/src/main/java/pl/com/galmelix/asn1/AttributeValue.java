/*
 * Wraps an object identifier and an octet string as one ASN.1 SEQUENCE value for JSS. The
 * constructor appends both to an internal SEQUENCE in that order, and both encode methods delegate
 * to it, so the output always has the name first and then the value. The static initializer runs
 * once and builds two public identifier constants from encoded text, then fixes the default tag to
 * the SEQUENCE tag and creates the decoding helper.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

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
public class AttributeValue implements org.mozilla.jss.asn1.ASN1Value
{
  public OBJECT_IDENTIFIER getNameType()
  {
    return( name );
  }


  /**
   * El valor del par
   */
  public OCTET_STRING getValueType()
  {
    return( value );
  }

  public static final OBJECT_IDENTIFIER firstType;
  public static final OBJECT_IDENTIFIER secondType;

  /**
   * The order of the two addElement calls sets the field order in the encoding, so swapping them
   * changes the output.
   */
  public AttributeValue( OBJECT_IDENTIFIER aname, OCTET_STRING avalue )
  {
    super();
    name = aname;
    encoder.addElement( name );
    value = avalue;
    encoder.addElement( avalue );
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
    // Encodes under the default SEQUENCE tag by passing it to the tagged overload.
    encode( tag, astream );
  }

  @Override
  public void encode( Tag atag, java.io.OutputStream astream )
    throws java.io.IOException
  {
    // The caller's tag replaces only the outer SEQUENCE tag, and the two inner elements keep their
    // own tags.
    encoder.encode( atag, astream );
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
  static final Tag getDefaultTag()
  {
    return( tag );
  }

  private static final Tag tag;
  private OBJECT_IDENTIFIER name = null;
  private OCTET_STRING value = null;
  private static final ValueHelper helper;
  /**
   * Each instance owns its own sequence, filled once by the constructor.
   */
  private SEQUENCE encoder = new SEQUENCE();

  /* Inicializacion de las constantes */
  static
  {
    // Each pass takes step characters starting just after index i. Every character is XORed with
    // state^mask, where mask cycles through seven constants by position modulo 7, and the interned
    // result is stored in the next array slot.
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
      // i now points at the character after the chunk. If that character exists, it holds the next
      // chunk's length and the i++ at the loop top skips it. When no such character remains, the
      // loop ends.
      i += step;
      if( i<limit )
      {
        step = config.charAt(i);
        continue;
      }
      break;
    }
    // Both constants read array, so both decoded strings must be in place by this point.
    firstType = new OBJECT_IDENTIFIER( array[0] );
    secondType = new OBJECT_IDENTIFIER( array[1] );
    tag = SEQUENCE.TAG;
    helper = new ValueHelper();
  }
} // AttributeValue
