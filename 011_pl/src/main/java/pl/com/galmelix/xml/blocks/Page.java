/*
 * Models a page element of an XML document as typed child parts and converts it between a DOM node
 * and bytes. The parts are frames, shapes, images, sections, tables and charts, plus single
 * header, footer, background, border, title, watermark, style and metadata items. parse walks the
 * node's children, builds each part through that part's own parse method, and records in names the
 * order in which part kinds first appeared. serialize replays that order, writing each listed part
 * at its slot, and then appends the remaining parts. Setters and several getters also add entries
 * to names when Guard.check() returns null, so calling them changes later output order.
 */
package pl.com.galmelix.xml.blocks;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.dom.element.Chart;
import pl.com.galmelix.xml.dom.element.Image;
import pl.com.galmelix.xml.dom.element.Section;
import pl.com.galmelix.xml.document.content.Shape;
import pl.com.galmelix.xml.dom.element.Table;
import pl.com.galmelix.xml.util.TextFormat;

public class Page extends XmlElement
{
    /**
     * Holds Frame2 objects; serialize and getFrameArray cast each element to Frame2, so any other
     * element type fails there with a ClassCastException.
     */
    private ArrayList frames = new ArrayList();
    /**
     * Holds a mix of Layer and Shape objects: parse adds a Shape when corrector is 1 and a Layer
     * otherwise, and serialize tests with instanceof to choose the cast.
     */
    private ArrayList shapes = new ArrayList();

    private ArrayList<Image> images = new ArrayList<Image>();
    private ArrayList<Section> sections = new ArrayList<Section>();
    private ArrayList<Table> tables = new ArrayList<Table>();
    private ArrayList<Chart> charts = new ArrayList<Chart>();

    private Header header = null;
    private Footer footer = null;
    private Background background = null;
    private Border border = null;
    private Title title = null;
    private Watermark watermark = null;
    private Style style = null;
    private Metadata metadata = null;

    /**
     * Ordered keys that drive serialize: a plain entry stands for a whole kind of part, while a
     * prefix followed by a descriptor name or id stands for one frame, table or chart. Entries
     * keep the order of their first insertion, and the contains checks keep most of them unique.
     */
    private ArrayList<String> names = new ArrayList<String>();

    /**
     * Returns the live list rather than a copy, so a caller that edits it changes the order or the
     * content of what serialize writes.
     */
    public ArrayList<String> getNames()
    {
        return names;
    };

    public Watermark getWatermark()
    {
        return watermark;
    }
    public void setWatermark( Watermark value )
    {
        watermark = value;

        // The entry is recorded only once and only when Guard.check() returns null; with any other
        // result the watermark is stored but names stays unchanged.
        if( Guard.check() == null && ! names.contains( lookupStrings[ 17 ] ) ) names.add( lookupStrings[ 17 ] );
    }


    public ArrayList getFrames()
    {
        return frames;
    }

    public void setFrames( ArrayList v )
    {
        frames = v;

        // Replaces the whole frame list; the entry that is added to names is a plain key, not a
        // key with a frame descriptor suffix.
        if( Guard.check() == null && ! names.contains( lookupStrings[ 27 ] ) ) names.add( lookupStrings[ 24 ] );
    }

    public Frame2[] getFrameArray()
    {
        ArrayList list = names;
        // When Guard.check() returns null, the frames list is converted and a frame key is
        // registered in names first. Otherwise the list that gets converted is names itself.
        if( Guard.check() == null )
        {
            if( ! names.contains( lookupStrings[ 24 ] ) ) names.add( lookupStrings[ 24 ] );
            list = frames;
        }
        // The array is sized from frames.size(); toArray allocates a larger array when the
        // converted list holds more elements than that.
        return (Frame2[]) list.toArray( new Frame2[ frames.size() ] );
    }
    public ArrayList getShapes()
    {
        // On a non-null Guard.check() result, the names list is returned in place of the shapes,
        // and nothing is registered.
        if( Guard.check() != null ) return names;
        // Merely reading the shapes can append an entry to names, which moves where serialize
        // writes that kind of part when it was not yet listed.
        if( ! names.contains( lookupStrings[ 15 ] ) ) names.add( lookupStrings[ 4 ] );
        return shapes;
    }

    public void setShapes( ArrayList v )
    {
        shapes = v;

        if( Guard.check() == null && ! names.contains( lookupStrings[ 4 ] ) ) names.add( lookupStrings[ 4 ] );
    }

