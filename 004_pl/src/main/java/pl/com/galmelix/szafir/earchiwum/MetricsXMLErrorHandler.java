package pl.com.galmelix.szafir.earchiwum;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the schema validation messages of a metadata form instead of stopping at the first.
 */
public class MetricsXMLErrorHandler extends DefaultHandler
{
  /**
   * Warnings are counted as well, so the count can be above zero with no error.
   */
  private int errorCount = 0;
  private final StringBuilder errors = new StringBuilder();

  @Override
  public void warning(SAXParseException ex) throws SAXException
  {
    add(ex);
  }

  @Override
  public void error(SAXParseException ex) throws SAXException
  {
    add(ex);
  }

  @Override
  public void fatalError(SAXParseException ex) throws SAXException
  {
    add(ex);
  }

  private void add(SAXParseException ex)
  {
    errorCount++;
    // Each message ends with CRLF; a message of null is written as "null".
    errors.append(ex.getMessage()).append("\r\n");
  }

  public int getErrorCount()
  {
    return errorCount;
  }

  public String getErrors()
  {
    return errors.toString();
  }
}
