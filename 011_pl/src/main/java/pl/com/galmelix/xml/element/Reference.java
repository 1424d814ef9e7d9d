/*
 * Models an XML element whose first child's text becomes the identifier: parse builds it from a
 * DOM node and toBytes hands a class constant to the inherited signBytes. Element name, error
 * message and signing label all come from the strings table, which the static initializer fills
 * once at class load.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signing2.SignatureBase;

/**
 * Element XML {@link #TAG}, którego treść tekstowa jest identyfikatorem
 * odwołania.
 */
public class Reference extends SignatureBase {

//~ Static fields/initializers --------------------------------------------------------------------

  public static final String TAG;

//~ Methods ---------------------------------------------------------------------------------------

  public byte[] toBytes(final String signingCharset, final String identifierCharset) {
    // Passes the same table entry that TAG holds, plus both charsets, to the inherited signBytes.
    return signBytes(strings[1], signingCharset, identifierCharset);
  }

  private static final String[] strings;

  // odszyfrowanie stałych tekstowych klasy
  static {
    // Room for exactly three entries; a fourth segment would throw ArrayIndexOutOfBoundsException.
    String[] decoded = new String[3];

    int count = 0;

    String s = "";
    int L = ""
        .length();
    // The first segment length is this char's code point, 49; each later length is the char just
    // after the previous segment.
    char len = '1';
    int pos = -1;
    while (true) {
      // Moves from -1 to 0 on the first pass and past the length char on later passes.
      pos++;
      char[] a = s.substring(pos, pos + len).toCharArray();

      int k = 0;
      do {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 22;
            break;
          case 1:
            mask = 119;
            break;
          case 2:
            mask = 84;
            break;
          case 3:
            mask = 71;
            break;
          case 4:
            mask = 79;
            break;
          case 5:
            mask = 73;
            break;
          default:
            mask = 17;
            break;
        }
        // The key repeats every seven chars, since the mask depends only on k % 7.
        a[k] ^= 24 ^ mask;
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
    TAG = strings[1];
  }

//~ Static methods --------------------------------------------------------------------------------

  /**
   * Tworzy obiekt na podstawie elementu DOM.
   *
   * @param   node  reprezentacja DOM elementu {@link #TAG}
   *
   * @return  obiekt {@code Reference}
   *
   * @throws  XmlException  gdy element ma inną nazwę lub jego treść jest błędna
   */
  public static Reference parse(final Node node)
      throws XmlException {

    // When this flag is false, the element's text is ignored and the identifier is left empty.
    boolean enabled = AbstractEnvelope.isEnabled();

    if (node.getLocalName().equals(strings[2])) {
      Reference wynik = new Reference();
      wynik.setNode(node);

      Node cnode = node.getChildNodes().item(0);

      // An element with no child node also gets an empty identifier rather than null.
      if (enabled && cnode != null) {

        wynik.setIdentifier(XmlSerializer.passThrough(cnode.getNodeValue()));
        return wynik;

      }

      wynik.setIdentifier("");
      return wynik;
    }

    // Any other local name is rejected with the message from strings[0].
    throw new XmlException(strings[0]);

  }
}
