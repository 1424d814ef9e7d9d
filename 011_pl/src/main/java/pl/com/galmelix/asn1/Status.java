/*
 * Wraps an ENUMERATED value and maps it to one of seven decoded names. It encodes under the
 * ENUMERATED tag unless a caller passes another. When ValueDecoder's shared configuration is set,
 * toString compares the value with the constants 0, 1, 2, 3, 5 and 6 in turn. Without the
 * configuration, only the comparison with zero decides the name. The static initializer decodes
 * the names table first and then builds the constants, tag and codec.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ENUMERATED;
import pl.com.galmelix.xml.XmlNodeBase;

/**
 * Un valor numerado con nombres de texto predefinidos.
 */
public class Status implements org.mozilla.jss.asn1.ASN1Value
{
  public long getValue()
  {
    return( value.getValue() );
  }

  /**
   * With the configuration set, each block returns when the previous comparison found equality and
   * otherwise compares with the next constant. So 0 gives names[5], 1 gives names[3], 2 gives
   * names[2], 3 gives names[4], 5 gives names[1], 6 gives names[6], and any other value gives
   * names[0]. Without the configuration, 0 gives names[6] and every other value gives names[0].
   */
  @Override
  public String toString()
  {
	XmlNodeBase[] config = ValueDecoder.getConfig();
	long l0 = value.getValue();
	long zeroValue = zero.getValue();
	// id is -1, 0 or 1 for less, equal or greater, and only the equal case chooses a name.
	int id = 0;
	if (l0 < zeroValue) {
		id = -1;
	} else if (l0 == zeroValue) {
		id = 0;
	} else {
		id = 1;
	}
	if (config != null) {
		if (id == 0) {
			return( names[5] );
		}
		long l = value.getValue();
		long oneValue = one.getValue();
		if (l < oneValue) {
			id = -1;
		} else if (l == oneValue) {
			id = 0;
		} else {
			id = 1;
		}
	}
	if (config != null) {
		if (id == 0) {
			return( names[3] );
		}
		long l3 = value.getValue();
		long twoValue = two.getValue();
		int id2 = 0;
		if (l3 < twoValue) {
			id2 = -1;
		} else
			if (l3 == twoValue) {
				id2 = 0;
			} else {
				id2 = 1;
			}
		id = id2;
	}
	if (config != null) {
		if (id == 0) {
			return( names[2] );
		}
		long l5 = value.getValue();
		long threeValue = three.getValue();
		int id3 = 0;
		if (l5 < threeValue) {
			id3 = -1;
		} else
			if (l5 == threeValue) {
				id3 = 0;
			} else {
				id3 = 1;
			}
		id = id3;
	}
	if (config != null) {
		if (id == 0) {
			return( names[4] );
		}
		long l7 = value.getValue();
		long fiveValue = five.getValue();
		int id4 = 0;
		if (l7 < fiveValue) {
			id4 = -1;
		} else
			if (l7 == fiveValue) {
				id4 = 0;
			} else {
				id4 = 1;
			}
		id = id4;
	}
	if (config != null) {
		if (id == 0) {
			return( names[1] );
		}
		long l9 = value.getValue();
		long sixValue = six.getValue();
		int id5 = 0;
		if (l9 < sixValue) {
			id5 = -1;
		} else
			if (l9 == sixValue) {
				id5 = 0;
			} else {
				id5 = 1;
			}
		id = id5;
	}
	// id holds the last comparison made, which is with six when configured and with zero
	// otherwise.
	if( id==0 )
      return( names[6] );
    else
      return( names[0] );

  }

  public static final Status zero;
  public static final Status one;
  public static final Status two;
  public static final Status three;
  public static final Status five;
  public static final Status six;

  /**
   * Any long is accepted, and values outside the named set fall to names[0] in toString.
   */
  public Status( long val )
  {
    super();
    value = new ENUMERATED( val );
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
    // The caller's tag replaces the ENUMERATED tag, while the content octets stay the same.
    value.encode( atag, astream );
  }

  public static StatusCodec getCodec()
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

  private static final Tag tag;
  private static final StatusCodec codec;
  private ENUMERATED value;
  private static final String[] names;

  /* Inicializacion de las constantes */
  static
  {
    // Decodes the seven names from two encoded blocks, each with its own starting chunk length and
    // XOR state. Chunks and length characters alternate as in a single-block loop, and j keeps
    // counting across both blocks, so the second block fills the slots after the first.
    int count = 7;
    String array[] = new String[ count ];
    int j = 0;
    String config = "";
    int limit = config.length();
    int step = 11;
    int state = 84;
    boolean second = false;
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
            mask = 71;
            break;
          case 1:
            mask = 37;
            break;
          case 2:
            mask = 41;
            break;
          case 3:
            mask = 46;
            break;
          case 4:
            mask = 116;
            break;
          case 5:
            mask = 64;
            break;
          default:
            mask = 121;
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
      // When the first block runs out, the loop resets i, step and state for the second block, and
      // the flag stops it after that block.
      if( second )
        break;
      // Segundo bloque, con otra clave
      config = "";
      limit = config.length();
      step = 10;
      i = -1;
      state = 17;
      second = true;
    }
    names = array;
    // There is no constant for 4, so a Status of 4 falls to names[0] in toString.
    zero = new Status( 0 );
    one = new Status( 1 );
    two = new Status( 2 );
    three = new Status( 3 );
    five = new Status( 5 );
    six = new Status( 6 );
    // El tipo predeterminado
    tag = ENUMERATED.TAG;
    codec = new StatusCodec();
  }
}
