package pl.com.galmelix.xml.document;

import org.w3c.dom.Node;

/**
 * The second text of a section of the document's validation data, written back under the name it
 * was read with.
 */
public class SectionContent extends SectionTitle {

    public static SectionContent parse(Node node) {
        // Read the same way as SectionTitle. The subclass only tells the second text from the
        // first.
        return read(new SectionContent(), node);
    }
}
