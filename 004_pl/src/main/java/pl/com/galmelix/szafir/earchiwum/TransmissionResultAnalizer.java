package pl.com.galmelix.szafir.earchiwum;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.XMLSAXParserFactory;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.xml.SimpleXMLErrorHandler;

/**
 * Klasa analizująca wynik transmisji e-Akt.
 */
public class TransmissionResultAnalizer extends SimpleXMLErrorHandler
{
  private TransmissionResult result = null;
  private String startElement = null;
  private StringBuffer elementValue = null;
  
  /**
   * Konstruktor prywatny.
   */
  private TransmissionResultAnalizer() {}
  
  /**
   * Metoda analizująca XML z wynikiem transmisji do e-Akt.
   * 
   * @param xml XML z wynikiem transmisji
   * @return wynik transmisji
   * @throws SAXException
   * @throws IOException
   * @throws ParserConfigurationException 
   */
  public static TransmissionResult parse(String xml) 
      throws SAXException, IOException, ParserConfigurationException
  {
    ParameterValidator.assertNotEmpty("xml", xml);
    // The schema is read from the config folder file on every call.
    Schema schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).
        newSchema(getSchemaFile());
    Validator validator = schema.newValidator();
    // Blokada zewnętrznych DTD i encji w walidowanym dokumencie
    validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
    // The document is validated first, so the handler below assumes the structure is valid.
    validator.validate(new StreamSource(new StringReader(xml)));
    TransmissionResultAnalizer analizer = new TransmissionResultAnalizer();
    SAXParser parser = XMLSAXParserFactory.getSaxParserInstance();
    // A second pass parses the same text as characters.
    parser.parse(new InputSource(new StringReader(xml)), analizer);
    return analizer.getResult();
  }
  
  /**
   * @return wynik transmisji
   */
  public TransmissionResult getResult()
  {
    return result;
  }

  /**
   * @see DefaultHandler#startDocument()
   */
  @Override
  public void startDocument() throws SAXException
  {
    // A new result is created for each document.
    result = new TransmissionResult();
  }

  /**
   * @see DefaultHandler#endDocument()
   */
  @Override
  public void endDocument() throws SAXException {}

  /**
   * @see DefaultHandler#startElement(String, String, String, Attributes)
   */
  @Override
  public void startElement(String uri, String localName, String qName,
      Attributes atts) throws SAXException
  {
    startElement = qName;
    elementValue = new StringBuffer();
  }

  /**
   * @see DefaultHandler#characters(char[], int, int)
   */
  @Override
  public void characters(char[] ch, int start, int length) throws SAXException
  {
    if (elementValue != null)
    {
      elementValue.append(new String(ch, start, length));
    }
  }

  /**
   * @see DefaultHandler#endElement(String, String, String)
   */
  @Override
  public void endElement(String uri, String localName, String qName) 
      throws SAXException
  {
    // Only the text of the Result and Description elements is kept, and every other element is
    // ignored. If one of them repeats, the last occurrence wins.
    if ("Result".equals(qName))
    {
      result.setResult(elementValue.toString());
    }
    else if ("Description".equals(qName))
    {
      result.setDescription(elementValue.toString());
    }
    startElement = null;
    elementValue = null;
  }

  /**
   * @see DefaultHandler#ignorableWhitespace(char[], int, int)
   */
  @Override
  public void ignorableWhitespace(char[] ch, int start, int length)
      throws SAXException {}

  /**
   * @see DefaultHandler#processingInstruction(String, String)
   */
  @Override
  public void processingInstruction(String target, String data)
      throws SAXException {}

  /**
   * @see DefaultHandler#skippedEntity(String)
   */
  @Override
  public void skippedEntity(String name) throws SAXException {}

  /**
   * Metoda zwracająca schemat <code>EDDMTransmissionResult.xsd</code>
   * z katalogu konfiguracyjnego, zapisując go tam z zasobów aplikacji,
   * jeśli jeszcze nie istnieje.
   * 
   * @return schemat <code>EDDMTransmissionResult.xsd</code>
   * @throws IOException
   */
  private static File getSchemaFile() throws IOException
  {
    String configPath = ApplicationFolderManager.getInstance().getConfigPath();
    // The copy in the config folder takes precedence over the bundled resource. The resource is
    // written out only when no file exists.
    File result = new File(configPath + "EDDMTransmissionResult.xsd");
    if (!result.exists())
    {
      byte[] xsd = ResourceManager.getBytesByRelativePath("EDDMTransmissionResult.xsd");
      FileUtil.saveFile(result, xsd);
    }
    return result;
  }
}
