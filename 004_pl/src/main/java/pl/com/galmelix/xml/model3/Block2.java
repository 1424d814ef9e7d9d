package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Block2 extends NodeHolder
{

    private HeaderBlock header = null;


    private FooterBlock footer = null;


    private BodyBlock body = null;


    private SidebarBlock sidebar = null;


    /**
     * getter for header
     * 
     */
    public HeaderBlock getHeader()
    {
        return header;
    }


    /**
     * setter for header
     * 
     */
    public void setHeader( HeaderBlock header )
    {
        this.header = header;
    }


    /**
     * getter for sidebar
     * 
     */
    public SidebarBlock getSidebar()
    {
        return sidebar;
    }


    /**
     * setter for sidebar
     * 
     */
    public void setSidebar( SidebarBlock sidebar )
    {
        this.sidebar = sidebar;
    }


    /**
     * getter for body
     * 
     */
    public BodyBlock getBody()
    {
        return body;
    }


    /**
     * setter for body
     * 
     */
    public void setBody( BodyBlock body )
    {
        this.body = body;
    }


    /**
     * getter for footer
     * 
     */
    public FooterBlock getFooter()
    {
        return footer;
    }


    /**
     * setter for footer
     * 
     */
    public void setFooter( FooterBlock footer )
    {
        this.footer = footer;
    }


    private static final String[] NAME_TABLE;


    public static final String ELEMENT_NAME;


    static
    {
        String[] table = new String[ 6 ];
        int count = 0;
        // two encoded blocks, each a run of chunks with the length of the next chunk between them
        String data = "";
        int length = data.length();
        char chunkLength = '\u0018';
        int pos = -1;
        while (true)
        {
            pos++ ;
            table[ count++ ] = decode( data.substring( pos, pos + chunkLength ), 118 );
            pos += chunkLength;
            if (pos >= length)
            {
                break;
            }
            chunkLength = data.charAt( pos );
        }

        data = "";
        length = data.length();
        chunkLength = '\u0004';
        pos = -1;
        while (true)
        {
            pos++ ;
            table[ count++ ] = decode( data.substring( pos, pos + chunkLength ), 7 );
            pos += chunkLength;
            if (pos >= length)
            {
                break;
            }
            chunkLength = data.charAt( pos );
        }

        NAME_TABLE = table;
        ELEMENT_NAME = NAME_TABLE[ 0 ];
    }


    private static String decode( String chunk, int key )
    {
        char[] chars = chunk.toCharArray();
        int pos = 0;
        do
        {
            int mask;
            switch (pos % 7)
            {
                case 0:
                    mask = 127;
                    break;
                case 1:
                    mask = 66;
                    break;
                case 2:
                    mask = 17;
                    break;
                case 3:
                    mask = 14;
                    break;
                case 4:
                    mask = 114;
                    break;
                case 5:
                    mask = 107;
                    break;
                default:
                    mask = 110;
                    break;
            }
            chars[ pos ] = (char) (chars[ pos ] ^ (key ^ mask));
            pos++ ;
        }
        while (pos < chars.length);
        return new String( chars ).intern();
    }


    public byte[] render( String indent, String curEncoding, String curVersion )
    {
        XmlWriter doc = new XmlWriter( curEncoding, curVersion );
        String[] stringCache = BaseElement.getStringCache();
        doc.writePrefixed( indent + NAME_TABLE[ 5 ], modified );

        if (stringCache != null && header != null)
        {
            doc.writeRawBytes( header.render( indent, curEncoding + "", curVersion ) );
        }

        if (stringCache != null && footer != null)
        {
            doc.writeRawBytes( footer.render( indent, curEncoding + "", curVersion ) );
        }

        if (stringCache != null && body != null)
        {
            doc.writeRawBytes( body.render( indent, curEncoding + "", curVersion ) );
        }

        if (sidebar != null)
        {
            doc.writeRawBytes( sidebar.render( indent, curEncoding + "", curVersion ) );
        }

        doc.writeOpenTag( indent + NAME_TABLE[ 0 ] );
        return doc.getOutput();
    }


    public static Block2 parse( Node node, int nodeIndex )
        throws XmlException
    {
        String[] stringCache = BaseElement.getStringCache();
        Block2 elem = new Block2();
        elem.setNode( node );
        elem.setIndex( nodeIndex );
        NodeList children = node.getChildNodes();
        int i = 0;
        while (i < children.getLength())
        {
            String localName = children.item( i ).getLocalName();
            if (stringCache == null)
            {
                // without the string cache only the first child is checked
                if (localName.equals( NAME_TABLE[ 4 ] ))
                {
                    elem.setSidebar( SidebarBlock.parse( children.item( i ), nodeIndex ) );
                }
                break;
            }

            if (localName != null)
            {
                if (children.item( i ).getLocalName().equals( NAME_TABLE[ 4 ] ))
                {
                    elem.setHeader( HeaderBlock.parse( children.item( i ), nodeIndex ) );
                }

                if (children.item( i ).getLocalName().equals( NAME_TABLE[ 2 ] ))
                {
                    elem.setFooter( FooterBlock.parse( children.item( i ), nodeIndex ) );
                }

                if (children.item( i ).getLocalName().equals( NAME_TABLE[ 1 ] ))
                {
                    elem.setBody( BodyBlock.parse( children.item( i ), nodeIndex ) );
                }

                if (children.item( i ).getLocalName().equals( NAME_TABLE[ 3 ] ))
                {
                    elem.setSidebar( SidebarBlock.parse( children.item( i ), nodeIndex ) );
                }
            }

            i++ ;
        }
        return elem;
    }

}
