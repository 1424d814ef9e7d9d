package pl.com.galmelix.szafir.util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import pl.com.galmelix.xml.XMLUtils;

/** The client's DOM parsers: the SDK's namespace-aware builder that refuses external entities. */
public final class XMLDocumentFactory {

    private XMLDocumentFactory() {
    }

    public static DocumentBuilder getNewDocumentBuilder() throws ParserConfigurationException {
        // The parser settings come from XMLUtils, so they are changed there, not here.
        return XMLUtils.getDocumentBuilder();
    }
}
