package pl.com.galmelix.certreport;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.mozilla.jss.a.a;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.L;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.r;
import org.mozilla.jss.asn1.w;
import org.mozilla.jss.d.c.t;
import org.mozilla.jss.d.c.v;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.DateUtil;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.asn1.ChoiceValue;
import pl.com.galmelix.pkix.KeyStoreEntry;
import pl.com.galmelix.asn1.SignerInfo;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;

public class SignatureUtil
{
    /**
     * Decodes the value of the given entry when its OID matches and collects
     * the tag 6 names of the elements with the expected OID
     * @param certificate entry to decode
     * @return list of names
     */
    public static List<String> extractCertNames( org.mozilla.jss.d.a.f certificate )
    {
        aa aaSchema = new aa();
        aaSchema.a( T.e() );
        aaSchema.a(ChoiceValue.getTemplate());

        List<String> list = new ArrayList<>();
        if ( certificate.a_4().b().equals( strings[29] ) )
        {
            try
            {
                Z decoder = new Z( aaSchema );
                ad names = (ad)decoder.a( new ByteArrayInputStream(
                    certificate.c().a_4() ) );
                for( int i = 0; i < names.a_4(); i++ )
                {
                    ad element = (ad)names.a(i);
                    T oid = (T)element.a( 0 );
                    if ( oid != null )
                    {
                        if ( ((T)oid).b().equalsIgnoreCase( strings[31] ) )
                        {
                            ChoiceValue choice = (ChoiceValue)element.a( 1 );
                            if ( choice.getTag() == 6 )
                            {
                                list.add( ((w)choice.getSelected()).toString() );
                            }
                        }
                    }
                }
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Decodes the value of the given entry when its OID matches and collects
     * the tag 6 names of the elements with the expected OID
     * @param certificate entry to decode
     * @return list of names
     */
    public static List<String> extractSubjectNames( org.mozilla.jss.d.a.f certificate )
    {
        List<String> list = new ArrayList<>();

        aa aaSchema = new aa();
        aaSchema.a( T.e() );
        aaSchema.a(ChoiceValue.getTemplate());

        if ( certificate.a_4().b().equals( strings[2] ) )
        {
            try
            {
                Z decoder = new Z( aaSchema );
                ad names = (ad)decoder.a( new ByteArrayInputStream(
                    certificate.c().a_4() ) );
                for( int i = 0; i < names.a_4(); i++ )
                {
                    ad element = (ad)names.a(i);
                    T oid = (T)element.a( 0 );
                    if ( oid != null )
                    {
                        if ( ((T)oid).b().equalsIgnoreCase( strings[34] ) )
                        {
                            ChoiceValue choice = (ChoiceValue)element.a( 1 );
                            if ( choice.getTag() == 6 )
                            {
                                list.add( ((w)choice.getSelected()).toString() );
                            }
                        }
                    }
                }
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }

        return list;
    }
    
    /**
     * Decodes the value of the given entry when its OID matches and collects
     * the tag 6 names found under the explicit [0] choice of each element
     * @param certificate entry to decode
     * @return list of names
     */
    public static List<String> extractRdnNames( org.mozilla.jss.d.a.f certificate )
    {
        List<String> list = new ArrayList<>();

        if ( certificate.a_4().b().equals( strings[8] ) )
        {
            try
            {
                Z decoder = new Z( ChoiceValue.getTemplate() );
                r rcdecoder = new r();
                rcdecoder.a( ai.a((long) 0 ), decoder );
                rcdecoder.a( ai.a((long) 1 ), new t() );

                aa aaSchema = new aa();
                aaSchema.b( new L( new ai((long) 0), rcdecoder ) );
                aaSchema.b( new L( new ai( (long) 1 ), org.mozilla.jss.asn1.e.d() ) );
                aaSchema.b( new L( new ai( (long) 2 ), org.mozilla.jss.asn1.e.d() ) );
                
                decoder = new Z( aaSchema );
                ad names = (ad)decoder.a( new ByteArrayInputStream(
                    certificate.c().a_4() ) );
                for ( int i = 0; i < names.a_4(); i++ )
                {
                    ad element = (ad)names.a( i );
                    K decoded = (K)element.a( new ai( (long) 0 ) );

                    q nameChoice = (q)decoded.a_4();
                    // only the choice with tag 0 holds the names
                    if ( nameChoice.a_3().a() == 0 )
                    {
                        ad rdnSeq = (ad)nameChoice.a_4();

                        for ( int j = 0; j < rdnSeq.a_4(); j++ )
                        {
                            ChoiceValue choice = (ChoiceValue)rdnSeq.a( j );
                            if (choice.getTag() == 6)
                            {
                                list.add( ((w)choice.getSelected()).toString() );
                            }
                        }
                    }
                }
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
        if ( ( list.size() > 1 ) && list.get( 0 ).startsWith( strings[18] ) )
        {
            Collections.reverse( list );
        }

        return list;
    }
    
    /**
     * Builds a sequence of the signer, an algorithm identifier for the given OID and the octets
     */
    public static ad buildTypedContent( a signerType, byte[] octetString, T algorithm )
    {
        org.mozilla.jss.asn1.k typedContent = new org.mozilla.jss.asn1.k( octetString , 0);
        ad contentInfo = new ad();
        contentInfo.a( signerType );
        contentInfo.a( new org.mozilla.jss.d.c.d( 
                algorithm, null) );
        contentInfo.a( typedContent );
        
        return contentInfo;
    }
    
    /**
     * Builds a sequence of the signer, the default algorithm identifier and the octets
     */
    public static ad buildContent( a signerType, byte[] octetString )
    {
        org.mozilla.jss.asn1.k typedContent = new org.mozilla.jss.asn1.k( octetString , 0);
        ad contentInfo = new ad();
        contentInfo.a( signerType );
        contentInfo.a( new org.mozilla.jss.d.c.d( 
                new T( strings[5] ), null) );
        contentInfo.a( typedContent );
        
        return contentInfo;
    }

    /**
     * 
     * @param signedResource
     * @param nodeKey
     * @param attributes attributes to include, an empty set is used when null
     * @return the created object or null on failure
     */
    public static a createEmptySignerInfo( v signedResource, org.mozilla.jss.d.c.l nodeKey, ad attributes )
    {
        a signerInfo = null;
        
        try 
        {
            ay version = new ay( (long) 0 );
            ad signerInfos = new ad();
            ac usedAttributes = new ac();

            if ( attributes != null )
            {
                usedAttributes.a( attributes );
            }
            else
            {
                usedAttributes.a( new ad() );
            }

            ad tempSignature = new ad();
            
            tempSignature.a( new T( strings[1] ) );
            tempSignature.a( usedAttributes );
            
            signerInfos.a( tempSignature );
            signerInfo = new a( version, nodeKey, signedResource, signerInfos );
        } 
        catch ( Exception e )
        {
            e.printStackTrace();            
        }

        return signerInfo;
    }

    /**
     * 
     * @param signedResource
     * @param nodeKey
     * @return the created object or null on failure
     */
    public static a createEmptySignerInfo( v signedResource, org.mozilla.jss.d.c.l nodeKey )
    {
        a signerInfo = null;
        try {
            ay version = new ay( (long) 0 );
            ad attributes = new ad();
            ac whyAttributes = new ac();
            whyAttributes.a( attributes );

            ad tempSignature;
            tempSignature = new ad();
            tempSignature.a( new T( strings[1] ) );
            tempSignature.a( whyAttributes );

            ad signerInfo2 = new ad();
            signerInfo2.a( tempSignature );

            signerInfo = new a( version, nodeKey, signedResource, new ad() );
        } 
        catch ( Exception e ) 
        {
        }

        return signerInfo;
    }

    /**
     * 
     * @param signedResource
     * @param nodeKey
     * @param attributes attributes to include, an empty set is used when null
     * @return the created object or null on failure
     */
    public static a createAliasSignerInfo( KeyStoreEntry signedResource, org.mozilla.jss.d.c.l nodeKey, ad attributes )
    {
        a signerInfo = null;
        
        try 
        {
            ay version = new ay( (long) 0 );
            ad signerInfos = new ad();
            ac usedAttributes = new ac();

            if ( attributes != null ) 
            {
                usedAttributes.a( attributes );
            } 
            else 
            {
                usedAttributes.a( new ad() );
            }

            ad tempSignature = new ad();
            
            tempSignature.a( new T( strings[12] ) );
            tempSignature.a( usedAttributes );
            
            signerInfos.a( tempSignature );
            
            signerInfo = new a( version, nodeKey, signedResource, signerInfos );
        } 
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        return signerInfo;
    }
    
    /**
     * Converts the attributes to properties; known attributes get readable keys and values
     * @param attrmap
     * @return the attributes as properties
     */
    public static Properties parseAttributes( org.mozilla.jss.c.w attrmap ) throws Exception
    {
        Properties attrsprop = new Properties();

        ac attributes = attrmap.h();
        
        for( int i = 0; i < attributes.a_4(); i++ )
        {
            org.mozilla.jss.c.a attribute = 
                (org.mozilla.jss.c.a)attributes.a( i );

            org.mozilla.jss.asn1.j attributeData =
                attribute.b().a(0);
            
            if ( attribute.a_4().equals( new T( strings[16] ) ) )
            {
                V oct = (V)org.mozilla.jss.asn1.i.a( V.d(), org.mozilla.jss.asn1.i.a( attributeData ) );
                attrsprop.setProperty( MessageManager.getMessage( strings[0] ), ByteUtils.toHexString( oct.a_4() ) );
            }
            else if ( attribute.a_4().equals( new T( strings[4] ) ) )
            {
                an time = (an)org.mozilla.jss.asn1.i.a( an.a_5(), org.mozilla.jss.asn1.i.a( attributeData ) );
                attrsprop.setProperty( MessageManager.getMessage( strings[17] ), DateUtil.format( time.a_4() ) );
            }
            else if ( attribute.a_4().equals( new T( strings[28] ) ) )
            {
                org.mozilla.jss.c.o ijAlg = (org.mozilla.jss.c.o)org.mozilla.jss.asn1.i.a( 
                    org.mozilla.jss.c.o.c(), org.mozilla.jss.asn1.i.a( attributeData ) );
                attrsprop.setProperty( MessageManager.getMessage( strings[15] ), MessageFormat.format( 
                    MessageManager.getMessage( strings[6] ), ijAlg.a_4().d(),
                    ijAlg.b().toString() ) );
            }
            else
            {
                attrsprop.setProperty( attribute.a_4().b(),
                    ByteUtils.toHexString( org.mozilla.jss.asn1.i.a( attributeData ) ) );
            }
        }        
        
        return attrsprop;
    }

    /**
     * Finds the certificate of the version 0 signer whose issuer and serial number match
     * @param signerInfos
     * @param cheatingOption issuer and serial number to look for
     * @return the matching certificate
     * @throws Checkpoints if there is no matching key or decoding fails
     */
    public static org.mozilla.jss.d.a.a findMatchingSigner( ac signerInfos, org.mozilla.jss.c.o cheatingOption
            ) throws Checkpoints
    {
        int i;
        boolean matchingFound = false; 
        
        for( i = 0; i < signerInfos.a_4(); i++ )
        {
            try
            {
                SignerInfo signerInfo = (SignerInfo)signerInfos.a( i );
                
                if ( signerInfo.getVersion() != 0 )
                {
                    continue;
                }
                
                org.mozilla.jss.d.a.a x509 = signerInfo.getCertificate();
                
                matchingFound = x509.e().d().d().equals( 
                    cheatingOption.a_4().d() );
                
                if ( matchingFound )
                {
                    matchingFound = ByteUtils.areEqual( x509.e().b().toByteArray(),
                            cheatingOption.b().toByteArray() );
                    
                    if ( matchingFound )
                    {
                        return x509;
                    }
                }
            }
            catch ( InvalidBERException e )
            {
                throw new Checkpoints( MessageManager.getMessage( 
                    strings[36] ), 1031 );
            }
        }
        
        throw new Checkpoints( MessageManager.getMessage(strings[33]), 1032 );
    }

    /**
     * Prints the SHA-1, SHA-224, SHA-256, SHA-384 and SHA-512 digests of the data
     * @param digestable data to hash
     * @param saveToFile true prints Base64, false prints hex
     */
    public static void printDigests( byte[] digestable, boolean saveToFile )
    {
        try
        {
            PublicProvider bRunner = new PublicProvider();
            
            byte[] digest = bRunner.hashMessage( digestable, SupportedDigestAlgorithm.SHA1 );
            if ( saveToFile ) 
            {
                System.out.println( strings[19] +
                        bRunner.binToB64( digest ) );
            }
            else
            {
                System.out.println( strings[22] + ByteArrayUtil.toHexString( digest ) );
            }

            digest = bRunner.hashMessage( digestable, SupportedDigestAlgorithm.SHA224 );
            if ( saveToFile ) 
            {
                System.out.println( strings[26] +
                        bRunner.binToB64( digest ) );
            }
            else
            {
                System.out.println( strings[32] + ByteArrayUtil.toHexString( digest ) );
            }

            digest = bRunner.hashMessage( digestable, SupportedDigestAlgorithm.SHA256 );
            if ( saveToFile ) 
            {
                System.out.println( strings[24] +
                        bRunner.binToB64( digest ) );
            }
            else
            {
                System.out.println( strings[10] + ByteArrayUtil.toHexString( digest ) );
            }

            digest = bRunner.hashMessage( digestable, SupportedDigestAlgorithm.SHA384 );
            if ( saveToFile ) 
            {
                System.out.println( strings[11] +
                        bRunner.binToB64( digest ) );
            }
            else
            {
                System.out.println( strings[13] + ByteArrayUtil.toHexString( digest ) );
            }
 
            digest = bRunner.hashMessage( digestable, SupportedDigestAlgorithm.SHA512 );
            if ( saveToFile ) 
            {
                System.out.println( strings[14] +
                        bRunner.binToB64( digest ) );
            }
            else
            {
                System.out.println( strings[3] + ByteArrayUtil.toHexString( digest ) );
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }
    
   /**
     * Prints the digests of the node and of each of its canonical forms
     * @param c14node
     * @param saveToFile true prints Base64, false prints hex
     */
    public static void printCanonicalForms( Node  c14node, boolean saveToFile )
    {
        try
        {
            System.out.println( strings[25] );
            SignatureUtil.printDigests( XmlSerializer.serializeNode( c14node ), saveToFile );

            String c14 = XmlUtils.encodeNodeToString( CanonicalizationMethods.C14N_OMMIT_COMMENTS, c14node );
            System.out.println( strings[27] );
            SignatureUtil.printDigests( c14.getBytes( strings[9] ), saveToFile );

            c14 = XmlUtils.encodeNodeToString( CanonicalizationMethods.C14N_WITH_COMMENTS, c14node );
            System.out.println( strings[7] );
            SignatureUtil.printDigests( c14.getBytes( strings[35] ), saveToFile );
            
            c14 = XmlUtils.encodeNodeToString( CanonicalizationMethods.C14N_EXC_OMMIT_COMMENTS, c14node );
            System.out.println( strings[23] );
            SignatureUtil.printDigests( c14.getBytes( strings[35] ), saveToFile );

            c14 = XmlUtils.encodeNodeToString( CanonicalizationMethods.C14N_EXC_WITH_COMMENTS, c14node );
            System.out.println( strings[21] );
            SignatureUtil.printDigests( c14.getBytes( strings[35] ), saveToFile );
            
            c14 = XmlUtils.encodeNodeToString( CanonicalizationMethods.C14N11_OMMIT_COMMENTS, c14node );
            System.out.println( strings[30] );
            SignatureUtil.printDigests( c14.getBytes( strings[35] ), saveToFile );

            c14 = XmlUtils.encodeNodeToString( CanonicalizationMethods.C14N11_WITH_COMMENTS, c14node );
            System.out.println( strings[20] );
            SignatureUtil.printDigests( c14.getBytes( strings[35] ), saveToFile );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }
    
	private static final String[] strings;

	static
	{
		// Two packed blocks of length-prefixed chunks; each chunk is XOR-decoded with its block key
		String[] packed = { "", "" };
		int[] firstLengths = { 14, 5 };
		int[] blockKeys = { 110, 109 };
		int[] mask = { 20, 50, 86, 54, 62, 38, 125 };
		String[] decoded = new String[37];
		int count = 0;
		for ( int block = 0; block < packed.length; block++ )
		{
			String source = packed[block];
			int chunkLength = firstLengths[block];
			int index = -1;
			while ( true )
			{
				index++;
				char[] chars = source.substring( index, index + chunkLength ).toCharArray();
				int pos = 0;
				do
				{
					chars[pos] = (char)( chars[pos] ^ ( blockKeys[block] ^ mask[pos % 7] ) );
					pos++;
				}
				while ( pos < chars.length );
				decoded[count++] = new String( chars ).intern();
				index += chunkLength;
				if ( index >= source.length() )
				{
					break;
				}
				chunkLength = source.charAt( index );
			}
		}
		strings = decoded;
	}
}
