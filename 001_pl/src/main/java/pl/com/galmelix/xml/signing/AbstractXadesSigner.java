/*
 * Builds XAdES signature structures and computes the digests their references carry, on top of the
 * signing settings held by SigningAdapter2. A typical flow: createDataReference or
 * createDataObject and createReferenceForObject produce the reference to the signed data.
 * createXadesWithObject assembles the signed-info part from it and any extra references.
 * createSignatureForDocument or createSignatureForNode then adds the qualifying properties built
 * by createSignature and returns a reference to them, which callers add before the signature
 * value. addSignatureValue signs the DigestInfo of the hash the caller passes in and attaches the
 * value and key info. The detached flag and the canonicalization algorithm are shared state read
 * by most of these steps.
 */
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

import org.apache.xml.security.algorithms.implementations.ECDSAUtils;
import org.apache.xml.security.c14n.CanonicalizationException;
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
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.timestamp.TimeStampClient;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.xml.document.Batch;
import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.document.Document2;
import pl.com.galmelix.xml.document.Part;
import pl.com.galmelix.xml.document.Property;
import pl.com.galmelix.xml.document.SignatureMethod;
import pl.com.galmelix.xml.document.SignatureValue;
import pl.com.galmelix.xml.document.TextElement;
import pl.com.galmelix.xml.document.Transform;
import pl.com.galmelix.xml.elements.DigestValue;
import pl.com.galmelix.xml.elements.IncludeUri;
import pl.com.galmelix.xml.elements.ObjectContent;
import pl.com.galmelix.xml.elements.SignatureElement;
import pl.com.galmelix.xml.xades.AllSignedDataObjects;
import pl.com.galmelix.xml.xades.Block;
import pl.com.galmelix.xml.xades.Cert;
import pl.com.galmelix.xml.xades.ClaimedRoles;
import pl.com.galmelix.xml.xades.CommitmentTypeId;
import pl.com.galmelix.xml.xades.CommitmentTypeIndication;
import pl.com.galmelix.xml.xades.DataDescription;
import pl.com.galmelix.xml.xades.DataEncoding;
import pl.com.galmelix.xml.xades.DataObjectFormat;
import pl.com.galmelix.xml.xades.DataObjectProperties;
import pl.com.galmelix.xml.xades.DataObjectsTimeStamp;
import pl.com.galmelix.xml.xades.Identifier;
import pl.com.galmelix.xml.xades.SigPolicyHash;
import pl.com.galmelix.xml.xades.SigPolicyId;
import pl.com.galmelix.xml.xades.SignaturePolicyIdentifier;
import pl.com.galmelix.xml.xades.SignaturePolicyImplied;
import pl.com.galmelix.xml.xades.SignedSignatureProperties;
import pl.com.galmelix.xml.xades.SignerRole;
import pl.com.galmelix.xml.xades.SigningCertificate;
import pl.com.galmelix.xml.xades.SigningTime;
import pl.com.galmelix.xml.xades.StringElement;

/**
 * Subclasses call these protected builders in order; each builder reads the signing configuration
 * inherited from SigningAdapter2 (signingProperties, signingResult) and the two fields below.
 */
public abstract class AbstractXadesSigner extends SigningAdapter2
{

    /**
     * Held for subclasses; none of the methods shown here reads it.
     */
    protected XadesSigner xadesProperties = null;

    public void setXadesProperties( XadesSigner xadesProperties )
    {
        this.xadesProperties = xadesProperties;
    }

    /**
     * When true, no generated Id attributes are set on the signature value, the references, the
     * signature URI or the signed-info container, so several parts of the output come without
     * identifiers.
     */
    protected boolean detached = false;

    public void setDetached( boolean detached )
    {
        this.detached = detached;
    }

    /**
     * Injected through the setter below; not read by the methods shown here.
     */
    CertificateInfoWrapperFactory certificateInfoFactory = null;

    public void setCertificateInfoWrapperFactory(
            CertificateInfoWrapperFactory certificateInfoFactory )
    {
        this.certificateInfoFactory = certificateInfoFactory;
    }

    /**
     * Read once per instance from the global Settings singleton. It drives every canonicalization,
     * digest and Transform element in this class. C14N_OMMIT_COMMENTS is treated specially: no
     * explicit Transform is written for it, which matches what XML Signature applies by default to
     * a node-set reference that lists no transforms.
     */
    protected CanonicalizationMethods canonicalizationAlgorithm =
            Settings.getInstance().getAlgorithms().getCanonicalizationAlgorithm();

    /**
     * Message keys and constant texts used by the methods below, looked up by fixed index; the
     * static initializer fills all 34 slots once when the class loads.
     */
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

