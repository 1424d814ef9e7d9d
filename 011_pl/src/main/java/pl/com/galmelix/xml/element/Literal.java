package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signing2.SignatureBase;

/**
 * Element XML {@link #TAG}, którego treść tekstowa jest identyfikatorem.
 */
public class Literal extends SignatureBase {

//~ Static fields/initializers --------------------------------------------------------------------

  public static final String TAG;

//~ Methods ---------------------------------------------------------------------------------------

  public byte[] toBytes(final String signingCharset, final String identifierCharset) {
    return signBytes(strings[2], signingCharset, identifierCharset);
  }

  private static final String[] strings;

  // odszyfrowanie stałych tekstowych klasy
  static {
    String[] decoded = new String[3];

    int count = 0;

    String s = "";
    int L = "".length();
    char len = '\u0007';
    int pos = -1;
    while (true) {
      pos++;
      char[] a = s.substring(pos, pos + len).toCharArray();

      int k = 0;
      do {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 127;
            break;
          case 1:
            mask = 48;
            break;
          case 2:
            mask = 25;
            break;
          case 3:
            mask = 13;
            break;
          case 4:
            mask = 115;
            break;
          case 5:
            mask = 48;
            break;
          default:
            mask = 12;
            break;
        }
        a[k] ^= 29 ^ mask;
        k++;
      } while (k < a.length);

      decoded[count++] = new String(a).intern();
      if ((pos += len) < L) {
        len = s.charAt(pos);
        continue;
      }
      break;
    }

    strings = decoded;
    TAG = strings[0];
  }

//~ Constructors ----------------------------------------------------------------------------------

  public Literal(final String value) {
    super();
    this.identifier = value;
  }

  public Literal() {
  }

//~ Static methods --------------------------------------------------------------------------------

  /**
   * Tworzy obiekt na podstawie elementu DOM.
   *
   * @param   node  reprezentacja DOM elementu {@link #TAG}
   *
   * @return  obiekt {@code Literal}
   *
   * @throws  XmlException  gdy element ma inną nazwę lub jego treść jest błędna
   */
  public static Literal parse(final Node node)
      throws XmlException {

    boolean enabled = AbstractEnvelope.isEnabled();

    if (node.getLocalName().equals(strings[0])) {
      Literal wynik = new Literal();
      wynik.setNode(node);

      Node cnode = node.getChildNodes().item(0);

      if (enabled && cnode != null) {

        wynik.setIdentifier(XmlSerializer.passThrough(cnode.getNodeValue()));
        return wynik;

      }

      wynik.setIdentifier("");
      return wynik;
    }

    throw new XmlException(strings[1]);

  }
}
