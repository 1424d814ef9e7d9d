package pl.com.galmelix.crypto.library.wrappers;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.xml.XmlNodeBase;

/**
 * Chroni klasy przed zbyt częstym przetwarzaniem danych.
 * Pozwala obsłużyć wiele miejsc wykożystywania tych samych funckjonalności,
 * kiedy te wykożystują te same obiekty przekazywane jeden za drugim.
 */
public class CertificateInfoWrapperFactory
{

    public CertificateInfoWrapperFactory()
    {
        // nie potrzebny żadny kod
    }

    /**
     * Utwórz obiekt na podstawie podanego certyfikatu.
     * Proces jest optymalizowany przez pamiętanie
     * wykożystywanych certyfikatów.
     * @param certificate
     * @param localStore
     * @param tsaTime
     * @throws InvalidBERException
     * @throws NoSuchFieldException
     * @throws EngineException
     */
    public CertificateInfoWrapper createCertificateInfoWrapper(org.mozilla.jss.pkix.cert.Certificate certificate,
            LocalStore localStore, Date tsaTime)
            throws InvalidBERException, NoSuchFieldException, EngineException
    {
        XmlNodeBase[] contexts = SignatureWrapper.getXmlContexts();

        KeyCertInfo
        result = ASN1Utils.decodeKeyCertInfo(certificate, localStore, tsaTime);

        if (cache == null)
        {
            return new CertificateInfoWrapper(result);
        }

        String certKey = certificate.getInfo().getIssuer().d()
                + certificate.getInfo().getSubject().d()
                + certificate.getInfo().getSerialNumber().toString();

        CertificateInfoWrapper cachedResult = cache.get(certKey);

        if (contexts != null && cachedResult == null)
        {
            cachedResult = new CertificateInfoWrapper(result);
            cache.put(certKey, cachedResult);
        }
        // zapamiętać wykryte nie standardowe rozszerzenia
        cachedResult.setInvalidExtensions(
                ASN1Utils.readInvalidExtensions(certificate));

        return cachedResult;
    } // CertificateInfoWrapper createCertificateInfoWrapper(a, LocalStore, Date)


    /**
     * Utwórz obiekt na podstawie podanego certyfikatu.
     * Proces jest optymalizowany przez pamiętanie
     * wykożystywanych certyfikatów.
     * @param certificate
     * @param localStore
     * @throws InvalidBERException
     * @throws NoSuchFieldException
     * @throws EngineException
     */
    public CertificateInfoWrapper createCertificateInfoWrapper(org.mozilla.jss.pkix.cert.Certificate certificate,
            LocalStore localStore)
            throws InvalidBERException, NoSuchFieldException, EngineException
    {
        XmlNodeBase[] contexts = SignatureWrapper.getXmlContexts();

        KeyCertInfo
        result = ASN1Utils.decodeKeyCertInfo(certificate, localStore, (Date)null);

        if (cache == null)
        {
            return new CertificateInfoWrapper(result);
        }

        String certKey = certificate.getInfo().getIssuer().d()
                + certificate.getInfo().getSubject().d()
                + certificate.getInfo().getSerialNumber().toString();

        CertificateInfoWrapper cachedResult = cache.get(certKey);

        if (contexts != null && cachedResult == null)
        {
            cachedResult = new CertificateInfoWrapper(result);
            cache.put(certKey, cachedResult);
        }
        // zapamiętać wykryte nie standardowe rozszerzenia
        cachedResult.setInvalidExtensions(
                ASN1Utils.readInvalidExtensions(certificate));

        return cachedResult;
    } // CertificateInfoWrapper createCertificateInfoWrapper(a, LocalStore)


    /**
     * Utwórz obiekt na podstawie podanych informacji o certyfikacie.
     * Proces jest optymalizowany przez pamiętanie wykożystywanych certyfikatów.
     * @param info
     * @param useCache
     * @return utworzony obiekt, jeżeli w pamięci podręcznej nie ma identycnych danych
     * o tym wydawać-subjekt.
     * @throws InvalidBERException
     */
    public CertificateInfoWrapper createCertificateInfoWrapper(KeyCertInfo info, boolean useCache) throws InvalidBERException
    {
        XmlNodeBase[] contexts = SignatureWrapper.getXmlContexts();

        if (cache == null)
        {
            if (contexts != null && info.isLocked())
            {
                // wrapper może być pusty
                return new CertificateInfoWrapper(true);
            }
            // zapamiętać wykryte nie standardowe rozszerzenia
            Map localExtensions = ASN1Utils.readInvalidExtensions(info.getCertDecoded());
            CertificateInfoWrapper wraper = new CertificateInfoWrapper(info);
            wraper.setInvalidExtensions(localExtensions);
            return wraper;
        }
        else
        {
            // sprawdzić czy zawartoś pamięci podręcznej nie zawiera żandej wartości
            String cacheKey = null;
            CertificateInfoWrapper cachedResult = null;
            try
            {
                if (!info.isLocked())
                {
                    cacheKey = info.getCertDecoded().getInfo().getIssuer().d()
                            + info.getCertDecoded().getInfo().getSubject().d()
                            + info.getCertDecoded().getInfo().getSerialNumber().toString();
                    cachedResult = cache.get(cacheKey);
                }
            }
            catch (Exception e)
            {
                // brak klucza - obiekt nie zostanie zapamiętany
            }

            if (contexts == null || cachedResult != null)
            {
                return cachedResult;
            }

            CertificateInfoWrapper wraper;
            if (info.isLocked())
            {
                // wrapper może być pusty
                wraper = new CertificateInfoWrapper(true);
            }
            else
            {
                // zapamiętać wykryte nie standardowe rozszerzenia
                Map localExtensions = ASN1Utils.readInvalidExtensions(info.getCertDecoded());
                wraper = new CertificateInfoWrapper(info);
                // zapamiętać wykryte nie standardowe rozszerzenia
                wraper.setInvalidExtensions(localExtensions);
            }

            if (!useCache || cacheKey == null)
            {
                return wraper;
            }
            else
            {
                cache.put(cacheKey, wraper);
                return wraper;
            }
        }
    } // CertificateInfoWrapper createCertificateInfoWrapper(KeyCertInfo, boolean)


    /**
     * Pamięć podręczna wykożystywanych wartości
     */
    private HashMap<String,CertificateInfoWrapper>
    cache = new HashMap<String,CertificateInfoWrapper>();

} // CertificateInfoWrapperFactory
