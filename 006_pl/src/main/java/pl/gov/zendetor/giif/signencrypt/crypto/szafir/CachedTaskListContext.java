package pl.gov.zendetor.giif.signencrypt.crypto.szafir;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import pl.gov.zendetor.giif.signencrypt.crypto.CryptoWrapperConfigurationException;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist.ObjectFactory;

/**
 * Obsługa kontekstu JAXB dla typów XSD biblioteki Szafir SDK.
 */
public class CachedTaskListContext {
    private CachedTaskListContext() {
    }

    /**
     * Holder idiom: the JVM runs this initialiser once, on first use of getContext. That gives
     * lazy, thread-safe creation without locking.
     */
    private static class ContextHolder {
        public static final JAXBContext INSTANCE;

        static {
            JAXBContext tempContext;
            try {
                tempContext = JAXBContext.newInstance(ObjectFactory.class);
            } catch (JAXBException ex) {
                // If this throws, class initialisation fails, and any later access raises
                // NoClassDefFoundError rather than retrying.
                throw new CryptoWrapperConfigurationException("Cannot create JAXB context for TaskList.", ex);
            }
            INSTANCE = tempContext;
        }
    }

    /**
     * Zwraca współdzielony kontekst JAXB dla typów biblioteki Szafir SDK.
     * <p>
     * Kontekst JAXB jest tworzony jednokrotnie w {@link ContextHolder}, a dostęp do niego
     * zapewnia bezpieczny dla wątków {@link #getContext()}.
     *
     * @return kontekst JAXB
     */
    public static JAXBContext getContext() {
        return ContextHolder.INSTANCE;
    }
}