    /**
     * Signs and records the signature value for a signature whose signed-info digest the caller
     * has already computed. The progress bracket notifyStart(1)/notifyEnd(1) surrounds only the
     * private-key operation and its logging.
     */
    protected XadesSignature addSignatureValue( XadesSignature signature, byte[] data, SupportedDigestAlgorithm algorithm )
            throws PasswordException, Exception
    {
        notifyStart( 1 );
        Log.log( MessageManager.getMessage( strings[ 3 ] ) );
        // the callers hand in the hash of the canonicalized SignedInfo: signed as its DigestInfo
        byte[] digestInfo = CertificateUtils.encodeDigestInfo( data, algorithm );
        // The private provider of the configured key/certificate performs the actual key operation
        // over the DigestInfo bytes; the last argument is passed as null.
        byte[] signatureValue = signingProperties.getKeyCertInfo().getPrivateProvider()
                .signData( digestInfo, algorithm, signingProperties.getKeyCertInfo(), null );
        // A null key algorithm skips the format check, so the provider's output is kept as it is.
        String keyAlgorithm = signingProperties.getKeyCertInfo().getKeyAlgorithm();
        if( keyAlgorithm != null ) {
            keyAlgorithm = signingProperties.getKeyCertInfo().getKeyAlgorithm().toUpperCase();
            // the signature value format depends on the key algorithm
            if( keyAlgorithm.contains( strings[ 7 ] ) ) {
                // ECDSAUtils turns the DER-encoded ASN.1 sequence of r and s into the fixed-length
                // concatenation that XML Signature expects in SignatureValue.
                signatureValue = ECDSAUtils.convertASN1toXMLDSIG( signatureValue );
            }
        }
        Log.log( MessageManager.getMessage( strings[ 24 ] ) );
        notifyEnd( 1 );

        // The value is stored base64-encoded; the Id is set only for attached signatures so the
        // element can be referenced later.
        SignatureValue value = new SignatureValue();
        value.setValue( signingProperties.getPublicProvider().binToB64( signatureValue ) );
        if( !detached )
            value.setId( XmlUtils.generateId() );
        signature.setObjectInfo( value );
        // The key info built from the same key/certificate is attached here, so the signature
        // element is complete once this method returns.
        signature.setSignedProperties( KeyInfoBuilder.build( signingProperties.getKeyCertInfo() ) );
        return signature;
    }

    /**
     * Assembles the qualifying-properties element for one signed resource. The resource reference
     * must already hold its digest value, because addContentTimestamp requests a timestamp over
     * it. The returned element gets a fresh Id and targets signatureUri; string concatenation
     * turns a null signatureUri into the text "null".
     */
    protected SignatureElement createSignature( URI resourceUri, Property resource, String signatureUri )
            throws Exception
    {
        String str = MessageManager.getMessage( strings[ 27 ] );
        Log.log( str );

        SignatureElement sign = null;
        new PublicProvider( );

        // The data object properties are filled in a fixed order: format first, then commitment
        // indications, then the optional content timestamp. addCommitmentTypes inspects what is
        // already present.
        DataObjectProperties layout = new DataObjectProperties( );
        addDataObjectFormat( layout, resource, resourceUri );
        addCommitmentTypes( layout );
        addContentTimestamp( resource, layout );

        SignedSignatureProperties signedProperties = buildSignedProperties( );

        // The wrapping object gets its own generated Id; createSignatureForDocument and
        // createSignatureForNode later locate it by that Id to hash it.
        ObjectContent object = new ObjectContent( );
        object.setId( XmlUtils.generateId() );
        object.setContent( layout );
        object.setSignedSignatureProperties( signedProperties );

        sign = new SignatureElement( );
        sign.setSignedProperties( object );
        sign.setId( XmlUtils.generateId () );
        sign.setTarget( "" + signatureUri );

        str = MessageManager.getMessage( strings[ 19 ] );
        Log.log( str );

        return sign;
    }

