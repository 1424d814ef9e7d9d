/*
 * Runs XML from an input stream through a SAX reader wrapper and an identity Transformer, writing
 * the result to an output stream. Each method makes a new XMLReader, configures it through
 * XmlUtils, and wraps it together with a new XmlConverter. The wrapper is given to a SAXSource, so
 * the transformer pulls every parse event through it. convert and convertChecked use
 * SpoolingXmlHandler, differ only in its boolean flag, and return whether it spilled.
 * convertStream and convertFile use ResourceIncludeFilter with the caller's wildcard flag.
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

public class XmlConverter {
	public static boolean convert(InputStream in, OutputStream out)
			throws SAXException, TransformerFactoryConfigurationError,
			TransformerException, IOException {
		// A new reader per call, so calls share no parser state.
		XMLReader reader = XMLReaderFactory.createXMLReader();

		XmlUtils.configureReader(reader);

		XmlConverter converter = new XmlConverter();
		SpoolingXmlHandler spoolingXmlHandler = new SpoolingXmlHandler(
				converter, reader, true);
		SAXSource source = new SAXSource(spoolingXmlHandler, new InputSource(in));

		Transformer transformer = TransformerFactory.newInstance()
				.newTransformer();
		transformer.transform(source, new StreamResult(out));
		// Flushed but not closed; the caller keeps ownership of out.
		out.flush();

		return spoolingXmlHandler.isSpilled();
	}

	public static boolean convertChecked(InputStream in, OutputStream out)
			throws SAXException, TransformerFactoryConfigurationError,
			TransformerException, IOException {
		XMLReader reader = XMLReaderFactory.createXMLReader();

		XmlUtils.configureReader(reader);

		XmlConverter converter = new XmlConverter();
		SpoolingXmlHandler spoolingXmlHandler = new SpoolingXmlHandler(
				converter, reader, false);
		SAXSource source = new SAXSource(spoolingXmlHandler, new InputSource(in));

		Transformer transformer = TransformerFactory.newInstance()
				.newTransformer();
		transformer.transform(source, new StreamResult(out));
		out.flush();

		return spoolingXmlHandler.isSpilled();
	}

	/**
	 * FileOutputStream creates outFile or truncates it before convertStream writes to it.
	 */
	public static void convertFile(InputStream in, File outFile,
			boolean wildcard) throws SAXException,
			TransformerFactoryConfigurationError, TransformerException,
			IOException {
		FileOutputStream out = new FileOutputStream(outFile);

		convertStream(in, out, wildcard);

		out.close();
	}

	public static void convertStream(InputStream in, OutputStream out,
			boolean wildcard) throws SAXException,
			TransformerFactoryConfigurationError, TransformerException,
			IOException {
		XMLReader reader = XMLReaderFactory.createXMLReader();

		XmlUtils.configureReader(reader);

		XmlConverter converter = new XmlConverter();
		ResourceIncludeFilter fileIncludeFilter = new ResourceIncludeFilter(
				converter, reader, wildcard);
		SAXSource source = new SAXSource(fileIncludeFilter, new InputSource(in));

		Transformer transformer = TransformerFactory.newInstance()
				.newTransformer();
		transformer.transform(source, new StreamResult(out));
		out.flush();
	}
}
