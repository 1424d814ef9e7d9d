/*
 * Builds, caches and looks up the form definitions described by the eArchiwum.xsd schema. A
 * language-specific XSLT turns the schema into an intermediate XML of form and field elements. A
 * SAX pass over that XML, with an instance of this class as the handler, yields one
 * MetricsFormDefinition per form. getFormDefinitionList runs this pipeline once per active
 * language and puts two entries in a static cache: an array sorted by display name and a map keyed
 * by form name. getFormDefinition reads the map and builds the cache first if the map is missing.
 * The schema and stylesheet are read from the configuration folder, and each is copied there from
 * bundled resources the first time it is needed.
 */
package pl.com.galmelix.szafir.earchiwum;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.TechConfigManager;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.XMLSAXParserFactory;
import pl.com.galmelix.szafir.util.XMLTransformerFactory;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.PolishStringComparator;
import pl.com.galmelix.util.SimpleCache;

/**
 * Klasa umożliwiająca analizę formularza. Metodą
 * <code>getFormDefinitionList()</code> zwraca listę<br>
 * zidentyfikowanych formularzy.
 * 
 */
public class FormDefinitionFactory extends DefaultHandler
{
  /**
   * Shared by every caller, with keys that include the active language name, so each language
   * keeps its own list and map with its own display names.
   */
  private static SimpleCache cache = new SimpleCache(16);
  /**
   * Forms finished during one parse, in document order; getFormDefinitionList creates a new
   * handler for each parse.
   */
  private ArrayList<MetricsFormDefinition> result = new ArrayList<MetricsFormDefinition>();
  /**
   * Form whose element is currently open; fields that end before its end tag are added to it.
   */
  private MetricsFormDefinition form = null;
  /**
   * Field being built between its start tag and its end tag.
   */
  private MetricsFieldDefinition field = null;
  
  /**
   * Konstruktor prywatny.
   */
  private FormDefinitionFactory() {}
  