    /**
     * Builds the signed signature properties: signing time, the signing certificate reference, and
     * optionally the policy, claimed role and production place, each added only when configured.
     */
    public SignedSignatureProperties buildSignedProperties()
            throws Exception
    {
        // A single Date instance is used both for the SigningTime element (formatted as UTC) and
        // for the signing result, so both report the same moment.
        Date now = new GregorianCalendar().getTime();

        SigningTime certUtils = new SigningTime();
        certUtils.setValue( DateUtils.formatUtcDate(now));
        if(signingResult != null)
            signingResult.setTime(now);

        // The certificate reference is hashed with the signature's digest algorithm; the
        // SigningCertificate list holds just this one entry.
        Cert certificateReference = SignatureBuilder.buildCertificateReference(
                this.signingProperties.getKeyCertInfo(),
                this.signingProperties.getPublicProvider(), this.signingProperties.getDigestAlgorithm());
        ArrayList<Cert> list = new ArrayList<Cert>();
        list.add(certificateReference);

        SigningCertificate section = new SigningCertificate();
        section.setCertificates(list);


        SignedSignatureProperties signedProperties = new SignedSignatureProperties();
        signedProperties.setSigningCertificate(section);
        signedProperties.setSigningTime(certUtils);

        // Without policy properties no SignaturePolicyIdentifier is written at all. An implied
        // policy writes an empty SignaturePolicyImplied element; otherwise an explicit policy id
        // with its hash is written.
        if (this.signingProperties.getSignaturePolicyProperties() != null) {
            SignaturePolicyProperties spp = this.signingProperties.getSignaturePolicyProperties();
            SignaturePolicyIdentifier packet = new SignaturePolicyIdentifier();

            if (spp.isImplied()) {
                SignaturePolicyImplied empty = new SignaturePolicyImplied();
                empty.setValue("");

                packet.setImplied(empty);
            } else {
                SigPolicyId request = new SigPolicyId();
                Block book = new Block();

                Identifier identifier = new Identifier();

                // the qualifier depends on whether the identifier parses as an ASN.1 value
                try {
                    // The constructor is used only as a test. A dotted numeric identifier such as
                    // 1.2.3 parses and selects one qualifier. A value whose components are not
                    // numbers throws NumberFormatException and selects the other. Exceptions of
                    // other types are not caught and leave the method.
                    new OBJECT_IDENTIFIER(spp.getIdentifier().trim());

                    identifier.setQualifier(strings[31]);
                } catch (NumberFormatException e) {
                    identifier.setQualifier(strings[1]);
                }

                // The identifier is trimmed both for the parse test above and for the stored
                // value, so surrounding blanks never reach the output.
                identifier.setValue(spp.getIdentifier().trim());
                book.setIdentifier( identifier );
                // The description element is written only for a non-empty policy name.
                if (spp.getName().length() > 0) {
                    StringElement company = new StringElement();
                    company.setText(spp.getName());

                    book.setDescription(company);
                }
                request.setIdentifier(book);

                // The policy hash is not computed here: the algorithm URI and the digest text are
                // copied as configured in the policy properties.
                SigPolicyHash options = new SigPolicyHash();

                String algorithm = spp.getDigestAlgorithm().getXMLDSIGConstant();
                String digestValue = spp.getDigestValue();

                DigestMethod method = new DigestMethod();
                method.setValue(algorithm);

                TextElement elem = new TextElement();
                elem.setText(digestValue);

                options.setDigestMethod(method);
                options.setDigestValue(elem);

                request.setHash(options);

                packet.setPolicyId(request);
            }
            signedProperties.setSignaturePolicyIdentifier(packet);
        }
        // A configured claimed role becomes a one-element ClaimedRoles list inside SignerRole.
        if (this.signingProperties.getClaimedRole() != null) {
            ClaimedRoles left = new ClaimedRoles();
            ArrayList<String> roles = new ArrayList<String>();
            roles.add(this.signingProperties.getClaimedRole());
            left.setRoles(roles);

            SignerRole section5 = new SignerRole();
            section5.setClaimedRoles(left);

            signedProperties.setSignerRole(section5);
        }
        if(this.signingProperties.getSignatureProductionPlace() != null)
        {
            signedProperties.setSignatureProductionPlace(this.signingProperties.getSignatureProductionPlace());
        }
        return signedProperties;
    }


    /**
     * Writes or clears the commitment type indication in the data object properties, based on the
     * configured commitment type.
     */
    void addCommitmentTypes( DataObjectProperties layout )
    {
        // A configured commitment type produces one indication whose URI comes from the enum
        // value. That indication applies to all signed data objects, not to individual references.
        if( signingProperties.getCommitmentType() != CommitmentType.NOT_SET ) {
            Identifier identifier = new Identifier();
            identifier.setValue( signingProperties.getCommitmentType().getURI() );
            CommitmentTypeId commitmentId = new CommitmentTypeId();
            commitmentId.setIdentifier( identifier );

            CommitmentTypeIndication payload = new CommitmentTypeIndication();
            payload.setCommitmentTypeId(commitmentId);
            payload.setAllSignedDataObjects(new AllSignedDataObjects());

            ArrayList<CommitmentTypeIndication> commitmentTypeIndicationList = new ArrayList<CommitmentTypeIndication>( );
            commitmentTypeIndicationList.add( payload );

            layout.setCommitmentTypeIndications( commitmentTypeIndicationList );
        }
        else
        {
            // With NOT_SET, an existing indications list is cleared only when the properties
            // already hold elements; otherwise the properties are left untouched.
            if( layout.getElements( ).size( ) > 0 )
            {
                layout.setCommitmentTypeIndications( null );
            }
        }
    }