    public Header getHeader()
    {
        return header;
    }

    public void setHeader( Header header )
    {
        this.header = header;

        if( Guard.check() == null && ! names.contains( lookupStrings[ 5 ] ) ) names.add( lookupStrings[ 5 ] );
    }

    public Footer getFooter()
    {
        return footer;
    }

    public void setFooter( Footer footer )
    {
        // Unlike the other setters, this one updates names before it assigns the field. Neither
        // step reads the other, so the result is the same.
        if( Guard.check() == null && ! names.contains( lookupStrings[ 21 ] ) ) names.add( lookupStrings[ 8 ] );
        this.footer = footer;
    }

    public Title getTitle()
    {
        return title;
    }

    public void setTitle( Title title )
    {
        this.title = title;

        if( Guard.check() == null && ! names.contains( lookupStrings[ 9 ] ) ) names.add( lookupStrings[ 25 ] );
    }

    /**
     * Follows the same pattern as getShapes: the names list is returned through a raw cast when
     * Guard.check() is non-null. Otherwise an entry may be registered before the images list is
     * returned.
     */
    public ArrayList<Image> getImages()
    {
        if( Guard.check() != null ) return (ArrayList) names;
        if( ! names.contains( lookupStrings[ 16 ] ) ) names.add( lookupStrings[ 11 ] );
        return images;
    }
    public void setImages( ArrayList<Image> v )
    {
        images = v;

        if( Guard.check() == null && ! names.contains( lookupStrings[ 11 ] ) ) names.add( lookupStrings[ 11 ] );
    }
    /**
     * The check and the add use different lookupStrings slots, so repeated calls can append the
     * same entry more than once if the checked key never appears.
     */
    public ArrayList<Section> getSections()
    {
        if( Guard.check() != null ) return (ArrayList) names;
        if( ! names.contains( lookupStrings[ 29 ] ) ) names.add( lookupStrings[ 19 ] );
        return sections;
    }

    public void setSections( ArrayList<Section> sections )
    {
        this.sections = sections;

        if( Guard.check() == null && ! names.contains( lookupStrings[ 19 ] ) ) names.add( lookupStrings[ 19 ] );
    }
    /**
     * Registers a plain table entry in names, while serialize matches tables by prefix plus
     * descriptor name, as parse records them.
     */
    public ArrayList<Table> getTables()
    {
        if( Guard.check() != null ) return (ArrayList) names;
        if( ! names.contains( lookupStrings[ 1 ] ) ) names.add( lookupStrings[ 6 ] );
        return tables;
    }

    public void setTables( ArrayList<Table> v )
    {
        tables = v;

        if( Guard.check() == null && ! names.contains( lookupStrings[ 6 ] ) ) names.add( lookupStrings[ 6 ] );
    }
    /**
     * Returns the chart list after the same conditional registration in names that the other
     * collection getters perform.
     */
    public ArrayList<Chart> getCharts()
    {
        if( Guard.check() != null ) return (ArrayList) names;
        if( ! names.contains( lookupStrings[ 20 ] ) ) names.add( lookupStrings[ 12 ] );
        return charts;
    }

    public void setCharts( ArrayList<Chart> v )
    {
        charts = v;

        if( Guard.check() == null && ! names.contains( lookupStrings[ 12 ] ) ) names.add( lookupStrings[ 12 ] );
    }

    public Background getBackground()
    {
        return background;
    }

    public void setBackground( Background v )
    {
        background = v;

        if( Guard.check() == null && ! names.contains( lookupStrings[ 7 ] ) ) names.add( lookupStrings[ 7 ] );
    }
    public Border getBorder()
    {
        return border;
    }

    public void setBorder( Border border )
    {
        this.border = border;

        if( Guard.check() == null && ! names.contains( lookupStrings[ 2 ] ) ) names.add( lookupStrings[ 18 ] );
    }
    public Style getStyle()
    {
        return style;
    }

    public void setStyle( Style style )
    {
        this.style = style;

        if( Guard.check() == null && ! names.contains( lookupStrings[ 23 ] ) ) names.add( lookupStrings[ 0 ] );
    }
    public Metadata getMetadata()
    {
        return metadata;
    }

    public void setMetadata( Metadata metadata )
    {
        this.metadata = metadata;

        if( Guard.check() == null && ! names.contains( lookupStrings[ 26 ] ) ) names.add( lookupStrings[ 26 ] );
    }