  /**
   * Metoda zwracająca formularze zdefiniowane w pliku <code>eArchiwum.xsd</code>.
   * 
   * @return formularze zdefiniowane w pliku <code>eArchiwum.xsd</code>
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws IOException
   * @throws TransformerException
   */
  public static MetricsFormDefinition[] getFormDefinitionList() 
      throws ParserConfigurationException, SAXException, IOException, TransformerException
  {
    // The language chooses both the XSLT and the cache keys, so definitions built for one language
    // are not returned for another.
    String lang = ConfigManager.getInstance().getGlobalParams().getActiveLanguage().name();
    MetricsFormDefinition[] formList = 
        (MetricsFormDefinition[])cache.get("formList[" + lang + "]");
    // Rebuilds when either cached entry is missing, so the list and the map always come from the
    // same parse.
    if (formList == null || cache.get("formMap[" + lang + "]") == null)
    {
      String xml = getFormXMLDefinition(lang);
      // In debug mode the intermediate XML is saved under a name with a millisecond timestamp. A
      // failure while saving is only printed, so a failed dump does not stop loading.
      if (TechConfigManager.getInstance().isDebugMode())
      {
        try { // Zapis pliku w katalogu debugowania
          String tempPath = ApplicationFolderManager.getInstance().getDebugPath();
          FileUtil.saveTextFile(tempPath + "form-" + System.currentTimeMillis() + ".xml", xml, "UTF-8");
        }
        catch (Exception ex) { ex.printStackTrace(); }
      }
      FormDefinitionFactory analizer = new FormDefinitionFactory();
      SAXParser parser = XMLSAXParserFactory.getSaxParserInstance();
      // The XSLT output is encoded back to UTF-8 bytes for the parser, matching the decoding in
      // getFormXMLDefinition; the handler gathers the forms.
      parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), analizer);
      formList = analizer.getResult();
      Map<String, MetricsFormDefinition> formMap = new TreeMap<String, MetricsFormDefinition>();
      // The map is filled before sorting and holds the same objects as the array. If two forms
      // share a name, the later one replaces the earlier one in the map, but both stay in the
      // list.
      for (int i = 0; formList != null && i < formList.length; i++)
      {
        formMap.put(formList[i].getName(), formList[i]);
      }
      // Sorts by display name with the Polish-charset comparator, so the cached array is already
      // in display order; lookups by name go through the map and are unaffected.
      Arrays.sort(formList, new Comparator() {
        PolishStringComparator comparator = new PolishStringComparator(PolishStringComparator.POLISH_CHARSET);
        @Override
        public int compare(Object o1, Object o2)
        {
          MetricsFormDefinition f1 = (MetricsFormDefinition)o1;
          MetricsFormDefinition f2 = (MetricsFormDefinition)o2;
          return comparator.compare(f1.getDisplayName(), f2.getDisplayName());
        }
      });
      // Both entries are stored only after a complete parse. An exception earlier in the method
      // leaves the cache unchanged and is passed on to the caller.
      cache.put("formList[" + lang + "]", formList);
      cache.put("formMap[" + lang + "]", formMap);
    }
    return formList;
  }

  /**
   * Metoda zwracająca definicję formularza o podanej nazwie
   * zdefiniowanego w pliku <code>eArchiwum.xsd</code>.
   * 
   * @param name - nazwa typu formularza
   * @return definicja formularza o podanej nazwie
   * @throws TransformerConfigurationException
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws IOException
   * @throws TransformerException
   */
  public static MetricsFormDefinition getFormDefinition(String name) 
      throws TransformerConfigurationException, 
        ParserConfigurationException, SAXException, IOException, TransformerException
  {
    String lang = ConfigManager.getInstance().getGlobalParams().getActiveLanguage().name();
    Map<String, MetricsFormDefinition> formMap = 
        (Map<String, MetricsFormDefinition>)cache.get("formMap[" + lang + "]");
    // On a miss, building the list also stores the map, so the map is read from the cache again.
    if (formMap == null)
    {
      getFormDefinitionList();
      formMap = (Map<String, MetricsFormDefinition>)cache.get("formMap[" + lang + "]");
    }
    // Returns null for an undefined name, including GenericDocumentType, which the handler drops.
    return formMap.get(name);
  }
  
  /**
   * Metoda zwraca listę formularzy zdefiniowanych w pliku <code>eArchiwum.xsd</code>
   * wygenerowaną w układzie XML.
   *  
   * @param lang - aktywny język
   * @return lista formularzy zdefiniowanych w pliku <code>eArchiwum.xsd</code>
   *   wygenerowana w układzie XML
   * @throws IOException
   * @throws TransformerException
   */
  private static String getFormXMLDefinition(String lang) 
      throws IOException, TransformerException 
  {
    Source xsdSource = new StreamSource(getXSDFile());
    Source xsltSource = new StreamSource(getXSLTFile(lang));
    TransformerFactory factory = XMLTransformerFactory.getTransformerFactoryInstance();
    // The stylesheet is applied to the schema file itself, which serves as the XML input.
    Transformer transformer = factory.newTransformer(xsltSource);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    transformer.transform(xsdSource, new StreamResult(out));
    // The transformation output is collected in memory and decoded as UTF-8.
    return new String(out.toByteArray(), "UTF-8");
  }
  
  /**
   * Metoda konieczna do zdefiniowania formularzy na podstawie pliku 
   * <code>eArchiwum.xsd</code>.
   * 
   * @return plik definiujący formularze repozytorium e-Akt
   * @throws IOException
   */
  public static File getXSDFile() throws IOException
  {
    String configPath = ApplicationFolderManager.getInstance().getConfigPath();
    File result = new File(configPath + "eArchiwum.xsd");
    // Only if the file is absent is the bundled copy written to the configuration folder. An
    // existing file is used as it is, even if it differs from the bundled resource.
    if (!result.exists())
    {
      byte[] xsd = ResourceManager.getBytesByRelativePath("eArchiwum.xsd");
      FileUtil.saveFile(result, xsd);
    }
    return result;
  }
  
  /**
   * Metoda konieczna do zdefiniowania formularzy na podstawie pliku 
   * <code>eArchiwum.xsd</code>.
   *  
   * @return plik XSLT niezbędny do prawidłowej interpretacji pliku 
   *   definiującego formularze repozytorium e-Akt
   * @throws IOException 
   */
  private static File getXSLTFile(String lang) throws IOException
  {
    String configPath = ApplicationFolderManager.getInstance().getConfigPath();
    File result;
    // Only "en", in any case, selects the English stylesheet; every other language uses the Polish
    // one. For example, "EN" gives eArchiwum-en.xslt and "DE" gives eArchiwum-pl.xslt.
    if ("en".equalsIgnoreCase(lang))
    {
      result = new File(configPath + "eArchiwum-en.xslt");
    }
    else
    {
      result = new File(configPath + "eArchiwum-pl.xslt");
    }
    // As with the schema, the bundled stylesheet is copied out only when no file exists yet.
    if (!result.exists())
    {
      byte[] xslt;
      if ("en".equalsIgnoreCase(lang))
      {
        xslt = ResourceManager.getBytesByRelativePath("eArchiwum-en.xslt");
      }
      else
      {
        xslt = ResourceManager.getBytesByRelativePath("eArchiwum-pl.xslt");
      }
      FileUtil.saveFile(result, xslt);
    }
    return result;
  }
 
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
    // A form start tag opens a new current form. Its name and displayName are null when the
    // attributes are missing.
    if ("form".equals(qName))
    {
      String name = atts.getValue("name");
      String displayName = atts.getValue("displayName");
      form = new MetricsFormDefinition(name, displayName);
    }
    else if ("field".equals(qName))
    {
      String name = atts.getValue("name");
      String type = atts.getValue("type");
      String displayName = atts.getValue("displayName");
      String helpText = atts.getValue("helpText");
      String hidden = atts.getValue("hidden");
      String emptyValue = atts.getValue("emptyValue");
      field = new MetricsFieldDefinition(name);
      field.setType(type);
      field.setDisplayName(displayName);
      field.setHelpText(helpText);
      // Each flag is true only for "true" in any case. A missing attribute or any other value,
      // such as "yes", gives false.
      field.setHidden("true".equalsIgnoreCase(hidden));
      field.setEmptyValue("true".equalsIgnoreCase(emptyValue));
    }
  }

  /**
   * @see DefaultHandler#characters(char[], int, int)
   */
  @Override
  public void characters(char[] ch, int start, int length)
      throws SAXException {}

  /**
   * @see DefaultHandler#endElement(String, String, String)
   */
  @Override
  public void endElement(String uri, String localName, String qName)
      throws SAXException
  {
    if ("form".equals(qName))
    {
      // The GenericDocumentType form is parsed but left out of the result, so it appears in
      // neither the cached list nor the map.
      if (!"GenericDocumentType".equals(form.getName()))
      {
        result.add(form);
      }
      // Cleared so that the next form start tag begins a fresh form.
      form = null;
    }
    else if ("field".equals(qName))
    {
      // The finished field goes to the enclosing form, so a field element has to sit inside a form
      // element.
      form.addField(field);
      field = null;
    }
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
   * @return формы определенные в схеме
   */
  public MetricsFormDefinition[] getResult()
  {
    // Copies the collected forms into a new array in parse order; getFormDefinitionList sorts them
    // afterwards.
    return result.toArray(
        new MetricsFormDefinition[result.size()]);
  }
}
