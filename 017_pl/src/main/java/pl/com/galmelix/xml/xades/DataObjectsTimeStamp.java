package pl.com.galmelix.xml.xades;

import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.SectionDef;

/**
 * A time-stamp over the signed data objects taken before signing (IndividualDataObjectsTimeStamp):
 * the references it covers and the encapsulated token, as a signature time-stamp holds them.
 */
public class DataObjectsTimeStamp extends SectionDef {

    @Override
    protected String getElementName() {
        return "IndividualDataObjectsTimeStamp";
    }

    public static DataObjectsTimeStamp parse(Node node) throws URISyntaxException {
        SectionDef section = SectionDef.parse(node, 0);
        DataObjectsTimeStamp result = readToken(new DataObjectsTimeStamp(), node, 0);
        result.setIncludes(section.getIncludes());
        result.setCanonicalizationMethod(section.getCanonicalizationMethod());
        return result;
    }
}
