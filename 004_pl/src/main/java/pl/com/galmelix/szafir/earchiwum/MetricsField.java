package pl.com.galmelix.szafir.earchiwum;

import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

/**
 * A field of a filled-in metadata form: its definition, value and the element's attributes.
 * On screen it is a label and an input made on first use; updateValue takes the input's text.
 */
public class MetricsField implements Cloneable
{
  private final MetricsFieldDefinition definition;
  private String value = null;
  private Map<String, String> attributeMap = new TreeMap<String, String>();
  private JLabel label = null;
  private JTextComponent component = null;

  public MetricsField(MetricsFieldDefinition definition)
  {
    this.definition = definition;
  }

  public String getName()
  {
    return definition.getName();
  }

  public String getDisplayName()
  {
    return definition.getDisplayName();
  }

  public String getHelpText()
  {
    return definition.getHelpText();
  }

  public boolean isHidden()
  {
    return definition.isHidden();
  }

  public boolean isEmptyValue()
  {
    return definition.isEmptyValue();
  }

  public Map<String, String> getAttributeMap()
  {
    return attributeMap;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
    if (component != null)
    {
      // This keeps the input showing the value once it has been made.
      component.setText(value);
    }
  }

  /** The value as the element's content: with the XML special characters escaped. */
  public String getXMLValue()
  {
    if (value == null)
    {
      return null;
    }
    // The & goes first; otherwise the "&" in "&lt;" would become "&amp;lt;". For example, "a<b&c"
    // gives "a&lt;b&amp;c".
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /** The element's text as read from a metadata file. */
  public void setXMLValue(String xmlValue)
  {
    setValue(xmlValue);
  }

  /** Takes the value typed into the field's input. */
  public void updateValue()
  {
    if (component != null)
    {
      String text = component.getText();
      // Empty text is stored as null. Before the input is made, the value is left as it is.
      value = text == null || text.length() == 0 ? null : text;
    }
  }

  public JLabel getLabel()
  {
    if (label == null)
    {
      // Where there is no label text, the element name is shown.
      label = new JLabel(getDisplayName() == null ? getName() : getDisplayName());
    }
    return label;
  }

  public JComponent getComponent()
  {
    if (component == null)
    {
      component = MetricsFieldFactory.getComponent(definition);
      // The input starts with the value set before it was made.
      component.setText(value);
    }
    return component;
  }

  /** A copy with its own value and attributes (and its own input, made when asked for). */
  @Override
  public Object clone()
  {
    // The label and input are not shared, since a Swing component can sit in only one container.
    MetricsField result = new MetricsField(definition);
    result.value = value;
    result.attributeMap = new TreeMap<String, String>(attributeMap);
    return result;
  }
}
