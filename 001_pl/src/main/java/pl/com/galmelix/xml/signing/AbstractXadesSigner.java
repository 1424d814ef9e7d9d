package pl.com.galmelix.xml.signing;


import pl.com.galmelix.crypto.common.utils.DateUtils;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import org.apache.xml.security.c14n.CanonicalizationException;
import pl.com.galmelix.certificate2.TimeStampingClient;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter2;
import pl.com.galmelix.crypto.library.properties.SignaturePolicyProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.xml.NodeDetacher;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.document.SitemapWriter;
import pl.com.galmelix.xml.element4.Annotation;
import pl.com.galmelix.xml.element4.Book;
import pl.com.galmelix.xml.element4.Category;
import pl.com.galmelix.xml.element4.Certificate;
import pl.com.galmelix.xml.element4.CertificateReference;
import pl.com.galmelix.xml.element4.ChildNodeReader;
import pl.com.galmelix.xml.element4.EncodingElement;
import pl.com.galmelix.xml.element4.ExtraProperty;
import pl.com.galmelix.xml.element4.FieldListSerializer;
import pl.com.galmelix.xml.element4.Footer3;
import pl.com.galmelix.xml.element4.ImpliedPolicy;
import pl.com.galmelix.xml.element4.Layout;
import pl.com.galmelix.xml.element4.MimeTypeElement;
import pl.com.galmelix.xml.element4.ObjectFormat;
import pl.com.galmelix.xml.element4.Packet;
import pl.com.galmelix.xml.element4.Page;
import pl.com.galmelix.xml.element4.Paragraph;
import pl.com.galmelix.xml.element4.Payload;
import pl.com.galmelix.xml.element4.PolicyDigest;
import pl.com.galmelix.xml.element4.Request;
import pl.com.galmelix.xml.element4.Section;
import pl.com.galmelix.xml.element4.Signature2;
import pl.com.galmelix.xml.element4.UriReference;
import pl.com.galmelix.xml.element4.Widget;
import pl.com.galmelix.xml.element4.ZoneList;
import pl.com.galmelix.xml.signature.DigestMethod;
import pl.com.galmelix.xml.signature.DigestSigner;
import pl.com.galmelix.xml.signature.ItemGroup;
import pl.com.galmelix.xml.signature.Resource;
import pl.com.galmelix.xml.signature.SignatureElement;
import pl.com.galmelix.xml.signature.SignatureMethod;
import pl.com.galmelix.xml.signature.SignatureMethod2;
import pl.com.galmelix.xml.signature.SignatureValue;
import pl.com.galmelix.xml.signature.TransformItem;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.signature.XmlElementSealer;
import pl.com.galmelix.xml.signature.XmlItem;

public abstract class AbstractXadesSigner extends SigningAdapter2
{

    protected XadesSigner xadesProperties = null;

    public void setXadesProperties( XadesSigner xadesProperties )
    {
        this.xadesProperties = xadesProperties;
    }

    protected boolean detached = false;

    public void setDetached( boolean detached )
    {
        this.detached = detached;
    }

    CertificateInfoWrapperFactory certificateInfoFactory = null;

    @Override
    public void setCertificateInfoWrapperFactory(
            CertificateInfoWrapperFactory certificateInfoFactory )
    {
        this.certificateInfoFactory = certificateInfoFactory;
    }

    protected CanonicalizationMethods canonicalizationAlgorithm =
            Settings.getInstance().getAlgorithms().getCanonicalizationMethod();

    private static final String[] strings;

    static
    {
        String[] decoded = new String[34];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int partLength = 25;
        int position = -1;
        int key = 100;
        boolean lastBlock = false;
        while( true ) {
            position++;
            char[] chars = encoded.substring( position, position + partLength ).toCharArray();
            int index = 0;
            do {
                int mask;
                switch( index % 7 ) {
                    case 0:
                        mask = 63;
                        break;
                    case 1:
                        mask = 35;
                        break;
                    case 2:
                        mask = 110;
                        break;
                    case 3:
                        mask = 70;
                        break;
                    case 4:
                        mask = 114;
                        break;
                    case 5:
                        mask = 112;
                        break;
                    default:
                        mask = 9;
                        break;
                }
                chars[ index ] = (char) ( chars[ index ] ^ ( key ^ mask ) );
                index++;
            } while( index < chars.length );
            decoded[ count++ ] = new String( chars ).intern();
            position += partLength;
            if( position < encodedLength ) {
                // each following part is prefixed by its length
                partLength = encoded.charAt( position );
                continue;
            }
            if( lastBlock )
                break;
            // the second block is decoded with its own key
            encoded = "";
            encodedLength = encoded.length();
            partLength = 9;
            position = -1;
            key = 86;
            lastBlock = true;
        }
        strings = decoded;
    }

