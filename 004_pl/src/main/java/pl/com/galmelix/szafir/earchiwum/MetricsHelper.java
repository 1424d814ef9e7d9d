/*
 * Restores a filled metadata form for a data file from a sidecar XML file with the same base name
 * and the .metadata extension. It also fills the file name, size and modification time from the
 * data file itself. loadMetricsForFile works out the sidecar path and parses the sidecar with the
 * inner MetricsAnalizer. The analizer picks the form definition from the root element's xsi:type
 * and copies each child element's text and attributes into the matching field. After parsing,
 * loadMetricsForFile calls setValue. Any failure while loading gives null and a logged warning.
 */
package pl.com.galmelix.szafir.earchiwum;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import pl.com.galmelix.szafir.util.XMLSAXParserFactory;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;

/**
 * Klasa statyczna niezbędna do tworzenia i operowania na formularzach.
 * 
 */
public class MetricsHelper
{
  /**
   * Extension that replaces the data file's extension to form the sidecar name.
   */
  private static final String METRICS_FILE_EXT = ".metadata";
  
  /**
   * Konstruktor prywatny.
   */
  private MetricsHelper() {}

  /**
   * Metoda ustawiająca nazwę pliku, rozmiar i datę ostatniej modyfikacji.
   * 
   * @param form formularz, którego pola są ustawiane
   * @param dataFile plik, z którego pobierane są dane
   */
  public static void setValue(MetricsForm form, File dataFile)
  {
    ParameterValidator.assertNotNull("form", form);
    ParameterValidator.assertNotNull("dataFile", dataFile);
    // Each field is looked up by a fixed name. A form without one of these fields simply skips it.
    MetricsField fileName = form.getField("FileName");
    MetricsField fileSize = form.getField("FileSize");
    MetricsField lastModified = form.getField("LastModified");
    if (fileName != null)
    {
      fileName.setValue(dataFile.getName());
    }
    if (fileSize != null)
    {
      // The size is written as a decimal byte count. File.length gives 0 for a file that does not
      // exist.
      fileSize.setValue(Long.toString(dataFile.length()));
    }
    if (lastModified != null)
    {
      // The modification time is formatted with milliseconds, in the pattern the form's XML value
      // expects.
      lastModified.setValue(DateTimeHelper.toString(
          new Date(dataFile.lastModified()), "yyyy-MM-dd'T'HH:mm:ss.SSS"));
    }
  }

  /**
   * Metoda umożliwiająca załadowanie formularza dla podanego pliku
   * na podstawie pliku o takiej samej nazwie i rozszerzeniu 
   * <code>.metadata</code>.
   * 
   * @param dataFile plik dla którego mają być załadowane dane
   * @return wypełniony formularz
   */
  public static MetricsForm loadMetricsForFile(File dataFile)
  {
    MetricsForm result = null;
    String fileName = null;
    try
    {
      fileName = dataFile.getAbsolutePath();
      // Only the text after the last dot is replaced. For example, "/docs/report.pdf" becomes
      // "/docs/report.metadata", and "/docs/report", which has no dot, becomes
      // "/docs/report.metadata".
      if (fileName.lastIndexOf(".") > 0)
      {
        fileName = fileName.substring(0, fileName.lastIndexOf(".")) +
          METRICS_FILE_EXT;
      }
      else
      {
        fileName = fileName + METRICS_FILE_EXT;
      }
      File metricsFile = new File(fileName);
      // If there is no sidecar file, the method returns null without logging.
      if (metricsFile.exists())
      {
        String xml = FileUtil.loadTextFile(fileName);
        // Fills the definition cache for the active language before parsing, so that the handler's
        // getFormDefinition call finds the map already built.
        FormDefinitionFactory.getFormDefinitionList();
        // MetricsAnalizer is an inner, non-static class, so it needs an enclosing MetricsHelper
        // instance; the private constructor is reachable here.
        MetricsAnalizer analizer = new MetricsHelper().new MetricsAnalizer();
        SAXParser parser = XMLSAXParserFactory.getSaxParserInstance();
        parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), analizer);          
        result = analizer.getResult();
        // Runs after parsing, so values taken from the real file replace whatever the sidecar
        // stored for these fields.
        setValue(result, dataFile);
      }
    }
    catch (Exception ex)
    {
      // Any failure gives null and a warning naming the sidecar path. Failures include a parse
      // error, an unknown element name or a missing definition.
      result = null;
      Logger.getLogger(MetricsHelper.class.getName()).log(Level.WARNING, 
        "Analiza pliku: " + fileName, ex);
    }
    return result;
  }

  /**
   * Klasa niezbędna do analizy danych zapisanych w pliku XML
   * (na podstawie <code>MetricsForm.toXML()</code>) i załadowanie
   * ich do formularza.
   */
  private class MetricsAnalizer extends DefaultHandler
  {
    private String startElement = null;
    /**
     * Text of the element that is currently open. It is null after an end tag, so text between
     * elements is ignored.
     */
    private StringBuffer elementValue = null;
    private MetricsForm result = null;
    
    /**
     * Konstruktor.
     */
    public MetricsAnalizer() {}
    
    /**
     * @see DefaultHandler#startDocument()
     */
    @Override
    public void startDocument() throws SAXException {}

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
      try
      {
        if ("Document".equals(qName))
        {
          // The root element's xsi:type names the form definition, matching what MetricsForm.toXML
          // writes. An unknown type gives a null definition, which makes the form constructor
          // fail.
          String type = atts.getValue("xsi:type");
          MetricsFormDefinition formDefinition = 
            FormDefinitionFactory.getFormDefinition(type);
          result = new MetricsForm(formDefinition);
        }
        else if (atts != null && atts.getLength() > 0)
        {
          // Attributes of a child element go into the field's attribute map, which toXML writes
          // back out as attributes. For an unknown field name the attributes are skipped here, and
          // endElement then rejects the element.
          MetricsField field = result.getField(qName);
          if (field != null)
          {
            for (int i = 0; i < atts.getLength(); i++)
            {
              String attrName = atts.getQName(i);
              String attrValue = atts.getValue(i);
              field.getAttributeMap().put(attrName, attrValue);
            }
          }
        }
        startElement = qName;
        // A new buffer at every start tag, because the parser may deliver an element's text across
        // several characters calls.
        elementValue = new StringBuffer();
      }
      catch (Throwable th)
      {
        // Every failure, including checked exceptions from loading definitions, is wrapped as an
        // unchecked exception; it ends the parse and reaches the catch in loadMetricsForFile.
        throw new RuntimeException("Problem z definicją formularzy", th);
      }
    }

    /**
     * @see DefaultHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char[] ch, int start, int length)
        throws SAXException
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
      // The root element carries no value; every other end tag stores the gathered text as that
      // field's XML value.
      if (!"Document".equals(qName))
      {
        MetricsField field = result.getField(qName);
        if (field == null)
        {
          // An element that the form definition does not have aborts the whole load.
          throw new RuntimeException("Definicja fomularza nie posiada pola: " + qName);
        }
        field.setXMLValue(elementValue.toString());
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

    public MetricsForm getResult()
    {
      // Null if the document had no Document root element.
      return result;
    }
  }
}
