/*
 * Runs an input stream through a SAX filter and an identity Transformer into an output stream.
 * Each method creates a fresh XMLReader, passes it to XMLUtils.preventXXEinSAXParserXmlReader, and
 * wraps it in a filter used as a SAXSource. The transformer then pulls parse events through the
 * filter and writes them out, changed only where the filter alters them. Both
 * transformAndCheckSpill variants use SpillingXmlFilter and return whether it spilled. transform2
 * and transformToFile use ValueFilter with the invert flag.
 */
package pl.com.galmelix.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class XmlStreamProcessor {
    public XmlStreamProcessor() {
    }

    public static boolean transformAndCheckSpill(
        InputStream is,
        OutputStream os)
            throws SAXException, TransformerFactoryConfigurationError, TransformerException, IOException {
        XMLReader xmlReader = XMLReaderFactory.createXMLReader();
        XMLUtils.preventXXEinSAXParserXmlReader(xmlReader);
        SpillingXmlFilter saxParser = new SpillingXmlFilter(new XmlStreamProcessor(), xmlReader, true);
        SAXSource source = new SAXSource(saxParser, new InputSource(is));

        // A Transformer made without a stylesheet copies its input unchanged, so all rewriting
        // happens in the filter.
        Transformer tf = TransformerFactory.newInstance().newTransformer();
        StreamResult result = new StreamResult(os);
        tf.transform(source, result);
        // The stream is flushed but not closed, so the caller keeps ownership of os.
        os.flush();

        return saxParser.isSpilled();
    }

    public static boolean transformAndCheckSpillNoClose(
        InputStream is,
        OutputStream os) 
            throws SAXException, TransformerFactoryConfigurationError, TransformerException, IOException {
        XMLReader xmlReader = XMLReaderFactory.createXMLReader();
        XMLUtils.preventXXEinSAXParserXmlReader(xmlReader);
        // Passing false means the filter never opens or writes a spill file, yet the returned flag
        // can still be true.
        SpillingXmlFilter saxParser = new SpillingXmlFilter(new XmlStreamProcessor(), xmlReader, false);
        SAXSource source = new SAXSource(saxParser, new InputSource(is));

        Transformer tf = TransformerFactory.newInstance().newTransformer();
        StreamResult result = new StreamResult(os);
        tf.transform(source, result);
        os.flush();

        return saxParser.isSpilled();
    }

    public static void transformToFile(
        InputStream is, 
        File destFile, 
        boolean invert) 
            throws SAXException, TransformerFactoryConfigurationError, TransformerException, IOException {
        FileOutputStream fos = new FileOutputStream(destFile);
        transform2(is, fos, invert);
        // This method opened fos, so it closes it here; transform2 itself leaves streams open.
        fos.close();
    }
	
    public static void transform2(
        InputStream is,
        OutputStream os,
        boolean invert)
            throws SAXException, TransformerFactoryConfigurationError, TransformerException, IOException {
        XMLReader xmlReader = XMLReaderFactory.createXMLReader();
        XMLUtils.preventXXEinSAXParserXmlReader(xmlReader);
        ValueFilter saxParser = new ValueFilter(new XmlStreamProcessor(), xmlReader, invert);
        SAXSource source = new SAXSource(saxParser, new InputSource(is));

        Transformer tf = TransformerFactory.newInstance().newTransformer();
        StreamResult result = new StreamResult(os);
        tf.transform(source, result);
        os.flush();
    }
}