    XadesSignature addSignatureValue( XadesSignature signature, byte[] data, SupportedDigestAlgorithm algorithm )
            throws PasswordException, Exception
    {
        notifyStart( 1 );
        Log.log( MessageManager.getMessage( strings[ 3 ] ) );
        byte[] signatureValue = signingProperties.getKeyCertInfo().getPrivateProvider()
                .sign( data, signingProperties.getDigestAlgorithm(), signingProperties.getKeyCertInfo(),
                        passwordCallback );
        String keyAlgorithm = signingProperties.getKeyCertInfo().getKeyAlgorithm();
        if( keyAlgorithm != null ) {
            keyAlgorithm = signingProperties.getKeyCertInfo().getKeyAlgorithm().toUpperCase();
            // the signature value format depends on the key algorithm
            if( keyAlgorithm.contains( strings[ 7 ] ) ) {
                signatureValue = SignatureUtils.convertSignatureValue( signatureValue );
            }
        }
        Log.log( MessageManager.getMessage( strings[ 24 ] ) );
        notifyEnd( 1 );

        SignatureValue value = new SignatureValue();
        value.setValue( signingProperties.getPublicProvider().binToB64( signatureValue ) );
        if( !detached )
            value.setId( XmlUtils.generateId() );
        signature.setSignatureValue( value );
        signature.setKeyInfo( SignatureUtils.buildKeyInfo( signingProperties.getPublicProvider(),
                signingProperties.getKeyCertInfo() ) );
        return signature;
    }

    protected Signature2 createSignature( URI resourceUri, Resource resource, String signatureUri )
            throws Exception
    {
        String str = MessageManager.getMessage( strings[ 27 ] );
        Log.log( str );

        Signature2 sign = null;
        new PublicProvider( );

        Layout layout = new Layout( );
        addDataObjectFormat( layout, resource, resourceUri );
        addCommitmentTypes( layout );
        addContentTimestamp( resource, layout );

        Page signedProperties = buildSignedProperties( );

        Widget object = new Widget( );
        object.setName( XmlUtils.generateId() );
        object.setSection( layout );
        object.setBody( signedProperties );

        sign = new Signature2( );
        sign.setKeyInfo( object );
        sign.setId( XmlUtils.generateId () );
        sign.setNamespace( "" + signatureUri );

        str = MessageManager.getMessage( strings[ 19 ] );
        Log.log( str );

        return sign;
    }

    public Page buildSignedProperties()
            throws Exception
    {
        Date now = new GregorianCalendar().getTime();

        Paragraph certUtils = new Paragraph();
        certUtils.setValue( DateUtils.formatUtcDate(now));
        if(signingResult != null)
            signingResult.setTime(now);

        CertificateReference certificateReference = SignatureUtils.buildCertificateReference(
                this.signingProperties.getKeyCertInfo(),
                this.signingProperties.getPublicProvider(), this.signingProperties.getDigestAlgorithm());
        ArrayList list = new ArrayList();
        list.add(certificateReference);

        ZoneList section = new ZoneList();
        section.setCertificates(list);


        Page signedProperties = new Page();
        signedProperties.setTable(section);
        signedProperties.setParagraph(certUtils);

        if (this.signingProperties.getSignaturePolicyProperties() != null) {
            SignaturePolicyProperties spp = this.signingProperties.getSignaturePolicyProperties();
            Packet packet = new Packet();

            if (spp.isImplied()) {
                ImpliedPolicy empty = new ImpliedPolicy();
                empty.setText("");

                packet.setFooter(empty);
            } else {
                Request request = new Request();
                Book book = new Book();

                Certificate identifier = new Certificate();

                // the qualifier depends on whether the identifier parses as an ASN.1 value
                try {
                    new OBJECT_IDENTIFIER(spp.getIdentifier().trim());

                    identifier.setQualifier(strings[31]);
                } catch (NumberFormatException e) {
                    identifier.setQualifier(strings[1]);
                }

                identifier.setValue(spp.getIdentifier().trim());
                book.setIdentifier( identifier );
                if (spp.getDescription().length() > 0) {
                    Footer3 company = new Footer3();
                    company.setText(spp.getDescription());

                    book.setDescription(company);
                }
                request.setStats(book);

                PolicyDigest options = new PolicyDigest();

                String algorithm = spp.getDigestAlgorithm().getXMLDSIGConstant();
                String digestValue = spp.getDigestValue();

                DigestMethod method = new DigestMethod();
                method.setAlgorithm(algorithm);

                XmlElementSealer elem = new XmlElementSealer();
                elem.setValue(digestValue);

                options.setDigestMethod(method);
                options.setDigestValue(elem);

                request.setOptions(options);

                packet.setBody(request);
            }
            signedProperties.setHeader(packet);
        }
        if (this.signingProperties.getClaimedRole() != null) {
            FieldListSerializer left = new FieldListSerializer();
            ArrayList roles = new ArrayList();
            roles.add(this.signingProperties.getClaimedRole());
            left.setItems(roles);

            Section section5 = new Section();
            section5.setClaimedRoles(left);

            signedProperties.setSection(section5);
        }
        if(this.signingProperties.getSignatureProductionPlace() != null)
        {
            signedProperties.setProductionPlace(this.signingProperties.getSignatureProductionPlace());
        }
        return signedProperties;
    }


