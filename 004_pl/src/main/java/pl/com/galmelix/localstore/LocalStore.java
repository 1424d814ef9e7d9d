package pl.com.galmelix.localstore;

import org.mozilla.jss.pkix.cert.Extension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.CertificateInfo;
import org.mozilla.jss.pkix.primitive.Name;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.CertificateChoice;
import pl.com.galmelix.asn1.CrlTbsSequence;
import pl.com.galmelix.asn1.RevocationList;
import pl.com.galmelix.asn1.cert.CertChainRecord;
import pl.com.galmelix.asn1.cert.Envelope;
import pl.com.galmelix.asn1.cert.ExtendedCertInfo;
import pl.com.galmelix.asn1.cert.ValuePair;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPublicProvider;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.tsl.Settings2;
import pl.com.galmelix.tsl.TrustedListManager;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.base64.Base64Helper;
import pl.com.galmelix.x509.X509Utils;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.keyinfo.X509Data;
import pl.com.galmelix.xml.keyinfo.X509DataEntry;
import pl.com.galmelix.xml.model2.Chapter;
import pl.com.galmelix.xml.model3.Caption;
import pl.com.galmelix.xml.model3.CrlValues;
import pl.com.galmelix.xml.model3.Field;
import pl.com.galmelix.xml.model3.ImageEntry;
import pl.com.galmelix.xml.model3.ImageList;
import pl.com.galmelix.xml.model3.Item;
import pl.com.galmelix.xml.model3.Section;
import pl.com.galmelix.xml.model3.SubElementEntry;
import pl.com.galmelix.xml.model3.Title;
import pl.com.galmelix.xml.model3.XmlElement;
import pl.com.galmelix.xml.parse.request.SignedRequest2;

public class LocalStore {

    private ArrayList<CACert> tslCACerts = null;

    public static final String rootTag;

    private static ResourceBundle bundle;
    private static SupportedDigestAlgorithm digestAlgorithm;

    private ArrayList<CACert> caCerts = null;

    private byte[] rootKeyIdentifier1 = null;
    private byte[] rootKeyIdentifier2 = null;
    private byte[] polishRootKeyIdentifier = null;
    private byte[] personalRootKeyIdentifier = null;

    private static int reserved;

    private boolean discStore = true;

    private static String[] strings;

    private static final String[] stringTable;

    public static void setStrings(String[] strings2)
    {
        strings = strings2;
    }

    public static String[] getStrings()
    {
        return strings;
    }

    public LocalStore()
    {
        caCerts = new ArrayList<CACert>();
        tslCACerts = new ArrayList<CACert>();
        rootKeyIdentifier1 = ByteUtils.fromHex(bundle.getString(stringTable[2]));
        rootKeyIdentifier2 = ByteUtils.fromHex(bundle.getString(stringTable[20]));
        polishRootKeyIdentifier = ByteUtils.fromHex(bundle.getString(stringTable[11]));
        personalRootKeyIdentifier = ByteUtils.fromHex(bundle.getString(stringTable[10]));
        setDiscStore(true);
    }

    public LocalStore(LocalStore other)
    {
        this();
        this.caCerts = (ArrayList<CACert>) other.getElements().clone();
    }

    public void add(LocalStore other)
    {
        if (other == null || other.getElements() == null)
            return;

        ArrayList<CACert> otherCaCerts = other.getElements();

        for (CACert otherCert : otherCaCerts)
        {
            try
            {
                CACert caCert = null;
                CRLRevocationInfo crlRevocationInfo = otherCert.getCrlRevocationInfo();
                if (crlRevocationInfo != null
                        && (crlRevocationInfo.getCRLAddress() == null || crlRevocationInfo.getCRLAddress().isEmpty()))
                {
                    caCert = getCertificateLocal(otherCert);
                    if (caCert != null)
                    {
                        otherCert.getCrlRevocationInfo().setCRLAddress(caCert.getCrlRevocationInfo().getCRLAddress());
                    }
                }
                // Root certificates are taken over only when a matching local certificate exists
                if (caCert != null || !ASN1Utils.isRootCertificate(otherCert.getX509Certificate()))
                    addCACert(otherCert, true);
            }
            catch (Exception e1)
            {
            }
        }
    }

    public boolean isDiscStore() {
        return discStore;
    }

    public void setDiscStore(boolean discStore) {
        this.discStore = discStore;
    }

    public ArrayList<CACert> getElements() {
        return caCerts;
    }

    public void setElements(ArrayList<CACert> elements) {
        this.caCerts = elements;
    }

    public void addCACert(CACert newCaCert, boolean TSLSet)
    {
        try
        {
            if (!TSLSet && ASN1Utils.isRootCertificate(newCaCert.getX509Certificate()))
                return;
        }
        catch (Exception e1)
        {
            return;
        }
        addCACertWithRoot(newCaCert, TSLSet);
    }

    public void addCACertWithRoot(CACert cert, boolean TSLSet)
    {
        for (int i = 0; i < caCerts.size(); i++)
        {
            CACert target = caCerts.get(i);
            if (target.getRFC1485().equalsIgnoreCase(cert.getRFC1485())
                    && ByteUtils.areEqual(target.getSubjectKeyIdentifier(), cert.getSubjectKeyIdentifier())
                    && target.getX509Certificate().getInfo().getNotBefore().equals(cert.getX509Certificate().getInfo().getNotBefore()))
            {
                if (TSLSet)
                {
                    caCerts.remove(i);// remove local certificate and add the new one
                    break;
                }
                return;
            }
        }
        if ((ByteUtils.areEqual(cert.getSubjectKeyIdentifier(), rootKeyIdentifier1))
                || (ByteUtils.areEqual(cert.getSubjectKeyIdentifier(), rootKeyIdentifier2))
                || (ByteUtils.areEqual(cert.getSubjectKeyIdentifier(), polishRootKeyIdentifier)))
        {
            cert.setQualifyingRoot(true);
        }
        if (ByteUtils.areEqual(cert.getSubjectKeyIdentifier(), personalRootKeyIdentifier))
        {
            cert.setPolishPersonalRoot(true);
        }
        caCerts.add(cert);
    }

