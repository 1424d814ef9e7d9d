/*
 * Decodes name lists from certificate extensions, builds request-info and content sequences with
 * the JSS ASN.1 classes, turns signer attributes into Properties, finds a signer certificate by
 * issuer and serial number, and prints message digests of raw bytes and of canonical XML forms.
 * Every OID, message key, charset name and printed label comes from the shared strings array,
 * which the static initializer fills once when the class loads. All three extract methods work the
 * same way: check the extension ID, decode the value as a SEQUENCE OF some template, walk the
 * elements and keep the type 6 GeneralName values as strings. printCanonicalForms calls
 * printDigests once for each form.
 */
package pl.com.galmelix.certreport;

import pl.com.galmelix.certificate2.CodedEngineException;
import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.mozilla.jss.pkcs10.CertificationRequestInfo;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.pkix.primitive.RDN;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.cert.GeneralName;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;

/**
 * Holds only static helpers plus the static strings table, so there is no instance state and
 * nothing to create.
 */
public class SignatureUtil
{
    /**
     * Decodes the value of the given entry when its OID matches and collects
     * the tag 6 names of the elements with the expected OID
     * @param certificate entry to decode
     * @return list of names
     */
    public static List<String> extractCertNames( org.mozilla.jss.pkix.cert.Extension certificate )
    {
        // Each element of the extension value is expected to be an OID followed by one
        // GeneralName, and this schema describes that pair.
        SEQUENCE.Template aaSchema = new SEQUENCE.Template();
        aaSchema.addElement( OBJECT_IDENTIFIER.getTemplate() );
        aaSchema.addElement(GeneralName.getTemplate());

        // The list is created before the ID check, so an extension with another ID gives an empty
        // list rather than null.
        List<String> list = new ArrayList<>();
        // The value is decoded only when the dotted extension ID exactly equals strings[29].
        if ( certificate.getExtnId().toDottedString().equals( strings[29] ) )
        {
            try
            {
                // The whole value is decoded in one pass as a SEQUENCE OF pairs, read from the raw
                // bytes of extnValue.
                SEQUENCE.OF_Template decoder = new SEQUENCE.OF_Template( aaSchema );
                SEQUENCE names = (SEQUENCE)decoder.decode( new ByteArrayInputStream(
                    certificate.getExtnValue().toByteArray() ) );
                // For example, a value with three pairs where only the second has the matching OID
                // and a type 6 name yields a list of one string.
                for( int i = 0; i < names.size(); i++ )
                {
                    SEQUENCE element = (SEQUENCE)names.elementAt(i);
                    OBJECT_IDENTIFIER oid = (OBJECT_IDENTIFIER)element.elementAt( 0 );
                    // Pairs whose OID slot is null are skipped and add no name.
                    if ( oid != null )
                    {
                        // Only pairs whose OID equals strings[31], compared ignoring case, add a
                        // name.
                        if ( oid.toDottedString().equalsIgnoreCase( strings[31] ) )
                        {
                            GeneralName choice = (GeneralName)element.elementAt( 1 );
                            // Only GeneralName type 6 is kept, and its value is cast to IA5String;
                            // any other type is skipped without error.
                            if ( choice.getType() == 6 )
                            {
                                list.add( ((IA5String)choice.getValue()).toString() );
                            }
                        }
                    }
                }
            }
            catch ( Exception e )
            {
                // A decoding or cast failure prints the stack trace, and the names already added
                // are still returned. If the third pair fails, the names from the first two
                // remain.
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
    public static List<String> extractSubjectNames( org.mozilla.jss.pkix.cert.Extension certificate )
    {
        List<String> list = new ArrayList<>();

        SEQUENCE.Template aaSchema = new SEQUENCE.Template();
        aaSchema.addElement( OBJECT_IDENTIFIER.getTemplate() );
        aaSchema.addElement(GeneralName.getTemplate());

        // Works like extractCertNames, but it uses extension ID strings[2] and element OID
        // strings[34]. Here the schema is built before the ID check.
        if ( certificate.getExtnId().toDottedString().equals( strings[2] ) )
        {
            try
            {
                SEQUENCE.OF_Template decoder = new SEQUENCE.OF_Template( aaSchema );
                SEQUENCE names = (SEQUENCE)decoder.decode( new ByteArrayInputStream(
                    certificate.getExtnValue().toByteArray() ) );
                for( int i = 0; i < names.size(); i++ )
                {
                    SEQUENCE element = (SEQUENCE)names.elementAt(i);
                    OBJECT_IDENTIFIER oid = (OBJECT_IDENTIFIER)element.elementAt( 0 );
                    if ( oid != null )
                    {
                        if ( oid.toDottedString().equalsIgnoreCase( strings[34] ) )
                        {
                            GeneralName choice = (GeneralName)element.elementAt( 1 );
                            if ( choice.getType() == 6 )
                            {
                                list.add( ((IA5String)choice.getValue()).toString() );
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
    public static List<String> extractRdnNames( org.mozilla.jss.pkix.cert.Extension certificate )
    {
        List<String> list = new ArrayList<>();

        if ( certificate.getExtnId().toDottedString().equals( strings[8] ) )
        {
            try
            {
                // The inner template, a SEQUENCE OF GeneralName, is what the [0] choice
                // alternative decodes.
                SEQUENCE.OF_Template decoder = new SEQUENCE.OF_Template( GeneralName.getTemplate() );
                CHOICE.Template rcdecoder = new CHOICE.Template();
                rcdecoder.addElement( Tag.get((long) 0 ), decoder );
                // The [1] alternative decodes an RDN. Its content is never read below, but it lets
                // such elements decode without failing.
                rcdecoder.addElement( Tag.get((long) 1 ), new RDN.Template() );

                SEQUENCE.Template aaSchema = new SEQUENCE.Template();
                // Each element is a SEQUENCE of up to three optional explicit fields [0], [1] and
                // [2]. Fields [1] and [2] are taken as ANY and not used.
                aaSchema.addOptionalElement( new EXPLICIT.Template( new Tag((long) 0), rcdecoder ) );
                aaSchema.addOptionalElement( new EXPLICIT.Template( new Tag( (long) 1 ), org.mozilla.jss.asn1.ANY.getTemplate() ) );
                aaSchema.addOptionalElement( new EXPLICIT.Template( new Tag( (long) 2 ), org.mozilla.jss.asn1.ANY.getTemplate() ) );
                
                // Reusing the variable does not change the CHOICE, which already holds the inner
                // template. The outer SEQUENCE OF now wraps aaSchema.
                decoder = new SEQUENCE.OF_Template( aaSchema );
                SEQUENCE names = (SEQUENCE)decoder.decode( new ByteArrayInputStream(
                    certificate.getExtnValue().toByteArray() ) );
                for ( int i = 0; i < names.size(); i++ )
                {
                    SEQUENCE element = (SEQUENCE)names.elementAt( i );
                    // The [0] field is found by its tag rather than its position, because the
                    // optional fields before it may be absent.
                    EXPLICIT decoded = (EXPLICIT)element.elementWithTag( new Tag( (long) 0 ) );

                    CHOICE nameChoice = (CHOICE)decoded.getContent();
                    // only the choice with tag 0 holds the names
                    if ( nameChoice.getTag().getNum() == 0 )
                    {
                        // For the tag 0 alternative the value is the SEQUENCE produced by the
                        // inner SEQUENCE OF GeneralName template.
                        SEQUENCE rdnSeq = (SEQUENCE)nameChoice.getValue();

                        for ( int j = 0; j < rdnSeq.size(); j++ )
                        {
                            GeneralName choice = (GeneralName)rdnSeq.elementAt( j );
                            // As in the other extract methods, only type 6 names are added, read
                            // as IA5String.
                            if (choice.getType() == 6)
                            {
                                list.add( ((IA5String)choice.getValue()).toString() );
                            }
                        }
                    }
                }
            }
            catch ( Exception e )
            {
                // A failure prints the trace and keeps the names collected so far, and the
                // reversal check below still runs on them.
                e.printStackTrace();
            }
        }
        // If there are at least two names and the first starts with strings[18], the order is
        // reversed, so [a, b, c] becomes [c, b, a]. An empty or one-name list is returned as is.
        if ( ( list.size() > 1 ) && list.get( 0 ).startsWith( strings[18] ) )
        {
            Collections.reverse( list );
        }

        return list;
    }
    
    /**
     * Builds a sequence of the signer, an algorithm identifier for the given OID and the octets
     */
    public static SEQUENCE buildTypedContent( CertificationRequestInfo signerType, byte[] octetString, OBJECT_IDENTIFIER algorithm )
    {
        // The octets become a BIT_STRING with 0 unused bits, so every bit of every byte counts.
        org.mozilla.jss.asn1.BIT_STRING typedContent = new org.mozilla.jss.asn1.BIT_STRING( octetString , 0);
        // Element order is signer info, then algorithm identifier, then bit string. The algorithm
        // has null parameters.
        SEQUENCE contentInfo = new SEQUENCE();
        contentInfo.addElement( signerType );
        contentInfo.addElement( new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier( 
                algorithm, null) );
        contentInfo.addElement( typedContent );
        
        return contentInfo;
    }
    
    /**
     * Builds a sequence of the signer, the default algorithm identifier and the octets
     */
    public static SEQUENCE buildContent( CertificationRequestInfo signerType, byte[] octetString )
    {
        // Same as buildTypedContent, except the algorithm OID is always strings[5].
        org.mozilla.jss.asn1.BIT_STRING typedContent = new org.mozilla.jss.asn1.BIT_STRING( octetString , 0);
        SEQUENCE contentInfo = new SEQUENCE();
        contentInfo.addElement( signerType );
        contentInfo.addElement( new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier( 
                new OBJECT_IDENTIFIER( strings[5] ), null) );
        contentInfo.addElement( typedContent );
        
        return contentInfo;
    }

    /**
     * 
     * @param signedResource
     * @param nodeKey
     * @param attributes attributes to include, an empty set is used when null
     * @return the created object or null on failure
     */
    public static CertificationRequestInfo createEmptySignerInfo( SubjectPublicKeyInfo signedResource, org.mozilla.jss.pkix.primitive.Name nodeKey, SEQUENCE attributes )
    {
        CertificationRequestInfo signerInfo = null;
        
        try 
        {
            // Version 0 is placed in every request info built by these factories.
            INTEGER version = new INTEGER( (long) 0 );
            SEQUENCE signerInfos = new SEQUENCE();
            SET usedAttributes = new SET();

            // The caller's attributes are wrapped as the single member of a SET. With null, the
            // SET holds one empty SEQUENCE instead, so it is never empty.
            if ( attributes != null )
            {
                usedAttributes.addElement( attributes );
            }
            else
            {
                usedAttributes.addElement( new SEQUENCE() );
            }

            // The attribute is built as a SEQUENCE of the strings[1] OID followed by the value
            // SET, then added to the outer attribute list.
            SEQUENCE tempSignature = new SEQUENCE();
            
            tempSignature.addElement( new OBJECT_IDENTIFIER( strings[1] ) );
            tempSignature.addElement( usedAttributes );
            
            signerInfos.addElement( tempSignature );
            // nodeKey becomes the subject name and signedResource the public key info. Any
            // exception leaves signerInfo null, which is returned after the trace is printed.
            signerInfo = new CertificationRequestInfo( version, nodeKey, signedResource, signerInfos );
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
    public static CertificationRequestInfo createEmptySignerInfo( SubjectPublicKeyInfo signedResource, org.mozilla.jss.pkix.primitive.Name nodeKey )
    {
        CertificationRequestInfo signerInfo = null;
        try {
            INTEGER version = new INTEGER( (long) 0 );
            SEQUENCE attributes = new SEQUENCE();
            SET whyAttributes = new SET();
            whyAttributes.addElement( attributes );

            SEQUENCE tempSignature;
            tempSignature = new SEQUENCE();
            tempSignature.addElement( new OBJECT_IDENTIFIER( strings[1] ) );
            tempSignature.addElement( whyAttributes );

            SEQUENCE signerInfo2 = new SEQUENCE();
            signerInfo2.addElement( tempSignature );

            // The request info gets a fresh empty SEQUENCE as its attribute list. An exception is
            // swallowed without output and null is returned.
            signerInfo = new CertificationRequestInfo( version, nodeKey, signedResource, new SEQUENCE() );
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
    public static CertificationRequestInfo createAliasSignerInfo( SubjectPublicKeyInfo signedResource, org.mozilla.jss.pkix.primitive.Name nodeKey, SEQUENCE attributes )
    {
        CertificationRequestInfo signerInfo = null;
        
        try 
        {
            INTEGER version = new INTEGER( (long) 0 );
            SEQUENCE signerInfos = new SEQUENCE();
            SET usedAttributes = new SET();

            // Same null handling as createEmptySignerInfo: null attributes become a SET holding
            // one empty SEQUENCE.
            if ( attributes != null ) 
            {
                usedAttributes.addElement( attributes );
            } 
            else 
            {
                usedAttributes.addElement( new SEQUENCE() );
            }

            SEQUENCE tempSignature = new SEQUENCE();
            
            // This is the only difference from the three-argument createEmptySignerInfo: the
            // attribute OID here is strings[12].
            tempSignature.addElement( new OBJECT_IDENTIFIER( strings[12] ) );
            tempSignature.addElement( usedAttributes );
            
            signerInfos.addElement( tempSignature );
            
            signerInfo = new CertificationRequestInfo( version, nodeKey, signedResource, signerInfos );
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
    public static Properties parseAttributes( org.mozilla.jss.pkcs7.SignerInfo attrmap ) throws Exception
    {
        Properties attrsprop = new Properties();

        // Only the authenticated attributes are read. Each one is mapped to a single property.
        SET attributes = attrmap.getAuthenticatedAttributes();
        
        for( int i = 0; i < attributes.size(); i++ )
        {
            org.mozilla.jss.pkcs7.Attribute attribute = 
                (org.mozilla.jss.pkcs7.Attribute)attributes.elementAt( i );

            // Only the first value of each attribute is used, and any further values are ignored.
            org.mozilla.jss.asn1.ASN1Value attributeData =
                attribute.getValues().elementAt(0);
            
            if ( attribute.getType().equals( new OBJECT_IDENTIFIER( strings[16] ) ) )
            {
                // The value is re-encoded and then decoded with a specific template, which turns
                // the generic ASN1Value into a typed one. The octets are stored as hex under the
                // localized key for strings[0].
                OCTET_STRING oct = (OCTET_STRING)org.mozilla.jss.asn1.ASN1Util.decode( OCTET_STRING.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode( attributeData ) );
                attrsprop.setProperty( MessageManager.getMessage( strings[0] ), ByteUtils.toHexString( oct.toByteArray() ) );
            }
            else if ( attribute.getType().equals( new OBJECT_IDENTIFIER( strings[4] ) ) )
            {
                GeneralizedTime time = (GeneralizedTime)org.mozilla.jss.asn1.ASN1Util.decode( GeneralizedTime.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode( attributeData ) );
                // The GeneralizedTime is converted to a Date and formatted with DateUtils under
                // the localized key for strings[17].
                attrsprop.setProperty( MessageManager.getMessage( strings[17] ), DateUtils.formatDate( time.toDate() ) );
            }
            else if ( attribute.getType().equals( new OBJECT_IDENTIFIER( strings[28] ) ) )
            {
                org.mozilla.jss.pkcs7.IssuerAndSerialNumber ijAlg = (org.mozilla.jss.pkcs7.IssuerAndSerialNumber)org.mozilla.jss.asn1.ASN1Util.decode( 
                    org.mozilla.jss.pkcs7.IssuerAndSerialNumber.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode( attributeData ) );
                // The issuer as an RFC 1485 string and the serial number as a decimal string are
                // passed as the two arguments of the localized pattern for strings[6].
                attrsprop.setProperty( MessageManager.getMessage( strings[15] ), MessageFormat.format( 
                    MessageManager.getMessage( strings[6] ), ijAlg.getIssuer().getRFC1485(),
                    ijAlg.getSerialNumber().toString() ) );
            }
            else
            {
                // An attribute with an unknown type is keyed by its dotted OID, and its value is
                // the hex of its DER encoding. A later attribute with the same key overwrites an
                // earlier one.
                attrsprop.setProperty( attribute.getType().toDottedString(),
                    ByteUtils.toHexString( org.mozilla.jss.asn1.ASN1Util.encode( attributeData ) ) );
            }
        }        
        
        return attrsprop;
    }

    /**
     * Finds the certificate of the version 0 signer whose issuer and serial number match
     * @param signerInfos
     * @param cheatingOption issuer and serial number to look for
     * @return the matching certificate
     * @throws CodedEngineException if there is no matching key or decoding fails
     */
    public static org.mozilla.jss.pkix.cert.Certificate findMatchingSigner( SET signerInfos, org.mozilla.jss.pkcs7.IssuerAndSerialNumber cheatingOption
            ) throws CodedEngineException
    {
        int i;
        boolean matchingFound = false; 
        
        for( i = 0; i < signerInfos.size(); i++ )
        {
            try
            {
                org.mozilla.jss.asn1.ASN1Value signerInfo = signerInfos.elementAt( i );
                
                // Elements that are not Certificate objects are skipped, so the set may mix other
                // values with certificates.
                if ( !( signerInfo instanceof org.mozilla.jss.pkix.cert.Certificate ) )
                {
                    continue;
                }
                
                org.mozilla.jss.pkix.cert.Certificate x509 = (org.mozilla.jss.pkix.cert.Certificate) signerInfo;
                
                // Issuers are compared as RFC 1485 strings. The serial number bytes are compared
                // only when the issuers match.
                matchingFound = x509.getInfo().getIssuer().getRFC1485().equals( 
                    cheatingOption.getIssuer().getRFC1485() );
                
                if ( matchingFound )
                {
                    matchingFound = ByteUtils.areEqual( x509.getInfo().getSerialNumber().toByteArray(),
                            cheatingOption.getSerialNumber().toByteArray() );
                    
                    if ( matchingFound )
                    {
                        // The first certificate whose issuer and serial both match is returned,
                        // and the rest of the set is not examined.
                        return x509;
                    }
                }
            }
            catch ( InvalidBERException e )
            {
                // A BER error on any element ends the whole search with code 1031, even if a later
                // element would match.
                throw new CodedEngineException( MessageManager.getMessage( 
                    strings[36] ), 1031 );
            }
        }
        
        // Reached when the set is empty or no element matches, and it throws with code 1032.
        throw new CodedEngineException( MessageManager.getMessage(strings[33]), 1032 );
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
            // One provider instance computes all five digests in turn.
            PublicProvider bRunner = new PublicProvider();
            
            byte[] digest = bRunner.hashMessage( digestable, SupportedDigestAlgorithm.SHA1 );
            // The flag chooses Base64 or hex output, and each choice has its own label, so each
            // algorithm uses two entries of strings.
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
            // An exception stops the rest of the sequence, but the digests already printed stay on
            // the output.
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
            // First the node's serialized bytes are digested as they are. Then six canonical forms
            // follow in order: inclusive, exclusive and 1.1, each without and then with comments,
            // and each preceded by a label line.
            System.out.println( strings[25] );
            SignatureUtil.printDigests( XmlSerializer.serializeNode( c14node ), saveToFile );

            String c14 = XmlUtils.canonicalizeToString( CanonicalizationMethods.C14N_OMMIT_COMMENTS, c14node );
            System.out.println( strings[27] );
            // This form is encoded with charset strings[9], and the five later forms use
            // strings[35].
            SignatureUtil.printDigests( c14.getBytes( strings[9] ), saveToFile );

            c14 = XmlUtils.canonicalizeToString( CanonicalizationMethods.C14N_WITH_COMMENTS, c14node );
            System.out.println( strings[7] );
            SignatureUtil.printDigests( c14.getBytes( strings[35] ), saveToFile );
            
            c14 = XmlUtils.canonicalizeToString( CanonicalizationMethods.C14N_EXC_OMMIT_COMMENTS, c14node );
            System.out.println( strings[23] );
            SignatureUtil.printDigests( c14.getBytes( strings[35] ), saveToFile );

            c14 = XmlUtils.canonicalizeToString( CanonicalizationMethods.C14N_EXC_WITH_COMMENTS, c14node );
            System.out.println( strings[21] );
            SignatureUtil.printDigests( c14.getBytes( strings[35] ), saveToFile );
            
            c14 = XmlUtils.canonicalizeToString( CanonicalizationMethods.C14N11_OMMIT_COMMENTS, c14node );
            System.out.println( strings[30] );
            SignatureUtil.printDigests( c14.getBytes( strings[35] ), saveToFile );

            c14 = XmlUtils.canonicalizeToString( CanonicalizationMethods.C14N11_WITH_COMMENTS, c14node );
            System.out.println( strings[20] );
            SignatureUtil.printDigests( c14.getBytes( strings[35] ), saveToFile );
        }
        catch ( Exception e )
        {
            // A failure in any step skips all the forms after it.
            e.printStackTrace();
        }
    }
    
	/**
	 * There are 37 entries, filled by the static block below and read by index everywhere in the
	 * class.
	 */
	private static final String[] strings;

	static
	{
		// Two packed blocks of length-prefixed chunks; each chunk is XOR-decoded with its block key
		String[] packed = { "", "" };
		// These give the length of the first chunk in each block. Each later length is read from
		// the character that follows the previous chunk.
		int[] firstLengths = { 14, 5 };
		int[] blockKeys = { 110, 109 };
		// The mask repeats every seven characters, so the character at position pos uses
		// blockKeys[block] XOR mask[pos % 7].
		int[] mask = { 20, 50, 86, 54, 62, 38, 125 };
		// count runs across both blocks, so the chunks of both blocks together must total 37.
		String[] decoded = new String[37];
		int count = 0;
		for ( int block = 0; block < packed.length; block++ )
		{
			String source = packed[block];
			int chunkLength = firstLengths[block];
			// index starts at -1 so that the first increment places the first chunk at 0. After a
			// chunk, index points at the length character, and the next increment steps past it.
			// With a first length of 14, the chunk takes positions 0 to 13, the length is read at
			// 14, and the next chunk starts at 15.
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
				// Each decoded chunk is interned before it is stored, so equal strings share one
				// instance.
				decoded[count++] = new String( chars ).intern();
				index += chunkLength;
				// A block ends when the position after a chunk reaches the end of its source
				// string.
				if ( index >= source.length() )
				{
					break;
				}
				chunkLength = source.charAt( index );
			}
		}
		// The table is assigned only after both blocks are done, so every method sees it complete.
		strings = decoded;
	}
}
