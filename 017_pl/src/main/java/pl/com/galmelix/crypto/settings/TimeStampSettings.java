/*
 * Holds a time-stamp service configuration: a host, an optional policy, optional authorisation
 * text and an optional ParserContext source, read from a DOM element and written back as XML
 * bytes. parse takes the authorisation from an attribute and the other values from child elements
 * matched by local name. encode writes them in a fixed order. toTimeStampingProperties and
 * isAuthorised turn the stored text into a boolean by the same rule. The class does not extend
 * XmlNodeHolder and keeps no reference to the node it parsed.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.AbstractValue;

public class TimeStampSettings 
{
    public static final String elementName = decode( "" );
    
    private static final String[] strings = new String[] { decode( "" ), decode( "" ), decode( "" ) };
    
    private static String policyTag = decode( "" );
    private static String hostTag = decode( "" );
    
    private String timeStampHost;
    private String policy;
    /**
     * Null means the attribute was absent, which both isAuthorised and toTimeStampingProperties
     * treat as authorised.
     */
    private String authorisation = null;
    
    private ParserContext source = null;
    
    public ParserContext getSource()
    {
        return source;
    }

    public void setSource( ParserContext source )
    {
        this.source = source;
    }

    public String getPolicy()
    {
        return policy;
    }
    public void setPolicy( String policy )
    {
        this.policy = policy;
    }
    public String getTimeStampHost()
    {
        return timeStampHost;
    }
    public void setTimeStampHost( String timeStampHost )
    {
        this.timeStampHost = timeStampHost;
    }
    
    /**
     * Writes the authorisation attribute only when it is non-null. The source follows only when
     * set, then the host element, which is always written, then the policy element only when a
     * policy is set. The outer element name is written again last.
     */
    public byte[] encode( String indent ) throws Exception
    {
        XmlWriter write = new XmlWriter( "", indent );
        write.writeIndentedLine( elementName, true );
        write.writeIndented( elementName );
        if ( authorisation != null )
            write.writeAttribute( strings[ 0 ], authorisation );
        
        write.writeIndent( true );
        
        // The source encodes itself with the same indent, and its bytes are copied in unchanged.
        if ( source != null )
            write.writeRawBytes( source.encode( indent ) );
 
        write.writeIndentedLine( hostTag, false );
        write.writeEscaped( timeStampHost );
        write.writeOpenTag( hostTag );
            
        if ( policy != null )
        {
            write.writeIndentedLine( policyTag, false );
            write.writeEscaped( policy );
            write.writeOpenTag( policyTag );
        }
        
        write.writeOpenTag( elementName ); 
        
        byte[] data = write.toBytes();

        return data;
    }
    
    /**
     * Returns a fresh instance. Later duplicates of the host or policy element overwrite earlier
     * ones, a child named strings[1] is parsed whole as the source, and other children are
     * ignored.
     */
    public static TimeStampSettings parse( Node timeStampSettingsNode ) throws Exception
    {
        TimeStampSettings timeStampSettings = new TimeStampSettings();
        
        NamedNodeMap attributes = timeStampSettingsNode.getAttributes();
        Node timeStampSettingsNodeValue = attributes.getNamedItem( strings[ 0 ] );
        // getNamedItem returns null when the attribute is missing, which leaves authorisation null
        // and so counts as authorised.
        if ( timeStampSettingsNodeValue != null )
        {
            timeStampSettings.setAuthorisation( attributes.getNamedItem( strings[ 0 ] ).getNodeValue() );
        }
        
        Node element = null;
        
        NodeList list = timeStampSettingsNode.getChildNodes();
        for ( int i = 0; i < list.getLength(); i++ )
        {
            String tmp_str = list.item( i ).getLocalName();

            // Text and comment children have no local name and are skipped before the name checks.
            if ( tmp_str == null )
                continue;

            if ( list.item( i ).getLocalName().equals( policyTag ) )
            {
                element = list.item( i );
                String value;
                NodeList childrenList = element.getChildNodes();
                // Only the first child node is read, so the policy is expected as the element's
                // direct text. The host branch below relies on the same assumption.
                Node childNode = childrenList.item( 0 );
                value = AbstractValue.readValue( childNode );
                
                timeStampSettings.setPolicy( value );
            }
            else if ( list.item( i ).getLocalName().equals( hostTag ) )
            {
                element = list.item( i );
                String value;
                NodeList childrenList = element.getChildNodes();
                Node childNode = childrenList.item( 0 );
                value = AbstractValue.readValue( childNode );
                
                timeStampSettings.setTimeStampHost( value );
            }
            else if ( list.item( i ).getLocalName().equals( strings[ 1 ] ) )
                timeStampSettings.setSource( ParserContext.parse( list.item( i ) ) );
        }
        
        return timeStampSettings;
    }
    
    /**
     * Copies the policy and host unchanged and derives the authorisation flag. An absent value
     * gives true, a value whose upper-case form equals strings[2] gives false, and anything else
     * gives true. For example, a value that differs from strings[2] only in letter case still
     * gives false.
     */
    public TimeStampingProperties toTimeStampingProperties()
    {
        TimeStampingProperties timeStampingProperties = new TimeStampingProperties();
        
        timeStampingProperties.setPolicy( policy );
        timeStampingProperties.setTimeStampHost( timeStampHost );
        if ( authorisation == null )
        {
            timeStampingProperties.setAuthorisation( true );
            return timeStampingProperties;
        }
        
        if ( authorisation.toUpperCase().equals( strings[ 2 ] ) )
        {
            timeStampingProperties.setAuthorisation( false );
            return timeStampingProperties;
        }
        
        timeStampingProperties.setAuthorisation( true );
        
        return timeStampingProperties;
    }
    
    public void setAuthorisation( String authorised )
    {
        this.authorisation = authorised;
    }
    
    /**
     * Applies the same rule as toTimeStampingProperties, so the two must be changed together to
     * stay consistent.
     */
    public boolean isAuthorised()
    {
        if ( authorisation == null )
            return true;
        
        if ( authorisation.toUpperCase().equals( strings[ 2 ] ) )
            return false;
        
        return true;
    }
    
    // Unmasks a string constant stored in XOR-masked form.
    private static String decode( String masked )
    {
        char[] chars = masked.toCharArray();
        // A one-character input is XORed once with 0x78 before the loop, so its only character
        // gets a different net key from position 0 of longer strings.
        if ( chars.length == 1 )
            chars[ 0 ] ^= 0x78;
        
        // Keys cycle by index modulo 5. The result is interned so equal tag names share one
        // instance.
        for ( int i = 0; i < chars.length; i++ )
        {
            int key;
            switch ( i % 5 )
            {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[ i ] = ( char ) ( chars[ i ] ^ key );
        }
        
        return new String( chars ).intern();
    }
}