    void addCommitmentTypes( Layout layout )
    {
        if( signingProperties.getCommitmentType() != CommitmentType.NOT_SET ) {
            Certificate identifier = new Certificate();
            identifier.setValue( signingProperties.getCommitmentType().getURI() );
            Annotation commitmentId = new Annotation();
            commitmentId.setIdentifier( identifier );

            Payload payload = new Payload();
            payload.setAnnotation(commitmentId);
            payload.setSummary(new ExtraProperty());

            ArrayList commitmentTypeIndicationList = new ArrayList( );
            commitmentTypeIndicationList.add( payload );

            layout.setButtons( commitmentTypeIndicationList );
        }
        else
        {
            if( layout.getButtons( ).size( ) > 0 )
            {
                layout.setButtons( null );
            }
        }
    }


    void addDataObjectFormat( Layout layout, Resource resource, URI uri )
            throws URISyntaxException
    {
        URI objectReference = new URI( "" + resource.getIdReference() );
        Footer3 description = new Footer3();
        if( uri != null )
            description.setText( ByteUtils.getFileName( uri ) );
        else
            description.setText( strings[ 4 ] );

        // the mime type depends on how the signed data is attached
        MimeTypeElement mimeType = new MimeTypeElement();
        EncodingElement encoding = null;
        if( signingProperties.isDataAttach() && !signingProperties.isEnveloped() ) {
            mimeType.setValue( strings[ 18 ] );
            encoding = new EncodingElement();
            encoding.setValue( strings[ 29 ] );
        } else if( signingProperties.isEnveloped() ) {
            mimeType.setValue( strings[ 10 ] );
        } else {
            mimeType.setValue( strings[ 16 ] );
        }

        ObjectFormat format = new ObjectFormat();
        format.setObjectReference( objectReference );
        format.setDescription( description );
        format.setEncoding( encoding );
        format.setMimeType( mimeType );
        layout.setObjectFormat( format );
    }


    private void addContentTimestamp( Resource resource, Layout layout )
            throws Exception
    {
        if( signingProperties.getContentTimeStamp( ) == null ) return;

        notifyStart( 8 );
        URI resourceUri = new URI( "" + resource.getIdReference( ) );
        PublicProvider provider = new PublicProvider( );

        byte[] messageDigest = provider.b64ToBin(
                resource.getDigestValue().getValue( ) );
        byte[] response=
                TimeStampingClient.requestTimeStamp( messageDigest,
                        signingProperties.getContentTimeStamp( ) );

        UriReference reference = new UriReference( );
        reference.setUri( resourceUri );
        Category category = new Category( );
        category.setName( XmlUtils.generateId( ) );
        category.setValue( signingProperties.getPublicProvider( ).binToB64(
                response ) );

        ChildNodeReader contentTimeStamp = new ChildNodeReader( );

        List<UriReference> refs = new ArrayList<UriReference>(  );
        refs.add( reference );

        contentTimeStamp.setReferences( refs );
        contentTimeStamp.setTimeStamp( category );

        ArrayList signaturesTimeStampList = new ArrayList( );
        signaturesTimeStampList.add( contentTimeStamp );

        layout.setImages( signaturesTimeStampList );

        notifyEnd( 8 );
    }


