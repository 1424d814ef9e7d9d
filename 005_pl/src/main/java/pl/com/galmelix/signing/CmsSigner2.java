package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;

import pl.com.galmelix.asn.CertificateId;
import pl.com.galmelix.asn.GeneralName;
import pl.com.galmelix.asn1.PairSequence;
import pl.com.galmelix.asn.ObjectIdentifierValue;
import pl.com.galmelix.asn.SignatureData;
import pl.com.galmelix.asn.SigningCertificate;
import pl.com.galmelix.asn.SigningCertificateV2;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.UriTarget;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlNodeBase;

public class CmsSigner2
        extends SignerBase {
    private static final String[] messages;

    // Decodes the message keys stored as length-prefixed chunks
    static {
        String[] decoded = new String[17];
        int count = 0;
        String[] sources = { "", "" };
        int[] firstLengths = { '\u001a', '\u000f' };
        int[] keys = { 80, 50 };
        for (int part = 0; part < sources.length; part++) {
            String source = sources[part];
            int chunkLength = firstLengths[part];
            int position = 0;
            while (true) {
                char[] chars = source.substring(position, position + chunkLength).toCharArray();
                for (int i = 0, key = keys[part]; i < chars.length; i++) {
                    switch (i % 7) {
                        case 0: chars[i] ^= key ^ 73; break;
                        case 1: chars[i] ^= key ^ 75; break;
                        case 2: chars[i] ^= key ^ 95; break;
                        case 3: chars[i] ^= key ^ 76; break;
                        case 4: chars[i] ^= key ^ 81; break;
                        case 5: chars[i] ^= key ^ 127; break;
                        default: chars[i] ^= key ^ 5; break;
                    }
                }
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (position >= source.length()) {
                    break;
                }
                chunkLength = source.charAt(position);
                position++;
            }
        }
        messages = decoded;
    }

    public CmsSigner2() {
    }

	private SET buildSignedAttributes(byte[] messageDigest,
            org.mozilla.jss.pkix.cert.Certificate certificate,
            Date signingTime,
            SupportedDigestAlgorithm algorithm) throws
              Exception {
    	int[] checkState = SignerBase.getCheckState();
    	
        // Create the signed attributes that are DER encoded
        pl.com.galmelix.crypto.common.utils.LogDispatcher.log(MessageManager.
               getMessage(messages[6]));
        SET attributes = new SET();

        SET contentTypeValues = new SET();
        contentTypeValues.addElement(new OBJECT_IDENTIFIER(messages[16]));
        attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(
                new OBJECT_IDENTIFIER(messages[1]), contentTypeValues));

        SET digestValues = new SET();
        digestValues.addElement(new OCTET_STRING(messageDigest));
        attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(
                new OBJECT_IDENTIFIER(messages[9]),
                digestValues));

        SET issuerValues = new SET();
        issuerValues.addElement(new IssuerAndSerialNumber(
                certificate.getInfo().getIssuer(),
                certificate.getInfo().getSerialNumber()));
        attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messages[3]),
                issuerValues));

        // The current time is used, not the given signing time
        SET timeValues = new SET();
        timeValues.addElement(new UTCTime(
                new GregorianCalendar().getTime()));
        attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messages[13]),
                timeValues));

        //
        // Adds the signing certificate attribute: the SHA-1 form or
        // version 2 built for the given digest algorithm.
        //
        SET certificateValues = new SET();
        if (algorithm == SupportedDigestAlgorithm.SHA1) {
            GeneralName issuerName = new GeneralName(4,
                    certificate.getInfo().getIssuer());
            SEQUENCE issuerNames = new SEQUENCE();
            issuerNames.elementAt(issuerName);
            PairSequence issuerSerial = new PairSequence(issuerNames,
                    certificate.getInfo().getSerialNumber());
            byte[] certificateHash = new PublicProvider().hashMessage(
                    org.mozilla.jss.asn1.ASN1Util.encode(certificate), SupportedDigestAlgorithm.SHA1);
            CertificateId certificateId = new CertificateId(new OCTET_STRING(
                    certificateHash), issuerSerial);
            SEQUENCE certificateIds = new SEQUENCE();
            certificateIds.elementAt(certificateId);
            certificateValues.elementAt(new SigningCertificate(certificateIds));
            attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(
                    new OBJECT_IDENTIFIER(messages[14]),
                    certificateValues));
        }

        if (algorithm != SupportedDigestAlgorithm.SHA1 || checkState == null) {
	        SEQUENCE certificateIdsV2 = new SEQUENCE();
	        certificateIdsV2.elementAt(CertificateIdBuilder.build(certificate,
	                algorithm));
	        certificateValues.elementAt(new SigningCertificateV2(
	                certificateIdsV2));
	
	        attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(
	                new OBJECT_IDENTIFIER(messages[5]), certificateValues));
        }

        SET identifierValues = new SET();
        OBJECT_IDENTIFIER identifier = new OBJECT_IDENTIFIER(messages[10]);
        identifierValues.elementAt(new ObjectIdentifierValue(identifier));
        attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
                messages[0]),
                identifierValues));

        pl.com.galmelix.crypto.common.utils.LogDispatcher.log(MessageManager.
               getMessage(messages[12]));
        return attributes;
    }

	public byte[] createSignature(SignatureData signatureData) throws
            PasswordException, Exception {
        org.mozilla.jss.pkix.cert.Certificate certificate =
                signingProperties.getKeyCertInfo().getCertDecoded();
        int[] checkState = SignerBase.getCheckState();

        SupportedDigestAlgorithm digestAlgorithm =
                signingProperties.getDigestAlgorithm();

        org.mozilla.jss.pkcs7.ContentInfo contentInfo = new org.mozilla.jss.pkcs7.ContentInfo(
                new OBJECT_IDENTIFIER(messages[7]), signatureData);
        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithmId
                = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
                        digestAlgorithm.getOid(), new NULL());
        SET digestAlgorithms = new SET();
        digestAlgorithms.addElement(digestAlgorithmId);

        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier signatureAlgorithmId =
                buildAlgorithmIdentifier(signingProperties);

        // Create the signed attributes
        SET signedAttributes = buildSignedAttributes(
                signingProperties.getPublicProvider().hashMessage(
                        org.mozilla.jss.asn1.ASN1Util.encode(signatureData), digestAlgorithm),
                certificate,
                signatureData.getSigningTime().toDate(), digestAlgorithm);

        ByteArrayOutputStream attributesStream
                = new ByteArrayOutputStream();

        signedAttributes.encode(attributesStream);
        byte[] attributesHash = signingProperties.getPublicProvider().
                             hashMessage(attributesStream.toByteArray(), digestAlgorithm);

        // Signer info
        SEQUENCE signerInfo = new SEQUENCE();

        // Version
        signerInfo.addElement(new INTEGER(1L));

        // The Cert
        signerInfo.addElement(new IssuerAndSerialNumber(
                certificate.getInfo().getIssuer(),
                certificate.getInfo().getSerialNumber()));

        // Digest Algorithm
        signerInfo.addElement(digestAlgorithmId);
        signerInfo.addElement(new Tag(0L),
                signedAttributes);

        signerInfo.addElement(signatureAlgorithmId);

        beginStep(1);

        // Signs the hash of the signed attributes
        pl.com.galmelix.crypto.common.utils.LogDispatcher.log(MessageManager.
               getMessage(messages[15]));
        byte[] signature
              = signingProperties.getKeyCertInfo().getPrivateProvider().
                     signData(attributesHash,
                              digestAlgorithm,
                              signingProperties.getKeyCertInfo(),
                              credentials);

        pl.com.galmelix.crypto.common.utils.LogDispatcher.log(MessageManager.
               getMessage(messages[8]));

        endStep(1);

        signerInfo.addElement(new OCTET_STRING(signature));

        SET signerInfos = new SET();
        signerInfos.addElement(signerInfo);

        org.mozilla.jss.pkcs7.SignedData signedData
                = new org.mozilla.jss.pkcs7.SignedData(
                        digestAlgorithms,
                        contentInfo, null,
                        null, signerInfos);

        org.mozilla.jss.pkcs7.ContentInfo signedContent
                =
                new org.mozilla.jss.pkcs7.ContentInfo(signedData);
        ByteArrayOutputStream output
                = new ByteArrayOutputStream();
        signedContent.encode(output);
        byte[] result = output.toByteArray();
        if (checkState == null) {
        	XmlNodeBase.setContext("");
        }
        return result;
    }

	public byte[] signDocument(SignatureData signatureData,
            SigningProperties signingProperties) throws PasswordException, Exception {

        this.signingProperties = signingProperties;
        pl.com.galmelix.crypto.common.utils.LogDispatcher.log(MessageManager.
               getMessage(messages[2]));
        byte[] signature = createSignature(signatureData
        );
        beginStep(2);
        endStep(2);
        pl.com.galmelix.crypto.common.utils.LogDispatcher.log(MessageManager.
               getMessage(messages[11]));
        return signature;
    }

    @Override
    public void signStream(TransportResource source, UriTarget target,
                           SigningProperties properties) throws
            PasswordException, Exception {
        XMLDecoder decoder = new XMLDecoder();
        byte[] data = DataReader.readAll(source);
        byte[] signature = signDocument(SignatureData.fromXml(decoder.parse(
                new String(data, messages[4]))), properties);
        target.getOutputStream().write(signature);

    }

}
