package pl.com.galmelix.xml.element2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class SignatureContext extends XmlNodeBase {
  private String id;
  public static final String ROOT_TAG;

  
  
  
  /**
  * Index set when the node's namespace is missing or not the expected one
  */
  public static final int INDEX_DEFAULT = 0;
  private String uri;
  private String type;
  private Layout signedProperties;
  private FooterElement element;
  /**
  * Index set when the node's namespace is the expected one
  */
  public static final int INDEX_PREFIXED = 1;

  private static final String[] STRINGS;

  static {
    String[] decoded = new String[12];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\u0014';
    int position = -1;
    int key = 24;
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
            mask = 5;
            break;
          case 1  :
            mask = 121;
            break;
          case 2  :
            mask = 80;
            break;
          case 3  :
            mask = 58;
            break;
          case 4  :
            mask = 34;
            break;
          case 5  :
            mask = 88;
            break;
          default :
            mask = 93;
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
      chunkLength = '!';
      position = -1;
      key = 76;
      lastPart = true;
    }

    STRINGS = decoded;

    ROOT_TAG = ( STRINGS[9] ) ;
  }

  /**
   * Field id.
   * @return the value of id
   */
  public java.lang.String getId() {
    return id;
  }

  /**
   * Set the value of id
   * @param id new value of id
   */
  public void setId(java.lang.String id) {
    this.id = id;
  }

  /**
   * Field uri.
   * @return the value of uri
   */
  public java.lang.String getUri() {
    return uri;
  }

  /**
   * Set the value of uri
   * @param uri new value of uri
   */
  public void setUri(java.lang.String uri) {
    this.uri = uri;
  }

  /**
   * Field type.
   * @return the value of type
   */
  public java.lang.String getType() {
    return type;
  }

  /**
   * Set the value of type
   * @param type new value of type
   */
  public void setType(java.lang.String type) {
    this.type = type;
  }

  /**
   * Field signedProperties.
   * @return the value of signedProperties
   */
  public Layout getSignedProperties() {
    return signedProperties;
  }

  /**
   * Set the value of signedProperties
   * @param signedProperties new value of signedProperties
   */
  public void setSignedProperties(Layout signedProperties) {
    this.signedProperties = signedProperties;
  }

  /**
   * Field element.
   * @return the value of element
   */
  public FooterElement getElement() {
    return element;
  }

  /**
   * Set the value of element
   * @param element new value of element
   */
  public void setElement(FooterElement element) {
    this.element = element;
  }

  /**
   * Constructor.
   */
   public SignatureContext() {
    id = ( STRINGS[7] ) ;
    uri = null;
    type = null;
    signedProperties = null;
    element = null;
  }

  /**
   * Serializes this element.
   */
  public byte[] serialize(String indent, String relNs)
   {
    String marker = ( Helper.getMarker() ) ;
    XmlWriter writer = new XmlWriter(indent, relNs);

    {
      writer.writeIndented(id + STRINGS[0]);
      String relAlias = STRINGS[4];
      String name = id;

      if (marker != null) {
        if (name.length() > 0) {
          relAlias += "" + id.substring(0, id.length()-1);
        }

        writer.writeAttribute(relAlias, STRINGS[1]);
        name = uri;
      }

      if (marker != null) {
        if (name != null) {
          writer.writeAttribute(STRINGS[3], uri);
        }

        name = type;
      }

      if (name != null) {
        writer.writeAttribute(STRINGS[2], type);
      }

      writer.writeBlankLine(valid);
      writer.writeRawBytes(signedProperties.serialize(id, indent+"", relNs));

      if (marker != null) {
        if (element != null) {
          writer.writeRawBytes(element.encrypt(id, relNs));
        }

        /* ---- end of tag ---- */
        writer.writeOpenTag(id + STRINGS[9]);
      }

    }
    byte[] retValue = writer.getOutput();

    if ( Helper.getMarker() == null ) {
      Helper.setMarker("");
    }

    return retValue;
  }

  /**
   * Parser for the class.
   */
  public static SignatureContext parse(Node node)
    throws XmlException
  {
    SignatureContext retValue = new SignatureContext();
    String marker = ( Helper.getMarker() ) ;

    /* ---- set the node ---- */
    retValue.setNode(node);

    /* ---- namespace(s) check ---- */
    String namespace = node.getNamespaceURI();

    if ( marker == null || namespace != null ) {
      if (namespace.equalsIgnoreCase(STRINGS[10])) {
        retValue.setIndex(INDEX_PREFIXED);

        if (marker == null) {
          retValue.setIndex(INDEX_DEFAULT);
        }

      }

      else {
        retValue.setIndex(INDEX_DEFAULT);

      }

    }

    else {
    retValue.setIndex(INDEX_DEFAULT);

    }
    /* ---- attributes ---- */
    NamedNodeMap attributes = node.getAttributes();
    Node attr = attributes.getNamedItem(STRINGS[5]);

    if ( marker != null ) {
      if (attr != null) {
        retValue.setType(attributes.getNamedItem(STRINGS[2]).getNodeValue());

      }

      attr=attributes.getNamedItem(STRINGS[8]);

    }

    if ( marker != null ) {
      if (attr != null) {
        retValue.setUri(attributes.getNamedItem(STRINGS[3]).getNodeValue());

      }

      attr=node;

    }

    String prefix = attr.getPrefix();

    if ( marker == null || prefix != null ) {
    retValue.setId(prefix+"");

    }

    else {
    retValue.setId("");

    }

    /* --- parsing children --- */
    NodeList list = node.getChildNodes();

    int i=0;
    while ( i < list.getLength() ){
      String localName = list.item(i).getLocalName();

      // nodes without a local name are skipped
      if (marker == null || localName != null) {
        boolean matches = localName.equals(STRINGS[11]);

        if (marker != null) {
          if (matches) {
            retValue.setSignedProperties ( Layout.parse(list.item(i), retValue.getIndex()) ) ;

          }

          matches = list.item(i).getLocalName().equals(STRINGS[6]);
        }

        if (matches) {
          retValue.setElement ( FooterElement.parse(list.item(i)) ) ;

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
