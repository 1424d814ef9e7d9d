/*
 * Pairs a ProviderSettings element with a ResourceElement storage element. It reads both from the
 * children of one DOM node and writes them back out as XML bytes. parse stores the source node,
 * walks the children by local name and hands each match to that child type's own parser. encode
 * runs one XmlWriter through a leading text, the element name, the two children's encoded bytes
 * and the element name again. Both fields start as null and change only through the setters or
 * parse.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements2.ResourceElement;

public class HardwareProviderSettings extends XmlNodeHolder
{
    public static String elementName = decode( "" );
    
    private static final String[] strings = new String[] { decode( "" ), decode( "" ) };
    
    private ProviderSettings providerSettings = null;
    private ResourceElement storage = null;
    
    public HardwareProviderSettings()
    {
    }

    public ProviderSettings getProviderSettings()
    {
        return providerSettings;
    }

    public void setProviderSettings( ProviderSettings providerSettings )
    {
        this.providerSettings = providerSettings;
    }

    public ResourceElement getStorage()
    {
        return storage;
    }

    public void setStorage( ResourceElement storage )
    {
        this.storage = storage;
    }
    
    /**
     * Writes provider settings before storage whatever their parsed order, passing prefix and
     * indent unchanged to both child encoders. Both fields must be non-null before this is called.
     */
    public byte[] encode( String prefix, String indent )
    {
        XmlWriter channel = new XmlWriter( prefix, indent );
        channel.writeText( strings[ 1 ], true );
        channel.writeIndentedLine( elementName, active );
        
        channel.writeRawBytes( providerSettings.encode( prefix + "", indent ) );
        channel.writeRawBytes( storage.loadBytes( prefix + "", indent ) );
        
        channel.writeOpenTag( elementName );
        
        byte[] data = channel.toBytes();
        return data;
    }

    public static HardwareProviderSettings parse( Node hardwareProviderSettingsNode ) throws XmlException
    {
        HardwareProviderSettings hardwareProviderSettings = new HardwareProviderSettings();
        // The source node is stored in the inherited holder before any children are read.
        hardwareProviderSettings.setNode( hardwareProviderSettingsNode );
        
        NodeList list = hardwareProviderSettingsNode.getChildNodes();
        for ( int i = 0; i < list.getLength(); i++ )
        {
            String tmp_str = list.item( i ).getLocalName();
            
            if ( tmp_str == null )
                continue;
            
            // A child named ProviderSettings.elementName becomes the provider settings, and one
            // named strings[0] becomes the storage. A later duplicate replaces an earlier one, and
            // other children are ignored.
            if ( list.item( i ).getLocalName().equals( ProviderSettings.elementName ) )
                hardwareProviderSettings.setProviderSettings( ProviderSettings.parse( list.item( i ) ) );
            
            else if ( list.item( i ).getLocalName().equals( strings[ 0 ] ) )
                hardwareProviderSettings.setStorage( ResourceElement.parseResource( list.item( i ) ) );
        }
        
        return hardwareProviderSettings;
    }
    
    // Unmasks a string constant stored in XOR-masked form.
    private static String decode( String masked )
    {
        char[] chars = masked.toCharArray();
        // A one-character input is XORed once with 0x75 before the loop, so its only character
        // ends up with a different net key from position 0 of longer strings.
        if ( chars.length == 1 )
            chars[ 0 ] ^= 0x75;
        
        // Keys cycle by index modulo 5. The result is interned so equal names share one instance.
        for ( int i = 0; i < chars.length; i++ )
        {
            int key;
            switch ( i % 5 )
            {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[ i ] = ( char ) ( chars[ i ] ^ key );
        }
        
        return new String( chars ).intern();
    }
}
