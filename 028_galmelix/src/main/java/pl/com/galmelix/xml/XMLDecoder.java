/*
 * Parses XML bytes or text into DOM documents with external entities off, optionally checks them
 * against schemas found through ResourceLocator, and turns them into entry records or into
 * message, settings, configuration and definition objects. parse2 and parseAndValidate both go
 * through parse3, and parseAndValidate adds a whole-document schema check only when the validating
 * flag is set. extractElements and extractFirstElement validate the matching elements first, while
 * extractRecords does not. Schema paths, tag names, messages and other constants are built once in
 * the static initializer.
 */
package pl.com.galmelix.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import org.apache.xml.security.c14n.CanonicalizationException;
import pl.com.galmelix.crypto.common.utils.CryptoFileUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.resources.ResourceLocator;
import pl.com.galmelix.sax.filter.NamespaceFilter;
import pl.com.galmelix.xml.definition.DefinitionDocument;
import pl.com.galmelix.xml.document.ConfigurationDocument;
import pl.com.galmelix.xml.document.MessageDocument;
import pl.com.galmelix.xml.entry.EOLRecord;
import pl.com.galmelix.xml.entry.EntryElement;
import pl.com.galmelix.xml.entry.EntryRecord;
import pl.com.galmelix.xml.entry.SnEntry;

@SuppressWarnings("deprecation")
public class XMLDecoder{

	public static final String documentTag;

	private static final String primarySchema, messageDocumentSchema, settingsTag, configurationDocumentSchema, definitionDocumentSchema, secondarySchema;

	private static String exportTag;

	private static final int DEFAULT_VALUE = 0;

	private static final String[] strings;

	private static ErrorHandler errorHandler = null;
	
	private boolean validating = false;

	public XMLDecoder(){
		// Validation is on exactly when isJavaVersionSupported returns false, so validateNodes and
		// parseAndValidate check schemas only on versions it rejects.
		this.validating = !CryptoFileUtils.isJavaVersionSupported();
	}

	public XMLDecoder(boolean validating){
		this.validating = validating;
	}

	public synchronized static void setSchemaFactory(SchemaFactory schemaFactory){

	}

	private ErrorHandler getErrorHandler(){
		if(XMLDecoder.errorHandler==null){
			XMLDecoder.errorHandler = new ParserErrorHandler();
		}
		return XMLDecoder.errorHandler;
	}

	private DocumentBuilder createDocumentBuilder() throws ParserConfigurationException{
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		// Namespace awareness gives element nodes a local name, which TypedValue.fromNode
		// requires, and keeps namespace URIs for the later schema checks.
		builderFactory.setNamespaceAware(true);
		builderFactory.setIgnoringElementContentWhitespace(true);
		builderFactory.setValidating(false);
		// Do not resolve external entities or external DTDs
		builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		DocumentBuilder builder = builderFactory.newDocumentBuilder();

		builder.setErrorHandler(getErrorHandler());

		return builder;
	}

	/**
	 * Each call compiles the schema at pathToXSD, resolved through ResourceLocator, into a new
	 * Validator, so a missing or invalid schema fails here as an exception.
	 */
	private synchronized Validator createValidator(String pathToXSD) throws MalformedURLException, URISyntaxException, SAXException{
		SchemaFactory schemaFactory = SchemaFactory.newInstance(strings[4]);

		URL xsd = ResourceLocator.locate(pathToXSD);

		Schema schema = schemaFactory.newSchema(xsd);

		Validator validator = schema.newValidator();

		return validator;
	}

	/**
	 * SAXParseException is caught before its superclass SAXException so parse errors keep their
	 * line and column; each failure becomes an XmlException with a prefix from strings.
	 */
	public Document parse3(InputStream inputStream) throws XmlException{
		try{
			DocumentBuilder builder = createDocumentBuilder();

			Document document = builder.parse(inputStream);

			return document;
		}catch(SAXParseException spe){
			throw new XmlException(strings[13] + spe.getMessage()+strings[15]+spe.getLineNumber()+strings[14]+spe.getColumnNumber());
		}catch(ParserConfigurationException pce){
			throw new XmlException(strings[16] + pce.getMessage());
		}catch(SAXException spe){
			throw new XmlException(strings[11] + spe.getMessage());
		}catch(IOException ioe){	
			throw new XmlException(strings[10] + ioe.getMessage());
		}
	}

	public Document parse2(byte[] xml) throws XmlException{
		ByteArrayInputStream stream =  new ByteArrayInputStream(xml);

		return parse3(stream);
	}
	
