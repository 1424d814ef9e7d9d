/*
 * Message holds an optional header, an optional trailer and a list of items, and converts between
 * that model and XML. serialize writes a leading prefixed tag, then the bytes of each non-null
 * part, then a final tag taken from the same string table. parse builds a Message from a DOM node,
 * but it returns as soon as it meets the first recognised child, so a parsed Message holds at most
 * one of the three parts. The tag names and the error text are read from `strings`, which the
 * static initializer fills before any method can run.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Komunikat złożony z nagłówka, stopki i listy elementów.
 */
public class Message extends XmlNodeBase {
    /**
     * Set from strings[2], the same entry that serialize writes as its last tag.
     */
    public static final String name;

    private Header header;
    private Trailer trailer;
    /**
     * Starts as an empty list so that addItem works without a call to setItems; setItems may
     * replace it with null, and serialize accepts that.
     */
    private ArrayList<Item> items = new ArrayList<Item>();
    /**
     * Filled once by the static initializer; serialize uses indices 2 and 4, and parse uses
     * indices 0, 1, 3 and 5.
     */
    private static final String[] strings;

    // ---------------------------------------------------------------

    public byte[] serialize( String tagPrefix, String eol ) {
        XmlWriter w = new XmlWriter( tagPrefix, eol );
        // The order of output is fixed: prefixed tag, header, trailer, the items in list order,
        // then the final tag.
        w.writePrefixed( strings[4], valid);
        if ( header != null ) {
            w.writeRawBytes( header.serialize( tagPrefix, eol ) );
        }
        if ( trailer != null ) {
            w.writeRawBytes( trailer.serialize( tagPrefix, eol ) );
        }
        // A null list and an empty list both produce the same final tag as a filled list, so the
        // output differs only by the item bytes.
        if ( items == null ) {
            w.writeOpenTag( strings[2] );
            return w.getOutput();
        } else if ( items.isEmpty() ) {
            w.writeOpenTag( strings[2] );
            return w.getOutput();
        } else {
            for ( Item e : items ) {
                w.writeRawBytes( e.serialize( tagPrefix, eol ) );
            }
        }
        w.writeOpenTag( strings[2] );
        return w.getOutput();
    }

    // ---------------------------------------------------------------

    public static Message parse( final Node node ) throws XmlException {
        Message result = new Message();
        NodeList kids = node.getChildNodes();
        // A node with no children is rejected before setNode, so the caller gets an exception
        // instead of a result.
        if ( kids.getLength() == 0 ) {
            throw passThrough(
                    new XmlException( strings[3] ) );
        }
        result.setNode( node );
        for ( int n = 0; n < kids.getLength(); n++ ) {
            String item = kids.item( n ).getLocalName();
            // getLocalName is null for non-element children such as text or comments, so those are
            // skipped.
            if ( item == null ) {
                continue;
            }
            // parsowanie kończy się na pierwszym rozpoznanym elemencie
            if ( item.equals( strings[5] ) ) {
                // For example, if the children are header, item, item, only the header is set and
                // the items list stays empty.
                Header header = Header.parse( kids.item( n ) );
                result.setHeader( header );
                return result;
            }
            if ( kids.item( n ).getLocalName().equals( strings[0] ) ) {
                Trailer trailer = Trailer.parse( kids.item( n ) );
                result.setTrailer( trailer );
                return result;
            }
            if ( kids.item( n ).getLocalName().equals( strings[1] ) ) {
                Item parsed = Item.parse( kids.item( n ) );
                result.addItem( parsed );
                return result;
            }
        }

        return result;
    }

    // ---------------------------------------------------------------

    public Header getHeader() {
        return header;
    }

    public void setHeader( Header header ) {
        this.header = header;
    }

    public Trailer getTrailer() {
        return trailer;
    }

    public void setTrailer( Trailer trailer ) {
        this.trailer = trailer;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems( ArrayList<Item> items ) {
        this.items = items;
    }

    public void addItem( Item item ){
        // This requires items to be non-null, so it must not follow setItems(null).
        this.items.add(item);
    }
    /**
     * Returns its argument unchanged, so `throw passThrough(e)` throws e itself.
     */
    private static XmlException passThrough(XmlException e) {
        return e;
    }
    static {
        String[] strs = new String[6];
        int count = 0;
        // dwa zakodowane źródła, każde z własnym kluczem; długość kolejnego fragmentu poprzedza go
        String source = "";
        int sourceLength = source.length();
        int chunkLength = 14;
        int key = 117;
        // pos starts at -1, so the first pos++ lands on index 0 and the first chunk has no length
        // character before it.
        int pos = -1;
        boolean secondSource = false;
        while (true) {
            pos++;
            char[] cs = source.substring( pos, pos + chunkLength ).toCharArray();
            int cp = 0;
            do {
                int mask;
                switch (cp % 7) {
                    case 0:
                        mask = 108;
                        break;
                    case 1:
                        mask = 56;
                        break;
                    case 2:
                        mask = 6;
                        break;
                    case 3:
                        mask = 78;
                        break;
                    case 4:
                        mask = 81;
                        break;
                    case 5:
                        mask = 41;
                        break;
                    default:
                        mask = 58;
                        break;
                }
                // Each character is XORed with the key combined with a mask that repeats every
                // seven positions.
                cs[cp] = (char) (cs[cp] ^ (key ^ mask));
                cp++;
            } while (cp < cs.length);
            strs[count++] = new String( cs ).intern();
            pos += chunkLength;
            if (pos < sourceLength) {
                // The character just after a chunk gives the length of the next chunk; the pos++
                // at the top of the loop then steps past it.
                chunkLength = source.charAt( pos );
                continue;
            }
            if (secondSource) {
                break;
            }
            // When the first source is used up, decoding switches once to a second source with its
            // own starting length and key, and the loop ends when that source is used up too.
            source = "";
            sourceLength = source.length();
            chunkLength = 18;
            key = 31;
            pos = -1;
            secondSource = true;
        }
        strings = strs;

        // Assigned only after strings is set, because it reads from that table.
        name = strings[2];
    }
}
