/*
 * Builds a certificate-like structure from a DER certificate file, signs it with a key from a
 * PKCS#12 file and checks the signature, all driven from main. main assembles an issuer header,
 * owner data, an algorithm and two attributes as extensions, buildCertificate joins them into an
 * EnvelopeContent, and signCertificate hashes, signs and wraps it. Paths, object identifiers,
 * passwords and printed messages come from the static strings table filled when the class loads.
 */
package pl.com.galmelix.signing.request;

import java.io.ByteArrayOutputStream;
import java.util.Date;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.ObjectIds;
import pl.com.galmelix.asn1.tagged.Envelope;
import pl.com.galmelix.asn1.tagged.EnvelopeContent;
import org.mozilla.jss.pkix.primitive.Attribute;
import pl.com.galmelix.asn1.cert2.TbsCertificate;
import pl.com.galmelix.asn1.cert2.IssuerInfo;
import pl.com.galmelix.asn1.cert2.Bundle;
import pl.com.galmelix.asn1.tagged.Sequence;
import pl.com.galmelix.asn1.tagged.TaggedValue;
import pl.com.galmelix.asn1.GeneralNameChoice;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.pkcs12.Pkcs12FileProvider;
import pl.com.galmelix.asn1.d.signed.TimeRange;
import pl.com.galmelix.asn1.d.signed.ValueRecord;
import pl.com.galmelix.envelope.fields.SignedEnvelope;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.AbstractXmlNode;

public class RequestGenerator
{
public static void main(String[] args) throws Exception
    {
        System.out.println(System.currentTimeMillis());
        String[] markers = CertPasswordHandler.getStrings();
        RequestGenerator signer = new RequestGenerator();
        // strings[8] is the certificate path; the decoded certificate supplies only its issuer
        // name and serial number.
        byte[] certDer = DataReader.readFromFile(strings[8]);
        KeyCertInfo keyCertInfo = new KeyCertInfo();
        keyCertInfo.setCert(certDer);
        
        // 1. Prepare the headerInfo.
        org.mozilla.jss.pkix.cert.Certificate cert = keyCertInfo.getCertDecoded();
        GeneralNameChoice certOwner = new GeneralNameChoice(4, cert.getInfo().getIssuer());
        SEQUENCE payload = new SEQUENCE();
        payload.addElement(certOwner);
        IssuerInfo p = new IssuerInfo(payload, cert.getInfo().getSerialNumber(), null);
        
        TbsCertificate headerInfo = new TbsCertificate(p, null, null);
        
        // 2. Prepare the payload.
        org.mozilla.jss.pkix.cert.Certificate cert2 = keyCertInfo.getCertDecoded();
        GeneralNameChoice certOwner2 = new GeneralNameChoice(4, cert2.getInfo().getIssuer());
        SEQUENCE ownerSequence = new SEQUENCE();
        ownerSequence.addElement(certOwner2);
        Bundle certOwnerEntry = new Bundle(ownerSequence, null, null);
        TaggedValue data = new TaggedValue(certOwnerEntry);
        
        // 3. Algorithm identifier.
        AlgorithmIdentifier admin = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(strings[3]));
        
        // 4. Certificate validity.
        java.util.Date now = new java.util.Date();
        // One day later: 24 * 60 * 60 * 1000 = 86,400,000 ms, computed in long because of the L
        // suffix.
        java.util.Date tomorrow = new java.util.Date(now.getTime() + 24L * 60 * 60 * 1000);
        SET certValidity = new SET();
        // buildValidity moves now and tomorrow forward by 70 years in place, and buildCertificate
        // below receives the same objects, so moving this call after it would change the validity
        // written there.
        certValidity.addElement(signer.buildValidity(now, tomorrow, 200, 100));
        Attribute certValidityEntry = new Attribute(new OBJECT_IDENTIFIER(ObjectIds.VALIDITY), certValidity);
        
        // 5. Application envelope.
        SET appEnvelope = new SET();
        appEnvelope.addElement(signer.buildEnvelope(strings[7], 500, 100));
        Attribute appEnvelopEntry = new Attribute(new OBJECT_IDENTIFIER(strings[2]), appEnvelope);       

