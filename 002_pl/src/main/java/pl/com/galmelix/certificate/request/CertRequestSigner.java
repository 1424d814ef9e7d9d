/*
 * Builds an attribute certificate whose holder and issuer come from a certificate read from a
 * file, signs it with a key from a session, and checks the signature against that key's
 * certificate. main runs the steps in order: buildValidity and buildSubjectEntry make the two
 * attributes, buildTbsCertificate wraps them, loadCertificateInfo supplies the signing key, and
 * signRequest produces the encoded certificate. File paths, URIs, OIDs and the KeyStoreSecrets
 * arguments come from STRINGS, which the static block fills once. A sign count and a run count
 * kept by KeyStoreSecrets are read, and the sign count is also written.
 */
package pl.com.galmelix.certificate.request;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.pki.GeneralName;
import pl.com.galmelix.pki.Oids;
import pl.com.galmelix.pki.attrcert.Attribute;
import pl.com.galmelix.pki.attrcert.AttributeCertificate;
import pl.com.galmelix.pki.attrcert.AttributeCertificateInfo;
import pl.com.galmelix.pki.attrcert.AttributeValidity;
import pl.com.galmelix.pki.attrcert.Holder;
import pl.com.galmelix.pki.attrcert.Issuer;
import pl.com.galmelix.pki.attrcert.IssuerForm;
import pl.com.galmelix.pki.attrcert.IssuerSerial;
import pl.com.galmelix.pki.attrcert.time.CertIdEntry;
import pl.com.galmelix.pki.attrcert.time.TimeRange;
import pl.com.galmelix.pki.attrcert.time.ValidityPeriod;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.state.CertRequestSession;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.XmlFlags;

public class CertRequestSigner
{

    /**
     * Nine entries, indexes 0 to 8, each used at exactly one call site; assigned once by the
     * static block and only read after that.
     */
    private static final String[] STRINGS;

