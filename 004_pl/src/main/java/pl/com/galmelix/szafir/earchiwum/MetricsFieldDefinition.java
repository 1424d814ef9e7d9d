package pl.com.galmelix.szafir.earchiwum;

/**
 * A field of a metadata form as the schema defines it: its element name, XML type, label,
 * help text, whether it is hidden (filled by the program) and whether it is written even when
 * empty.
 */
public class MetricsFieldDefinition
{
  /**
   * This name is used as the element name and as the name of the field's input component.
   */
  private final String name;
  private String type = null;
  /**
   * Where this is null, the form's label shows the element name.
   */
  private String displayName = null;
  private String helpText = null;
  private boolean hidden = false;
  /**
   * Where this is false, the field is left out when it has no value.
   */
  private boolean emptyValue = false;

  public MetricsFieldDefinition(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public String getDisplayName()
  {
    return displayName;
  }

  public void setDisplayName(String displayName)
  {
    this.displayName = displayName;
  }

  public String getHelpText()
  {
    return helpText;
  }

  public void setHelpText(String helpText)
  {
    this.helpText = helpText;
  }

  public boolean isHidden()
  {
    return hidden;
  }

  public void setHidden(boolean hidden)
  {
    this.hidden = hidden;
  }

  public boolean isEmptyValue()
  {
    return emptyValue;
  }

  public void setEmptyValue(boolean emptyValue)
  {
    this.emptyValue = emptyValue;
  }
}
