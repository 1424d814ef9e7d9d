package pl.com.galmelix.xml.xades;

import pl.com.galmelix.xml.elements.SectionDef;

/**
 * A time-stamp over the signed data objects taken before signing (IndividualDataObjectsTimeStamp):
 * the references it covers and the encapsulated token, as a signature time-stamp holds them.
 */
public class DataObjectsTimeStamp extends SectionDef {

    @Override
    protected String getElementName() {
        // Only the element name differs from SectionDef. Content and rendering are inherited.
        return "IndividualDataObjectsTimeStamp";
    }
}