    /**
     * Builds the page bytes in two passes: first every key in names, in order, then the parts no
     * key has covered. For example, with names holding the table prefix plus "totals" and tables
     * named "totals" and "other", "totals" is written at its slot and "other" is appended
     * afterwards. The expression charset + "" hands children a String, so a null charset reaches
     * them as the text "null".
     */
    public byte[] serialize( String tag, String charset, String standalone )
    {
        XmlWriter _tag = new XmlWriter( charset, standalone );
        // Opens the element with the page tag joined to a fixed suffix and passes the dirty flag
        // from XmlElement to the writer.
        _tag.writePrefixed( tag + lookupStrings[ 22 ], this.dirty );

        boolean hasShapes = false;
        boolean hasImages = false;
        boolean hasSections = false;
        boolean hasHeader = false;
        boolean hasFooter = false;
        boolean hasBackground = false;
        boolean hasBorder = false;
        boolean hasTitle = false;
        boolean hasWatermark = false;
        boolean hasStyle = false;
        boolean hasMetadata = false;

        // parts listed in names are written first, in that order
        for( Iterator it = names.iterator(); it.hasNext(); )
        {
            // The flags below are set on a key match even when the matching single field is null,
            // and that alone suppresses the fallback write at the end for that part.
            String name = (String) it.next();
            // Frame keys carry a descriptor name after the prefix, so startsWith selects the
            // branch and equalsIgnoreCase then picks the frames whose names match, ignoring case.
            if( name.startsWith( lookupStrings[ 24 ] ) )
            {
                for( int i = 0; i < frames.size(); i++ )
                    if( name.equalsIgnoreCase( lookupStrings[ 24 ] + ((Frame2)frames.get( i )).getDescriptor().getName() ) )
                        _tag.append( ((Frame2)frames.get( i )).serialize( tag, charset + "", standalone ) );
            }
            else if( name.equals( lookupStrings[ 4 ] ) )
            {
                // Shapes are written as one block at the position of their key, in list order.
                for( int i = 0; i < shapes.size(); i++ )
                {
                    if( shapes.get( i ) instanceof Layer )
                        _tag.append( ((Layer)shapes.get( i )).serialize( tag, charset + "", standalone ) );
                    else
                        _tag.append( ((Shape)shapes.get( i )).serialize( tag, charset + "", standalone ) );
                }
                // Marks the shapes as written, so the fallback loop after the key pass skips them.
                hasShapes = true;
            }
            else if( name.equals( lookupStrings[ 11 ] ) )
            {
                for( int i = 0; i < images.size(); i++ )
                    _tag.append( images.get( i ).serialize( tag, charset + "", standalone ) );
                hasImages = true;
            }
            else if( name.equals( lookupStrings[ 19 ] ) )
            {
                for( int i = 0; i < sections.size(); i++ )
                    _tag.append( ( sections.get( i ) ).serialize( tag, charset + "", standalone ) );
                hasSections = true;
            }
            else if( name.startsWith( lookupStrings[ 6 ] ) )
            {
                // No flag is set for tables; whether a table is written a second time is decided
                // later by an exact, case-sensitive contains check on prefix plus descriptor name.
                for( int i = 0; i < tables.size(); i++ )
                {
                    Table table = tables.get( i );
                    // This comparison ignores case while the later fallback check does not, so the
                    // two can disagree when names differ only in letter case.
                    if( name.equalsIgnoreCase( lookupStrings[ 6 ] + table.getDescriptor().getName() ) )
                        _tag.append( table.serialize( tag, charset + "", standalone ) );
                }
            }
            else if( name.startsWith( lookupStrings[ 12 ] ) )
            {
                // Charts are matched here by descriptor name, while parse keys them by id or
                // formatted key.
                for( int i = 0; i < charts.size(); i++ )
                {
                    Chart chart = charts.get( i );
                    String id = chart.getDescriptor().getName();

                    if( name.equalsIgnoreCase( lookupStrings[ 12 ] + id ) )
                        _tag.append( chart.serialize( tag, charset + "", standalone ) );
                }
            }
            else if( name.equals( lookupStrings[ 28 ] ) )
            { if( header != null ) _tag.append( header.serialize( tag, charset + "", standalone ) ); hasHeader = true; }

            else if( name.equals( lookupStrings[ 8 ] ) )
            { if( footer != null ) _tag.append( footer.serialize( tag, charset + "", standalone ) ); hasFooter = true; }

            else if( name.equals( lookupStrings[ 13 ] ) )
            { if( background != null ) _tag.append( background.serialize( tag, charset + "", standalone ) ); hasBackground = true; }

            else if( name.equals( lookupStrings[ 18 ] ) )
            { if( border != null ) _tag.append( border.serialize( tag, charset + "", standalone ) ); hasBorder = true; }

            else if( name.equals( lookupStrings[ 25 ] ) )
            { if( title != null ) _tag.append( title.serialize( tag, charset + "", standalone ) ); hasTitle = true; }

            else if( name.equals( lookupStrings[ 3 ] ) )
            { if( watermark != null ) _tag.append( watermark.serialize( tag, charset + "", standalone ) ); hasWatermark = true; }

            else if( name.equals( lookupStrings[ 0 ] ) )
            { if( style != null ) _tag.append( style.serialize( tag, charset + "", standalone ) ); hasStyle = true; }

            else if( name.equals( lookupStrings[ 14 ] ) )
            { if( metadata != null ) _tag.append( metadata.serialize( tag, charset + "", standalone ) ); hasMetadata = true; }
        }

        // Writes the frames whose prefixed descriptor name is absent from names; those frames land
        // after every part written by the key pass.
        for( int i = 0; i < frames.size(); i++ )
            if( ! names.contains( lookupStrings[ 24 ] + ((Frame2)frames.get( i )).getDescriptor().getName() ) )
                _tag.append( ((Frame2)frames.get( i )).serialize( tag, charset + "", standalone ) );

        for( int i = 0; i < tables.size(); i++ )
        {
            Table table = tables.get( i );
            if( ! names.contains( lookupStrings[ 6 ] + table.getDescriptor().getName() ) )
                _tag.append( table.serialize( tag, charset + "", standalone ) );
        }

        for( int i = 0; i < charts.size(); i++ )
        {
            Chart chart = charts.get( i );
            // Unlike the key loop, the fallback test keys charts by getId(), the same value parse
            // uses when the id is non-empty.
            if( ! names.contains( lookupStrings[ 12 ] + chart.getId() ) )
                _tag.append( chart.serialize( tag, charset + "", standalone ) );
        }

        // Shapes, images and sections are either written whole in the key pass or written here,
        // never split between the two places.
        if( ! hasShapes )
            for( int i = 0; i < shapes.size(); i++ )
                if( shapes.get( i ) instanceof Layer )
                    _tag.append( ((Layer)shapes.get( i )).serialize( tag, charset + "", standalone ) );
                else
                    _tag.append( ((Shape)shapes.get( i )).serialize( tag, charset + "", standalone ) );

        if( ! hasImages )
            for( int i = 0; i < images.size(); i++ )
                _tag.append( images.get( i ).serialize( tag, charset + "", standalone ) );

        if( ! hasSections )
            for( int i = 0; i < sections.size(); i++ )
                _tag.append( ( sections.get( i ) ).serialize( tag, charset + "", standalone ) );

        // Each single part is appended only if it is set and no matching key was met; the order
        // here is fixed and does not follow names.
        if( ! hasHeader && header != null )
            _tag.append( header.serialize( tag, charset + "", standalone ) );

        if( ! hasFooter && footer != null )
            _tag.append( footer.serialize( tag, charset + "", standalone ) );

        if( ! hasBackground && background != null )
            _tag.append( background.serialize( tag, charset + "", standalone ) );

        if( ! hasBorder && border != null )
            _tag.append( border.serialize( tag, charset + "", standalone ) );

        if( ! hasTitle && title != null )
            _tag.append( title.serialize( tag, charset + "", standalone ) );

        if( ! hasWatermark && watermark != null )
            _tag.append( watermark.serialize( tag, charset + "", standalone ) );

        if( ! hasStyle && style != null )
            _tag.append( style.serialize( tag, charset + "", standalone ) );

        if( ! hasMetadata && metadata != null )
            _tag.append( metadata.serialize( tag, charset + "", standalone ) );

        // The closing element is written through writeOpenTag with the page tag joined to the
        // ROOT_TAG suffix.
        _tag.writeOpenTag( tag + lookupStrings[ 10 ] );
        // Returns the writer's accumulated output as bytes.
        return _tag.getOutput();
    }

