/*
 * Wraps a TbsCertificate parsed from XML input in a DER-encoded PKCS#7 SignedData with one signer
 * and returns the encoded result. signStreams parses the input, and signContent stores the signing
 * properties and calls createSignedData. That method hashes the encoded TbsCertificate, builds the
 * authenticated attributes around that hash, hashes their encoding and has the private provider
 * sign the second hash. It then assembles SignerInfo, SignedData and the outer ContentInfo. The
 * static DocumentSigner mode and the inherited signingProperties and passwordContainer are shared
 * with other signers.
 */
package pl.com.galmelix.x509.signing;

import org.mozilla.jss.pkcs7.Attribute;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.asn1.GeneralNameChoice;
import pl.com.galmelix.asn1.ItemList;
import pl.com.galmelix.asn1.ListPair;
import pl.com.galmelix.asn1.OptionalPairSequence;
import pl.com.galmelix.asn1.PairSequence;
import pl.com.galmelix.asn1.TbsCertificate;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.sign.SignatureDocument;
import pl.com.galmelix.signing.DocumentSigner;
import pl.com.galmelix.signing.TimeStampUtils;
import pl.com.galmelix.transport.TransportResource;

public class Pkcs7Signer5 extends DocumentSigner {

    /**
     * Builds the attribute set in a fixed order: content type, the given digest, the signer's
     * issuer and serial, the signing time, one or two signing-certificate attributes and a final
     * attribute wrapping an identifier. Each attribute holds a single-valued SET.
     */
    private SET buildAuthAttributes(byte[] data, Certificate cert,
            Date currentGMData, SupportedDigestAlgorithm digestAlgorithm)
            throws Exception {
        // The result is non-null exactly when the mode is 0, and it only controls whether the
        // SHA-1 branch stops before the v2 attribute.
        String _currentUser = getMode() == 0 ? "" : null;
        LogDispatcher.log(MessageManager.getMessage(oids[12]));

        SET _attributes = new SET();

        SET _contentTypes = new SET();
        _contentTypes.addElement(new OBJECT_IDENTIFIER(oids[15]));
        _attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(oids[16]), _contentTypes));

        SET _digests = new SET();
        // data must be the hash of the encoded content, since createSignedData passes
        // _hashedContent here.
        _digests.addElement(new OCTET_STRING(data));
        _attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(oids[13]), _digests));

        SET _signers = new SET();
        _signers.addElement(new IssuerAndSerialNumber(cert.getInfo().getIssuer(), cert.getInfo().getSerialNumber()));
        _attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(oids[1]), _signers));

        SET _times = new SET();
        // The signing time is read from the system clock when this method runs.
        _times.addElement(new UTCTime(new GregorianCalendar().getTime()));
        _attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(oids[6]), _times));

        SET _certificates = new SET();
        // for SHA-1 the v2 attribute is added as well, unless the current user is set
        signingCertificate: {
            // Traced by mode: a non-SHA-1 digest adds only the v2 attribute, SHA-1 in mode 0 adds
            // only the first one, and SHA-1 in any other mode adds both.
            if (digestAlgorithm == SupportedDigestAlgorithm.SHA1) {
                GeneralNameChoice _issuerName = new GeneralNameChoice(4, cert.getInfo().getIssuer());
                SEQUENCE _issuerNames = new SEQUENCE();
                _issuerNames.addElement(_issuerName);
                PairSequence _issuerSerial = new PairSequence(_issuerNames, cert.getInfo().getSerialNumber());

                // The certificate is hashed with SHA-1 over its DER encoding, whatever digest the
                // signature itself uses.
                byte[] _certHash = new PublicProvider().hashMessage(ASN1Util.encode(cert), SupportedDigestAlgorithm.SHA1);
                EssCertId _essCertId = new EssCertId(new OCTET_STRING(_certHash), _issuerSerial);
                SEQUENCE _essCertIds = new SEQUENCE();
                _essCertIds.addElement(_essCertId);
                _certificates.addElement(new ItemList(_essCertIds));
                _attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(oids[10]), _certificates));
                if (_currentUser != null) {
                    break signingCertificate;
                }
            }
            SEQUENCE _essCertIdsV2 = new SEQUENCE();
            // TimeStampUtils builds the certificate identifier for the chosen digest algorithm.
            _essCertIdsV2.addElement(TimeStampUtils.buildDigestRequest(cert, digestAlgorithm));
            _certificates.addElement(new ListPair(_essCertIdsV2));
            _attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(oids[4]), _certificates));
        }

        SET _values = new SET();
        OBJECT_IDENTIFIER _valueOid = new OBJECT_IDENTIFIER(oids[8]);

        // The final attribute has one value, a sequence built around the identifier from oids[8].
        OptionalPairSequence _value = new OptionalPairSequence(_valueOid);

        _values.addElement(_value);
        _attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(oids[5]), _values));

        LogDispatcher.log(MessageManager.getMessage(oids[2]));
        return _attributes;
    }

    /**
     * Requires signingProperties to be set first, as signContent does, because key info, the
     * certificate and the digest algorithm are all read from it.
     */
    public byte[] createSignedData(TbsCertificate _tbsCertificate) throws PasswordException, Exception {
        Certificate _certificate = this.signingProperties.getKeyCertInfo().getCertDecoded();
        SupportedDigestAlgorithm _digestAlgorithm = this.signingProperties.getDigestAlgorithm();
        String _currentUser = getMode() == 0 ? "" : null;

        // evaluate content info
        ContentInfo _contentInfo = new ContentInfo(new OBJECT_IDENTIFIER(oids[7]), _tbsCertificate);

        //digest algorithm identifier
        AlgorithmIdentifier _digestAlgorithmId = new AlgorithmIdentifier(
                _digestAlgorithm.getOid(), new NULL());

        // The same algorithm identifier is placed here and in the SignerInfo.
        SET _digestAlgorithms = new SET();
        _digestAlgorithms.addElement(_digestAlgorithmId);

        // signature algorithm identifier
        AlgorithmIdentifier _signatureAlgorithmId = createDigestAlgorithmId(this.signingProperties);

        //digest TBSC encoded
        byte[] _hashedContent = this.signingProperties.getPublicProvider().hashMessage(ASN1Util.encode(_tbsCertificate), _digestAlgorithm);

        //Evaluating of authenticated attributes
        SET _authAttributes = this.buildAuthAttributes(_hashedContent, _certificate,
                    _tbsCertificate.getOptional().toDate(), _digestAlgorithm);

        // data to sign are the encoded authenticated attributes
        ByteArrayOutputStream _encodedAttributes = new ByteArrayOutputStream();

        // The bytes that are signed are the universal SET encoding of the attributes, while the
        // SignerInfo carries the same set under implicit tag [0]. A verifier recomputes the hash
        // over the SET form.
        _authAttributes.encode(_encodedAttributes);

        //total digest
        byte[] _totalDigest = this.signingProperties.getPublicProvider().hashMessage(_encodedAttributes.toByteArray(), _digestAlgorithm);
        // creating SignerInfo node
        SEQUENCE _signerInfo = new SEQUENCE();
        // Version 1 goes with a signer identified by issuer and serial number.
        _signerInfo.addElement(new INTEGER(1L));
        IssuerAndSerialNumber _sid = new IssuerAndSerialNumber(_certificate.getInfo().getIssuer(),
                _certificate.getInfo().getSerialNumber());
        _signerInfo.addElement(_sid);
        // SignerInfo elements must be added in this order: version, signer id, digest algorithm,
        // attributes, signature algorithm and finally the signature.
        _signerInfo.addElement(_digestAlgorithmId);
        Tag _authAttributesTag = new Tag(0L);
        _signerInfo.addElement(_authAttributesTag, _authAttributes);

        _signerInfo.addElement(_signatureAlgorithmId);

        // signature over the digest of the authenticated attributes
        this.notifyStart(1);

        LogDispatcher.log(MessageManager.getMessage(oids[0]));

        // What gets signed is the digest of the encoded attributes rather than the content digest,
        // so the content is tied in through the message digest attribute.
        byte[] _signature = this.signingProperties.getKeyCertInfo().getPrivateProvider().signData(_totalDigest,
                _digestAlgorithm,
                this.signingProperties.getKeyCertInfo(),
                passwordContainer);

        LogDispatcher.log(MessageManager.getMessage(oids[11]));
        this.notifyEnd(1);

        _signerInfo.addElement(new OCTET_STRING(_signature));

        SET _signerInfos = new SET();
        _signerInfos.addElement(_signerInfo);

        //Evaluating SignedData
        SignedData _data = new SignedData(_digestAlgorithms, _contentInfo, null, null, _signerInfos);

        //Evaluating ContentInfo
        ContentInfo _result = new ContentInfo(_data);

        ByteArrayOutputStream _output = new ByteArrayOutputStream();
        _result.encode(_output);

        // When NodeHolder has no instances, the static mode is set back to 0, which changes the
        // mode-dependent branches of later signing calls in any signer.
        if (NodeHolder.getInstances() == null) {
            DocumentSigner.setMode(0);
        }

        return _output.toByteArray();
    }

    /**
     * The properties are stored before createSignedData runs, since that method reads only the
     * field.
     */
    public byte[] signContent(TbsCertificate _tbsCertificate, SigningProperties signingProperties) throws PasswordException, Exception {
        this.signingProperties = signingProperties;

        LogDispatcher.log(MessageManager.getMessage(oids[9]));

        byte[] _signed = this.createSignedData(_tbsCertificate);

        // Step 2 is signalled as started and ended straight after the SignedData is built.
        this.notifyStart(2);
        this.notifyEnd(2);

        LogDispatcher.log(MessageManager.getMessage(oids[14]));

        return _signed;
    }

    public void signStreams(InputData _pi, OutputData _po, SigningProperties signingProperties) throws PasswordException, Exception {
        XMLDecoder _xmlDecoder = new XMLDecoder();
        byte[] _inputBytes = DataReader.readAll(_pi.isURI() ? new TransportResource(_pi.getInputURI()) : new TransportResource(_pi.getInputBytes()));
        // The charset name comes from oids[3], and new String throws UnsupportedEncodingException
        // if that name is unknown.
        String _input = new String(_inputBytes, oids[3]);
        // The raw bytes are parsed as XML; the document's first child goes to
        // SignatureDocument.parse, and its result is turned into the TbsCertificate.
        TbsCertificate _tbsCertificate = TbsCertificate.fromXml(SignatureDocument.parse(_xmlDecoder.parseDocument(_inputBytes).getFirstChild()));

        byte[] _signedData = signContent(_tbsCertificate, signingProperties);
        // The DER-encoded ContentInfo is written to the output exactly as returned.
        OutputStream _outputStream = _po.toStream();
        _outputStream.write(_signedData);
    }
    /**
     * Message keys and identifiers for this class, filled by the static initializer.
     */
    private static final String[] oids;

    // decodes the string table
    static {
        String[] strings = new String[17];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // The string table comes from two encoded blocks, each with its own first-segment length
        // and key. Each later segment in a block takes its length from the char before it.
        int partLength = 15;
        int position = -1;
        int key = 8;
        boolean lastBlock = false;

        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int seed;
                switch (index % 7) {
                    case 0:
                        seed = 7;
                        break;
                    case 1:
                        seed = 75;
                        break;
                    case 2:
                        seed = 71;
                        break;
                    case 3:
                        seed = 108;
                        break;
                    case 4:
                        seed = 3;
                        break;
                    case 5:
                        seed = 122;
                        break;
                    default:
                        seed = 45;
                        break;
                }
                // Each char is XORed with key ^ seed, and the seed cycles through seven constants
                // by index mod 7.
                chars[index] = (char) (chars[index] ^ (key ^ seed));
                index++;
            } while (index < chars.length);

            // Strings from both blocks are appended in order, so the array size of 17 must equal
            // the total segment count.
            strings[count++] = new String(chars).intern();

            position += partLength;
            if (position < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            // Once the first block is used up, the decoder switches to the second one; after the
            // second ends, the loop stops.
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            encoded = "";
            encodedLength = encoded.length();
            partLength = 21;
            position = -1;
            key = 65;
        }

        oids = strings;
    }
}