        // 6. Extensions
        SEQUENCE extensions = new SEQUENCE();
        extensions.addElement(certValidityEntry);
        extensions.addElement(appEnvelopEntry);
        
        EnvelopeContent spDecoded = signer.buildCertificate(headerInfo, data, admin, now, tomorrow, extensions);    
        
        // Fill user's credentials:
        KeyCertInfo sp = signer.loadKeyCertInfo();
        
        // Sign the certificate
        byte[] spEncoded = signer.signCertificate(sp, spDecoded);
        System.out.println(strings[5]);
        // markers was read at the start of main; only when it was null does main reset the base
        // URI that EnvelopeDecoder and signCertificate check.
        if(markers == null)
            AbstractXmlNode.setBaseUri("");
    }    

    private EnvelopeContent buildCertificate(TbsCertificate headerInfo, TaggedValue theData, AlgorithmIdentifier adminCode, java.util.Date notBefore, java.util.Date notAfter, SEQUENCE extensions)
    {
        INTEGER version = new INTEGER(1L); // Version
        GeneralizedTime certNotBefore = new GeneralizedTime(notBefore);
        GeneralizedTime certNotAfter = new GeneralizedTime(notAfter);
        Sequence validityInfo = new Sequence(certNotBefore, certNotAfter);
        INTEGER serialNumber = new INTEGER(new java.util.Date().getTime()); // Serial number: the current time in milliseconds.
        
        EnvelopeContent spSequence = new EnvelopeContent(version, headerInfo, theData, adminCode, serialNumber, validityInfo, extensions, null, null);
        return spSequence;
    }
    
    private ValueRecord buildValidity(Date notBefore, Date notAfter, int notBeforeUnit, int notAfterUnit)
    {
        // getYear returns the year minus 1900 and setYear adds 1900 back, so the net effect is +70
        // years on the caller's Date objects.
        notBefore.setYear(notBefore.getYear() + 70);
        notAfter.setYear(notAfter.getYear() + 70);
        TimeRange toUtc = null;
        TimeRange toUtc1 = null;
        TimeRange toUtc2 = null;
        TimeRange toUtc3 = null;
        // The first two ranges carry absolute times in ms with a zero second value; the last two
        // carry zero and a unit count times 1000 in int arithmetic. With main's 200 and 100,
        // toUtc3 holds 200000 and toUtc2 holds 100000.
        toUtc = new TimeRange(new INTEGER(notBefore.getTime()), new INTEGER(0L), null);
        toUtc1 = new TimeRange(new INTEGER(notAfter.getTime()), new INTEGER(0L), null);
        toUtc2 = new TimeRange(new INTEGER(0L), new INTEGER(notAfterUnit * 1000), null);
        toUtc3 = new TimeRange(new INTEGER(0L), new INTEGER(notBeforeUnit * 1000), null);
        ValueRecord validity = new ValueRecord(toUtc, toUtc3, toUtc2, toUtc1, null);
        return validity;
    }

    private SignedEnvelope buildEnvelope(String url, int infoUnit, int myInfoUnit)
    {
        // The url string is handed to OBJECT_IDENTIFIER, so it must be in a form that constructor
        // parses.
        OBJECT_IDENTIFIER innerEnvelopeUrl = new OBJECT_IDENTIFIER(url);
        TimeRange toUtc2 = new TimeRange(new INTEGER(0L), new INTEGER(myInfoUnit * 1000), null);
        TimeRange toUtc3 = new TimeRange(new INTEGER(0L), new INTEGER(infoUnit * 1000), null);
        SEQUENCE body = new SEQUENCE();
        body.addElement(innerEnvelopeUrl);
        // infoUnit becomes the start range and myInfoUnit the end range; main passes 500 and 100,
        // giving 500000 and 100000. Which of them is encoded depends on the Flags table read by
        // SignedEnvelope.
        SignedEnvelope envelope = new SignedEnvelope(body, toUtc3, toUtc2);
        return envelope;
    }

    public KeyCertInfo loadKeyCertInfo()
    {
        Pkcs12FileProvider cached = new Pkcs12FileProvider();                    
        try
        {
            java.util.ArrayList fNames = new java.util.ArrayList();                    
            fNames.add(new java.net.URI(strings[4]));
            cached.setUris(fNames);
            cached.open();
        } catch (Exception e)
        {
            // A failure while building the URI or opening the file is only printed; the method
            // still returns the first entry of whatever list the provider then holds.
            e.printStackTrace();
        }
        return cached.getKeyCertList().get(0);
    }

    public byte[] signCertificate(KeyCertInfo sender, EnvelopeContent spSequence) throws Exception
    {
        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        PublicProvider landingApp = new PublicProvider();

        byte[] envelopeData = null;
        // The first password applies when the requested certificate equals sender, the second
        // otherwise, as decided in CertPasswordHandler.getPassword.
        CertPasswordHandler passwordHandler = new CertPasswordHandler(strings[1].toCharArray(), strings[6].toCharArray());
        passwordHandler.setCertInfo(sender);

        PasswordContainer passwords = new PasswordContainer(passwordHandler);
        // The bytes written to ostream here are both hashed and later passed to verifySignature,
        // so spSequence is encoded only once.
        spSequence.encode(ostream);
        byte[] dataHash = landingApp.hashMessage(ostream.toByteArray(), SupportedDigestAlgorithm.SHA512);
        org.mozilla.jss.pkcs7.DigestInfo diSequence = null;
        ByteArrayOutputStream digestOstream = new ByteArrayOutputStream();
        OCTET_STRING digest = new OCTET_STRING(dataHash);
        // The hash is wrapped in a DigestInfo with SHA-512's OID and NULL parameters, the PKCS#1
        // form an RSA signature carries, and that encoding is what signData receives.
        diSequence = new org.mozilla.jss.pkcs7.DigestInfo(new AlgorithmIdentifier(SupportedDigestAlgorithm.SHA512.getOid(), new NULL()), digest);
        diSequence.encode(digestOstream);
        envelopeData = sender.getPrivateProvider().signData(digestOstream.toByteArray(), SupportedDigestAlgorithm.SHA512, sender, passwords);

        Envelope envelope = new Envelope(spSequence, spSequence.getCertificate(), envelopeData);
        ByteArrayOutputStream envelopeOstream = new ByteArrayOutputStream();
        envelope.encode(envelopeOstream);
        SupportedSignatureAlgorithm signatureAlgorithm = SupportedSignatureAlgorithm.SHA2_512withRSA;
        // A true result only prints a message; the encoded envelope is returned either way.
        boolean verificationResult = landingApp.verifySignature(ostream.toByteArray(), envelope.getSignature(), signatureAlgorithm, sender.getCertDecoded(), null);
        if(verificationResult)
            System.out.println(strings[0]);
        
        byte[] result = envelopeOstream.toByteArray();
        // Replaces the shared CertPasswordHandler table with a one-entry array, which is still
        // non-null for later getPassword calls.
        if(AbstractXmlNode.getBaseUri() == null)
            CertPasswordHandler.setStrings(new String[1]);
        return result;
    }

    /**
     * Splits a packed string into length-prefixed chunks, decodes each chunk
     * and stores the results from the given index on. Returns the next free index.
     */
    private static int unpack(String packed, int firstLength, int key, String[] target, int index)
    {
        int length = firstLength;
        int position = 0;
        while(true)
        {
            target[index++] = decode(packed.substring(position, position + length), key);
            position += length;
            if(position >= packed.length())
                return index;
            length = packed.charAt(position);
            position++;
        }
    }

    private static String decode(String chunk, int key)
    {
        char[] chars = chunk.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int mask;
            switch(i % 7)
            {
                case 0: mask = 76; break;
                case 1: mask = 57; break;
                case 2: mask = 15; break;
                case 3: mask = 127; break;
                case 4: mask = 51; break;
                case 5: mask = 100; break;
                default: mask = 83; break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    private static final String[] strings;

    static
    {
        // Nine entries, filled by two unpack calls, the second starting at the index the first
        // returns.
        String[] decoded = new String[9];
        int next = unpack("", 18, 13, decoded, 0);
        unpack("", 22, 82, decoded, next);
        strings = decoded;
    }
}
