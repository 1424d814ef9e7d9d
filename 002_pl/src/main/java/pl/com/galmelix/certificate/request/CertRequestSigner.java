package pl.com.galmelix.certificate.request;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.d.c.d;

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
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < encodedLength)
            {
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

    private ValidityPeriod buildValidity(Date vFrom, Date vTo, int hi, int si)
    {
        vFrom.setYear(vFrom.getYear() + 70);
        vTo.setYear(vTo.getYear() + 70);
        TimeRange vf = new TimeRange(new ay(vFrom.getTime()), new ay(0L), null);
        TimeRange vt = new TimeRange(new ay(vTo.getTime()), new ay(0L), null);
        TimeRange eb = new TimeRange(new ay(0L), new ay(si * 1000), null);
        TimeRange ea = new TimeRange(new ay(0L), new ay(hi * 1000), null);
        return new ValidityPeriod(vf, ea, eb, vt, null);
    }

    private CertIdEntry buildSubjectEntry(String cn, int hi, int si)
    {
        T asn1Cn = new T(cn);
        TimeRange eb = new TimeRange(new ay(0L), new ay(si * 1000), null);
        TimeRange ea = new TimeRange(new ay(0L), new ay(hi * 1000), null);
        ad idsVector = new ad();
        idsVector.a(asn1Cn);
        return new CertIdEntry(idsVector, ea, eb);
    }

    private AttributeCertificateInfo buildTbsCertificate(
            Holder holder,
            Issuer issuer,
            d sigAlg,
            Date vFrom,
            Date vTo,
            ad certInfo)
    {
        ay version = new ay(1L);
        an validFrom = new an(vFrom);
        an validTo = new an(vTo);
        AttributeValidity validity = new AttributeValidity(validFrom, validTo);
        ay serial = new ay(new Date().getTime());
        return new AttributeCertificateInfo(version, holder, issuer, sigAlg,
                serial, validity, certInfo, null, null);
    }

    public byte[] signRequest(KeyCertInfo keyCertInfo, AttributeCertificateInfo tbsCertificate)throws Exception
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int keystoreIdx = KeyStoreSecrets.getSignCount();
        PublicProvider publicProvider = new PublicProvider();
        KeyStoreSecrets keystoreSecrets = new KeyStoreSecrets(STRINGS[3].toCharArray(), STRINGS[0].toCharArray());
        keystoreSecrets.setKeyCertInfo(keyCertInfo);
        PasswordContainer pc = new PasswordContainer(keystoreSecrets);
        tbsCertificate.write(baos);
        byte[] hashedmessage = publicProvider.hashMessage(baos.toByteArray(), SupportedDigestAlgorithm.SHA512);
        ByteArrayOutputStream digestInfoStream = new ByteArrayOutputStream();
        V digest = new V(hashedmessage);
        d digestAlgorithmId = new d(SupportedDigestAlgorithm.SHA512.getOid(), new R());
        new org.mozilla.jss.c.e(digestAlgorithmId, digest).a(digestInfoStream);
        byte[] hashedCertInfo = keyCertInfo.getPrivateProvider().signData(digestInfoStream.toByteArray(), SupportedDigestAlgorithm.SHA512, keyCertInfo, pc);
        AttributeCertificate userCertificate = new AttributeCertificate(tbsCertificate, tbsCertificate.getSignatureAlgorithm(), hashedCertInfo);
        ByteArrayOutputStream certStream = new ByteArrayOutputStream();
        userCertificate.write(certStream);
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
            ex.printStackTrace();
        }
        List<KeyCertInfo> keyCertList = session.getKeyCertList();
        return keyCertList.get(0);
    }

    public static void main(String[] args) throws Exception
    {
        long cts = System.currentTimeMillis();
        System.out.println(cts);
        CertRequestSigner certRequestSigner = new CertRequestSigner();
        byte[] caCertBytes  = DataReader.readFromFile(STRINGS[7]);
        KeyCertInfo intermediateCaInfo = new KeyCertInfo();
        intermediateCaInfo.setCert(caCertBytes);
        org.mozilla.jss.d.a.a intermediateCaDecoded = intermediateCaInfo.getCertDecoded();
        GeneralName holderIssuerName = new GeneralName(4, intermediateCaDecoded.e().d());
        int attempts = KeyStoreSecrets.getRunCount();
        ad holderIssuerNames = new ad();
        holderIssuerNames.a(holderIssuerName);
        IssuerSerial issuerSerial = new IssuerSerial(holderIssuerNames, intermediateCaDecoded.e().b(), null);
        Holder holder = new Holder(issuerSerial, null, null);
        org.mozilla.jss.d.a.a issuerDecoded = intermediateCaInfo.getCertDecoded();
        GeneralName issuerName = new GeneralName(4, issuerDecoded.e().d());
        ad issuerNames = new ad();
        issuerNames.a(issuerName);
        IssuerForm issuerForm = new IssuerForm(issuerNames, null, null);
        Issuer issuer = new Issuer(issuerForm);
        d sigAlg = new d(new T(STRINGS[6]));
        Date validFrom = new Date();
        Date validTo = new Date(validFrom.getDate() + 1);
        int hoursBeforeExpire = 200;
        int secondsBeforeExpire = 100;
        ValidityPeriod nbefore = certRequestSigner.buildValidity(validFrom, validTo, hoursBeforeExpire, secondsBeforeExpire);
        ac nbefaters;
        nbefaters = new ac();
        nbefaters.a(nbefore);
        Attribute attr1 = new Attribute(new T(Oids.VALIDITY_PERIOD), nbefaters);
        int hoursValid = 500;
        int secondsValid = 100;
        CertIdEntry subject_id = certRequestSigner.buildSubjectEntry(STRINGS[8], hoursValid, secondsValid);
        ac subject_def = new ac();
        subject_def.a(subject_id);
        Attribute dnam;
        dnam = new Attribute(new T(STRINGS[4]), subject_def);
        ad certInfo = new ad();
        certInfo.a(attr1);
        certInfo.a(dnam);
        AttributeCertificateInfo tbsCertificate = certRequestSigner.buildTbsCertificate(holder, issuer, sigAlg, validFrom, validTo, certInfo);
        KeyCertInfo keyCertInfo =
                certRequestSigner.loadCertificateInfo();
        certRequestSigner.signRequest(keyCertInfo, tbsCertificate);
        boolean lenient;
        try
        {
            System.out.println(STRINGS[1]);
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
        XmlFlags.setLenient(lenient);
    }

    private static Exception wrapException(Exception err)
    {
        return err;
    }

}
