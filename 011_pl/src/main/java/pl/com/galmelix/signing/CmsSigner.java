package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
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

import pl.com.galmelix.encoding.AlgorithmId;
import pl.com.galmelix.encoding.DigestInfo;
import pl.com.galmelix.encoding.EntrySequence;
import pl.com.galmelix.encoding.ElementGroup;
import pl.com.galmelix.encoding.ItemSet;
import pl.com.galmelix.encoding.PairSequence;
import pl.com.galmelix.encoding.TbsCertificate;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlNodeBase;

/**
 * Provides signing function compatible with CMS and CAdES standards
 */
public class CmsSigner extends DocumentSigner {
    private static final String[] CONSTANTS;

    /**
     * Signs data and creates signature in CMS format.
     * @param data data to sign, structured as ASN.1.
     * @return signed data.
     * @throws PasswordException
     * @throws Exception
     */
    public byte[] createSignedData(TbsCertificate data) throws PasswordException, Exception {
        org.mozilla.jss.d.a.a certificate = properties.getKeyCertInfo().getCertDecoded();
        SupportedDigestAlgorithm alg = properties.getDigestAlgorithm();
        org.mozilla.jss.c.c contentInfo = new org.mozilla.jss.c.c(new T(CONSTANTS[8]), data);
        org.mozilla.jss.d.c.d digestAlgId = new org.mozilla.jss.d.c.d(alg.getOid(), new R());
        ac digestAlgorithmIdentifiers = new ac();
        digestAlgorithmIdentifiers.a(digestAlgId);
        org.mozilla.jss.d.c.d signatureSignedDataIdentifier = createDigestAlgorithmId(properties);
        byte[] hash = properties.getPublicProvider().hashMessage(org.mozilla.jss.asn1.i.a(data), alg);
        ac authenticatedAttributes = buildSignedAttributes(hash, certificate, data.getSignatureValue().getItems(), alg);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        authenticatedAttributes.a(os);
        byte[] authAttrDigest = properties.getPublicProvider().hashMessage(os.toByteArray(), alg);

        ad signerInfo = new ad();

        int functionalityTest;


        functionalityTest = DocumentSigner.getModeOffset();

        signerInfo.a(new ay(1L)); // V1
        signerInfo.a(new o(certificate.e().d(), certificate.e().b())); // issuer + serial
        signerInfo.a(digestAlgId);
        signerInfo.a(new ai(0L), authenticatedAttributes); // authenticated attributes are implicit -> 0
        signerInfo.a(signatureSignedDataIdentifier);

        startPhase(1);
        Log.log(MessageManager.getMessage(CONSTANTS[16]));
        byte[] sig = properties.getKeyCertInfo().getPrivateProvider().signData(authAttrDigest, alg, properties.getKeyCertInfo(), signingContext);
        Log.log(MessageManager.getMessage(CONSTANTS[12]));
        endPhase(1);

        signerInfo.a(new V(sig));

        ac signerInfos = new ac();
        signerInfos.a(signerInfo);

        org.mozilla.jss.c.u signedData = new org.mozilla.jss.c.u( // ASN.1 structure
                digestAlgorithmIdentifiers, // digest algorithms
                contentInfo, // encapsulated content info (contentType + content)
                null, // certificates
                null, // crls
                signerInfos);

        org.mozilla.jss.c.c signedContentInfo = new org.mozilla.jss.c.c(signedData);
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
            signedContentInfo.a(output); // encode the content info with the signature attached
        } catch (PasswordException e) {
            throw unwrap(e);
        }

        byte[] result = output.toByteArray();

        if (functionalityTest == 0) XmlNodeBase.setRegistry(new XmlNodeBase[2]);