	/**
	 * Checks against the secondary schema and, on any exception, repeats the whole check with the
	 * primary schema; only the second attempt's exception reaches the caller.
	 */
	public void validate2(byte[] xml) throws Exception{
		try{
			URL xsd = ResourceLocator.locate(secondarySchema);

			SchemaFactory schemaFactory = SchemaFactory.newInstance(strings[4]);

			Schema schema = schemaFactory.newSchema(xsd);

			Validator validator = schema.newValidator();
			
			XMLReader reader = XMLReaderFactory.createXMLReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
			NamespaceFilter nsf = new NamespaceFilter(reader,strings[0],null);
			
			validator.validate(new SAXSource(nsf,new InputSource(new ByteArrayInputStream(xml))));
		}catch(Exception e){
			URL xsd = ResourceLocator.locate(primarySchema);

			SchemaFactory schemaFactory = SchemaFactory.newInstance(strings[4]);

			Schema schema = schemaFactory.newSchema(xsd);

			Validator validator = schema.newValidator();
			
			XMLReader reader = XMLReaderFactory.createXMLReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
			NamespaceFilter nsf = new NamespaceFilter(reader,strings[0],null);
			
			validator.validate(new SAXSource(nsf,new InputSource(new ByteArrayInputStream(xml))));
		}
	}

	/**
	 * Does nothing unless validating is set; otherwise one Validator checks every node whose name
	 * equals strings[0]. The parameter i counts attempts: other SAX failures retry once with
	 * secondarySchema, while parse errors are only logged.
	 */
	private void validateNodes(NodeList nodeList, String xsdString, int i) throws URISyntaxException, IOException, SAXException{
		try{	
			if(!validating) return;

			Validator v = createValidator(xsdString);

			for(int x = 0;x<nodeList.getLength();x++){	
				if(nodeList.item(x).getNodeName().equals(strings[0])){
					Source src = new DOMSource(nodeList.item(x));
					v.validate(src);
				}
			}
		}catch(SAXParseException spe){
			// Parse errors are logged and swallowed, leaving later nodes unchecked; as a subclass,
			// SAXParseException never reaches the retry below.
			String s = strings[1] + spe.getMessage();
			System.err.println(s);
			Log.log(s);
		}catch(SAXException se){
			// One retry against the secondary schema, then give up
			if(i==1){
				throw se;
			}
			// Starting at i = 0, a first failure raises i to 1 and reruns with secondarySchema; a
			// failure there sees i == 1 and is rethrown.
			++i;
			validateNodes(nodeList,secondarySchema,i);
		}
	}

	/**
	 * Keeps only entries whose element group has no element named strings[3]: of three matching
	 * nodes, one of them holding such an element, two entries are kept.
	 */
	public EOLRecord extractElements(Document doc) throws Exception{
		NodeList nodeList = doc.getElementsByTagName(strings[0]);

		validateNodes(nodeList, primarySchema, 0);

		EOLRecord eol = new EOLRecord();

		EntryElement elements;

		SnEntry snEntry;

		for(int x=0;x<nodeList.getLength();x++){
			if(nodeList.item(x).getNodeName().equals(strings[0])){
				boolean found = false;

				snEntry = SnEntry.parseNode(nodeList.item(x));

				for(int y = 0;y<snEntry.getElementGroup().getElements().size();y++){
					elements = (EntryElement) snEntry.getElementGroup().getElements().get(y);

					if(elements.getName() != null && elements.getName().equals(strings[3])){
						found = true;
						break;
					}
				}

				if(!found){
					eol.getEntries().add(snEntry);
				}
			}
		}

		// Also reached when every matching node was skipped by the element check, not only when
		// the document has no matching nodes.
		if(eol.getEntries().size()==0){
			throw new Exception(strings[2]);	
		}

		return eol ;
	}

	/**
	 * Returns the first node whose name equals strings[0], parsed into an SnEntry, after the same
	 * validation as extractElements; NoSuchFieldException signals that no node matched.
	 */
	public SnEntry extractFirstElement(Document doc) throws NoSuchFieldException, SAXException, IOException, XmlException, URISyntaxException, CanonicalizationException, DOMException, TransformerFactoryConfigurationError, TransformerException{		
		NodeList nodeList  = doc.getElementsByTagName(strings[0]);

		validateNodes(nodeList, primarySchema, 0);

		for(int x=0;x<nodeList.getLength();x++) 
			if(nodeList.item(x).getNodeName().equals(strings[0])) 
				return SnEntry.parseNode(nodeList.item(x));

		throw new NoSuchFieldException(strings[8]);
	}

	/**
	 * Runs no schema check and keeps every matching entry. An entry gets the mobilePlatform flag
	 * when a record tagged strings[5], ignoring case, has data that, decoded with charset
	 * strings[7], starts with strings[6].
	 */
	public EOLRecord extractRecords(Document document, boolean mobilePlatform) throws URISyntaxException, SAXException, IOException, XmlException, DOMException, CanonicalizationException, TransformerFactoryConfigurationError, TransformerException{
		SnEntry snEntry;

		NodeList nodeList = document.getElementsByTagName(strings[0]);

		EOLRecord eol = new EOLRecord();

		for(int x = 0;x<nodeList.getLength();x++){
			if(nodeList.item(x).getNodeName().equals(strings[0])){
				snEntry = SnEntry.parseNode(nodeList.item(x));

				ArrayList<?> record = snEntry.getRecords();

				// An entry without records skips the tag scan and is added without setting the
				// flag.
				if(record != null){
					for(int y = 0;y<snEntry.getRecords().size();y++){
						EntryRecord entryRecord = (EntryRecord) snEntry.getRecords().get(y);
						String tag = entryRecord.getTag();
						if(tag != null){
							tag = entryRecord.getTag();
							if(tag.equalsIgnoreCase(strings[5])){
								tag = new String(entryRecord.getData(),strings[7]);

								if(tag.startsWith(strings[6])){
									snEntry.setMobilePlatform(mobilePlatform);
								}
							}
						}
					}
				}

				eol.getEntries().add(snEntry);
			}
		}

		if(eol.getEntries().size()==0){
			throw new XmlException(strings[2]);
		}

		return eol;
	}

