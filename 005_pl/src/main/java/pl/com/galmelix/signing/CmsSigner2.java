package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ao;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.c.o;

import pl.com.galmelix.asn.CertificateId;
import pl.com.galmelix.asn.GeneralName;
import pl.com.galmelix.asn.IssuerSerial;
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
import pl.com.galmelix.transport.UriSource;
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

	private ac buildSignedAttributes(byte[] messageDigest,
            org.mozilla.jss.d.a.a certificate,
            Date signingTime,
            SupportedDigestAlgorithm algorithm) throws
              Exception {
    	int[] checkState = SignerBase.getCheckState();
    	
        // Create the signed attributes that are DER encoded
        pl.com.galmelix.crypto.common.utils.LogDispatcher.log(MessageManager.
               getMessage(messages[6]));
        ac attributes = new ac();

        ac contentTypeValues = new ac();
        contentTypeValues.a(new T(messages[16]));
        attributes.a(new org.mozilla.jss.c.a(
                new T(messages[1]), contentTypeValues));

        ac digestValues = new ac();
        digestValues.a(new V(messageDigest));
        attributes.a(new org.mozilla.jss.c.a(
                new T(messages[9]),
                digestValues));

        ac issuerValues = new ac();
        issuerValues.a(new o(
                certificate.e().d(),
                certificate.e().b()));
        attributes.a(new org.mozilla.jss.c.a(new T(messages[3]),
                issuerValues));

        // The current time is used, not the given signing time
        ac timeValues = new ac();
        timeValues.a(new ao(
                new GregorianCalendar().getTime()));
        attributes.a(new org.mozilla.jss.c.a(new T(messages[13]),
                timeValues));

        //
        // Adds the signing certificate attribute: the SHA-1 form or
        // version 2 built for the given digest algorithm.
        //
        ac certificateValues = new ac();
        if (algorithm == SupportedDigestAlgorithm.SHA1) {
            GeneralName issuerName = new GeneralName(4,
                    certificate.e().d());
            ad issuerNames = new ad();
            issuerNames.a(issuerName);
            IssuerSerial issuerSerial = new IssuerSerial(issuerNames,
                    certificate.e().b());
            byte[] certificateHash = new PublicProvider().hashMessage(
                    org.mozilla.jss.asn1.i.a(certificate), SupportedDigestAlgorithm.SHA1);
            CertificateId certificateId = new CertificateId(new V(
                    certificateHash), issuerSerial);
            ad certificateIds = new ad();
            certificateIds.a(certificateId);
            certificateValues.a(new SigningCertificate(certificateIds));
            attributes.a(new org.mozilla.jss.c.a(
                    new T(messages[14]),
                    certificateValues));
        }

        if (algorithm != SupportedDigestAlgorithm.SHA1 || checkState == null) {
	        ad certificateIdsV2 = new ad();
	        certificateIdsV2.a(CertificateIdBuilder.build(certificate,
	                algorithm));
	        certificateValues.a(new SigningCertificateV2(
	                certificateIdsV2));
	
	        attributes.a(new org.mozilla.jss.c.a(
	                new T(messages[5]), certificateValues));
        }

        ac identifierValues = new ac();
        T identifier = new T(messages[10]);
        identifierValues.a(new ObjectIdentifierValue(identifier));
        attributes.a(new org.mozilla.jss.c.a(new T(
                messages[0]),
                identifierValues));

        pl.com.galmelix.crypto.common.utils.LogDispatcher.log(MessageManager.
               getMessage(messages[12]));
        return attributes;
    }

	public byte[] createSignature(SignatureData signatureData) throws
            PasswordException, Exception {
        org.mozilla.jss.d.a.a certificate =
                signingProperties.getKeyCertInfo().getCertDecoded();
        int[] checkState = SignerBase.getCheckState();

        SupportedDigestAlgorithm digestAlgorithm =
                signingProperties.getDigestAlgorithm();

        org.mozilla.jss.c.c contentInfo = new org.mozilla.jss.c.c(
                new T(messages[7]), signatureData);
        org.mozilla.jss.d.c.d digestAlgorithmId
                = new org.mozilla.jss.d.c.d(
                        digestAlgorithm.getOid(), new R());
        ac digestAlgorithms = new ac();
        digestAlgorithms.a(digestAlgorithmId);

        org.mozilla.jss.d.c.d signatureAlgorithmId =
                buildAlgorithmIdentifier(signingProperties);

        // Create the signed attributes
        ac signedAttributes = buildSignedAttributes(
                signingProperties.getPublicProvider().hashMessage(
                        org.mozilla.jss.asn1.i.a(signatureData), digestAlgorithm),
                certificate,
                signatureData.getSigningTime().toDate(), digestAlgorithm);

        ByteArrayOutputStream attributesStream
                = new ByteArrayOutputStream();

        signedAttributes.a(attributesStream);
        byte[] attributesHash = signingProperties.getPublicProvider().
                             hashMessage(attributesStream.toByteArray(), digestAlgorithm);

        // Signer info
        ad signerInfo = new ad();

        // Version
        signerInfo.a(new ay(1L));

        // The Cert
        signerInfo.a(new o(
                certificate.e().d(),
                certificate.e().b()));

        // Digest Algorithm
        signerInfo.a(digestAlgorithmId);
        signerInfo.a(new ai(0L),
                signedAttributes);

        signerInfo.a(signatureAlgorithmId);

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

        signerInfo.a(new V(signature));

        ac signerInfos = new ac();
        signerInfos.a(signerInfo);

        org.mozilla.jss.c.u signedData
                = new org.mozilla.jss.c.u(
                        digestAlgorithms,
                        contentInfo, null,
                        null, signerInfos);

        org.mozilla.jss.c.c signedContent
                =
                new org.mozilla.jss.c.c(signedData);
        ByteArrayOutputStream output
                = new ByteArrayOutputStream();
        signedContent.a(output);
        byte[] result = output.toByteArray();
        if (checkState == null) {
        	XmlNodeBase.setSourceName("");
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
    public void signStream(UriSource source, UriTarget target,
                           SigningProperties properties) throws
            PasswordException, Exception {
        XMLDecoder decoder = new XMLDecoder();
        byte[] data = DataReader.readAll(source);
        byte[] signature = signDocument(SignatureData.fromXml(decoder.parse(
                new String(data, messages[4]))), properties);
        target.getOutputStream().write(signature);

    }

}