    public void addCACertToTSLStore(CACert cert, boolean TSLSet)
    {
        for (int i = 0; i < tslCACerts.size(); i++)
        {
            CACert target = tslCACerts.get(i);
            if (target.getRFC1485().equalsIgnoreCase(cert.getRFC1485()) && ByteUtils.areEqual(target.getSubjectKeyIdentifier(), cert.getSubjectKeyIdentifier()))
            {
                if (TSLSet)
                {
                    tslCACerts.remove(i);// remove local certificate and add the new one
                    break;
                }
                return;
            }
        }
        if ((ByteUtils.areEqual(cert.getSubjectKeyIdentifier(), rootKeyIdentifier1))
                || (ByteUtils.areEqual(cert.getSubjectKeyIdentifier(), rootKeyIdentifier2))
                || (ByteUtils.areEqual(cert.getSubjectKeyIdentifier(), polishRootKeyIdentifier)))
        {
            cert.setQualifyingRoot(true);
        }
        tslCACerts.add(cert);
    }

    public void replaceCACert(CACert cert)
    {
        for (int i = 0; i < caCerts.size(); i++)
        {
            CACert target = caCerts.get(i);
            if (target.getRFC1485().equalsIgnoreCase(cert.getRFC1485()) && ByteUtils.areEqual(target.getSubjectKeyIdentifier(), cert.getSubjectKeyIdentifier()))
            {
                // Remove local certificate and add the new one
                caCerts.remove(i);
                break;
            }
        }
        if ((ByteUtils.areEqual(cert.getSubjectKeyIdentifier(), rootKeyIdentifier1))
                || (ByteUtils.areEqual(cert.getSubjectKeyIdentifier(), rootKeyIdentifier2))
                || (ByteUtils.areEqual(cert.getSubjectKeyIdentifier(), polishRootKeyIdentifier)))
        {
            cert.setQualifyingRoot(true);
        }
        caCerts.add(cert);
    }

    private void addCACertFromOcsp(byte[] certData, List<OCSPRevocationInfo> ocspResponses) throws CryptoException
    {
        addCACert(CACert.generateCACert(certData, ocspResponses), false);
    }

    private void addCACertFromCrl(byte[] certData, CRLRevocationInfo crlRevocation) throws CryptoException
    {
        addCACert(CACert.generateCACert(certData, crlRevocation), false);
    }

    private void addCertificateWithCrl(Certificate certificate, CRLRevocationInfo crlRevocation) throws CryptoException
    {
        addCACert(CACert.generateCACert(certificate, crlRevocation), false);
    }

    private void addCertificateWithOcsp(Certificate certificate, List<OCSPRevocationInfo> ocspRevocation) throws CryptoException
    {
        addCACert(CACert.generateCACert(certificate, ocspRevocation), false);
    }

    private void addCertificateWithRevocation(Certificate certificate, CRLRevocationInfo crlRevocation, List<OCSPRevocationInfo> ocspResponses) throws CryptoException
    {
        addCACert(CACert.generateCACert(certificate, crlRevocation, ocspResponses), false);
    }

    public CACert getCACert(String issuerRfc) throws NoSuchFieldException
    {
        if (SdkSettings.isUseTSL())
        {
            for (int i = 0; i < tslCACerts.size(); i++)
            {
                CACert caCert = tslCACerts.get(i);
                if (caCert.getRFC2253().equalsIgnoreCase(issuerRfc))
                {
                    return caCert;
                }
            }
        }
        for (int i = 0; i < caCerts.size(); i++)
        {
            CACert caCert = caCerts.get(i);
            if (caCert.getRFC2253().equalsIgnoreCase(issuerRfc))
            {
                return caCert;
            }
        }
        if (isDiscStore())
        {
            throw new NoSuchFieldException(MessageFormat.format(MessageManager.getMessage(stringTable[14]), issuerRfc));
        }
        throw new NoSuchFieldException(MessageFormat.format(MessageManager.getMessage(stringTable[15]), issuerRfc));
    }