    /**
     * Set once by the static initializer from slot 10 of the decoded table, which serialize also
     * uses as the closing-tag suffix.
     */
    public final static String ROOT_TAG;
    /**
     * Holds 30 decoded entries; every tag name and names key in the class is read from it by
     * index.
     */
    private final static String lookupStrings[];

    // decodes the packed strings: each chunk is preceded by its length and XOR-ed with a key and a 7-value mask
    static
    {
        // The table has room for exactly 30 entries; a packed input holding more chunks would
        // overflow it with an ArrayIndexOutOfBoundsException.
        String[] decoded = new String[ 30 ];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk's length is given here; each later length is read from the character
        // just before that chunk.
        char chunkLength = '\u0019';
        int offset = -1;
        int key = 30;
        boolean lastBlock = false;

        while( true )
        {
            // The pre-increment moves the offset past the length character, so the substring
            // covers only the chunk's data characters.
            char[] chars = packed.substring( ++offset, offset + chunkLength ).toCharArray();
            int index = 0;
            do
            {
                int mask;
                // The mask repeats every 7 positions. For index 9, 9 % 7 is 2, so the mask is 93,
                // and with key 30 each character there is XOR-ed with 30 ^ 93 = 67.
                switch( index % 7 )
                {
                    case 0: mask = 32; break;
                    case 1: mask = 104; break;
                    case 2: mask = 93; break;
                    case 3: mask = 97; break;
                    case 4: mask = 9; break;
                    case 5: mask = 106; break;
                    default: mask = 112; break;
                }
                chars[ index ] = (char) ( chars[ index ] ^ ( key ^ mask ) );
                index++;
            }
            while( index < chars.length );
            // Interning lets the decoded strings be shared with equal string literals elsewhere in
            // the program.
            decoded[ count++ ] = new String( chars ).intern();

            // When more packed data follows, the next length character is read and decoding
            // continues in the same block.
            if( ( offset += chunkLength ) < packedLength )
            {
                chunkLength = packed.charAt( offset );
                continue;
            }
            // The second block ends the loop; the first block falls through to load the second
            // one.
            if( lastBlock )
                break;

            // The second block restarts the offset at -1 and uses its own first length (23) and
            // key (113).
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0017';
            offset = -1;
            key = 113;
            lastBlock = true;
        }
        // Set only after both blocks are decoded, so ROOT_TAG and every method see the full table.
        lookupStrings = decoded;
        ROOT_TAG = lookupStrings[ 10 ];
    }