    protected Resource createSignatureForDocument( XadesSignature referencedSignature, URI resourceUri, Resource resource, String signatureUri )
            throws Exception
    {
        PublicProvider provider = new PublicProvider( );
        Resource digest = null;
        referencedSignature.setUri( signatureUri );

        if( signingProperties.getSignatureType( ).isXmlDsigOnly( ) ) {
            return digest;
        }
        Signature2 signature = createSignature( resourceUri, resource, signatureUri );

        XmlItem objectHolder = new XmlItem( );
        objectHolder.setSignatureProperties( signature );

        referencedSignature.getObjects( ).add( objectHolder );

        byte[] binaryContent;
        if( signingProperties.isAsic()) {
            SitemapWriter amd = new SitemapWriter();
            List<XadesSignature> list = new ArrayList<XadesSignature>();
            list.add(referencedSignature);
            amd.setEntries(list);
            binaryContent = amd.render("", signingProperties.getEncoding());
        } else {
            binaryContent = referencedSignature.sign("",
                    signingProperties.getEncoding());
        }

        Document signedDoc =
                XmlUtils.parseDocumentQuietly( binaryContent);
        Node node = null;

        node = XmlUtils.findNodeInDocument( signature.getKeyInfo( )
                .getName( ), signedDoc );
        byte[] canonicalizedNode = XmlUtils.canonicalize( canonicalizationAlgorithm,
                node );
        byte[] objectDigest =
                signingProperties.getPublicProvider( ).hashMessage(
                        canonicalizedNode, signingProperties.getDigestAlgorithm( ) );
        String messageDigest = provider.binToB64( objectDigest );

        digest = createReference2( new URI( "" + signature.getKeyInfo( ).getName( ) ), messageDigest );


        digest.setMimeType( strings[ 28 ] );

        ItemGroup signingTransforms = new ItemGroup( );

        DigestSigner signerTransformation = new DigestSigner( );
        signerTransformation.setAlgorithm(
                canonicalizationAlgorithm.toString( ) );

        signingTransforms.addTransform( signerTransformation );
        if( canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS )
        {
            digest.setHeader( signingTransforms );
        }


        if( signingResult != null )
        {
            signingResult.setAttributes( SignatureUtils.buildAttributes( signature.getKeyInfo( ), signingProperties.getDigestAlgorithm( ), null ) );
        }


        return digest;
    }

