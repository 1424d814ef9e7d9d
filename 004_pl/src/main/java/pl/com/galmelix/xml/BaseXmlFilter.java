package pl.com.galmelix.xml;

import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Base of the SAX filters that {@link XmlStreamProcessor} runs (in no part; written from
 * {@link SpillingXmlFilter} and {@link ValueFilter}): a filter over the given reader, passing every
 * event on, for the processor that made it.
 */
abstract class BaseXmlFilter extends XMLFilterImpl {

    protected final XmlStreamProcessor processor;

    protected BaseXmlFilter(XmlStreamProcessor processor, XMLReader reader) {
        // The given reader becomes the parent, and each event is passed on to this filter's
        // handlers.
        super(reader);
        this.processor = processor;
    }
}
