package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class StructuredElement extends BlockBase {
  public static final String TAG;

  private static final String[] STRINGS;

  static {
    String[] decoded = new String[5];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\u000b';
    int position = -1;
    int key = 32;
    boolean lastPart = false;

    // the strings are stored XOR-encoded in two blocks of length-prefixed chunks
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;

      do {
        int mask;

        switch ( index % 7 ) {
          case 0  :
            mask = 78;
            break;
          case 1  :
            mask = 59;
            break;
          case 2  :
            mask = 95;
            break;
          case 3  :
            mask = 25;
            break;
          case 4  :
            mask = 108;
            break;
          case 5  :
            mask = 53;
            break;
          default :
            mask = 127;
            break;
        }

        chars[index] = ( ( char ) ( chars[index] ^ (key ^ mask) ) );
        index++;
      } while (index < chars.length);

      decoded[count++] = ( ( new String(chars) ).intern() ) ;

      position += chunkLength;
      if (position < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }

      if (lastPart) {
        break;
      }

      packed = "";
      packedLength = packed.length();
      chunkLength = '\u000b';
      position = -1;
      key = 55;
      lastPart = true;
    }

    STRINGS = decoded;

    TAG = ( STRINGS[0] ) ;
  }

  /**
   * Serializes this element.
   */
  public byte[] serialize(
    String indent,
    String relNs,
    String relAlias
  ) {
    String marker = ( Helper.getMarker() ) ;
    XmlWriter writer = new XmlWriter(relNs, relAlias);

    /* ---- start of tag ---- */
    writer.writePrefixed(indent + STRINGS[3], active);
    writer.writeRawBytes(header.encode(indent, relNs+"", relAlias));

    if (marker != null) {
      if (body != null) {
        writer.writeRawBytes(body.encode(indent, relNs+"", relAlias));
      }

    }
    if (footer != null) {
      writer.writeRawBytes(footer.encode(indent, relNs+"", relAlias));
    }


    /* ---- end of tag ---- */
    writer.writeOpenTag(indent + STRINGS[0]);

    return writer.getOutput();

  }

  /**
   * Parser for the class.
   */
  public static StructuredElement parse(Node node, int countryIndex)
    throws XmlException
  {
    String marker = ( Helper.getMarker() ) ;
    StructuredElement retValue = new StructuredElement();

    /* ---- set the node ---- */
    retValue.setNode(node);

    /* ---- set the index ---- */
    retValue.setIndex(countryIndex);

    /* --- parsing children --- */
    NodeList list = node.getChildNodes();

    int i=0;
    while ( i < list.getLength() ){
      String localName = list.item(i).getLocalName();

      // nodes without a local name are skipped
      if (marker == null || localName != null) {
        boolean matches = localName.equals(STRINGS[4]);

        if (marker != null) {
          if (matches) {
            retValue.setHeader ( Header4.parse(list.item(i), countryIndex) ) ;

          }

          matches = list.item(i).getLocalName().equals(STRINGS[2]);

          if (matches) {
            retValue.setBody ( Body.parse(list.item(i), countryIndex) ) ;

          }

          matches = list.item(i).getLocalName().equals(STRINGS[1]);
        }

        if (matches) {
          retValue.setFooter ( Footer4.parse(list.item(i), countryIndex) ) ;

        }
      }

      i++;

      if (marker == null) {
        break;
      }
    }
 
    return retValue;
  }

}