    /**
     * Describes the signed data object. Its object reference is the resource's Id, the description
     * is the file name of uri or a fixed text when uri is null, and the mime type and encoding
     * depend on how the data is carried.
     */
    void addDataObjectFormat( DataObjectProperties layout, Property resource, URI uri )
            throws URISyntaxException
    {
        // String concatenation makes a null Id into the URI text "null" rather than a null URI.
        URI objectReference = new URI( "" + resource.getId() );
        DataDescription description = new DataDescription();
        if( uri != null )
            description.setValue( ByteUtils.getFileName( uri ) );
        else
            description.setValue( strings[ 4 ] );

        // the mime type depends on how the signed data is attached
        StringElement mimeType = new StringElement();
        DataEncoding encoding = null;
        // Three cases: data attached but not enveloped gets its own mime type plus an encoding
        // element. Enveloped data gets a second mime type. Any other combination (detached data)
        // gets a third. Only the first case sets an encoding, so the format element carries a null
        // encoding in the other two.
        if( signingProperties.isDataAttach() && !signingProperties.isEnveloped() ) {
            mimeType.setText( strings[ 18 ] );
            encoding = new DataEncoding();
            encoding.setValue( strings[ 29 ] );
        } else if( signingProperties.isEnveloped() ) {
            mimeType.setText( strings[ 10 ] );
        } else {
            mimeType.setText( strings[ 16 ] );
        }

        DataObjectFormat format = new DataObjectFormat();
        format.setObjectReference( objectReference );
        format.setDescription( description );
        format.setEncoding( encoding );
        format.setMimeType( mimeType );
        layout.setDataObjectFormat( format );
    }


    /**
     * Adds a content (data objects) timestamp covering the resource. It is skipped entirely when
     * no timestamp configuration is present, so the progress events for step 8 are only emitted
     * when a timestamp is actually requested.
     */
    private void addContentTimestamp( Property resource, DataObjectProperties layout )
            throws Exception
    {
        if( signingProperties.getContentTimeStamp( ) == null ) return;

        notifyStart( 8 );
        URI resourceUri = new URI( "" + resource.getId() );
        PublicProvider provider = new PublicProvider( );

        // The message imprint sent to the timestamp service is the resource's existing reference
        // digest, decoded from its base64 text; a resource without a digest value cannot be
        // timestamped here.
        byte[] messageDigest = provider.b64ToBin(
                resource.getDigestValue().getText( ) );
        // TimeStampClient sends the request to the configured service; the returned bytes are what
        // gets stored, base64-encoded, in the timestamp element.
        byte[] response=
                TimeStampClient.readVerifiedData( messageDigest,
                        signingProperties.getContentTimeStamp( ) );

        // The include URI points at the resource's Id, binding the timestamp to that one
        // reference; the timestamp list holds exactly this entry.
        IncludeUri reference = new IncludeUri( );
        reference.setUri( resourceUri );
        DigestValue category = new DigestValue( );
        category.setId( XmlUtils.generateId( ) );
        category.setValue( signingProperties.getPublicProvider( ).binToB64(
                response ) );

        DataObjectsTimeStamp contentTimeStamp = new DataObjectsTimeStamp( );

        ArrayList<IncludeUri> refs = new ArrayList<IncludeUri>(  );
        refs.add( reference );

        contentTimeStamp.setIncludes( refs );
        contentTimeStamp.setDigestValue( category );

        ArrayList<DataObjectsTimeStamp> signaturesTimeStampList = new ArrayList<DataObjectsTimeStamp>( );
        signaturesTimeStampList.add( contentTimeStamp );

        layout.setTimeStamps( signaturesTimeStampList );

        notifyEnd( 8 );
    }


    /**
     * Adds qualifying properties to a standalone signature and returns the reference to them. The
     * signature is rendered and re-parsed so the properties are hashed as they will appear in the
     * output.
     */
    protected Property createSignatureForDocument( XadesSignature referencedSignature, URI resourceUri, Property resource, String signatureUri )
            throws Exception
    {
        PublicProvider provider = new PublicProvider( );
        Property digest = null;
        // The URI is set even when detached, unlike createXadesWithObject, so the rendered
        // document has the same signature URI the caller will serialize.
        referencedSignature.setUri( signatureUri );

        // Plain XML signatures have no qualifying properties, so null is returned and callers must
        // not add a reference for it.
        if( signingProperties.getSignatureType( ).isXMLDSIG( ) ) {
            return digest;
        }
        SignatureElement signature = createSignature( resourceUri, resource, signatureUri );

        Part objectHolder = new Part( );
        objectHolder.setSignature( signature );

        // The properties object must be part of the signature's references before rendering;
        // otherwise findNodeInDocument below could not locate it in the rendered bytes.
        referencedSignature.getReferences( ).add( objectHolder );

        byte[] binaryContent;
        // ASiC output wraps the signature in a container document written by SitemapWriter with
        // one entry; other output is the signature alone. Either way the properties get the
        // namespace context they will have in the final file, which affects their canonical form.
        if( signingProperties.isAsic()) {
            SitemapWriter amd = new SitemapWriter();
            List<XadesSignature> list = new ArrayList<XadesSignature>();
            list.add(referencedSignature);
            amd.setEntries(list);
            binaryContent = amd.render("", signingProperties.getEncoding());
        } else {
            binaryContent = referencedSignature.generateSignature( "",
                    signingProperties.getEncoding());
        }

        Document signedDoc =
                XmlUtils.parseDocumentQuietly( binaryContent);
        Node node = null;

        // The properties element is found again by the Id createSignature assigned, then
        // canonicalized with the configured algorithm and hashed with the signature's digest
        // algorithm.
        node = XmlUtils.findNodeInDocument( signature.getSignedProperties().getId(), signedDoc );
        byte[] canonicalizedNode = XmlUtils.canonicalize( canonicalizationAlgorithm,
                node );
        byte[] objectDigest =
                signingProperties.getPublicProvider( ).hashMessage(
                        canonicalizedNode, signingProperties.getDigestAlgorithm( ) );
        String messageDigest = provider.binToB64( objectDigest );

        // The reference URI is the bare Id of the properties element, and its digest is the base64
        // hash computed above.
        digest = createReference2( new URI( "" + signature.getSignedProperties().getId() ), messageDigest );


        // The Type attribute marks this reference as pointing at qualifying properties rather than
        // at signed data.
        digest.setType( strings[ 28 ] );

        Batch signingTransforms = new Batch( );

        Transform signerTransformation = new Transform( );
        signerTransformation.setAlgorithm(
                canonicalizationAlgorithm.toString( ) );

        signingTransforms.add( signerTransformation );
        // The Transform is attached only for algorithms other than C14N_OMMIT_COMMENTS; for that
        // one the reference carries no transforms.
        if( canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS )
        {
            digest.setTransforms( signingTransforms );
        }


        // When a result object is being collected, it receives a summary of the same properties
        // that were just hashed.
        if( signingResult != null )
        {
            signingResult.setAttributes( SignatureBuilder.buildSignatureDetails( signature.getSignedProperties( ) ) );
        }


        return digest;
    }

