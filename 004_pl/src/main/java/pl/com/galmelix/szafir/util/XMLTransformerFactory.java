package pl.com.galmelix.szafir.util;

import javax.xml.XMLConstants;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

/**
 * The client's XSLT transformer factories, with secure processing on.
 */
public final class XMLTransformerFactory {

    private XMLTransformerFactory() {
    }

    public static TransformerFactory getTransformerFactoryInstance() throws TransformerConfigurationException {
        TransformerFactory factory = TransformerFactory.newInstance();
        // Set before any Transformer is made, so all of them take it; a factory that cannot
        // support it throws TransformerConfigurationException.
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        return factory;
    }
}
