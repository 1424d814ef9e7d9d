package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.signature3.AbstractSerializer;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Format;
import pl.com.galmelix.xml.tasks.GMTTime;
import pl.com.galmelix.xml.tasks.SignatureToCreate;

public class Signature2
extends XmlNodeBase {

  private static final long serialVersionUID = -3115565775712450887L;

  private URI uri = null;

  private String signatureId = null;

   private Format signedInfo = null;

   private GMTTime canonicalizationMethod = null;

   private SettingsParserA keyInfo = null;

   private RootElement reference = null;

   private ContentSection2 signatureObject = null;

  private SignatureToCreate signatureProperties = null;

  private Manifest3 manifest = null;

   private SettingsParserB signatureValue = null;

   private Footer2 references = null;

  private UriMap uriResolver = null;

  public String getSignatureId() {
    return signatureId;
  }

  public void setSignatureId(String signatureId) {
    this.signatureId = signatureId;
  }

  public URI getUri() {
    return uri;
  }

  public void setUri(URI uri) {
    this.uri = uri;
  }

  public GMTTime getCanonicalizationMethod() {
    return canonicalizationMethod;
  }

  public void setCanonicalizationMethod(GMTTime canonicalizationMethod) {
    this.canonicalizationMethod = canonicalizationMethod;
  }

  public Format getSignedInfo() {
    return signedInfo;
  }

  public void setSignedInfo(Format signedInfo) {
    this.signedInfo = signedInfo;
  }

  public SettingsParserA getKeyInfo() {
    return keyInfo;
  }

  public void setKeyInfo(SettingsParserA keyInfo) {
    this.keyInfo = keyInfo;
  }

  public SettingsParserB getSignatureValue() {
    return signatureValue;
  }

  public void setSignatureValue(SettingsParserB signatureValue) {
    this.signatureValue = signatureValue;
  }

  public RootElement getReference() {
    return reference;
  }

  public void setReference(RootElement reference) {
    this.reference = reference;
  }

  public ContentSection2 getSignatureObject() {
    return signatureObject;
  }

  public void setSignatureObject(ContentSection2 signatureObject) {
    this.signatureObject = signatureObject;
  }

  public Container2 getManifest() {
    return manifest;
  }

  public void setManifest(Manifest3 manifest) {
    this.manifest = manifest;
  }

  public Footer2 getReferences() {
    return references;
  }

  public void setReferences(Footer2 references) {
    this.references = references;
  }

  public List<ReferenceWrapper> getReferenceWrappers() {
    List<ReferenceWrapper> result = new ArrayList<ReferenceWrapper>();
    String decoded[] = AbstractSerializer.getStrings();
    if ( decoded != null
      && uriResolver == null ) {
      if ( references != null ) {
        for ( int i = 0; i < references.getUris().size(); ++i ) {
          String suri = "";
          URI uri = references.getUris().get( i );
          try {
            suri = ByteUtils.toUriString( uri );
            new URI( ByteUtils.toUriString( uri ) );
          } catch ( URISyntaxException e ) {
            e.printStackTrace();
          }
          ReferenceWrapper rw = new ReferenceWrapper( uri );
          rw.setId( suri );
          result.add( rw );
        }
        for ( int i = 0; i < references.getBinaries().size(); ++i ) {
          BinaryData bd = references.getBinaries().get( i );
          String suri = ByteUtils.toUriString( bd.getUri() );
          ReferenceWrapper rw = new ReferenceWrapper( bd.getUri() );
          rw.setId( suri );
          result.add( rw );
        }
      }
      return result;
    }
    Map<URI, URI> entries = uriResolver.getEntries();
    for ( URI uri : entries.keySet() ) {
      URI suri = entries.get( uri );
      ReferenceWrapper rw = new ReferenceWrapper( suri );
      rw.setId( uri.toASCIIString() );
      if ( decoded == null ) {
        return result;
      }
      result.add( rw );
    }
    return result;
  }

  public void setUriResolver(UriMap uriResolver) {
    this.uriResolver = uriResolver;
  }

  public byte[] serialize(String host_url, String parent_id) {
    final String emptySuffix = "";
    XmlWriter dw = new XmlWriter( host_url, parent_id );
    String decoded[] = AbstractSerializer.getStrings();
    dw.writeIndented( strings[5] );
    dw.writeAttribute( strings[9], signatureId );
    dw.writeAttribute( strings[12], uri.toString() );
    dw.writeBlankLine( this.valid );
    dw.writeRawBytes( this.signedInfo.encodeXML( host_url + emptySuffix, parent_id ) );
    if ( decoded != null ) {
      if ( this.keyInfo != null ) {
        dw.writeRawBytes( this.keyInfo.decryptBytes( host_url + emptySuffix, parent_id ) );
      }
      if ( this.references != null ) {
        dw.writeRawBytes( this.references.serialize( host_url + emptySuffix, parent_id ) );
      }
      if ( this.reference != null ) {
        dw.writeRawBytes( this.reference.serialize( host_url + emptySuffix, parent_id ) );
      }
      dw.writeRawBytes( this.signatureObject.toBytes( host_url + emptySuffix, parent_id ) );
      if ( this.signatureProperties != null ) {
        dw.writeRawBytes( this.signatureProperties.encodeXML( host_url + emptySuffix, parent_id ) );
      }
      if ( this.manifest != null ) {
        dw.writeRawBytes( this.manifest.encode( host_url + emptySuffix, parent_id ) );
      }
    }
    if ( this.signatureValue != null ) {
      dw.writeRawBytes( this.signatureValue.decryptBytes( host_url + emptySuffix, parent_id ) );
    }
    dw.writeOpenTag( strings[1] );
    return dw.getOutput();
  }

  public static Signature2 parse(Node node)
  throws XmlException {
    Signature2 result = new Signature2();
    String decoded[] = AbstractSerializer.getStrings();
    result.setNode( node );
    NamedNodeMap attributes = node.getAttributes();
    try {
      if ( attributes.getNamedItem( strings[6] ) != null ) {
        result.setUri( new URI( attributes.getNamedItem( strings[6] ).getNodeValue() ) );

      }
    } catch ( URISyntaxException e ) {
      throw new XmlException( e.getMessage(), e );
    }
    Node idAttribute = attributes.getNamedItem( strings[3] );
    Node parent = idAttribute;
    if ( decoded != null ) {
      if ( idAttribute != null ) {
        result.setSignatureId( attributes.getNamedItem( strings[3] ).getNodeValue() );
      }
      parent = node;
    }
    NodeList childNodes = parent.getChildNodes();
    int i = 0;
    while ( decoded != null
      && i < childNodes.getLength() ) {
      String localName = childNodes.item( i ).getLocalName();
      if ( localName != null ) {
        localName = childNodes.item( i ).getLocalName();
        if ( localName.equals( strings[11] ) ) {
          result.setSignedInfo( Format.decode( childNodes.item( i ) ) );
        } else if ( childNodes.item( i ).getLocalName().equals( strings[13] ) ) {
          result.setKeyInfo( SettingsParserA.fromNode( childNodes.item( i ) ) );
        } else if ( childNodes.item( i ).getLocalName().equals( strings[8] ) ) {
          result.setUriResolver( UriMap.fromXml( childNodes.item( i ) ) );
        } else if ( childNodes.item( i ).getLocalName().equals( strings[14] ) ) {
          result.setReferences( Footer2.parse( childNodes.item( i ) ) );
        } else if ( childNodes.item( i ).getLocalName().equals( strings[10] ) ) {
          result.setReference( RootElement.parse( childNodes.item( i ) ) );
        } else if ( childNodes.item( i ).getLocalName().equals( strings[0] ) ) {
          result.setSignatureObject( ContentSection2.parse( childNodes.item( i ) ) );
        } else if ( childNodes.item( i ).getLocalName().equals( strings[7] ) ) {
          result.setManifest( Manifest3.fromNode( childNodes.item( i ) ) );
        } else if ( childNodes.item( i ).getLocalName().equals( strings[2] ) ) {
          result.setSignatureValue( SettingsParserB.fromNode( childNodes.item( i ) ) );
        } else if ( childNodes.item( i ).getLocalName().equals( strings[4] ) ) {
          result.setSignatureProperties( SignatureToCreate.decode( childNodes.item( i ) ) );
        }
      }
      ++i;
    }
    if ( childNodes.getLength() == 0 ) {
      throw new XmlException( strings[15] );
    }
    return result;
  }

  public SignatureToCreate getSignatureProperties() {
    return signatureProperties;
  }

  public void setSignatureProperties(SignatureToCreate signatureProperties) {
    this.signatureProperties = signatureProperties;
  }
  public static final String endTag;
  private static final String[] strings;
  // Decodes the XOR-encoded string table.
  static {
    String decodedStrings[] = new String[16];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char partLength = '\u0016';
    int position = -1;
    outer:
    while ( true ) {
      int key = 2;
      position++;
      String part = encoded.substring( position, position + partLength );
      int stage = -1;
      while ( true ) {
        char chars[] = part.toCharArray();
        int index = 0;
        do {
          int mask;
          switch ( index % 7 ) {
            case 0:
              mask = 109;
              break;
            case 1:
              mask = 6;
              break;
            case 2:
              mask = 104;
              break;
            case 3:
              mask = 67;
              break;
            case 4:
              mask = 106;
              break;
            case 5:
              mask = 94;
              break;
            default:
              mask = 46;
              break;
          }
          chars[ index ] = ( char ) ( chars[ index ] ^ ( key ^ mask ) );
          index++;
        } while ( index < chars.length );
        String value = new String( chars ).intern();
        switch ( stage ) {
          case 0: {
            decodedStrings[ count++ ] = value;
            if ( ( position += partLength ) < encodedLength ) {
              partLength = encoded.charAt( position );
              break;
            }
            strings = decodedStrings;
            endTag = strings[1];
            break outer;
          }
          default: {
            decodedStrings[ count++ ] = value;
            if ( ( position += partLength ) < encodedLength ) {
              partLength = encoded.charAt( position );
              continue outer;
            }
            encoded = "";
            encodedLength = "".length();
            partLength = '\u000b';
            position = -1;
            break;
          }
        }
        key = 31;
        position++;
        part = encoded.substring( position, position + partLength );
        stage = 0;
      }
    }
  }
}
