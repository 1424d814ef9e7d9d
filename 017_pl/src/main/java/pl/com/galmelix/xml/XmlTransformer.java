/*
 * Runs XML from an InputStream through a SAX filter into an OutputStream with an identity
 * Transformer, which copies the filtered events unchanged. Each method builds its own XMLReader,
 * configured by XmlUtils.configureReader, plus its own filter and XmlTransformer instance, so
 * calls share no state. The two BufferingXmlFilter variants report whether the size limit was
 * passed. transformStream uses IncludeFilter with the reread flag, and transformToFile writes that
 * result to a file.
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

public class XmlTransformer {

	
	
	/**
	 * With keepCopy true, once the target element's text passes 1048576 characters all of it is
	 * saved in a temporary file, and the output carries that file's locator text; returns true if
	 * that happened.
	 */
	public static boolean transformKeepingCopy(InputStream in, OutputStream out) 
		throws SAXException, TransformerFactoryConfigurationError,TransformerException,
	IOException{
		XMLReader xmlReader = XMLReaderFactory.createXMLReader();

		XmlUtils.configureReader(xmlReader);

		XmlTransformer xmlTr = new XmlTransformer();
		
		BufferingXmlFilter filter = new BufferingXmlFilter(xmlTr, xmlReader, true);
		
	    SAXSource saxSource = new SAXSource(filter, new InputSource(in));
	  
	    TransformerFactory tf = TransformerFactory.newInstance();
	    tf.newTransformer().transform(saxSource, new StreamResult(out));
		out.flush();
		// Read after transform returns, because the filter sets the flag while parsing.
		return filter.isOverflowed();
	}
	
	/**
	 * Przekształca dokument filtrem BufferingXmlFilter bez zapisywania
	 * nadmiarowej treści do pliku tymczasowego.
	 * Zwraca true, gdy przekroczono limit rozmiaru. */
	public static boolean transformDiscardingCopy(InputStream in, OutputStream out) 
		throws SAXException, TransformerFactoryConfigurationError,TransformerException,
		IOException{
		
		XMLReader xmlReader = XMLReaderFactory.createXMLReader();

		XmlUtils.configureReader(xmlReader);

		XmlTransformer xmlTr = new XmlTransformer();
		
		BufferingXmlFilter filter = new BufferingXmlFilter(xmlTr, xmlReader, false);
		
	    SAXSource saxSource = new SAXSource(filter, new InputSource(in));
	  
	    TransformerFactory tf = TransformerFactory.newInstance();
	    tf.newTransformer().transform(saxSource, new StreamResult(out));
		
	    out.flush();
	    return filter.isOverflowed();
	}


	/**
	 * Zapisuje wynik transformStream do podanego pliku. */
	
	public static void transformToFile(InputStream in, File out,
			boolean reread) throws SAXException,
			TransformerFactoryConfigurationError, TransformerException,
			IOException {

		// Opening the stream creates or truncates the file before parsing starts, so a failed
		// transform leaves it partial or empty.
		FileOutputStream fos = new FileOutputStream(out);
		transformStream(in, fos, reread);
		fos.close();

	}

	public static void transformStream(InputStream in, OutputStream out,
			boolean reread) throws SAXException,
			TransformerFactoryConfigurationError, TransformerException,
			IOException {

		XMLReader xmlReader = XMLReaderFactory.createXMLReader();

		XmlUtils.configureReader(xmlReader);
		
		XmlTransformer xmlTr = new XmlTransformer();

		IncludeFilter filter = new IncludeFilter(xmlTr, xmlReader, reread);

		SAXSource saxSource = new SAXSource(filter, new InputSource(in));

		TransformerFactory tf = TransformerFactory.newInstance();

		Transformer trans = tf.newTransformer();
		
		trans.transform(saxSource, new StreamResult(out));

		// Flushed but not closed; the caller keeps ownership of out.
		out.flush();

	}



}
