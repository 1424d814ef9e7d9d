/*
 * Copies XML from an input stream to an output, passing the SAX events through a filter that wraps
 * an XmlTransformer. An identity Transformer from the standard factory writes whatever the filter
 * emits. Each method builds its own reader with external entity loading off, and the two
 * BufferingXmlFilter variants return the filter's overflow state after the copy.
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

public class XmlFilter
{
   /**
    * Uses BufferingXmlFilter with the flag true and returns isOverflowed once the whole input is
    * written; both streams stay open for the caller.
    */
   public static boolean transformStream(InputStream is, OutputStream os) throws SAXException, TransformerFactoryConfigurationError, TransformerException, IOException
   {
      XMLReader xr = XMLReaderFactory.createXMLReader();
      xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
      xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      BufferingXmlFilter filter = new BufferingXmlFilter(new XmlTransformer(), xr, true);
      SAXSource ss = new SAXSource(filter, new InputSource(is));
      // With no stylesheet the transformer copies the filtered SAX events unchanged into the
      // stream result.
      Transformer xt = TransformerFactory.newInstance().newTransformer();
      xt.transform(ss, new StreamResult(os));
      os.flush();
      return filter.isOverflowed();

   }

   /**
    * Same pipeline as transformStream, with the BufferingXmlFilter flag false.
    */
   public static boolean transformStreamInverted(InputStream is, OutputStream os)
           throws SAXException, TransformerFactoryConfigurationError, TransformerException, IOException
   {
      XMLReader xr = XMLReaderFactory.createXMLReader();
      xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
      xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      BufferingXmlFilter filter = new BufferingXmlFilter(new XmlTransformer(), xr, false);
      SAXSource ss = new SAXSource(filter, new InputSource(is));
      Transformer xt = TransformerFactory.newInstance().newTransformer();
      xt.transform(ss, new StreamResult(os));
      os.flush();
      return filter.isOverflowed();

   }

   /**
    * Creates or truncates outFile, writes the result of transformStreamFlagged into it and closes
    * it after the transform returns.
    */
   public static void transformFile(InputStream is, File outFile, boolean includeContents)
           throws SAXException, TransformerFactoryConfigurationError, TransformerException, IOException
   {
      FileOutputStream os = new FileOutputStream(outFile);
      transformStreamFlagged(is, os, includeContents);
      os.close();
   }

   /**
    * Uses IncludeFilter with includeContents and returns nothing; os is flushed but not closed.
    */
   public static void transformStreamFlagged(InputStream is, OutputStream os, boolean includeContents)
           throws SAXException, TransformerFactoryConfigurationError, TransformerException, IOException
   {
      XMLReader xr = XMLReaderFactory.createXMLReader();
      xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
      xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      IncludeFilter filter = new IncludeFilter(new XmlTransformer(), xr, includeContents);
      SAXSource ss = new SAXSource(filter, new InputSource(is));
      Transformer xt = TransformerFactory.newInstance().newTransformer();
      xt.transform(ss, new StreamResult(os));
      os.flush();
   }
}
