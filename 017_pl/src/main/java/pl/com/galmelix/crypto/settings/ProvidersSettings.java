/*
 * Collects hardware and software provider entries parsed from a DOM node, writes them back as XML,
 * and turns them into a ProvidersDescription of named providers with storage URIs. parse sorts the
 * children by local name into two lists, with ErrorHandlerImpl entries as software providers and
 * HardwareProviderSettings entries as hardware providers. encode and toProvidersDescription both
 * read those lists through the typed array views. The getters and setters hand out and accept the
 * list objects themselves, so a caller that changes them changes what encoding and conversion
 * read.
 */
package pl.com.galmelix.crypto.settings;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.provider.HardwareProvider;
import pl.com.galmelix.crypto.provider.ProvidersDescription;
import pl.com.galmelix.crypto.provider.SoftwareProvider;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class ProvidersSettings extends XmlNodeHolder
{
    public static String providerTag = decode( "" );
    
    /**
     * Holds HardwareProviderSettings objects appended in document order by parse.
     * getHardwareProviderArray casts them back to that type.
     */
    private ArrayList hardwareProviders = new ArrayList();
    /**
     * Holds ErrorHandlerImpl objects, the type used here for software provider entries.
     */
    private ArrayList softwareProviders = new ArrayList();

    public ArrayList getHardwareProviders()
    {
        return hardwareProviders;
    }

    public void setHardwareProviders( ArrayList hardwareProviders )
    {
        this.hardwareProviders = hardwareProviders;
    }

    public ArrayList getSoftwareProviders()
    {
        return softwareProviders;
    }

    public void setSoftwareProviders( ArrayList softwareProviders )
    {
        this.softwareProviders = softwareProviders;
    }

    /**
     * Because the array is pre-sized to the list, toArray fills and returns that same array. It is
     * a separate copy, so later list changes do not show in it.
     */
    public HardwareProviderSettings[] getHardwareProviderArray()
    {        
        HardwareProviderSettings[] prov = new HardwareProviderSettings[ hardwareProviders.size() ];
        return ( HardwareProviderSettings[] ) hardwareProviders.toArray( prov );
    }
    
    public ErrorHandlerImpl[] getSoftwareProviderArray()
    {        
        ErrorHandlerImpl[] prov = new ErrorHandlerImpl[ softwareProviders.size() ];
        return ( ErrorHandlerImpl[] ) softwareProviders.toArray( prov );
    }
    
    private void addSoftwareProvider( ErrorHandlerImpl provider )
    {
        getSoftwareProviders().add( provider );
    }
    
    private void addHardwareProvider( HardwareProviderSettings provider )
    {
        getHardwareProviders().add( provider );
    }
    
    /**
     * Emits every hardware provider before any software provider, so a document that interleaved
     * them comes back regrouped. With both lists empty, only the outer element lines are written.
     * Each child encoder gets an empty prefix and the same indent.
     */
    public byte[] encode( String indent )
    {
        XmlWriter channel = new XmlWriter( "", indent );
        channel.writeIndentedLine( providerTag, true );
        
        if ( hardwareProviders.size() > 0 )
        {
            HardwareProviderSettings[] providers = getHardwareProviderArray();
            for ( int i = 0; i < providers.length; i++ )
            {
                channel.writeRawBytes( providers[ i ].encode( "", indent ) );
            }
        }
        
        if ( softwareProviders.size() > 0 )
        {
            ErrorHandlerImpl[] providers = getSoftwareProviderArray();
            for ( int i = 0; i < providers.length; i++ )
            {
                channel.writeRawBytes( providers[ i ].encode( "", indent ) );
            }
        }

        // The outer tag name is written again after the children, pairing with the line written at
        // the start.
        channel.writeOpenTag( providerTag );
        
        return channel.toBytes();
    }

    /**
     * Returns a fresh instance. Each matching child is appended, so duplicates are kept rather
     * than replaced, and children with other names are ignored.
     */
    public static ProvidersSettings parse( Node providersSettingsNode ) throws XmlException
    {
        ProvidersSettings providersSettings = new ProvidersSettings();
        providersSettings.setNode( providersSettingsNode );
        
        NodeList list = providersSettingsNode.getChildNodes();
        for ( int i = 0; i < list.getLength(); i++ )
        {
            String tmp_str = list.item( i ).getLocalName();
            
            // Text and comment children have no local name and are skipped.
            if ( tmp_str == null )
                continue;
            
            if ( list.item( i ).getLocalName().equals( ErrorHandlerImpl.elementName ) )
                providersSettings.addSoftwareProvider( ErrorHandlerImpl.parse( list.item( i ) ) );
            
            else if ( list.item( i ).getLocalName().equals( HardwareProviderSettings.elementName ) )
                providersSettings.addHardwareProvider( HardwareProviderSettings.parse( list.item( i ) ) );
        }
        
        return providersSettings;
    }
    
    /**
     * First maps each hardware entry to a HardwareProvider built from its provider name and its
     * single storage URI. Then maps each software entry to a SoftwareProvider with one URI per
     * storage. Order within each kind follows the lists. Every entry must have its provider
     * settings, and hardware entries their storage, set.
     */
    public ProvidersDescription toProvidersDescription() throws URISyntaxException
    {
        ProvidersDescription providersDescription = new ProvidersDescription();
        
        HardwareProviderSettings[] hwProviders = getHardwareProviderArray();
        
        for( int i = 0; i < hwProviders.length; i++ )
        {
            providersDescription.addProvider( new HardwareProvider( hwProviders[ i ].getProviderSettings().getName(), hwProviders[ i ].getStorage().getUri() ) );
        }
        
        ErrorHandlerImpl[] swProviders = getSoftwareProviderArray();
        
        for( int i = 0; i < swProviders.length; i++ )
        {
            // The URI array is sized from the storage count. For example, two storages give a
            // two-element array filled in storage order, and no storages give an empty array.
            URI[] storagesUri = new URI[ swProviders[ i ].getStorages().length ];
            for( int j = 0; j < storagesUri.length; j++ )
            {
                storagesUri[ j ] = swProviders[ i ].getStorages()[ j ].getUri();
            }
            providersDescription.addProvider( new SoftwareProvider( swProviders[ i ].getProviderSettings().getName(), storagesUri ) );
        }
        
        return providersDescription;
    }
    
    // Unmasks a string constant stored in XOR-masked form.
    private static String decode( String masked )
    {
        char[] chars = masked.toCharArray();
        
        // Five keys cycle by index modulo 5. Because XOR undoes itself, running the routine on its
        // own output returns the input. Interning makes equal names share one instance.
        for ( int i = 0; i < chars.length; i++ )
        {
            int key;
            switch ( i % 5 )
            {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[ i ] = ( char ) ( chars[ i ] ^ key );
        }
        
        return new String( chars ).intern();
    }
}