    protected XadesSignature createXadesWithObject( Resource referencedResource, Resource referencedResource2, String signatureUri )
            throws Exception
    {
        PublicProvider provider = new PublicProvider( );

        Log.log( MessageManager.getMessage( strings[ 17 ] ) );

        XadesSignature referencedSignature = new XadesSignature( );
        if( !detached )
            referencedSignature.setUri( signatureUri );

        DigestSigner signerTransformation = new DigestSigner( );
        signerTransformation.setAlgorithm( canonicalizationAlgorithm.toString( ) );

        SupportedDigestAlgorithm digestAlgorithm = signingProperties.getDigestAlgorithm();
        List referenceWrappers = signingProperties.getReferenceWrappers();
        List<Resource> additionalReferences = null;
        if( referenceWrappers != null && referenceWrappers.size() > 0 ) {
            additionalReferences = new ArrayList<Resource>();
            for( int i = 0; i < referenceWrappers.size(); i++ ) {
                URI uri = ( (ReferenceWrapper) referenceWrappers.get( i ) ).getUri();
                String referenceDigest;
                URI referenceUri;
                if( uri != null ) {
                    TransportResource source = new TransportResource( uri );
                    referenceDigest = provider.binToB64( DataReader.digestData( source, digestAlgorithm,
                            canonicalizationAlgorithm ) );
                    referenceUri = new URI( null, null, source.getPath(), null );
                } else {
                    referenceDigest = provider.binToB64( DataReader.digestData( new TransportResource(
                            ( (ReferenceWrapper) referenceWrappers.get( i ) ).getContent() ), digestAlgorithm,
                            canonicalizationAlgorithm ) );
                    referenceUri = new URI( ( (ReferenceWrapper) referenceWrappers.get( i ) ).getName() );
                }
                Resource reference = createReference2( referenceUri, referenceDigest );
                if( uri != null && uri.getFragment() != null
                        && canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS ) {
                    ItemGroup referenceTransforms = new ItemGroup();
                    referenceTransforms.addTransform( signerTransformation );
                    reference.setHeader( referenceTransforms );
                }
                additionalReferences.add( reference );
            }
        }

        if( signingProperties.isCounterSignature() )
            referencedResource.setMimeType( strings[ 11 ] );

        DigestMethod digestMethod = new DigestMethod();
        digestMethod.setAlgorithm( signingProperties.getDigestAlgorithm().getXMLDSIGConstant() );

        if( referencedResource.getUri().getFragment() != null
                && canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS ) {
            // the last transform of the reference decides whether a canonicalization is already present
            CanonicalizationMethods encoding = null;
            ItemGroup existingTransforms = referencedResource.getHeader();
            if( existingTransforms != null ) {
                for( int i = 0; i < existingTransforms.getTransforms().size(); i++ ) {
                    encoding = CanonicalizationMethods.fromAlgorithm(
                            ( (TransformItem) existingTransforms.getTransforms().get( i ) ).getAlgorithm() );
                }
            }
            if( encoding == null ) {
                ItemGroup signingTransforms = new ItemGroup( );
                signingTransforms.addTransform( signerTransformation );
                referencedResource.setHeader( signingTransforms );
            }
        }

        SignatureMethod2 digestMethod2 = new SignatureMethod2();

        if( signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithm()
                .equalsIgnoreCase( strings[ 5 ] ) ) {
            digestMethod2.setAlgorithm( SupportedSignatureAlgorithm.getXMLDSIGConstantDSA( signingProperties.getDigestAlgorithm() ) );
        }
        else if( signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithm()
                .equalsIgnoreCase( strings[ 12 ] ) ) {
            digestMethod2.setAlgorithm( SupportedSignatureAlgorithm.getXMLDSIGConstantECDSA( signingProperties.getDigestAlgorithm() ) );
        }
        else {
            digestMethod2.setAlgorithm( SupportedSignatureAlgorithm.getXMLDSIGConstantRSA( signingProperties.getDigestAlgorithm() ) );
        }

        SignatureElement signatureOptions = new SignatureElement();
        if( !detached )
            signatureOptions.setId( XmlUtils.generateId() );

        signatureOptions.getReferences().add( referencedResource );

        if( additionalReferences != null ) {
            for( int i = 0; i < additionalReferences.size(); i++ ) {
                signatureOptions.getReferences().add( additionalReferences.get( i ) );
            }
        }

        if( referencedResource2 != null ) {
            signatureOptions.getReferences().add( referencedResource2 );
        }

        SignatureMethod signingMethod = new SignatureMethod();
        signingMethod.setAlgorithm( canonicalizationAlgorithm.toString() );

        signatureOptions.setCanonicalizationMethod( signingMethod );
        signatureOptions.setSignatureMethod( digestMethod2 );
        referencedSignature.setSignatureElement( signatureOptions );


        Log.log( MessageManager.getMessage( strings[ 13 ] ) );

        return referencedSignature;
    }