    /**
     * Builds the signature skeleton and its signed-info container (Document2). The entries are
     * ordered as the primary reference, then one reference per configured reference wrapper, then
     * the optional second reference. For example, two wrappers plus a second resource give
     * [resource, wrapper0, wrapper1, resource2]. Qualifying properties are added later by
     * createSignatureForDocument or createSignatureForNode.
     */
    protected XadesSignature createXadesWithObject( Property referencedResource, Property referencedResource2, String signatureUri )
            throws Exception
    {
        PublicProvider provider = new PublicProvider( );

        Log.log( MessageManager.getMessage( strings[ 17 ] ) );

        XadesSignature referencedSignature = new XadesSignature( );
        // A detached signature keeps no URI here; the same flag suppresses the container name
        // below.
        if( !detached )
            referencedSignature.setUri( signatureUri );

        // One Transform instance with the configured canonicalization is shared by every reference
        // that needs one in this method.
        Transform signerTransformation = new Transform( );
        signerTransformation.setAlgorithm( canonicalizationAlgorithm.toString( ) );

        SupportedDigestAlgorithm digestAlgorithm = signingProperties.getDigestAlgorithm();
        // Each wrapper supplies either a URI or raw data plus an Id. URI wrappers are read through
        // TransportResource and referenced by path only, with no scheme, authority or fragment.
        // Data wrappers are referenced by their own Id. Both are digested with the configured
        // canonicalization.
        List referenceWrappers = signingProperties.getReferenceWrappers();
        List<Property> additionalReferences = null;
        if( referenceWrappers != null && referenceWrappers.size() > 0 ) {
            additionalReferences = new ArrayList<Property>();
            for( int i = 0; i < referenceWrappers.size(); i++ ) {
                URI uri = ( (ReferenceWrapper) referenceWrappers.get( i ) ).getUri();
                String referenceDigest;
                URI referenceUri;
                if( uri != null ) {
                    TransportResource source = new TransportResource( uri );
                    referenceDigest = provider.binToB64( digestData( source, digestAlgorithm,
                            canonicalizationAlgorithm ) );
                    referenceUri = new URI( null, null, source.getPath(), null );
                } else {
                    referenceDigest = provider.binToB64( digestData( new TransportResource(
                            ( (ReferenceWrapper) referenceWrappers.get( i ) ).getData() ), digestAlgorithm,
                            canonicalizationAlgorithm ) );
                    referenceUri = new URI( ( (ReferenceWrapper) referenceWrappers.get( i ) ).getId() );
                }
                Property reference = createReference2( referenceUri, referenceDigest );
                // Only URI wrappers whose URI has a fragment get an explicit canonicalization
                // Transform, and not when the algorithm is C14N_OMMIT_COMMENTS.
                if( uri != null && uri.getFragment() != null
                        && canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS ) {
                    Batch referenceTransforms = new Batch();
                    referenceTransforms.add( signerTransformation );
                    reference.setTransforms( referenceTransforms );
                }
                additionalReferences.add( reference );
            }
        }

        // For a counter signature the primary reference gets a Type attribute from the table,
        // which marks it as pointing at another signature.
        if( signingProperties.isCounterSignature() )
            referencedResource.setType( strings[ 11 ] );

        DigestMethod digestMethod = new DigestMethod();
        digestMethod.setValue( signingProperties.getDigestAlgorithm().getXMLDSIGConstant() );

        // For a same-document fragment reference the code checks whether a canonicalization
        // transform already exists. Only the last transform's algorithm counts, because the loop
        // overwrites encoding at each step. If that lookup yields null, or the reference has no
        // transforms, its transforms are replaced by a batch holding only the canonicalization
        // transform, and earlier transforms are dropped.
        if( referencedResource.getUri().getFragment() != null
                && canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS ) {
            // the last transform of the reference decides whether a canonicalization is already present
            CanonicalizationMethods encoding = null;
            Batch existingTransforms = referencedResource.getBatch();
            if( existingTransforms != null ) {
                for( int i = 0; i < existingTransforms.getItems().size(); i++ ) {
                    encoding = CanonicalizationMethods.fromAlgorithm(
                            existingTransforms.getItems().get( i ).getAlgorithm() );
                }
            }
            if( encoding == null ) {
                Batch signingTransforms = new Batch( );
                signingTransforms.add( signerTransformation );
                referencedResource.setTransforms( signingTransforms );
            }
        }

        SignatureMethod digestMethod2 = new SignatureMethod();

        // The signature method URI follows the public key algorithm in the signing certificate.
        // One table entry selects the DSA URI, another the ECDSA URI, and any other algorithm
        // falls back to the RSA URI. Each is paired with the configured digest algorithm.
        if( signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithm()
                .equalsIgnoreCase( strings[ 5 ] ) ) {
            digestMethod2.setValue( SupportedSignatureAlgorithm.getXMLDSIGConstantDSA( signingProperties.getDigestAlgorithm() ) );
        }
        else if( signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithm()
                .equalsIgnoreCase( strings[ 12 ] ) ) {
            digestMethod2.setValue( SupportedSignatureAlgorithm.getXMLDSIGConstantECDSA( signingProperties.getDigestAlgorithm() ) );
        }
        else {
            digestMethod2.setValue( SupportedSignatureAlgorithm.getXMLDSIGConstantRSA( signingProperties.getDigestAlgorithm() ) );
        }

        // The container gets a generated name only for attached signatures.
        Document2 signatureOptions = new Document2();
        if( !detached )
            signatureOptions.setName( XmlUtils.generateId() );

        signatureOptions.getEntries().add( referencedResource );

        if( additionalReferences != null ) {
            for( int i = 0; i < additionalReferences.size(); i++ ) {
                signatureOptions.getEntries().add( additionalReferences.get( i ) );
            }
        }

        if( referencedResource2 != null ) {
            signatureOptions.getEntries().add( referencedResource2 );
        }

        // The canonicalization and signature methods are set on the container after all references
        // are added. Callers then render it and hash it before calling addSignatureValue.
        CanonicalizationMethod signingMethod = new CanonicalizationMethod();
        signingMethod.setValue( canonicalizationAlgorithm.toString() );

        signatureOptions.setOptions( signingMethod );
        signatureOptions.setLayout( digestMethod2 );
        referencedSignature.setKeyInfo( signatureOptions );


        Log.log( MessageManager.getMessage( strings[ 13 ] ) );

        return referencedSignature;
    }

