/*
 * Reads and writes an XML element holding either a resource or a binary signer part. A static
 * initializer rebuilds the class's text constants by XOR from length-prefixed segments, stores
 * them in strings and exposes one as tagName. When no style context is set, parse walks the node's
 * children and stores the first child whose local name matches one of two constants, then stops; a
 * node with no children is rejected. serialize passes one constant with the indent and newline to
 * the inherited buildMessage.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element2.BinaryResource;
import pl.com.galmelix.xml.elements2.ResourceElement;
import pl.com.galmelix.xml.element2.SignerBase;

/**
 * Element holding a child node or a binary resource.
 */
public class Envelope extends SignerBase {

    /**
     * The main node's name for the header.
     */
    public static final String tagName;

    /**
     * Filled once by the static block; slots 0, 1, 2 and 4 serve as element names and messages,
     * slot 3 as tagName.
     */
    private static final String[] strings;

    static {
        // Five slots, one per decoded segment; count advances after each segment.
        final String[] decoded = new String[ 5 ];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int segmentLength = 14;
        int position = -1;
        int seed = 25;
        boolean lastBlock = false;

        while ( true ) {
            position++;
            // Each segment starts one character after position, skipping the length character that
            // precedes it.
            final char[] chars = data.substring( position,
                    position + segmentLength ).toCharArray();
            int index = 0;
            do {
                final int key;
                // The key cycles through seven values, so character 9 reuses the key of character
                // 2.
                switch ( index % 7 ) {
                    case 0:
                        key = 20;
                        break;
                    case 1:
                        key = 126;
                        break;
                    case 2:
                        key = 121;
                        break;
                    case 3:
                        key = 72;
                        break;
                    case 4:
                        key = 42;
                        break;
                    case 5:
                        key = 64;
                        break;
                    default:
                        key = 41;
                        break;
                }
                // Both blocks share the seven keys but are XORed with different seeds.
                chars[ index ] = (char) ( chars[ index ] ^ ( seed ^ key ) );
                index++;
            } while ( index < chars.length );
            decoded[ count++ ] = new String( chars ).intern();

            position += segmentLength;
            if ( position < dataLength ) {
                // After a segment ends, the character at position holds the next segment's length.
                segmentLength = data.charAt( position );
                continue;
            }
            // The loop ends only after the second block is exhausted.
            if ( lastBlock ) {
                break;
            }
            // switch to the second block of encoded strings
            lastBlock = true;
            data = "";
            dataLength = "".length();
            segmentLength = 14;
            position = -1;
            seed = 39;
        }
        strings = decoded;
        tagName = decoded[ 3 ];
    }

    /**
     * Serialize this element.
     *
     * @param indent the indentation prefix
     * @param newLine the newline sequence
     * @return the serialized bytes
     */
    public byte[] serialize( String indent, String newLine ) {
        return buildMessage( Envelope.strings[ 0 ],
                           indent, newLine );
    }

    /**
     * Parse a XML node. Parsing stops at the first recognised child.
     *
     * @param node node to parse
     * @return the parsed node
     * @throws XmlException in case of an error
     */
    public static Envelope parse( Node node )
            throws XmlException {
        final Envelope envelope = new Envelope();
        envelope.setNode( node );

        final NodeList docNodes = node.getChildNodes();
        // The style context chooses between the named-child scan and the first-child path.
        final String context = StyleParser.getContext();

        int index = 0;
        // with a context set, the first child is read without a bounds check
        boolean checkBounds = context == null;

        while ( true ) {
            boolean match;
            // In the scan without context, passing the last child ends the loop.
            if ( checkBounds && index >= docNodes.getLength() ) {
                if ( context == null ) {
                    break;
                }
                match = docNodes.getLength() != 0;
            } else {
                final String localName = docNodes.item( index ).getLocalName();
                if ( context == null ) {
                    // DOM returns a null local name for non-element children such as text and
                    // comments, so whitespace between elements is skipped.
                    if ( localName != null ) {
                        if ( localName.equals( Envelope.strings[ 4 ] ) ) {
                            envelope.setEncryptor(
                                    ResourceElement.parseResource(
                                            docNodes.item( index ) ) );
                            // The first matching child wins; later siblings are ignored even if
                            // they match the other name.
                            break;
                        }
                        if ( docNodes.item( index ).getLocalName()
                                .equals( Envelope.strings[ 1 ] ) ) {
                            envelope.setSigner(
                                  BinaryResource.fromNode(
                                  docNodes.item( index ) ) );
                            break;
                        }
                    }
                    index++;
                    checkBounds = true;
                    continue;
                }
                // With a context, only the first child is compared, and a match is stored through
                // setSigner.
                match = localName.equals( Envelope.strings[ 4 ] );
            }

            if ( match ) {
                envelope.setSigner(
                      BinaryResource.fromNode(
                      docNodes.item( index ) ) );
            }
            index++;
            checkBounds = true;
        }

        final int tester =
              docNodes.getLength();
        // With no context and zero children, the loop breaks at once and this check throws, e.g.
        // for an empty element.
        if ( tester == 0 ) {
            throw new XmlEngineException(
                  Envelope.strings[ 2 ] );
        }

        return envelope;
    }
}
