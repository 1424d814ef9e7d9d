package pl.com.galmelix.szafir.earchiwum;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;

import pl.com.galmelix.szafir.util.XMLSAXParserFactory;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.xml.XMLBuilder;

/**
 * Klasa umożliwiająca przygotowanie form metadanych definiowanych 
 * w pliku <code>eArchiwum.xsd</code> i ich walidację.
 * 
 * @see FormDefinitionFactory#getXSDFile()
 */
public class MetricsForm
{
  private String name = null;
  private String displayName = null;
  /**
   * The list keeps the definition order for output, and the map gives lookup by name. When two
   * field names are duplicated, both stay in the list but only the last one is kept in the map.
   */
  private ArrayList<MetricsField> fieldList = new ArrayList<MetricsField>();
  private Map<String, MetricsField> fieldMap = new TreeMap<String, MetricsField>();
  private Boolean validationResult = null;

  private static final Logger logger = 
      Logger.getLogger(MetricsForm.class.getName());
  
  /**
   * Konstruktor.
   * 
   * @param form definicja formatu formularza
   */
  public MetricsForm(MetricsFormDefinition form)
  {
    this.name = form.getName();
    this.displayName = form.getDisplayName();
    
    for (int i = 0; i < form.getFieldCount(); i++)
    {
      MetricsFieldDefinition fieldDefinition = form.getField(i);
      MetricsField field = new MetricsField(fieldDefinition);
      this.fieldList.add(field);
      this.fieldMap.put(field.getName(), field);
    }
  }
  
  /**
   * Konstruktor.
   * 
   * @param form formularz
   */
  public MetricsForm(MetricsForm form)
  {
    this.name = form.getName();
    this.displayName = form.getDisplayName();
    
    for (int i = 0; i < form.getFieldCount(); i++)
    {
      // Fields are cloned so that the copy and the original can hold different values.
      MetricsField field = (MetricsField)form.getField(i).clone();
      this.fieldList.add(field);
      this.fieldMap.put(field.getName(), field);
    }
  }
  
  /**
   * @return nazwa formularza
   */
  public String getName()
  {
    return name;
  }
  /**
   * @return opis formularza
   */
  public String getDisplayName()
  {
    return displayName;
  }
  /**
   * @return ilość pól w formularzu
   */
  public int getFieldCount()
  {
    return fieldList.size();
  }
  /**
   * Metoda zwracająca wybrane pole formularza.
   * 
   * @param index indeks pola
   * @return wybrane pole formularza
   */
  public MetricsField getField(int index)
  {
    return fieldList.get(index);
  }
  /**
   * Metoda zwracająca wybrane pole formularza.
   * 
   * @param fieldName nazwa pola
   * @return wybrane pole formularza
   */
  public MetricsField getField(String fieldName)
  {
    return fieldMap.get(fieldName);
  }
  
  /**
   * Metoda odswieza wartości pól formularza 
   * (jesli sa zdefiniowane pola które powinny być automatycznie 
   * wypełniane).
   */
  public void updateValues()
  {
    for (int i = 0; i < fieldList.size(); i++)
    {
      MetricsField field = fieldList.get(i);
      field.updateValue();
    }
  }
  
  /**
   * Metoda wyciągająca z pól formularza takie które 
   * są wypełnione i zwraca je w formie reprezentacji 
   * XML zgodnej ze schematem opisanym w pliku 
   * <code>eArchiwum.xsd</code>.
   * 
   * @return metadane w formie XML
   */
  public String toXML()
  {
    XMLBuilder builder = new XMLBuilder();
    builder.openXML("1.0", "UTF-8", true);
    builder.startOpenTag("Document");
    builder.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
    builder.addAttribute("xsi:type", name);
    builder.addAttribute("xsi:noNamespaceSchemaLocation", "eArchiwum.xsd");
    builder.endOpenTag(true);
    
    for (int i = 0; i < fieldList.size(); i++)
    {
      MetricsField field = fieldList.get(i);
      // A field is written if it has a value, or if its definition allows an empty element. Fields
      // are written in definition order, since the schema may require that sequence.
      if (!StringUtil.isEmpty(field.getXMLValue()) || field.isEmptyValue())
      {
        builder.addString("    ");
        builder.startOpenTag(field.getName());
        if (field.getAttributeMap().size() > 0)
        {
          // Attributes are written in the iteration order of the attribute map.
          Iterator<String> iterator = field.getAttributeMap().keySet().iterator();
          while (iterator.hasNext())
          {
            String attrName = iterator.next();
            String attrValue = field.getAttributeMap().get(attrName);
            builder.addAttribute(attrName, attrValue);
          }
        }
        builder.endOpenTag();
        if (!StringUtil.isEmpty(field.getXMLValue()))
        {
          builder.addString(field.getXMLValue());
        }
        builder.closeTag(field.getName(), true);
      }
    }
    builder.closeTag("Document", true);
    return builder.toXMLString();
  }
  
  /**
   * Metoda walidująca dane sformatowane do postaci XML
   * ze schematem opisanym w pliku <code>eArchiwum.xsd</code>.
   * Błędy walidacji są zapisywane w loggerze na poziomie <code>CONFIG</code>.
   */
  public void validate()
  {
    // An exception during parsing is printed and the form counts as incorrect. Reported
    // schema errors also set the result to false.
    boolean result = true;
    String xml = toXML();
    if (StringUtil.isEmpty(xml))
    {
      result = false;
    }
    else
    {
      MetricsXMLErrorHandler errorHandler = new MetricsXMLErrorHandler();
      try
      {
        SAXParser parser = XMLSAXParserFactory.getSaxParserWithSchemaInstance(
            FormDefinitionFactory.getXSDFile());
        parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), 
            errorHandler);
        if (errorHandler.getErrorCount() > 0)
        {
          result = false;
          logger.config(errorHandler.getErrors());
        }
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        result = false;
      }
    }
    // The result is cached until validate() runs again. Later changes to field values do not reset
    // it, so call validate() after editing.
    validationResult = result;
  }

  /**
   * Metoda zwracająca informację czy formularz jest poprawnie wypełniony.
   * 
   * @return <code>true</code> - jeśli formularz jest zgodny ze schematem,
   *   <code>false</code> - w przeciwnym razie
   */
  public boolean isCorrect()
  {
    // Validation is run lazily, only on the first query.
    if (validationResult == null)
    {
      validate();
    }
    return validationResult.booleanValue();
  }

  @Override
  public Object clone()
  {
    return new MetricsForm(this);
  }
}