    /**
     * Produces an enveloping object holding the data. Data is stored base64-encoded when encoding
     * is configured or when parsing it as XML fails; otherwise it is stored as canonical XML. Each
     * object gets a fresh Id in its sender field, and createReferenceForObject and
     * createObjReference later find it by that Id.
     */
    protected Part createDataObject( TransportResource source )
            throws Exception
    {
        // Forced base64 mode: the object gets the encoding label and a fixed recipient text, and
        // its payload is the base64 of the whole content stream.
        if( signingProperties.isEncodeToBase64() ) {
            Log.log( MessageManager.getMessage( strings[ 21 ] ) );
            Part referencedItem = new Part( );
            referencedItem.setLabel( strings[ 8 ] );
            referencedItem.setSender( XmlUtils.generateId() );

            referencedItem.setRecipient( strings[ 14 ] );
            Log.log( MessageManager.getMessage( strings[ 30 ] ) );
            referencedItem.setPayload( new PublicProvider().binToB64Bytes( openContentStream( source ) ) );
            Log.log( MessageManager.getMessage( strings[ 25 ] ) );
            Log.log( MessageManager.getMessage( strings[ 0 ] ) );

            return referencedItem;
        }

        try {
            Part referencedItem = new Part( );
            referencedItem.setSender( XmlUtils.generateId() );

            referencedItem.setRecipient( strings[ 22 ] );
            // The XML path parses the whole content and canonicalizes its root element; any
            // failure, including non-XML data, falls through to the catch block.
            byte[] messageDigest = extractXmlContent(
                    source, canonicalizationAlgorithm );
            referencedItem.setPayload( messageDigest );
            return referencedItem;
        } catch( Exception e ) {
            // The fallback repeats the base64 branch above but opens the stream itself, so it can
            // close it in the finally block; errors while closing are ignored.
            Log.log( strings[ 23 ] + e.getMessage() );
            System.err.println( strings[ 2 ] + e.getMessage() );
            Log.log( MessageManager.getMessage( strings[ 20 ] ) );
            Part referencedItem = new Part( );
            referencedItem.setLabel( strings[ 8 ] );
            referencedItem.setSender( XmlUtils.generateId() );
            referencedItem.setRecipient( strings[ 14 ] );
            Log.log( MessageManager.getMessage( strings[ 30 ] ) );

            PublicProvider provider = new PublicProvider();

            InputStream sourceStream = null;
            try {
                sourceStream = openContentStream( source );
                byte[] digest = provider.binToB64Bytes(
                        sourceStream );
                referencedItem.setPayload( digest );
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

    /**
     * Parses the node addressed by fragment from the given bytes. Configured removal of existing
     * signatures applies only if the parsed node has the checked child. On any exception the trace
     * is printed and the node parsed so far is returned. That is null when parsing failed, so
     * callers can receive null.
     */
    protected Node parseDocument( String fragment, byte[] documentData )
    {
        Node sourceNode = null;
        try {
            sourceNode = XmlUtils.parseNodeFromStream( fragment,
                    new ByteArrayInputStream( documentData ) );

            // Removal works on the whole owner document: every element with the table's namespace
            // and local name is detached, not just those under the parsed node.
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


    /**
     * Creates a reference with the given URI and base64 digest text, using the configured digest
     * algorithm's URI. The Id attribute is omitted for detached signatures.
     */
    protected Property createReference2( URI resourceUri, String resourceDigest )
    {
        Property referencedResource = new Property( );
        referencedResource.setUri( resourceUri );
        if( !detached )
            referencedResource.setId( XmlUtils.generateId() );

        DigestMethod objectDigest = new DigestMethod( );
        objectDigest.setValue( signingProperties.getDigestAlgorithm( ).getXMLDSIGConstant() );

        TextElement digestValue = new TextElement( );
        digestValue.setText( resourceDigest );

        referencedResource.setDigestMethod( objectDigest );
        referencedResource.setDigestValue( digestValue );

        return referencedResource;

    }


    /**
     * Creates the reference to external or in-memory data. A URI with a fragment is read, parsed
     * and canonicalized before hashing; anything else is hashed by digestData with no
     * canonicalization passed. Both paths build the reference URI from source.buildUri().
     */
    protected Property createDataReference( TransportResource source )
            throws Exception
    {
        PublicProvider provider = new PublicProvider( );
        Log.log( MessageManager.getMessage( strings[ 26 ] ) );

        byte[] digest;
        if( source.getUri( ) != null && source.getUri( ).getFragment( ) != null ) {
            // a fragment selects a node of the document, which is canonicalized before hashing
            byte[] data = DataReader.readData( source.getUri( ) );
            Node node = parseDocument( source.getUri( ).getFragment( ), data );
            digest = provider.hashMessage( XmlUtils.canonicalize( canonicalizationAlgorithm, node ),
                    signingProperties.getDigestAlgorithm( ) );
            Log.log( MessageManager.getMessage( strings[ 6 ] ) );
            return createReference2( source.buildUri( ), provider.binToB64( digest ) );
        }

        digest = digestData( source, signingProperties.getDigestAlgorithm( ), null );
        Log.log( MessageManager.getMessage( strings[ 6 ] ) );
        return createReference2( source.buildUri( ), provider.binToB64( digest ) );
    }


    /**
     * Computes the reference for an enveloping object created by createDataObject. The signature's
     * references are replaced by a list holding just this object, and the signature is rendered
     * and re-parsed. The object is then found by its sender Id and its canonical form hashed.
     */
    protected Property createReferenceForObject( Part referencedItem, XadesSignature referencedSignature )
            throws CanonicalizationException, URISyntaxException, ParserConfigurationException, SAXException,
            ProviderException, NoSuchAlgorithmException
    {
        ArrayList objects = new ArrayList( );
        objects.add( referencedItem );

        referencedSignature.setReferences( objects );

        byte[] binaryContent = referencedSignature.generateSignature( "",
                signingProperties.getEncoding());
        Document nodeDoc = XmlUtils.parseDocumentQuietly( binaryContent );

        Node node = XmlUtils.findNodeInDocument( referencedItem.getSender(), nodeDoc );
        // digestCanonical returns the hash directly, which is why the result is only
        // base64-encoded below and not hashed again.
        byte[] canonicalizedNode = XmlUtils.digestCanonical(
                canonicalizationAlgorithm, node, signingProperties.getDigestAlgorithm() );
        String objectDigest = signingProperties.getPublicProvider( )
                .binToB64( canonicalizedNode );

        // The reference URI is the object's sender Id, matching the Id createDataObject gave it.
        return createReference2( new URI( "" + referencedItem.getSender() ),
                objectDigest );
    }


    /**
     * Like createReferenceForObject, but the rendered signature is temporarily appended to the
     * document of node. The object is thus canonicalized with the namespace context it will have
     * there, and removed again after hashing.
     */
    protected Property createObjReference( Part referencedItem, XadesSignature referencedSignature, Node node )
            throws Exception
    {
        ArrayList objects = new ArrayList( );
        objects.add( referencedItem );

        referencedSignature.setReferences( objects );

        // The rendered bytes use the owner document's declared XML encoding so they can be merged
        // into that document.
        Node parsedCommitNode = XmlUtils.appendXmlBytes( node, referencedSignature.generateSignature( "", node.getOwnerDocument( ).getXmlEncoding( ) ) );
        byte[] canonicalizedNode = XmlUtils.canonicalize( canonicalizationAlgorithm,
                XmlUtils.findNodeInDocument( referencedItem.getSender(),
                        parsedCommitNode.getOwnerDocument( ) ) );
        byte[] objectDigest = signingProperties.getPublicProvider( )
                .hashMessage( canonicalizedNode,
                        signingProperties.getDigestAlgorithm( ) );
        String digestXmlText = signingProperties.getPublicProvider( )
                .binToB64( objectDigest );
        // The appended copy is removed before returning, so the caller's document is left as it
        // was apart from what callers add later.
        XmlUtils.removeNode( node, parsedCommitNode );
        return createReference2( new URI( "" + referencedItem.getSender() ), digestXmlText );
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
    protected Property createSignatureForNode( Node node, XadesSignature referencedSignature, URI resourceUri, Property resource, String signatureUri )
            throws Exception
    {

        // The steps match createSignatureForDocument, except that the rendered signature is hashed
        // in the context of node's document and then removed from it.
        PublicProvider provider = new PublicProvider( );
        Property digest = null;

        // Plain XML signatures get no qualifying properties; null is returned.
        if( signingProperties.getSignatureType( ).isXMLDSIG( ) ) {
            return digest;
        }
        SignatureElement signature = createSignature( resourceUri, resource, signatureUri );

        Part obj = new Part( );
        obj.setSignature( signature );

        referencedSignature.getReferences( ).add( obj );


        Node sourceNode = null;

        byte[] binaryContent;
        // A node with an owner document renders with that document's encoding; otherwise the
        // configured encoding is used.
        if( node.getOwnerDocument() != null )
            binaryContent = referencedSignature.generateSignature( "",
                    node.getOwnerDocument( ).getXmlEncoding( ) );
        else
            binaryContent = referencedSignature.generateSignature( "",
                    signingProperties.getEncoding() );

        sourceNode = XmlUtils.appendXmlBytes( node, binaryContent
        );

        // The properties element is looked up by its Id in the document that now contains the
        // appended signature, so its canonical form includes the inherited namespaces.
        Node objectNode = XmlUtils.findNodeInDocument( signature.getSignedProperties().getId(), sourceNode.getOwnerDocument( ) );
        byte[] canonicalizedNode = XmlUtils.canonicalize( canonicalizationAlgorithm, objectNode );
        byte[] objectDigest = provider.hashMessage( canonicalizedNode, signingProperties.getDigestAlgorithm( ) );
        String messageDigest = provider.binToB64( objectDigest );

        URI uri = new URI( "" + signature.getSignedProperties().getId() );

        // The temporary copy is removed before the reference is built; only the digest is kept.
        XmlUtils.removeNode(node, sourceNode);
        digest = createReference2( uri, messageDigest );

        // This reference's Type comes from a different table entry than the one used in
        // createSignatureForDocument.
        digest.setType( strings[ 9 ] );

        Batch signingTransforms = new Batch();

        Transform signerTransformation = new Transform();

        signerTransformation.setAlgorithm(
                canonicalizationAlgorithm.toString() );

        signingTransforms.add( signerTransformation );
        // As in createSignatureForDocument, C14N_OMMIT_COMMENTS leaves the reference without
        // transforms.
        if( canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS ) {
            digest.setTransforms( signingTransforms );
        }


        if( signingResult != null ) {
            signingResult.setAttributes(
                    SignatureBuilder.buildSignatureDetails( signature.getSignedProperties() ) );
        }

        return digest;
    }

    /**
     * A resource with a URI is read from that URI; otherwise its in-memory data is used.
     */
    private static ContentSource contentOf( TransportResource source )
    {
        return source.hasUri() ? new ContentSource( source.getUri() ) : new ContentSource( source.getData() );
    }

    /**
     * Hashes the content with the given algorithm; canonicalization may be null, as
     * createDataReference passes it.
     */
    private static byte[] digestData( TransportResource source, SupportedDigestAlgorithm algorithm,
            CanonicalizationMethods canonicalization )
            throws Exception
    {
        return contentOf( source ).digest( algorithm, canonicalization );
    }

    /**
     * Callers are responsible for closing the returned stream.
     */
    private static InputStream openContentStream( TransportResource source )
            throws Exception
    {
        return contentOf( source ).openStream();
    }

    /**
     * Reads all bytes, parses them as a document and canonicalizes its root element with the given
     * algorithm.
     */
    private static byte[] extractXmlContent( TransportResource source, CanonicalizationMethods canonicalization )
            throws Exception
    {
        return XmlUtils.canonicalize( canonicalization,
                XmlUtils.parseDocumentQuietly( contentOf( source ).readBytes() ).getDocumentElement() );
    }

}