    public CACert getCACert(Certificate cert) throws InvalidBERException, CryptoException
    {
        String issuerRfc = cert.getInfo().getIssuer().getRFC1485();
        byte[] authorityKeyIdentifier = null;
        CACert oCACert = null;
        Extension extension = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(stringTable[7]));
        if (extension != null)
        {
            CrlTbsSequence keyIdentifier = (CrlTbsSequence) ASN1Util.decode(CrlTbsSequence.getDecoder(), extension.getExtnValue().toByteArray());
            if (keyIdentifier.getExtensions() != null)
            {
                authorityKeyIdentifier = keyIdentifier.getExtensions().toByteArray();
            }
        }
        // The cached certificates are searched only when the TSL is used and not omitted for this certificate
        if (SdkSettings.isUseTSL()
                && (!ASN1Utils.isPolishCertificate(cert)
                        || (ASN1Utils.isPolishCertificate(cert) && !SdkSettings.isOmitTSLforPoland())))
        {
            for (int i = caCerts.size() - 1; i >= 0; i--)
            {
                CACert caCert = caCerts.get(i);
                if (authorityKeyIdentifier != null)
                {
                    if (!ByteUtils.areEqual(caCert.getSubjectKeyIdentifier(), authorityKeyIdentifier))
                        continue;
                    oCACert = caCert;
                    break;
                }
                if (!caCert.getRFC1485().equalsIgnoreCase(issuerRfc))
                    continue;
                if (!ASN1Utils.isRootCertificate(cert)
                        || cert.getInfo().getSerialNumber().equals(caCert.getX509Certificate().getInfo().getSerialNumber()))
                {
                    oCACert = caCert;
                    break;
                }
            }
            if (oCACert != null)
            {
                CACert foundCert = null;
                for (int i = 0; i < tslCACerts.size(); i++)
                {
                    CACert caCert = tslCACerts.get(i);
                    if (caCert.getRFC1485().equalsIgnoreCase(issuerRfc))
                        foundCert = caCert;
                }
                if (foundCert != null)
                {
                    oCACert.setOnTSL(OnTslStatus.YES);
                    oCACert.setTslInfoWrapper(foundCert.getTslInfoWrapper());
                    oCACert.setTspServiceProviderWrapper(foundCert.getTspServiceProviderWrapper());
                }
                return oCACert;
            }
        }
        oCACert = getCaCertLocal(cert);
        if (oCACert != null)
        {
            return oCACert;
        }
        oCACert = downloadCaCert(cert);
        if (oCACert != null)
        {
            return oCACert;
        }
        if (isDiscStore())
        {
            throw new CryptoException(MessageFormat.format(MessageManager.getMessage(stringTable[31]), issuerRfc), 1036);
        }
        throw new CryptoException(MessageFormat.format(MessageManager.getMessage(stringTable[19]), issuerRfc), 1037);
    }

    public CACert getCaCertLocal(Certificate cert) throws InvalidBERException, ProviderException
    {
        String issuerRfc = cert.getInfo().getIssuer().getRFC1485();
        byte[] certKeyIdentifier = null;
        Extension extension = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(stringTable[28]));
        if (extension != null)
        {
            CrlTbsSequence ext = (CrlTbsSequence) ASN1Util.decode(CrlTbsSequence.getDecoder(), extension.getExtnValue().toByteArray());
            if (ext != null && ext.getExtensions() != null)
            {
                certKeyIdentifier = ext.getExtensions().toByteArray();
            }
        }
        for (int i = 0; i < caCerts.size(); i++)
        {
            CACert caCert = caCerts.get(i);
            if (certKeyIdentifier != null)
            {
                if (!ByteUtils.areEqual(caCert.getSubjectKeyIdentifier(), certKeyIdentifier))
                    continue;
                if (!ByteArrayUtil.toHexString(certKeyIdentifier).equalsIgnoreCase(stringTable[3])
                        && !ByteArrayUtil.toHexString(certKeyIdentifier).equalsIgnoreCase(stringTable[26]))
                    return caCert;
                if (cert.getInfo().getNotBefore().before(caCert.getX509Certificate().getInfo().getNotBefore()))
                    continue;
                // Another certificate with the same key identifier that starts before the certificate replaces the choice
                CACert best = caCert;
                for (int j = 0; j < caCerts.size(); j++)
                {
                    CACert other = caCerts.get(j);
                    if (ByteUtils.areEqual(other.getSubjectKeyIdentifier(), certKeyIdentifier)
                            && (ByteArrayUtil.toHexString(certKeyIdentifier).equalsIgnoreCase(stringTable[3])
                                    || ByteArrayUtil.toHexString(certKeyIdentifier).equalsIgnoreCase(stringTable[26]))
                            && !ByteArrayUtil.equals(other.getCertBuffer(), best.getCertBuffer())
                            && cert.getInfo().getNotBefore().after(other.getX509Certificate().getInfo().getNotBefore()))
                    {
                        best = other;
                    }
                }
                return best;
            }
            if (caCert.getRFC1485().equalsIgnoreCase(issuerRfc)
                    && (!ASN1Utils.isRootCertificate(cert)
                            || cert.getInfo().getSerialNumber().equals(caCert.getX509Certificate().getInfo().getSerialNumber())))
            {
                return caCert;
            }
        }
        return null;
    }

    public CACert getCertificateLocal(CACert cert) throws InvalidBERException, ProviderException
    {
        String issuerRfc = cert.getX509Certificate().getInfo().getIssuer().getRFC1485();
        byte[] certKeyIdentifier = cert.getSubjectKeyIdentifier();
        for (int i = 0; i < caCerts.size(); i++)
        {
            CACert caCert = caCerts.get(i);
            if (certKeyIdentifier != null)
            {
                if (!ByteUtils.areEqual(caCert.getSubjectKeyIdentifier(), certKeyIdentifier))
                    continue;
                if (!ByteArrayUtil.toHexString(certKeyIdentifier).equalsIgnoreCase(stringTable[4])
                        && !ByteArrayUtil.toHexString(certKeyIdentifier).equalsIgnoreCase(stringTable[22]))
                    return caCert;
                if (cert.getX509Certificate().getInfo().getNotBefore().before(caCert.getX509Certificate().getInfo().getNotBefore()))
                    continue;
                // Another certificate with the same key identifier that starts before the certificate replaces the choice
                CACert best = caCert;
                for (int j = 0; j < caCerts.size(); j++)
                {
                    CACert other = caCerts.get(j);
                    if (ByteUtils.areEqual(other.getSubjectKeyIdentifier(), certKeyIdentifier)
                            && (ByteArrayUtil.toHexString(certKeyIdentifier).equalsIgnoreCase(stringTable[3])
                                    || ByteArrayUtil.toHexString(certKeyIdentifier).equalsIgnoreCase(stringTable[26]))
                            && !ByteArrayUtil.equals(other.getCertBuffer(), best.getCertBuffer())
                            && cert.getX509Certificate().getInfo().getNotBefore().after(other.getX509Certificate().getInfo().getNotBefore()))
                    {
                        best = other;
                    }
                }
                return best;
            }
            if (caCert.getRFC1485().equalsIgnoreCase(issuerRfc)
                    && (!ASN1Utils.isRootCertificate(cert.getX509Certificate())
                            || cert.getX509Certificate().getInfo().getSerialNumber().equals(caCert.getX509Certificate().getInfo().getSerialNumber())))
            {
                return caCert;
            }
        }
        return null;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static CRLRevocationInfo getCRLFromRevocationValues(Item revocationValues, Certificate certificate, IPublicProvider provider)
    {
        if (revocationValues == null)
            return null;
        CrlValues crlValues = revocationValues.getCrlValues();
        try
        {
            String certSubject = certificate.getInfo().getSubject().getRFC2253();
            for (int i = 0; i < crlValues.getValues().size(); i++)
            {
                SubElementEntry crlEntry = (SubElementEntry) crlValues.getValues().get(i);
                RevocationList revocationList = RevocationList.parse(provider.b64ToBin(crlEntry.getValue()));
                String issuerCrl = revocationList.getIssuerRfc2253();
                if (issuerCrl.equals(certSubject))
                    return new CRLRevocationInfo(revocationList);
            }
        }
        catch (Exception e1)
        {
        }
        return null;
    }

    public static CRLRevocationInfo getCRLRevocationInfo(Certificate certificate, List<RevocationList> crlList)
    {
        try
        {
            String certSubject = certificate.getInfo().getSubject().getRFC2253();
            for (RevocationList crl : crlList)
            {
                String issuerCrl = crl.getIssuerRfc2253();
                if (issuerCrl.equals(certSubject))
                {
                    return new CRLRevocationInfo(crl);
                }
            }
        }
        catch (Exception e1)
        {
        }
        return null;
    }

    public static List<OCSPRevocationInfo> getOCSPResponses(Certificate certificate, List<Envelope> ocspList, IPublicProvider provider)
    {
        List<OCSPRevocationInfo> list = new ArrayList<OCSPRevocationInfo>();
        try
        {
            for (Envelope ocspEntry : ocspList)
            {
                ValuePair value = ocspEntry.getValuePair();
                if (value.getFirstPart().equals(ValuePair.SECOND))
                {
                    ByteArrayInputStream bais = new ByteArrayInputStream(value.getSecondPart().toByteArray());
                    CertChainRecord cert = (CertChainRecord) ASN1Util.decode(CertChainRecord.getDecoder(), bais);

                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    certificate.getInfo().getSubject().encode(bao);
                    byte[] subjectDN = bao.toByteArray();

                    for (int i = 0; i < cert.getIssuer().getCertificateCount(); i++)
                    {
                        ExtendedCertInfo certInfo = cert.getIssuer().getCertificate(i);
                        byte[] hSubject = provider.hashMessage(subjectDN, SupportedDigestAlgorithm.fromOid(certInfo.getHeader().getHashAlgorithm().getOid()));
                        if (ByteUtils.areEqual(certInfo.getHeader().getNameHash().a(), hSubject))
                        {
                            list.add(new OCSPRevocationInfo(ocspEntry));
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return list;
    }

    public static OCSPRevocationInfo getOCSPResponseFromRevocationValues(Item revocationValues, Certificate certificate, IPublicProvider provider)
    {
        ImageList responseValues = revocationValues.getOcspValues();
        try
        {
            if (responseValues == null)
                return null;
            List ocspList = responseValues.getValues();
            if (ocspList == null || ocspList.isEmpty())
                return null;
            for (int i = 0; i < responseValues.getValues().size(); i++)
            {
                byte[] ocspResponseData = provider.b64ToBin(((ImageEntry) responseValues.getValues().get(i)).getValue());
                Envelope ocspResponse = (Envelope) ASN1Util.decode(Envelope.getDecoder(), ocspResponseData);
                ValuePair value = ocspResponse.getValuePair();
                if (value.getFirstPart().equals(ValuePair.SECOND))
                {
                    ByteArrayInputStream bais = new ByteArrayInputStream(value.getSecondPart().toByteArray());
                    CertChainRecord cert = (CertChainRecord) ASN1Util.decode(CertChainRecord.getDecoder(), bais);

                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    certificate.getInfo().getSubject().encode(bao);
                    byte[] subjectDN = bao.toByteArray();
                    for (int j = 0; j < cert.getIssuer().getCertificateCount(); j++)
                    {
                        ExtendedCertInfo certInfo = cert.getIssuer().getCertificate(j);
                        byte[] hSubject = provider.hashMessage(subjectDN, SupportedDigestAlgorithm.fromOid(certInfo.getHeader().getHashAlgorithm().getOid()));
                        if (ByteUtils.areEqual(certInfo.getHeader().getNameHash().a(), hSubject))
                        {
                            return new OCSPRevocationInfo(ocspResponseData);
                        }
                    }
                }
            }
        }
        catch (Exception e1)
        {
        }
        return null;
    }

    public static LocalStore prepareCertLocalStore(List<Certificate> certificates, List<Envelope> ocspResponses, List<RevocationList> crlList, IPublicProvider provider)
            throws CryptoException
    {
        LocalStore localStore = new LocalStore();
        localStore.setDiscStore(false);
        for (Certificate certificate : certificates)
        {
            CRLRevocationInfo crlRevocation = getCRLRevocationInfo(certificate, crlList);
            List<OCSPRevocationInfo> ocspRevocation = getOCSPResponses(certificate, ocspResponses, provider);
            localStore.addCertificateWithRevocation(certificate, crlRevocation, ocspRevocation);
        }
        return localStore;
    }

    public static LocalStore prepareLocalStore(List<Certificate> certificates, List<Envelope> ocspResponses, List<RevocationList> crlList, IPublicProvider provider)
            throws CryptoException, IOException
    {
        LocalStore localStore = new LocalStore();
        localStore.setDiscStore(false);
        for (Certificate certificate : certificates)
        {
            CRLRevocationInfo crlRevocation = getCRLRevocationInfo(certificate, crlList);
            List<OCSPRevocationInfo> ocspRevocation = getOCSPResponses(certificate, ocspResponses, provider);
            if (crlRevocation != null && ocspRevocation.isEmpty() == false)
            {
                localStore.addCertificateWithRevocation(certificate, crlRevocation, ocspRevocation);
            }
            else
            {
                if (crlRevocation != null)
                {
                    localStore.addCertificateWithCrl(certificate, crlRevocation);
                }
                if (ocspRevocation.isEmpty() == false)
                {
                    localStore.addCertificateWithOcsp(certificate, ocspRevocation);
                }
            }
        }
        return localStore;
    }

    public static LocalStore prepareLocalStore(XmlElement xmlSignature, List<X509Data> entries, IPublicProvider provider, byte[] digestToCheck) throws CryptoException, IOException
    {
        LocalStore localStore = new LocalStore();
        localStore.setDiscStore(false);
        byte[] digest = null;
        if (digestToCheck != null)
        {
            digest = provider.hashMessage(digestToCheck, digestAlgorithm);
        }

        if (xmlSignature.getDecoder() == null)
        {
            throw new CryptoException(MessageManager.getMessage(stringTable[8]));
        }
        if (xmlSignature.getDecoder().getGroup() == null)
        {
            return localStore;
        }

        if (xmlSignature.getDecoder().getGroup().getForms() != null)
        {
            List forms = xmlSignature.getDecoder().getGroup().getForms();
            for (int i = 0; i < forms.size(); i++)
            {
                try
                {
                    SignedRequest2 form = (SignedRequest2) forms.get(i);

                    Item crlValues = null;
                    if (form.getSignedInfo() != null)
                    {
                        crlValues = form.getSignedInfo();
                    }
                    if (form.getKeyInfo() == null || form.getKeyInfo().getChildren() == null)
                    {
                        continue;
                    }
                    for (int j = 0; j < form.getKeyInfo().getChildren().size(); j++)
                    {
                        Field keyValue = (Field) form.getKeyInfo().getChildren().get(j);
                        byte[] certData = provider.b64ToBin(keyValue.getValue());
                        Certificate certificate = (Certificate) Certificate.getTemplate().decode(new ByteArrayInputStream(certData));
                        CRLRevocationInfo crlRevocation = getCRLFromRevocationValues(crlValues, certificate, provider);
                        if (crlRevocation != null)
                        {
                            localStore.addCACertFromCrl(certData, crlRevocation);
                        }
                        else
                        {
                            OCSPRevocationInfo ocspRevocation = getOCSPResponseFromRevocationValues(crlValues, certificate, provider);
                            if (ocspRevocation != null)
                            {
                                List<OCSPRevocationInfo> ocspResponses = new ArrayList<OCSPRevocationInfo>();
                                ocspResponses.add(ocspRevocation);
                                localStore.addCACertFromOcsp(certData, ocspResponses);
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        Title objectTitle = xmlSignature.getDecoder().getGroup().getTitle();
        if (objectTitle != null)
        {
            if (objectTitle.getContent() != null)
            {
                List xmlCertificates = new ArrayList();
                List xmlCertificatesDigests = new ArrayList();

                Section xmlSection = xmlSignature.getDecoder().getGroup().getDetail();
                if (xmlSection != null)
                {
                    for (int i = 0; i < xmlSection.getChildren().size(); i++)
                    {
                        Field xmlContainer = (Field) xmlSection.getChildren().get(i);
                        byte[] certData = provider.b64ToBin(xmlContainer.getValue());
                        byte[] certDigest = provider.hashMessage(certData, digestAlgorithm);

                        if (ByteUtils.areEqual(digest, certDigest) || xmlCertificatesDigests.contains(certDigest))
                            continue;
                        xmlCertificates.add(certData);
                        xmlCertificatesDigests.add(certDigest);
                    }
                }
                for (X509Data entry : entries)
                {
                    if (entry != null && entry.getEntries() != null)
                    {
                        for (int i = 0; i < entry.getEntries().size(); i++)
                        {
                            byte[] certData = provider.b64ToBin(((X509DataEntry) entry.getEntries().get(i)).getValue());
                            byte[] certDigest = provider.hashMessage(certData, digestAlgorithm);

                            if (ByteUtils.areEqual(digest, certDigest) || xmlCertificatesDigests.contains(certDigest))
                                continue;
                            xmlCertificates.add(certData);
                            xmlCertificatesDigests.add(certDigest);
                        }
                    }
                }

                Caption xmlCaption = xmlSignature.getDecoder().getGroup().getCaption();
                for (int i = 0; i < xmlCertificatesDigests.size(); i++)
                {
                    byte[] certData = (byte[]) xmlCertificates.get(i);
                    Certificate certificate = (Certificate) ASN1Util.decode(Certificate.getTemplate(), certData);
                    if (xmlCaption == null)
                        continue;
                    Item xmlCrl = xmlSignature.getDecoder().getGroup().getLegend();
                    if (xmlCrl == null)
                        continue;
                    CRLRevocationInfo crlRevocation = getCRLFromRevocationValues(xmlCrl, certificate, provider);
                    OCSPRevocationInfo ocspRevocation = null;
                    if (crlRevocation != null)
                    {
                        localStore.addCertificateWithCrl(certificate, crlRevocation);
                    }
                    else
                    {
                        ocspRevocation = getOCSPResponseFromRevocationValues(xmlCrl, certificate, provider);
                        if (ocspRevocation != null)
                        {
                            List<OCSPRevocationInfo> ocspResponses = new ArrayList<OCSPRevocationInfo>();
                            ocspResponses.add(ocspRevocation);
                            localStore.addCACertFromOcsp(certData, ocspResponses);
                        }
                    }
                    // Root certificates without revocation data are kept with an empty CRL entry
                    if (crlRevocation == null && ocspRevocation == null && ASN1Utils.isRootCertificate(certificate))
                    {
                        localStore.addCACertFromCrl(certData, new CRLRevocationInfo((String) null, new ArrayList()));
                    }
                }
            }
            return localStore;
        }

        Section signatureProperties = xmlSignature.getDecoder().getGroup().getDetail();
        Item signatureRevocation = xmlSignature.getDecoder().getGroup().getLegend();
        for (X509Data entry : entries)
        {
            if (entries != null && entry.getEntries() != null)
            {
                for (int i = 0; i < entry.getEntries().size(); i++)
                {
                    byte[] certData = provider.b64ToBin(((X509DataEntry) entry.getEntries().get(i)).getValue());
                    byte[] certDigest = provider.hashMessage(certData, digestAlgorithm);
                    if (!ByteUtils.areEqual(digest, certDigest))
                    {
                        localStore.addCACertFromCrl(certData, new CRLRevocationInfo((String) null, new ArrayList()));
                    }
                }
            }
        }
        if (signatureProperties == null || signatureRevocation == null)
        {
            return localStore;
        }
        for (int i = 0; i < signatureProperties.getChildren().size(); i++)
        {
            byte[] certData = provider.b64ToBin(((Field) signatureProperties.getChildren().get(i)).getValue());
            byte[] certDigest = provider.hashMessage(certData, digestAlgorithm);
            Certificate certificate = (Certificate) Certificate.getTemplate().decode(new ByteArrayInputStream(certData));
            if (ByteUtils.areEqual(digest, certDigest))
                continue;
            CRLRevocationInfo crlRevocation = getCRLFromRevocationValues(signatureRevocation, certificate, provider);
            OCSPRevocationInfo ocspRevocation = null;
            if (crlRevocation != null)
            {
                localStore.addCACertFromCrl(certData, crlRevocation);
            }
            else
            {
                ocspRevocation = getOCSPResponseFromRevocationValues(signatureRevocation, certificate, provider);
                if (ocspRevocation != null)
                {
                    List<OCSPRevocationInfo> ocspResponses = new ArrayList<OCSPRevocationInfo>();
                    ocspResponses.add(ocspRevocation);
                    localStore.addCACertFromOcsp(certData, ocspResponses);
                }
            }
            if (crlRevocation == null && ocspRevocation == null && ASN1Utils.isRootCertificate(certificate))
            {
                localStore.addCACertFromCrl(certData, new CRLRevocationInfo((String) null, new ArrayList()));
            }
        }
        return localStore;
    }

    public static void updateLocalStorewWithX509Data(LocalStore localStore, List<X509Data> entries, byte[] digestToCheck)
    {
        PublicProvider provider = new PublicProvider();
        byte[] digest = null;
        try
        {
            if (digestToCheck != null)
            {
                digest = provider.hashMessage(digestToCheck, digestAlgorithm);
            }
            if (entries == null)
            {
                return;
            }
            for (X509Data entry : entries)
            {
                if (entry.getEntries() != null)
                {
                    for (int i = 0; i < entry.getEntries().size(); i++)
                    {
                        byte[] certData = provider.b64ToBin(((X509DataEntry) entry.getEntries().get(i)).getValue());
                        byte[] certDigest = provider.hashMessage(certData, digestAlgorithm);
                        if (!ByteUtils.areEqual(digest, certDigest))
                        {
                            localStore.addCACertFromCrl(certData, new CRLRevocationInfo((String) null, new ArrayList()));
                        }
                    }

                    for (int i = 0; i < entry.getEntries().size(); i++)
                    {
                        byte[] certData = provider.b64ToBin(((X509DataEntry) entry.getEntries().get(i)).getValue());
                        Certificate certificate = (Certificate) ASN1Util.decode(Certificate.getTemplate(), certData);
                        try
                        {
                            CACert caCert = localStore.getCACert(certificate);
                            if (caCert != null && caCert.getCrlRevocationInfo().getCRLAddress() == null)
                            {
                                Extension extension = certificate.getInfo().getExtension(new OBJECT_IDENTIFIER(stringTable[25]));
                                if (extension != null)
                                {
                                    List crls = X509Utils.readTagValues(extension);
                                    if (crls != null)
                                    {
                                        caCert.setCrlRevocationInfo(new CRLRevocationInfo((String) crls.get(0), new ArrayList()));
                                        localStore.replaceCACert(caCert);
                                    }
                                }
                                extension = certificate.getInfo().getExtension(new OBJECT_IDENTIFIER(stringTable[1]));
                                if (extension != null)
                                {
                                    List urls = X509Utils.readExtensionValues(extension);
                                    if (urls != null)
                                    {
                                        caCert.setOcspResponderAddress((String) urls.get(0));
                                        localStore.replaceCACert(caCert);
                                    }
                                }
                            }
                        }
                        catch (Exception e1)
                        {
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static void addFromTslByName(LocalStore localStore, Name issuer, Chapter tsl, TrustedListManager tslManager, Date date)
    {
        try
        {
            Settings2 tslTSPWrapper = null;
            if (tsl != null)
            {
                tslTSPWrapper = tslManager.findService(tsl, issuer, null, date);
            }
            if (tslTSPWrapper != null)
            {
                PublicProvider provider = new PublicProvider();
                String stringData = tslTSPWrapper.getFourth().getCertificateData();
                Certificate certificate = (Certificate) ASN1Util.decode(Certificate.getTemplate(), provider.b64ToBin(stringData));

                List crls = null, ocspResponders = null;
                CertificateInfo info = certificate.getInfo();
                Extension extension = info.getExtension(new OBJECT_IDENTIFIER(stringTable[25]));
                Extension extension2 = certificate.getInfo().getExtension(new OBJECT_IDENTIFIER(stringTable[1]));
                if (extension != null)
                {
                    crls = X509Utils.readTagValues(extension);
                }
                if (extension2 != null)
                {
                    ocspResponders = X509Utils.readExtensionValues(extension2);
                }
                String crlAddress = null;
                if (crls != null && crls.isEmpty() == false)
                {
                    crlAddress = (String) crls.get(0);
                }
                else
                {
                    crlAddress = tslTSPWrapper.getFourth().getCrlAddress();
                }
                String ocspResponderAddress = null;

                if (ocspResponders != null && ocspResponders.isEmpty() == false)
                {
                    ocspResponderAddress = (String) ocspResponders.get(0);
                }

                CRLRevocationInfo crlRevocation = new CRLRevocationInfo(crlAddress, null);

                CACert caCert = CACert.generateCACert(provider.b64ToBin(stringData), crlRevocation, ocspResponderAddress);
                caCert.setOnTSL(OnTslStatus.YES);
                caCert.setTspServiceProviderWrapper(tslTSPWrapper);
                caCert.setTslInfoWrapper(tslManager.getTslInfo(tsl));
                localStore.addCACertWithRoot(caCert, false);
                localStore.addCACertToTSLStore(caCert, true);
                if (ASN1Utils.isRootCertificate(certificate))
                {
                    return;
                }
                addFromTslByCertificate(localStore, certificate, tsl, tslManager, date);
            }
            else
            {
                LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(stringTable[32]), issuer.getRFC2253()));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.err.println(e.getMessage());
        }
    }

    private static void addFromTslByCertificate(LocalStore localStore, Certificate cert, Chapter tsl, TrustedListManager tslManager, Date date)
    {
        try
        {
            List crls = null, ocspResponders = null;
            CertificateInfo info = cert.getInfo();
            Extension extension = info.getExtension(new OBJECT_IDENTIFIER(stringTable[25]));
            Extension extension2 = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(stringTable[1]));

            if (extension != null)
                crls = X509Utils.readTagValues(extension);

            if (extension2 != null)
                ocspResponders = X509Utils.readExtensionValues(extension2);

            Settings2 tslTSPWrapper = null;

            if (tsl != null)
            {
                tslTSPWrapper = tslManager.findService(tsl, null, cert, date);
            }
            if (tslTSPWrapper != null)
            {
                String crlAddress = null;
                if (crls != null && crls.isEmpty() == false)
                {
                    crlAddress = (String) crls.get(0);
                }
                else
                {
                    crlAddress = tslTSPWrapper.getFourth().getCrlAddress();
                }
                String caResponderAddress = null;
                if (ocspResponders != null && ocspResponders.isEmpty() == false)
                {
                    caResponderAddress = (String) ocspResponders.get(0);
                }

                PublicProvider provider = new PublicProvider();
                String stringData = tslTSPWrapper.getFourth().getCertificateData();

                Certificate tempCert = (Certificate) ASN1Util.decode(Certificate.getTemplate(), provider.b64ToBin(stringData));

                CRLRevocationInfo crlRevocation = new CRLRevocationInfo(crlAddress, null);

                CACert caCert = CACert.generateCACert(provider.b64ToBin(stringData), crlRevocation, caResponderAddress);
                caCert.setOnTSL(OnTslStatus.YES);
                caCert.setTspServiceProviderWrapper(tslTSPWrapper);
                caCert.setTslInfoWrapper(tslManager.getTslInfo(tsl));
                localStore.addCACertWithRoot(caCert, false);
                localStore.addCACertToTSLStore(caCert, true);

                if (ASN1Utils.isRootCertificate(tempCert))
                {
                    return;
                }
                addFromTslByCertificate(localStore, tempCert, tsl, tslManager, date);
            }
            else
            {
                LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(LocalStore.stringTable[5]), cert.getInfo().getIssuer().getRFC2253()));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.err.println(e.getMessage());
        }
    }

    private CACert downloadCaCert(Certificate cert)
    {
        if (SdkSettings.isDownloadCACertificates())
        {
            Extension extension = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(stringTable[13]));
            if (extension == null)
            {
                return null;
            }
            List urls = X509Utils.readRdnValues(extension);
            if (urls.isEmpty())
            {
                return null;
            }
            try
            {
                String lowCasePath = (String) urls.get(0);
                byte[] binaryData = DataReader.readData(new URI(lowCasePath));
                binaryData = decodeBase64Text(binaryData);
                if (lowCasePath.toLowerCase().endsWith(stringTable[30])
                        || lowCasePath.toLowerCase().endsWith(stringTable[12])
                        || lowCasePath.toLowerCase().endsWith(stringTable[27]))
                {
                    SignedData signedData = (SignedData) ((ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(), binaryData)).getInterpretedContent();
                    SET certsCollection = signedData.getCertificates();
                    CACert resultCaCert = null;
                    for (int j = 0; j < certsCollection.size(); j++)
                    {
                        CertificateChoice certOrCRL = (CertificateChoice) certsCollection.elementAt(j);
                        if (certOrCRL.getKind() == 0)
                        {
                            CACert caCert = buildCaCert(cert, ASN1Util.encode(certOrCRL.getCertificate()));
                            if (resultCaCert == null)
                                resultCaCert = caCert;
                            if (!ASN1Utils.isRootCertificate(caCert.getX509Certificate())) //Dodajemy do cache tylko te, ktore nie sa rootami
                            {
                                caCerts.add(caCert);
                            }
                        }
                    }
                    return resultCaCert;
                }
                CACert caCert = buildCaCert(cert, binaryData);
                if (!ASN1Utils.isRootCertificate(caCert.getX509Certificate())) //Dodajemy do cache tylko te, ktore nie sa rootami
                {
                    caCerts.add(caCert);
                    return caCert;
                }
                return null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    private CACert buildCaCert(Certificate cert, byte[] binaryData) throws CryptoException
    {
        List crls = new ArrayList();
        List ocspResponders = new ArrayList();
        CertificateInfo info = cert.getInfo();
        Extension extension3 = info.getExtension(new OBJECT_IDENTIFIER(stringTable[18]));
        Extension extension4 = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(stringTable[1]));

        if (extension3 != null)
            crls = X509Utils.readTagValues(extension3);
        if (extension4 != null)
            ocspResponders = X509Utils.readExtensionValues(extension4);

        String crlAddress = null;
        if (crls != null && crls.isEmpty() == false)
        {
            crlAddress = (String) crls.get(0);
        }

        String caResponderAddress = null;
        if (ocspResponders != null && ocspResponders.isEmpty() == false)
        {
            caResponderAddress = (String) ocspResponders.get(0);
        }
        CRLRevocationInfo crlRevocation = new CRLRevocationInfo(crlAddress, null);
        CACert caCert = CACert.generateCACert(binaryData, crlRevocation, caResponderAddress);
        return caCert;
    }

    public static void buildFromTSL(LocalStore localStore, Certificate cert, Date date)
    {
        if (ASN1Utils.isPolishCertificate(cert)
                && (!ASN1Utils.isPolishCertificate(cert) || SdkSettings.isOmitTSLforPoland()))
        {
            return;
        }
        try
        {
            TrustedListManager tslManager = TrustedListManager.getInstance(localStore);
            addFromTslByCertificate(localStore, cert, tslManager.getTslForIssuer(cert), tslManager, date);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void buildFromTSL(LocalStore localStore, Name issuer, Date date)
    {
        try
        {
            boolean polishIssuer = false;
            if (issuer != null && issuer.getCountryName().equalsIgnoreCase(stringTable[6]))
            {
                polishIssuer = true;
            }
            if (polishIssuer && SdkSettings.isOmitTSLforPoland())
            {
                return;
            }
            TrustedListManager tslManager = TrustedListManager.getInstance(localStore);
            addFromTslByName(localStore, issuer, tslManager.getTslForCountry(issuer.getCountryName()), tslManager, date);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public byte[] toXML(String prefix) throws Exception
    {
        XmlWriter xw = new XmlWriter("", prefix);
        xw.writePrefixed(stringTable[17], true);
        Collections.sort(caCerts);
        for (int i = 0; i < caCerts.size(); i++)
        {
            CACert caCert = caCerts.get(i);
            xw.writeRawBytes(caCert.toXML(prefix, true, i));
        }
        xw.writeOpenTag(stringTable[16]);
        return xw.getOutput();
    }

    public static LocalStore decode(Node input) throws XmlException, CryptoException
    {
        LocalStore localStore = new LocalStore();
        NodeList caCertNodes = input.getChildNodes();
        for (int i = 0; i < caCertNodes.getLength(); i++)
        {
            String nodeName = caCertNodes.item(i).getLocalName();
            if (nodeName != null && nodeName.equals(stringTable[9]))
            {
                localStore.addCACert(CACert.decode(caCertNodes.item(i)), true);
            }
        }
        return localStore;
    }

    // Text data containing the marker is stripped and Base64-decoded, anything else is returned unchanged
    private static byte[] decodeBase64Text(byte[] input)
    {
        String text = new String(input);
        String marker = stringTable[24];

        if (text.indexOf(marker) < 0)
        {
            return input;
        }
        text = text.replaceFirst(stringTable[29], "");
        input = Base64Helper.decode(text.replaceFirst(stringTable[21], "").replaceAll(stringTable[33], "").trim());
        return input;
    }

    public static Settings2 getCaCertTSLProvider(CACert caCert)
    {
        if (caCert == null)
        {
            return null;
        }
        return getCertTSLProvider(caCert.getX509Certificate());
    }

    public static Settings2 getCertTSLProvider(Certificate cert)
    {
        try
        {
            LocalStore tempStore = new LocalStore();
            TrustedListManager tslManager = TrustedListManager.getInstance(tempStore);
            Chapter tsl = tslManager.getTslForIssuer(cert);
            if (tsl != null)
            {
                Settings2 tslTSPWrapper = tslManager.findService(tsl, null, cert, new Date());
                if (tslTSPWrapper != null)
                    return tslTSPWrapper;
            }
        }
        catch (Exception e)
        {
            System.err.print(e.getMessage());
        }
        return null;
    }

    public static Settings2 getCertOnTSL(Certificate cert, Date date)
    {
        try
        {
            LocalStore tempStore = new LocalStore();
            TrustedListManager tslManager = TrustedListManager.getInstance(tempStore);
            Chapter tsl = tslManager.getTslForIssuer(cert);
            if (tsl != null)
            {
                Settings2 tslTSPWrapper = tslManager.findServiceForSubject(tsl, null, cert, date);
                if (tslTSPWrapper != null)
                    return tslTSPWrapper;
            }
        }
        catch (Exception e)
        {
            System.err.print(e.getMessage());
        }
        return null;
    }

    public static void main(String[] arg) throws Exception
    {
        byte[] data = DataReader.readFromFile(stringTable[23]);
        SET certs = ((SignedData) ((ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(), data)).getInterpretedContent()).getCertificates();
        for (int i = 0; i < certs.size(); i++)
        {
            CertificateChoice certOrCrl = (CertificateChoice) certs.elementAt(i);
            if (certOrCrl.getKind() == 0)
            {
                Certificate cert = certOrCrl.getCertificate();

                System.out.println(cert.getInfo().getIssuer().getRFC2253ForXades());
            }
        }
    }

    static
    {
        String[] table = new String[34];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int partLength = 34;
        int position = -1;
        setStrings(new String[4]);
        int blockKey = 36;
        boolean lastBlock = false;
        // The string table is kept in two encoded blocks, each made of length-prefixed parts
        while (true)
        {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int p = 0;
            do
            {
                int positionKey;
                switch (p % 7)
                {
                    case 0:
                        positionKey = 12;
                        break;
                    case 1:
                        positionKey = 48;
                        break;
                    case 2:
                        positionKey = 59;
                        break;
                    case 3:
                        positionKey = 19;
                        break;
                    case 4:
                        positionKey = 40;
                        break;
                    case 5:
                        positionKey = 23;
                        break;
                    default:
                        positionKey = 93;
                        break;
                }
                chars[p] = (char) (chars[p] ^ (blockKey ^ positionKey));
                p++;
            }
            while (p < chars.length);
            table[count++] = new String(chars).intern();
            position += partLength;
            if (position < packedLength)
            {
                partLength = packed.charAt(position);
                continue;
            }
            if (lastBlock)
            {
                break;
            }
            packed = "";
            packedLength = "".length();
            partLength = 19;
            position = -1;
            blockKey = 11;
            lastBlock = true;
        }
        stringTable = table;
        rootTag = stringTable[16];
        bundle = ResourceBundle.getBundle(stringTable[0]);
        digestAlgorithm = SupportedDigestAlgorithm.SHA1;
        reserved = 0;
    }
}