    protected XmlItem createDataObject( TransportResource source )
            throws Exception
    {
        if( signingProperties.isEncodeToBase64() ) {
            Log.log( MessageManager.getMessage( strings[ 21 ] ) );
            XmlItem referencedItem = new XmlItem( );
            referencedItem.setName( strings[ 8 ] );
            referencedItem.setTitle( XmlUtils.generateId() );

            referencedItem.setMimeType( strings[ 14 ] );
            Log.log( MessageManager.getMessage( strings[ 30 ] ) );
            referencedItem.setContent( DataReader.encodeBase64( source ) );
            Log.log( MessageManager.getMessage( strings[ 25 ] ) );
            Log.log( MessageManager.getMessage( strings[ 0 ] ) );

            return referencedItem;
        }

        try {
            XmlItem referencedItem = new XmlItem( );
            referencedItem.setTitle( XmlUtils.generateId() );

            referencedItem.setMimeType( strings[ 22 ] );
            byte[] messageDigest = DataReader.extractXmlContent(
                    source, canonicalizationAlgorithm );
            referencedItem.setContent( messageDigest );
            return referencedItem;
        } catch( Exception e ) {
            Log.log( strings[ 23 ] + e.getMessage() );
            System.err.println( strings[ 2 ] + e.getMessage() );
            Log.log( MessageManager.getMessage( strings[ 20 ] ) );
            XmlItem referencedItem = new XmlItem( );
            referencedItem.setName( strings[ 8 ] );
            referencedItem.setTitle( XmlUtils.generateId() );
            referencedItem.setMimeType( strings[ 14 ] );
            Log.log( MessageManager.getMessage( strings[ 30 ] ) );

            PublicProvider provider = new PublicProvider();

            InputStream sourceStream = null;
            try {
                sourceStream = DataReader.openContentStream( source );
                byte[] digest = provider.binToB64Bytes(
                        sourceStream );
                referencedItem.setContent( digest );
            }
            finally {
                try {
                    if( sourceStream != null ) {
                        sourceStream.close();
                    }
                } catch( Exception e2 ) {
                    // a failure while closing the stream is ignored
                }
            }
            Log.log( MessageManager.getMessage( strings[ 25 ] ) );
            Log.log( MessageManager.getMessage( strings[ 33 ] ) );

            return referencedItem;
        }
    }

    protected Node parseDocument( String fragment, byte[] documentData )
    {
        Node sourceNode = null;
        try {
            sourceNode = XmlUtils.parseNodeFromStream( fragment,
                    new ByteArrayInputStream( documentData ) );

            if( this.signingProperties.isRemoveExistedSignature()) {
                if( XmlUtils.hasChildWithName( sourceNode )) {
                    Document d = sourceNode.getOwnerDocument();
                    NodeList nl = d.getElementsByTagNameNS(strings[ 15 ] ,strings[ 32 ] );
                    NodeDetacher detacher  = new NodeDetacher();
                    detacher.detachNodes(nl);

                }
            }

            return sourceNode;

        } catch( Exception e ) {
            e.printStackTrace();
            return sourceNode;
        }
    }


    protected Resource createReference2( URI resourceUri, String resourceDigest )
    {
        Resource referencedResource = new Resource( );
        referencedResource.setUri( resourceUri );
        if( !detached )
            referencedResource.setName( XmlUtils.generateId() );

        DigestMethod objectDigest = new DigestMethod( );
        objectDigest.setAlgorithm( signingProperties.getDigestAlgorithm( ).getXMLDSIGConstant() );

        XmlElementSealer digestValue = new XmlElementSealer( );
        digestValue.setValue( resourceDigest );

        referencedResource.setDigestMethod( objectDigest );
        referencedResource.setDigestValue( digestValue );

        return referencedResource;

    }


    protected Resource createDataReference( TransportResource source )
            throws TransportException, ProviderException, CanonicalizationException
    {
        PublicProvider provider = new PublicProvider( );
        Log.log( MessageManager.getMessage( strings[ 26 ] ) );

        byte[] digest;
        if( source.getSourceUri( ) != null && source.getSourceUri( ).getFragment( ) != null ) {
            // a fragment selects a node of the document, which is canonicalized before hashing
            byte[] data = DataReader.readData( source.getSourceUri( ) );
            Node node = parseDocument( source.getSourceUri( ).getFragment( ), data );
            digest = provider.hashMessage( XmlUtils.canonicalize( canonicalizationAlgorithm, node ),
                    signingProperties.getDigestAlgorithm( ) );
            Log.log( MessageManager.getMessage( strings[ 6 ] ) );
            return createReference2( source.getReferenceUri( ), provider.binToB64( digest ) );
        }

        digest = DataReader.digestData( source, signingProperties.getDigestAlgorithm( ), null );
        Log.log( MessageManager.getMessage( strings[ 6 ] ) );
        return createReference2( source.getReferenceUri( ), provider.binToB64( digest ) );
    }