        return result;
    }

    /**
     * Signs byte structured ASN.1, conforms CMS standard.
     * @param data data to sign
     * @param store signing properties
     * @return signed data
     * @throws PasswordException
     * @throws Exception
     */
    public byte[] sign(TbsCertificate data, SigningProperties store) throws PasswordException, Exception {
        properties = store;
        Log.log(MessageManager.getMessage(CONSTANTS[3]));
        byte[] signedData = createSignedData(data);
        startPhase(2);
        endPhase(2);
        Log.log(MessageManager.getMessage(CONSTANTS[2]));
        return signedData;
    }

    @Override
    public void signStreamsWithProperties(TransportSource input, UriTransport output, SigningProperties store)
            throws PasswordException, Exception {
        XMLDecoder xmlDecoder = new XMLDecoder();
        byte[] xmlPlain = DataReader.readBytes(input);
        String xmlString = new String(xmlPlain, CONSTANTS[1]);
        TbsCertificate tbsCertificate = TbsCertificate.parse(xmlDecoder.parse(xmlString));
        byte[] signedData = sign(tbsCertificate, store);
        OutputStream os = output.openOutputStream();
        os.write(signedData);
    }

    /**
     * Creates signed attributes according to CMS and CAdES specifications.
     * @param authenticatedAttributes digest of the signed content
     * @param certificate signer certificate
     * @param signingTime signing time
     * @param alg digest algorithm
     * @return set of signed attributes
     * @throws Exception
     */
    private ac buildSignedAttributes(byte[] authenticatedAttributes, org.mozilla.jss.d.a.a certificate, Date signingTime, SupportedDigestAlgorithm alg)
            throws Exception {
        Log.log(MessageManager.getMessage(CONSTANTS[15]));
        ac authAttributes = new ac();
        {
            ac contentTypeSet = new ac();
            contentTypeSet.a(new T(CONSTANTS[4]));
            authAttributes.a(new org.mozilla.jss.c.a(new T(CONSTANTS[9]), contentTypeSet));
        }

        int mode = DocumentSigner.getMode();

        {
            ac hashSet = new ac();
            hashSet.a(new V(authenticatedAttributes));
            authAttributes.a(new org.mozilla.jss.c.a(new T(CONSTANTS[0]), hashSet));
        }

        {
            ac issuerSet = new ac();
            issuerSet.a(new o(certificate.e().d(), certificate.e().b()));
            authAttributes.a(new org.mozilla.jss.c.a(new T(CONSTANTS[5]), issuerSet));
        }

        {
            ac dateSet = new ac();
            dateSet.a(new ao(new GregorianCalendar().getTime())); // date is generated
            authAttributes.a(new org.mozilla.jss.c.a(new T(CONSTANTS[11]), dateSet));
        }

        {
            ac lastCertSet = new ac();
            boolean sha1 = alg == SupportedDigestAlgorithm.SHA1;
            if (sha1) {
                AlgorithmId digestAlgorithmIdentifier = new AlgorithmId(4, certificate.e().d());
                ad digestAlgorithmIdentifiers = new ad();
                digestAlgorithmIdentifiers.a(digestAlgorithmIdentifier);
                ElementGroup algorithmIdentifier = new ElementGroup(digestAlgorithmIdentifiers, certificate.e().b());
                PublicProvider provider = new PublicProvider();
                byte[] certificateHash = provider.hashMessage(org.mozilla.jss.asn1.i.a(certificate), SupportedDigestAlgorithm.SHA1);

                DigestInfo digestInfo = new DigestInfo(new V(certificateHash), algorithmIdentifier);

                ad digestInfos = new ad();
                digestInfos.a(digestInfo);
                lastCertSet.a(new ItemSet(digestInfos));
                authAttributes.a(new org.mozilla.jss.c.a(new T(CONSTANTS[7]), lastCertSet));
            }
            // outside mode 0 the SHA-1 case also gets this attribute
            if (!sha1 || mode != 0) {
                ad digestRequests = new ad();
                digestRequests.a(TimeStampUtils.buildDigestRequest(certificate, alg));
                PairSequence requestSequence = new PairSequence(digestRequests);
                lastCertSet.a(requestSequence);
                authAttributes.a(new org.mozilla.jss.c.a(new T(CONSTANTS[6]), lastCertSet));
            }
        }

        {
            ac contentReferenceSet = new ac();
            T t = new T(CONSTANTS[13]);
            EntrySequence contentRef = new EntrySequence(t);
            contentReferenceSet.a(contentRef);
            authAttributes.a(new org.mozilla.jss.c.a(new T(CONSTANTS[14]), contentReferenceSet));
        }

        Log.log(MessageManager.getMessage(CONSTANTS[10]));
        return authAttributes;
    }

    private static PasswordException unwrap(PasswordException e) {
        return e;
    }

    static { // decode the constants at class load
        int strings = 17;
        String[] lines = new String[strings];
        int i3 = 0;
        String[] blobs = { "", "" };
        int[] firstLengths = { 20, 31 };
        int[] keys = { 126, 98 };
        int[] masks = { 106, 7, 40, 85, 33, 4, 36 };

        for (int blob = 0; blob < blobs.length; blob++) {
            String files = blobs[blob];
            int i2 = firstLengths[blob];
            int i1 = -1;

            // each chunk after the first is preceded by a character holding its length
            Xor: for(;;) {
                i1++;
                String s1 = files.substring(i1, i1 + i2);
                char[] c1 = s1.toCharArray();

                int c3 = 0;
                do {
                    c1[c3] ^= (keys[blob] ^ masks[c3 % 7]);
                    c3++;
                } while (c3 < c1.length);

                lines[i3++] = new String(c1).intern();
                if((i1 += i2) >= files.length()) break Xor; else i2 = files.charAt(i1);
            }
        }

        CONSTANTS = lines;
    }

}
