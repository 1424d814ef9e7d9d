/*
 * Holds a canonicalization method and digest algorithm pair, which start as C14N_OMMIT_COMMENTS
 * and SHA1, and fills it from a DOM element by matching the local names of that element's children
 * against two tag names. For each matching child, its first child node is read through
 * AbstractValue.readValue and converted to the setting's type. Children with other names are
 * ignored, so any setting whose element is absent keeps its default.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.document.AbstractValue;

public class CanonicalizationSettings extends XmlNodeHolder
{
    public static final String digestElement = decode( "" );
    
    private static final String[] strings = new String[] { decode( "" ), decode( "" ) };
    
    /**
     * The two tag names are copied from the static table: index 1 feeds the canonicalization
     * setting and index 0 the digest setting, so reordering the table swaps which child sets which
     * value.
     */
    private String canonicalizationTag = strings[ 1 ];
    private String digestTag = strings[ 0 ];
    
    private CanonicalizationMethods canonicalization = CanonicalizationMethods.C14N_OMMIT_COMMENTS;
    private SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.SHA1;
    
    public CanonicalizationSettings()
    {
    }
    
    /**
     * Always builds a fresh instance. If a tag occurs more than once, the last occurrence wins
     * because each match simply calls the setter again.
     */
    public static CanonicalizationSettings parse( Node canonicalizationSettingsNode )
    {
        CanonicalizationSettings canonicalizationSettings = new CanonicalizationSettings();
        
        NodeList list = canonicalizationSettingsNode.getChildNodes();
        for ( int i = 0; i < list.getLength(); i++ )
        {
            String tmp_str = list.item( i ).getLocalName();

            // Whitespace text and comment children have no local name, so they are skipped here
            // before any equals call.
            if ( tmp_str == null )
                continue;

            if ( list.item( i ).getLocalName().equals( canonicalizationSettings.canonicalizationTag ) )
                canonicalizationSettings.setCanonicalization( CanonicalizationMethods.fromAlgorithm( AbstractValue.readValue( list.item( i ).getChildNodes().item( 0 ) ) ) );
            
            else if ( list.item( i ).getLocalName().equals( canonicalizationSettings.digestTag ) )
            {
                // Only the first child node is read, so the algorithm name is expected as the
                // element's direct text.
                Node temp2 =  list.item( i ).getChildNodes().item( 0 );
                canonicalizationSettings.setDigestAlgorithm( SupportedDigestAlgorithm.valueOf( AbstractValue.readValue( temp2 ) ) );
            }
        }
        
        return canonicalizationSettings;
    }

    public void setCanonicalization( CanonicalizationMethods canonicalization )
    {
        this.canonicalization = canonicalization;
    }

    public CanonicalizationMethods getCanonicalization()
    {
        return canonicalization;
    }

    public void setDigestAlgorithm( SupportedDigestAlgorithm digestAlgorithm )
    {
        this.digestAlgorithm = digestAlgorithm;
    }

    public SupportedDigestAlgorithm getDigestAlgorithm()
    {
        return digestAlgorithm;
    }
    
    // Unmasks a string constant stored in XOR-masked form.
    private static String decode( String masked )
    {
        char[] chars = masked.toCharArray();
        
        // Each character is XORed with one of five keys chosen by its index modulo 5, so positions
        // 0, 5 and 10 share a key. Interning makes equal names share one String instance.
        for ( int i = 0; i < chars.length; i++ )
        {
            int key;
            switch ( i % 5 )
            {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[ i ] = ( char ) ( chars[ i ] ^ key );
        }
        
        return new String( chars ).intern();
    }
}
