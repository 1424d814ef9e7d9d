/*
 * Maps one XML element to a caption and to lists of rows, columns and notes, in both directions.
 * parse walks a DOM node's children, matches each child's local name against NAME_TABLE and builds
 * the child objects, while render writes them back through an XmlWriter in a fixed order. Both
 * methods branch on whether BaseElement.getStringCache() returns null, so that shared state
 * decides which children are read and written. Element names come only from NAME_TABLE, which the
 * static initializer fills once before any parse or render call.
 */
package pl.com.galmelix.xml.model3;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Section3 extends NodeHolder
{

    /**
     * A single optional child: a later matching child in parse replaces an earlier one, and render
     * skips it when it is null.
     */
    private UrlElement caption = null;


    /**
     * Holds Document2 objects, as the cast in render requires; parse appends through getRows, so
     * callers share this same list rather than a copy.
     */
    private ArrayList rows = new ArrayList();


    /**
     * Holds GroupElement objects; render and getColumnArray both cast each entry to that type.
     */
    private ArrayList columns = new ArrayList();


    /**
     * Holds PrimaryProfile objects, which render writes last, just before the element name.
     */
    private ArrayList notes = new ArrayList();


    /**
     * getter for columns
     * 
     */
    public ArrayList getColumns()
    {
        return columns;
    }


    public GroupElement[] getColumnArray()
    {
        // Copies the list into a typed array of the same size; an empty list gives an empty array,
        // and an entry of any other type makes toArray throw ArrayStoreException.
        GroupElement[] variable = new GroupElement[ columns.size() ];
        return (GroupElement[]) columns.toArray( variable );
    }


    /**
     * setter for columns
     * 
     */
    public void setColumns( ArrayList columns )
    {
        this.columns = columns;
    }


    /**
     * getter for rows
     * 
     */
    public ArrayList getRows()
    {
        return rows;
    }


    /**
     * setter for rows
     * 
     */
    public void setRows( ArrayList rows )
    {
        this.rows = rows;
    }


    /**
     * getter for notes
     * 
     */
    public ArrayList getNotes()
    {
        return notes;
    }


    /**
     * setter for notes
     * 
     */
    public void setNotes( ArrayList notes )
    {
        this.notes = notes;
    }


    /**
     * getter for caption
     * 
     */
    public UrlElement getCaption()
    {
        return caption;
    }


    /**
     * setter for caption
     * 
     */
    public void setCaption( UrlElement caption )
    {
        this.caption = caption;
    }


    /**
     * Six names indexed by position; when the cache is present, 0 is columns, 1 this element, 2
     * rows, 3 caption, 4 notes and 5 the prefix that render writes first.
     */
    private static final String[] NAME_TABLE;


    public static final String ELEMENT_NAME;


    static
    {
        // The first block fills slots from 0, and the second continues where it stopped through
        // the shared count; each block decodes with its own key.
        String[] table = new String[ 6 ];
        int count = 0;
        // two encoded blocks, each a run of chunks with the length of the next chunk between them
        String data = "";
        int length = data.length();
        char chunkLength = '\u0017';
        int pos = -1;
        while (true)
        {
            pos++ ;
            table[ count++ ] = decode( data.substring( pos, pos + chunkLength ), 71 );
            pos += chunkLength;
            if (pos >= length)
            {
                break;
            }
            chunkLength = data.charAt( pos );
        }

        data = "";
        length = data.length();
        chunkLength = '\u001e';
        pos = -1;
        while (true)
        {
            pos++ ;
            table[ count++ ] = decode( data.substring( pos, pos + chunkLength ), 64 );
            pos += chunkLength;
            if (pos >= length)
            {
                break;
            }
            chunkLength = data.charAt( pos );
        }

        NAME_TABLE = table;
        // The element's own name, which render also writes at the end of its output.
        ELEMENT_NAME = NAME_TABLE[ 1 ];
    }


    private static String decode( String chunk, int key )
    {
        char[] chars = chunk.toCharArray();
        int pos = 0;
        do
        {
            int mask;
            // The mask repeats every seven characters, so position 9 uses the same mask as
            // position 2; each character is XORed with the key XORed with that mask.
            switch (pos % 7)
            {
                case 0:
                    mask = 64;
                    break;
                case 1:
                    mask = 91;
                    break;
                case 2:
                    mask = 96;
                    break;
                case 3:
                    mask = 81;
                    break;
                case 4:
                    mask = 63;
                    break;
                case 5:
                    mask = 63;
                    break;
                default:
                    mask = 83;
                    break;
            }
            chars[ pos ] = (char) (chars[ pos ] ^ (key ^ mask));
            pos++ ;
        }
        while (pos < chars.length);
        // Interned, so that equal names decoded from different tables share one String instance.
        return new String( chars ).intern();
    }


    public byte[] render( String indent, String curEncoding, String curVersion )
    {
        XmlWriter doc = new XmlWriter( curEncoding, curVersion );
        String[] stringCache = BaseElement.getStringCache();
        // Output order is fixed: this prefix, then the caption, rows, columns and notes, and
        // finally the element name.
        doc.writePrefixed( indent + NAME_TABLE[ 5 ], modified );

        if (stringCache != null && caption != null)
        {
            doc.writeRawBytes( caption.serialize( indent, curEncoding + "", curVersion ) );
        }

        // without the string cache the notes are written when the rows exist
        ArrayList current = rows;
        if (stringCache != null)
        {
            // A null rows or columns list is skipped rather than rendered as empty.
            if (rows != null)
            {
                for (int i = 0; i < rows.size(); i++ )
                {
                    doc.writeRawBytes( ((Document2) rows.get( i )).render( indent, curEncoding + "", curVersion ) );
                }
            }

            if (columns != null)
            {
                for (int i = 0; i < columns.size(); i++ )
                {
                    doc.writeRawBytes( ((GroupElement) columns.get( i )).serialize( indent, curEncoding + "", curVersion ) );
                }
            }

            current = notes;
        }

        if (current != null)
        {
            // The loop bound is the notes list even when current points at rows.
            for (int i = 0; i < notes.size(); i++ )
            {
                doc.writeRawBytes( ((PrimaryProfile) notes.get( i )).encode( indent, curEncoding + "", curVersion ) );
                // Without the cache at most one note is written, and the method returns before the
                // element name at the end.
                if (stringCache == null)
                {
                    return doc.getOutput();
                }
            }
        }

        doc.writeOpenTag( indent + NAME_TABLE[ 1 ] );
        return doc.getOutput();
    }


    public static Section3 parse( Node node, int nodeIndex )
        throws XmlException
    {
        Section3 elem = new Section3();
        elem.setNode( node );
        elem.setIndex( nodeIndex );
        NodeList children = node.getChildNodes();
        String[] stringCache = BaseElement.getStringCache();
        int i = 0;
        while (i < children.getLength())
        {
            // Nodes other than elements and attributes, such as text nodes, have a null local name
            // and are ignored when the cache is present.
            String localName = children.item( i ).getLocalName();
            if (stringCache == null)
            {
                // without the string cache only the first child is checked
                if (localName.equals( NAME_TABLE[ 3 ] ))
                {
                    PrimaryProfile note = PrimaryProfile.parse( children.item( i ), nodeIndex );
                    elem.getNotes().add( note );
                }
                break;
            }

            if (localName != null)
            {
                // The else-if chain lets each child feed at most one field, and children with
                // unmatched names are skipped.
                if (children.item( i ).getLocalName().equals( NAME_TABLE[ 3 ] ))
                {
                    UrlElement cap = UrlElement.parse( children.item( i ), nodeIndex );
                    elem.setCaption( cap );
                }
                else if (children.item( i ).getLocalName().equals( NAME_TABLE[ 2 ] ))
                {
                    Document2 chart = Document2.parse( children.item( i ), nodeIndex );
                    elem.getRows().add( chart );
                }
                else if (children.item( i ).getLocalName().equals( NAME_TABLE[ 0 ] ))
                {
                    GroupElement col = GroupElement.parse( children.item( i ), nodeIndex );
                    elem.getColumns().add( col );
                }
                else if (children.item( i ).getLocalName().equals( NAME_TABLE[ 4 ] ))
                {
                    PrimaryProfile note = PrimaryProfile.parse( children.item( i ), nodeIndex );
                    elem.getNotes().add( note );
                }
            }

            i++ ;
        }
        return elem;
    }

}