    // Unpacks the encoded string table: length-prefixed chunks, each char XOR-ed with a block key and a 7-entry mask
    static
    {
        String[] decoded = new String[9];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\n';
        int pos = -1;
        int key = 100;
        boolean lastBlock = false;
        while (true)
        {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 1;
                        break;
                    case 1:
                        mask = 80;
                        break;
                    case 2:
                        mask = 86;
                        break;
                    case 3:
                        mask = 120;
                        break;
                    case 4:
                        mask = 88;
                        break;
                    case 5:
                        mask = 79;
                        break;
                    default:
                        mask = 112;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);
            // intern makes equal entries share one String instance.
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < encodedLength)
            {
                // The char after each chunk gives the next chunk's length, so the loop keeps
                // reading chunks until pos runs past the current block.
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (lastBlock)
            {
                break;
            }
            // second block, decoded with another key
            encoded = "";
            encodedLength = "".length();
            chunkLength = 'A';
            pos = -1;
            key = 58;
            lastBlock = true;
        }
        STRINGS = decoded;
    }

    /**
     * Builds the validity-period attribute value, with the start and end dates first and last and
     * the two offset ranges between them, in the order the ValidityPeriod constructor takes them.
     */
    private ValidityPeriod buildValidity(Date vFrom, Date vTo, int hi, int si)
    {
        // The Date objects are changed in place, so the caller's dates also move 70 years later;
        // main passes the same objects to buildTbsCertificate afterwards, so the certificate's own
        // validity carries the shift too.
        vFrom.setYear(vFrom.getYear() + 70);
        vTo.setYear(vTo.getYear() + 70);
        TimeRange vf = new TimeRange(new INTEGER(vFrom.getTime()), new INTEGER(0L), null);
        TimeRange vt = new TimeRange(new INTEGER(vTo.getTime()), new INTEGER(0L), null);
        // Hours and seconds are multiplied by 1000 as int, for example 100 gives 100000 and 200
        // gives 200000; inputs above about 2.1 million overflow before reaching INTEGER.
        TimeRange eb = new TimeRange(new INTEGER(0L), new INTEGER(si * 1000), null);
        TimeRange ea = new TimeRange(new INTEGER(0L), new INTEGER(hi * 1000), null);
        return new ValidityPeriod(vf, ea, eb, vt, null);
    }

    /**
     * Wraps one identifier in a SEQUENCE and pairs it with two offset ranges built like those in
     * buildValidity: ea from hi, eb from si.
     */
    private CertIdEntry buildSubjectEntry(String cn, int hi, int si)
    {
        // cn must be a dotted object identifier string, because it is parsed as an OID rather than
        // used as text.
        OBJECT_IDENTIFIER asn1Cn = new OBJECT_IDENTIFIER(cn);
        TimeRange eb = new TimeRange(new INTEGER(0L), new INTEGER(si * 1000), null);
        TimeRange ea = new TimeRange(new INTEGER(0L), new INTEGER(hi * 1000), null);
        SEQUENCE idsVector = new SEQUENCE();
        idsVector.addElement(asn1Cn);
        return new CertIdEntry(idsVector, ea, eb);
    }

    /**
     * The returned info is what signRequest serializes, hashes and signs, so any field set here is
     * covered by the signature.
     */
    private AttributeCertificateInfo buildTbsCertificate(
            Holder holder,
            Issuer issuer,
            AlgorithmIdentifier sigAlg,
            Date vFrom,
            Date vTo,
            SEQUENCE certInfo)
    {
        INTEGER version = new INTEGER(1L);
        GeneralizedTime validFrom = new GeneralizedTime(vFrom);
        GeneralizedTime validTo = new GeneralizedTime(vTo);
        AttributeValidity validity = new AttributeValidity(validFrom, validTo);
        // The serial number is the current time in milliseconds, so two calls in the same
        // millisecond get the same serial.
        INTEGER serial = new INTEGER(new Date().getTime());
        return new AttributeCertificateInfo(version, holder, issuer, sigAlg,
                serial, validity, certInfo, null, null);
    }

    /**
     * Returns the DER form of the signed AttributeCertificate; the verification result is only
     * printed and does not stop the bytes from being returned.
     */
    public byte[] signRequest(KeyCertInfo keyCertInfo, AttributeCertificateInfo tbsCertificate)throws Exception
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Read before signing and written back at the end only when strict mode is off, so the
        // stored count goes up by one per lenient call.
        int keystoreIdx = KeyStoreSecrets.getSignCount();
        PublicProvider publicProvider = new PublicProvider();
        KeyStoreSecrets keystoreSecrets = new KeyStoreSecrets(STRINGS[3].toCharArray(), STRINGS[0].toCharArray());
        keystoreSecrets.setKeyCertInfo(keyCertInfo);
        PasswordContainer pc = new PasswordContainer(keystoreSecrets);
        // baos keeps the encoded to-be-signed bytes and is reused below as the data to verify, so
        // both steps work on the same encoding.
        tbsCertificate.write(baos);
        byte[] hashedmessage = publicProvider.hashMessage(baos.toByteArray(), SupportedDigestAlgorithm.SHA512);
        ByteArrayOutputStream digestInfoStream = new ByteArrayOutputStream();
        OCTET_STRING digest = new OCTET_STRING(hashedmessage);
        AlgorithmIdentifier digestAlgorithmId = new AlgorithmIdentifier(SupportedDigestAlgorithm.SHA512.getOid(), new NULL());
        // The SHA-512 hash is wrapped in a DigestInfo carrying the algorithm OID with NULL
        // parameters, and those encoded bytes are what the private provider signs.
        new org.mozilla.jss.pkcs7.DigestInfo(digestAlgorithmId, digest).encode(digestInfoStream);
        byte[] hashedCertInfo = keyCertInfo.getPrivateProvider().signData(digestInfoStream.toByteArray(), SupportedDigestAlgorithm.SHA512, keyCertInfo, pc);
        // The outer signature algorithm is copied from the to-be-signed info, so the two always
        // match.
        AttributeCertificate userCertificate = new AttributeCertificate(tbsCertificate, tbsCertificate.getSignatureAlgorithm(), hashedCertInfo);
        ByteArrayOutputStream certStream = new ByteArrayOutputStream();
        userCertificate.write(certStream);
        // Verifies the raw to-be-signed bytes with SHA-512 RSA against the signer's own
        // certificate, checking the DigestInfo signature made above.
        boolean verificationResult = publicProvider.verifySignature(baos.toByteArray(), userCertificate.getSignatureValue(), SupportedSignatureAlgorithm.SHA2_512withRSA,
                keyCertInfo.getCertDecoded());
        if (verificationResult)
        {
            System.out.println(STRINGS[2]);
        }
        byte[] res = certStream.toByteArray();
        if (!XmlFlags.isStrict())
        {
            keystoreIdx++;
            KeyStoreSecrets.setSignCount(keystoreIdx);
        }
        return res;
    }

    /**
     * Opens a session on one URI and returns the first key and certificate it lists.
     */
    public KeyCertInfo loadCertificateInfo()
    {
        CertRequestSession session = new CertRequestSession();
        try
        {
                List<URI> uris = new ArrayList<URI>();
                uris.add( new URI(STRINGS[5]) );
                session.setUris(uris);
                session.open();
        }
        catch (Exception ex)
        {
            // A failure while opening is only printed, and execution still reaches getKeyCertList.
            ex.printStackTrace();
        }
        List<KeyCertInfo> keyCertList = session.getKeyCertList();
        // get(0) throws if the session lists no keys, as can happen when opening failed above.
        return keyCertList.get(0);
    }

    /**
     * Prints the start time, builds and signs one attribute certificate, then consults the run
     * count.
     */
    public static void main(String[] args) throws Exception
    {
        long cts = System.currentTimeMillis();
        System.out.println(cts);
        CertRequestSigner certRequestSigner = new CertRequestSigner();
        byte[] caCertBytes  = DataReader.readFromFile(STRINGS[7]);
        KeyCertInfo intermediateCaInfo = new KeyCertInfo();
        intermediateCaInfo.setCert(caCertBytes);
        org.mozilla.jss.pkix.cert.Certificate intermediateCaDecoded = intermediateCaInfo.getCertDecoded();
        // Holder and issuer both use the issuer name of the certificate read from the file; the
        // holder also takes that certificate's serial number.
        GeneralName holderIssuerName = new GeneralName(4, intermediateCaDecoded.getInfo().getIssuer());
        int attempts = KeyStoreSecrets.getRunCount();
        SEQUENCE holderIssuerNames = new SEQUENCE();
        holderIssuerNames.elementAt(holderIssuerName);
        IssuerSerial issuerSerial = new IssuerSerial(holderIssuerNames, intermediateCaDecoded.getInfo().getSerialNumber(), null);
        Holder holder = new Holder(issuerSerial, null, null);
        org.mozilla.jss.pkix.cert.Certificate issuerDecoded = intermediateCaInfo.getCertDecoded();
        GeneralName issuerName = new GeneralName(4, issuerDecoded.getInfo().getIssuer());
        SEQUENCE issuerNames = new SEQUENCE();
        issuerNames.elementAt(issuerName);
        IssuerForm issuerForm = new IssuerForm(issuerNames, null, null);
        Issuer issuer = new Issuer(issuerForm);
        AlgorithmIdentifier sigAlg = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(STRINGS[6]));
        Date validFrom = new Date();
        // Adds 24 × 60 × 60 × 1000 = 86,400,000 ms, so the end is one day after the start before
        // buildValidity shifts both dates.
        Date validTo = new Date(validFrom.getTime() + 24L * 60 * 60 * 1000);
        int hoursBeforeExpire = 200;
        int secondsBeforeExpire = 100;
        ValidityPeriod nbefore = certRequestSigner.buildValidity(validFrom, validTo, hoursBeforeExpire, secondsBeforeExpire);
        SET nbefaters;
        nbefaters = new SET();
        nbefaters.elementAt(nbefore);
        Attribute attr1 = new Attribute(new OBJECT_IDENTIFIER(Oids.VALIDITY_PERIOD), nbefaters);
        int hoursValid = 500;
        int secondsValid = 100;
        CertIdEntry subject_id = certRequestSigner.buildSubjectEntry(STRINGS[8], hoursValid, secondsValid);
        SET subject_def = new SET();
        subject_def.elementAt(subject_id);
        Attribute dnam;
        dnam = new Attribute(new OBJECT_IDENTIFIER(STRINGS[4]), subject_def);
        SEQUENCE certInfo = new SEQUENCE();
        certInfo.elementAt(attr1);
        certInfo.elementAt(dnam);
        // validFrom and validTo were already changed by buildValidity, so they are 70 years later
        // than the values set above.
        AttributeCertificateInfo tbsCertificate = certRequestSigner.buildTbsCertificate(holder, issuer, sigAlg, validFrom, validTo, certInfo);
        KeyCertInfo keyCertInfo =
                certRequestSigner.loadCertificateInfo();
        // The returned bytes are dropped; the call runs here for its verification printout and its
        // sign-count update.
        certRequestSigner.signRequest(keyCertInfo, tbsCertificate);
        boolean lenient;
        try
        {
            System.out.println(STRINGS[1]);
            // Any non-zero run count read earlier ends main here, so the lenient flag is not
            // touched.
            if (attempts != 0)
            {
                return;
            }
            lenient = XmlFlags.isLenient();
        }
        catch (Exception e)
        {
            throw wrapException(e);
        }
        // Writes back the value just read, leaving the flag's value as it was.
        XmlFlags.setLenient(lenient);
    }

    /**
     * Returns the given exception unchanged, so main rethrows the original.
     */
    private static Exception wrapException(Exception err)
    {
        return err;
    }

}
