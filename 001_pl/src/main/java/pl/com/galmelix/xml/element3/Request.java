package pl.com.galmelix.xml.element3;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.Fragment;
import pl.com.galmelix.xml.element2.ModelElement;
import pl.com.galmelix.xml.element2.NodeGroup;

/**
 * Element with a label attribute, a header, optional extra nodes,
 * an optional content and a body.
 */
public class Request extends ModelElement {
    /**
     * The request's end marker.
     */
    public static final String END_MARKER;

    /**
     * The label attribute.
     */
    private String label = null;

    /**
     * The header node.
     */
    private Envelope2 header = null;

    /**
     * The body node.
     */
    private Signature2 body = null;

    /**
     * The extra element.
     */
    private NodeGroup extra = null;

    private static final String[] strings;

    static {
        final String[] decoded = new String[ 9 ];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int segmentLength = 13;
        int position = -1;
        int seed = 51;
        boolean lastBlock = false;

        while ( true ) {
            position++;
            final char[] chars = data.substring( position,
                    position + segmentLength ).toCharArray();
            int index = 0;
            do {
                final int key;
                switch ( index % 7 ) {
                    case 0:
                        key = 102;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 92;
                        break;
                    case 3:
                        key = 38;
                        break;
                    case 4:
                        key = 89;
                        break;
                    case 5:
                        key = 21;
                        break;
                    default:
                        key = 10;
                        break;
                }
                chars[ index ] = (char) ( chars[ index ] ^ ( seed ^ key ) );
                index++;
            } while ( index < chars.length );
            decoded[ count++ ] = new String( chars ).intern();

            position += segmentLength;
            if ( position < dataLength ) {
                segmentLength = data.charAt( position );
                continue;
            }
            if ( lastBlock ) {
                break;
            }
            // switch to the second block of encoded strings
            lastBlock = true;
            data = "";
            dataLength = "".length();
            segmentLength = 24;
            position = -1;
            seed = 50;
        }
        strings = decoded;
        END_MARKER = decoded[ 1 ];
    }

    /**
     * Get the extra attribute.
     *
     * @return the extra attribute
     */
    public NodeGroup getExtra() {
        return this.extra;
    }

    /**
     * Set the extra attribute.
     *
     * @param aExtra the extra attribute
     */
    public void setExtra( NodeGroup aExtra ) {
        this.extra = aExtra;
    }

    /**
     * Get the body attribute.
     *
     * @return the body attribute
     */
    public Signature2 getBody() {
        return this.body;
    }

    /**
     * Set the body attribute.
     *
     * @param aBody the body attribute
     */
    public void setBody( Signature2 aBody ) {
        this.body = aBody;
    }

    /**
     * Get the label attribute.
     *
     * @return the label attribute
     */
    public String getLabel() {
        return this.label;
    }

    /**
     * Set the label attribute.
     *
     * @param aLabel the label attribute
     */
    public void setLabel( String aLabel ) {
        this.label = aLabel;
    }

    /**
     * Get the header attribute.
     *
     * @return the header attribute
     */
    public Envelope2 getHeader() {
        return this.header;
    }

    /**
     * Set the header attribute.
     *
     * @param aHeader the header attribute
     */
    public void setHeader( Envelope2 aHeader ) {
        this.header = aHeader;
    }

    /**
     * Serialize this request.
     *
     * @param indent the indentation prefix
     * @param newLine the newline sequence
     * @return the serialized bytes
     */
    public byte[] serialize( String indent, String newLine ) {
        final XmlWriter xml = new XmlWriter( indent, newLine );
        final String context = StyleParser.getContext();

        xml.writeIndented( Request.strings[ 7 ] );

        // with a context set, only the content and the end tag are written
        if ( context == null ) {
            if ( this.label != null ) {
                xml.writeAttribute( Request.strings[ 3 ], this.label );
            }
            xml.writeBlankLine( valid );

            xml.writeRawBytes(
                    this.header.encode( String.valueOf( indent ), newLine ) );

            if ( this.extra != null ) {
                xml.writeRawBytes(
                        this.extra.serialize( String.valueOf( indent ), newLine ) );
            }

            xml.writeRawBytes(
                    this.body.encode( String.valueOf( indent ), newLine ) );
        }

        if ( this.content != null ) {
            xml.writeRawBytes(
                    this.content.toBytes( String.valueOf( indent ), newLine ) );
        }

        xml.writeOpenTag( Request.END_MARKER );

        final byte[] bytes = xml.getOutput();

        if ( context != null ) {
            NodeBase.setLocked( NodeBase.isUnlocked() );
        }

        return bytes;
    }

    /**
     * Parse an XML node into a request.
     *
     * @param node the node to parse
     * @return the parsed request
     * @throws XmlException if the node has no children or a child
     *         fails to parse
     */
    public static Request parse( Node node )
            throws XmlException {
        final Request request = new Request();

        request.setNode( node );

        final NamedNodeMap attributes = node.getAttributes();
        final String context = StyleParser.getContext();
        final Node labelNode = attributes.getNamedItem( Request.strings[ 6 ] );

        // with a context set, the children are read from the label attribute node
        final Node parent;
        if ( context != null ) {
            parent = labelNode;
        } else {
            if ( labelNode != null ) {
                request.setLabel(
                   attributes.getNamedItem(
                      Request.strings[ 6 ] )
                   .getNodeValue() );
            }
            parent = node;
        }

        final NodeList docNodes = parent.getChildNodes();

        int index = 0;
        // with a context set, the first child is read without a bounds check
        boolean checkBounds = context == null;

        while ( true ) {
            boolean match;
            if ( checkBounds && index >= docNodes.getLength() ) {
                if ( context == null ) {
                    break;
                }
                match = docNodes.getLength() != 0;
            } else {
                final String localName = docNodes.item( index ).getLocalName();
                if ( context == null ) {
                    if ( localName != null ) {
                        if ( localName.equals( Request.strings[ 5 ] ) ) {
                            request.setHeader(
                                    Envelope2.parse( docNodes.item( index ) ) );
                        } else if ( docNodes.item( index ).getLocalName()
                                .equals( Request.strings[ 8 ] ) ) {
                            request.setContent(
                                    Fragment.fromNode( docNodes.item( index ) ) );
                        } else if ( docNodes.item( index ).getLocalName()
                                .equals( Request.strings[ 0 ] ) ) {
                            request.setBody(
                                    Signature2.parse( docNodes.item( index ) ) );
                        } else if ( docNodes.item( index ).getLocalName()
                                .equals( Request.strings[ 2 ] ) ) {
                            request.setExtra(
                                    NodeGroup.parseNode( docNodes.item( index ) ) );
                        }
                    }
                    index++;
                    checkBounds = true;
                    continue;
                }
                match = localName.equals( Request.strings[ 5 ] );
            }

            if ( match ) {
                request.setExtra( NodeGroup.parseNode( docNodes.item( index ) ) );
            }
            index++;
            checkBounds = true;
        }

        final int tester = docNodes.getLength();
        if ( tester == 0 ) {
            throw new XmlEngineException(
                  Request.strings[ 4 ] );
        }

        return request;
    }
}