	/**
	 * The whole document is checked against xsdPath only when validating is set.
	 * UnsupportedEncodingException is caught before its superclass IOException so it keeps its own
	 * message prefix.
	 */
	public Document parseAndValidate(String xml, String xsdPath) throws Exception{
		/* Parse */
		try{
			Document doc = parse3(new ByteArrayInputStream(xml.getBytes(strings[7])));

			// With validation off, xsdPath is never resolved, so a wrong schema path only shows up
			// in validating mode.
			if(!validating) return doc;

			/* Validate */
			Validator v = createValidator(xsdPath); 

			Source src = new DOMSource(doc);

			v.validate(src);

			return doc;
		}catch(UnsupportedEncodingException uee){
			throw new Exception(strings[12] + uee.getMessage());
		}catch(SAXException spe){
			throw new Exception(strings[11] + spe.getMessage());
		}catch(IOException ioe){	
			throw new Exception(strings[10] + ioe.getMessage());
		}catch(URISyntaxException ioe){	
			throw new Exception(strings[9] + ioe.getMessage());
		}
	}

	/**
	 * The decode methods pass on only the document's first child; a comment or processing
	 * instruction placed before the root element would be that child instead of the root.
	 */
	public MessageDocument decodeMessageDocument(String text) throws Exception{
		return MessageDocument.decode(parseAndValidate(text, messageDocumentSchema).getFirstChild());
	}

	public Settings decodeSettings(String text) throws Exception{
		return Settings.decode(parseAndValidate(text, settingsTag).getFirstChild());
	}

	public ConfigurationDocument decodeConfigurationDocument(String text) throws Exception{
		return ConfigurationDocument.decode(parseAndValidate(text, configurationDocumentSchema).getFirstChild());
	}

	public DefinitionDocument decodeDefinitionDocument(String text) throws Exception{
		return DefinitionDocument.decode(parseAndValidate(text, definitionDocumentSchema).getFirstChild());
	}

	/**
	 * Parses text and, when validating, checks it against the schema at exportTag, then discards
	 * the document; with validation off it only checks that the text is well-formed XML.
	 */
	public void validateText(String text) throws Exception{
		parseAndValidate(text, exportTag);
	}

	static{
		messageDocumentSchema =
				xorToString(toXorChars(""));
		documentTag =
				xorToString(toXorChars(""));
		definitionDocumentSchema =
				xorToString(toXorChars(""));
		primarySchema =
				xorToString(toXorChars(""));
		settingsTag =
				xorToString(toXorChars(""));
		configurationDocumentSchema =
				xorToString(toXorChars(""));
		secondarySchema =
				xorToString(toXorChars(""));
		strings = new String[]{
				xorToString(toXorChars("")),xorToString(toXorChars("")),xorToString(toXorChars("")),xorToString(toXorChars("")),xorToString(toXorChars("")),
				xorToString(toXorChars("")),xorToString(toXorChars("")),xorToString(toXorChars("")),xorToString(toXorChars("")),xorToString(toXorChars("")),
				xorToString(toXorChars("")),xorToString(toXorChars("")),xorToString(toXorChars("")),xorToString(toXorChars("")),xorToString(toXorChars("")),
				xorToString(toXorChars("")),xorToString(toXorChars(""))
		};
		exportTag =
				xorToString(toXorChars(""));
	}

	// First step of decoding an encoded string constant: single characters get an extra xor
	private static char[] toXorChars(String string){
		char chars[] = string.toCharArray();
		if(chars.length == 1){
			chars[0] ^= 8;
		}

		return chars;
	}

	// Second step of decoding an encoded string constant: xor with a repeating five-value key
	private static String xorToString(char chars[]){
		// Position x uses the key picked by x % 5, so positions 0, 5 and 10 share one key; the
		// array is changed in place.
		for(int x=0;x<chars.length;x++){
			int xorKey;

			switch(x%5){
			case 0: xorKey = 54;
			break;
			case 1: xorKey = 44;
			break;
			case 2: xorKey = 61;
			break;
			case 3: xorKey = 116;
			break;
			default: xorKey = 8;
			}

			chars[x]^=xorKey;
		}

		return new String(chars).intern();
	}
}