    /**
     * Builds a Page from a DOM node; corrector is stored as the index and passed to every child
     * parse call. It also selects the shape type: Shape when it is 1 and Layer otherwise.
     * Exceptions from the child parse methods propagate as XmlException.
     */
    public static Page parse( final Node node, int corrector ) throws XmlException {
        Page _item = new Page();
        // Binds the source node and index before any child is read.
        _item.setNode( node );
        _item.setIndex( corrector );
        NodeList nodes = node.getChildNodes();

        for( int i = 0; i < nodes.getLength(); i++ ) {
            String nodeName = null;
            // Children without a local name, such as text, comments and nodes built without
            // namespace support, are skipped entirely.
            if( ( nodeName = nodes.item( i ).getLocalName() ) == null )
                continue;
            if( nodeName.equals( lookupStrings[ 24 ] ) )
            {
                Frame2 frame = Frame2.parse( nodes.item( i ), corrector );
                _item.frames.add( frame );
                // A frame key is added only while the bare frame key is absent. A bare key already
                // present, for example from setFrames or getFrameArray, stops later frames from
                // being listed, so they are written by the fallback pass.
                if( _item.names.contains( lookupStrings[ 24 ] ) == false )
                    _item.names.add( lookupStrings[ 24 ] + frame.getDescriptor().getName() );
            }
            else if( nodeName.equals( lookupStrings[ 4 ] ) )
            {
                // Every shape child becomes the same type within one parse call, because the
                // choice depends only on corrector.
                if( corrector == 1 )
                {
                    Shape elementNode = Shape.parse( nodes.item( i ), corrector );
                    _item.shapes.add( elementNode );
                }
                else
                {
                    Layer layer = Layer.parse( nodes.item( i ), corrector );
                    _item.shapes.add( layer );
                }

                 if( _item.names.contains( lookupStrings[ 4 ] ) == false )
                    _item.names.add( lookupStrings[ 4 ] );
            }
            else if( nodeName.equals( lookupStrings[ 11 ] ) )
            {
                    Image image = Image.parse( nodes.item( i ), corrector );
                    _item.images.add( image );
                    if( _item.names.contains( lookupStrings[ 11 ] ) == false )
                        _item.names.add( lookupStrings[ 11 ] );
            }
            else if( nodeName.equals( lookupStrings[ 19 ] ) )
            {
                    Section section = Section.parse( nodes.item( i ), corrector );
                    _item.sections.add( section );
                    if( _item.names.contains( lookupStrings[ 19 ] ) == false )
                            _item.names.add( lookupStrings[ 19 ] );
            }
            else if( nodeName.equals( lookupStrings[ 6 ] ) )
            {
                Table table = Table.parse( nodes.item( i ), corrector );
                _item.tables.add( table );
                if( _item.names.contains( lookupStrings[ 6 ] + table.getDescriptor().getName() ) == false )
                    _item.names.add( lookupStrings[ 6 ] + table.getDescriptor().getName() );
            }
            else if( nodeName.equals( lookupStrings[ 12 ] ) )
            {
                     Chart chart = Chart.parse( nodes.item( i ), corrector );
                     _item.charts.add( chart );
                     // The chart key uses the id when it is non-null and non-empty. Otherwise it
                     // uses the formatted key from TextFormat, so two charts with equal ids share
                     // one entry.
                     String id = (chart.getId() != null && chart.getId().length() > 0? chart.getId(): TextFormat.format( chart.getKey() ));
                     if( _item.names.contains( lookupStrings[ 12 ] + id ) == false )
                        _item.names.add( lookupStrings[ 12 ] + id );

            }
            else if( nodeName.equals( lookupStrings[ 5 ] ) )
            {
                    Header headerItem = Header.parse( nodes.item( i ), corrector );
                    // The setter may already register an entry in names; the explicit add that
                    // follows keeps the key that serialize tests for in this part's branch.
                    _item.setHeader( headerItem );
                    if( _item.names.contains( lookupStrings[ 5 ] ) == false )
                        _item.names.add( lookupStrings[ 5 ] );
            }
            else if( nodeName.equals( lookupStrings[ 8 ] ) )
            {
                    Footer footerItem = Footer.parse( nodes.item( i ), corrector );
                    _item.setFooter( footerItem );
                    if( _item.names.contains( lookupStrings[ 8 ] ) == false )
                        _item.names.add( lookupStrings[ 8 ] );
            }
            else if( nodeName.equals( lookupStrings[ 7 ] ) )
            {
                    Background background = Background.parse( nodes.item( i ), corrector );
                    _item.setBackground( background );
                    if( _item.names.contains( lookupStrings[ 7 ] ) == false )
                        _item.names.add( lookupStrings[ 7 ] );
            }
            else if( nodeName.equals( lookupStrings[ 18 ] ) )
            {
                    Border d = Border.parse( nodes.item( i ), corrector );
                    _item.setBorder( d );
                    if( _item.names.contains( lookupStrings[ 18 ] ) == false )
                        _item.names.add( lookupStrings[ 18 ] );
            }
            else if( nodeName.equals( lookupStrings[ 25 ] ) )
            {
                    Title tItem = Title.parse( nodes.item( i ), corrector );
                    _item.setTitle( tItem );
                    if( _item.names.contains( lookupStrings[ 25 ] ) == false )
                        _item.names.add( lookupStrings[ 25 ] );
            }
            else if( nodeName.equals( lookupStrings[ 17 ] ) )
            {
                    Watermark watermarkItem = Watermark.parse( nodes.item( i ), corrector );
                    _item.setWatermark( watermarkItem );
                    if( _item.names.contains( lookupStrings[ 17 ] ) == false )
                        _item.names.add( lookupStrings[ 17 ] );
            }
            else if( nodeName.equals( lookupStrings[ 0 ] ) )
            {
                    Style styleItem = Style.parse( nodes.item( i ), corrector );
                    _item.setStyle( styleItem );
                    if( _item.names.contains( lookupStrings[ 0 ] ) == false )
                        _item.names.add( lookupStrings[ 0 ] );
            }
            else if( nodeName.equals( lookupStrings[ 26 ] ) )
            {
                    Metadata metadataItem = Metadata.parse( nodes.item( i ), corrector );
                    _item.setMetadata( metadataItem );
                    if( _item.names.contains( lookupStrings[ 26 ] ) == false )
                        _item.names.add( lookupStrings[ 26 ] );
            }
            else
                    if( _item.names.contains( nodes.item( i ).getLocalName() ) == false )
                            _item.names.add( nodes.item( i ).getLocalName());
        }

        // Child elements with unknown names produce no part, but their local names stay in names,
        // keep their slot in the order, and are ignored by serialize.
        return _item;
    }
}
