package pl.com.galmelix.xml.element;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signing2.SignatureBase;

/**
 * Element XML {@link #TAG}, którego treść tekstowa jest identyfikatorem w
 * postaci {@link java.net.URI}.
 */
public class Location extends SignatureBase {

//~ Static fields/initializers --------------------------------------------------------------------

  public static final String TAG;

//~ Methods ---------------------------------------------------------------------------------------

  public byte[] toBytes(final String signingCharset, final String identifierCharset) {
    return signBytes(strings[4], signingCharset, identifierCharset);
  }

  /**
   * Zwraca obiekt URI zawierający dane lokalizacji.
   */
  public URI getUri()
      throws URISyntaxException {
    return (new URI(getIdentifier()));
  }

  /**
   * Formatuje adres wskazany przez URI do łańcucha zawierającego ścieżkę.
   *
   * @return  {@code String} zawierający ścieżkę
   *
   * @throws  URISyntaxException  gdy identyfikator nie jest poprawnym URI
   */
  public String resolvePath()
      throws URISyntaxException {

    boolean disabled = AbstractEnvelope.isDisabled();

    String wynik = "";

    URI uri = getUri();

    if (disabled) {
      return uri.getScheme();
    }

    if (uri.getScheme() != null
        && (uri.getScheme().equalsIgnoreCase(strings[0])
            || uri.getScheme().equalsIgnoreCase(strings[5]))) {

      wynik = uri.getScheme() + strings[3]
                         + uri.getAuthority();

    }

    wynik += getUri().getPath();

    // usunięcie pierwszego znaku ścieżki
    if (wynik.startsWith("")) {
      wynik = wynik.substring(1, wynik.length());
    }


    return wynik;
  }

  private static final String[] strings;

  // odszyfrowanie stałych tekstowych klasy (dwie porcje danych)
  static {
    String[] decoded = new String[6];

    int count = 0;

    String s = "";
    int L = ""
        .length();
    char len = '\u0004';
    int pos = -1;
    int base = 53;
    boolean second = false;
    while (true) {
      pos++;
      char[] a = s.substring(pos, pos + len).toCharArray();

      int k = 0;
      do {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 37;
            break;
          case 1:
            mask = 29;
            break;
          case 2:
            mask = 7;
            break;
          case 3:
            mask = 52;
            break;
          case 4:
            mask = 15;
            break;
          case 5:
            mask = 20;
            break;
          default:
            mask = 107;
            break;
        }
        a[k] ^= base ^ mask;
        k++;
      } while (k < a.length);

      decoded[count++] = new String(a).intern();
      if ((pos += len) < L) {
        len = s.charAt(pos);
        continue;
      }
      if (second) {
        break;
      }
      s = "";
      L = "".length();
      len = '\f';
      pos = -1;
      base = 12;
      second = true;
    }

    strings = decoded;
    TAG = strings[4];
  }

//~ Static methods --------------------------------------------------------------------------------

  /**
   * Tworzy obiekt na podstawie elementu DOM.
   *
   * @param   node  reprezentacja DOM elementu {@link #TAG}
   *
   * @return  obiekt {@code Location}
   *
   * @throws  XmlException  gdy element ma inną nazwę lub jego treść jest błędna
   */
  public static Location parse(final Node node)
      throws XmlException {

    boolean disabled = AbstractEnvelope.isDisabled();

    if (node.getLocalName().equals(strings[2])) {
      Location wynik = new Location();
      wynik.setNode(node);

      Node cnode = node.getChildNodes().item(0);

      if (!disabled && cnode != null) {

        wynik.setIdentifier(XmlSerializer.passThrough(cnode.getNodeValue()));
        return wynik;

      }

      wynik.setIdentifier("");
      return wynik;
    }

    throw new XmlException(strings[1]);

  }
}