    protected Resource createReferenceForObject( XmlItem referencedItem, XadesSignature referencedSignature )
            throws CanonicalizationException, URISyntaxException, ParserConfigurationException, SAXException,
            ProviderException, NoSuchAlgorithmException
    {
        List objects = new ArrayList( );
        objects.add( referencedItem );

        referencedSignature.setObjects( objects );

        byte[] binaryContent = referencedSignature.sign("",
                signingProperties.getEncoding());
        Document nodeDoc = XmlUtils.parseDocumentQuietly( binaryContent );

        Node node = XmlUtils.findNodeInDocument( referencedItem.getIdReference( ), nodeDoc );
        byte[] canonicalizedNode = XmlUtils.digestCanonical(
                canonicalizationAlgorithm, node, signingProperties.getDigestAlgorithm() );
        String objectDigest = signingProperties.getPublicProvider( )
                .binToB64( canonicalizedNode );

        return createReference2( new URI( "" + referencedItem.getIdReference( ) ),
                objectDigest );
    }


    protected Resource createObjReference( XmlItem referencedItem, XadesSignature referencedSignature, Node node )
            throws Exception
    {
        List objects = new ArrayList( );
        objects.add( referencedItem );

        referencedSignature.setObjects( objects );

        Node parsedCommitNode = XmlUtils.appendXmlBytes( node, referencedSignature.sign(
                "", node.getOwnerDocument( ).getXmlEncoding( ) ) );
        byte[] canonicalizedNode = XmlUtils.canonicalize( canonicalizationAlgorithm,
                XmlUtils.findNodeInDocument( referencedItem.getIdReference( ),
                        parsedCommitNode.getOwnerDocument( ) ) );
        byte[] objectDigest = signingProperties.getPublicProvider( )
                .hashMessage( canonicalizedNode,
                        signingProperties.getDigestAlgorithm( ) );
        String digestXmlText = signingProperties.getPublicProvider( )
                .binToB64( objectDigest );
        XmlUtils.removeNode( node, parsedCommitNode );
        return createReference2( new URI( "" + referencedItem.getIdReference( ) ), digestXmlText );
    }


    /**
     * Builds the qualifying properties, hashes them inside the document of the given node
     * and returns the reference to them.
     *
     * @param node                node the signature is appended to while hashing
     * @param referencedSignature XAdES signature
     * @param resourceUri         URI of the signed data
     * @param resource            reference to the signed data
     * @param signatureUri        signature identifier
     * @return reference to the qualifying properties
     * @throws Exception
     */
    protected Resource createSignatureForNode( Node node, XadesSignature referencedSignature, URI resourceUri, Resource resource, String signatureUri )
            throws Exception
    {

        PublicProvider provider = new PublicProvider( );
        Resource digest = null;

        if( signingProperties.getSignatureType( ).isXmlDsigOnly( ) ) {
            return digest;
        }
        Signature2 signature = createSignature( resourceUri, resource, signatureUri );

        XmlItem obj = new XmlItem( );
        obj.setSignatureProperties( signature );

        referencedSignature.getObjects( ).add( obj );


        Node sourceNode = null;

        byte[] binaryContent;
        if( node.getOwnerDocument() != null )
            binaryContent = referencedSignature.sign( "",
                    node.getOwnerDocument( ).getXmlEncoding( ) );
        else
            binaryContent = referencedSignature.sign( "",
                    signingProperties.getEncoding() );

        sourceNode = XmlUtils.appendXmlBytes( node, binaryContent
        );

        Node objectNode = XmlUtils.findNodeInDocument( signature.getKeyInfo().getName(), sourceNode.getOwnerDocument( ) );
        byte[] canonicalizedNode = XmlUtils.canonicalize( canonicalizationAlgorithm, objectNode );
        byte[] objectDigest = provider.hashMessage( canonicalizedNode, signingProperties.getDigestAlgorithm( ) );
        String messageDigest = provider.binToB64( objectDigest );

        URI uri = new URI( "" + signature.getKeyInfo().getName() );

        XmlUtils.removeNode(node, sourceNode);
        digest = createReference2( uri, messageDigest );

        digest.setMimeType( strings[ 9 ] );

        ItemGroup signingTransforms = new ItemGroup();

        DigestSigner signerTransformation = new DigestSigner();

        signerTransformation.setAlgorithm(
                canonicalizationAlgorithm.toString() );

        signingTransforms.addTransform( signerTransformation );
        if( canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS ) {
            digest.setHeader( signingTransforms );
        }


        if( signingResult != null ) {
            signingResult.setAttributes(
                    SignatureUtils.buildAttributes( signature.getKeyInfo(),
                            signingProperties.getDigestAlgorithm(), null ) );
        }

        return digest;
    }

}
