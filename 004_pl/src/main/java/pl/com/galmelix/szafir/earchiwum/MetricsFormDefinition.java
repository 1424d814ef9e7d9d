package pl.com.galmelix.szafir.earchiwum;

import java.util.ArrayList;
import java.util.List;

/**
 * A metadata form (a document type of the schema): its type name, label and fields in order.
 */
public class MetricsFormDefinition
{
  private final String name;
  private final String displayName;
  /**
   * Fields stay in the order they were added; duplicates are allowed.
   */
  private final List<MetricsFieldDefinition> fields = new ArrayList<MetricsFieldDefinition>();

  public MetricsFormDefinition(String name, String displayName)
  {
    this.name = name;
    this.displayName = displayName;
  }

  public String getName()
  {
    return name;
  }

  public String getDisplayName()
  {
    return displayName;
  }

  public void addField(MetricsFieldDefinition field)
  {
    fields.add(field);
  }

  public int getFieldCount()
  {
    return fields.size();
  }

  public MetricsFieldDefinition getField(int index)
  {
    return fields.get(index);
  }

  /**
   * The label, so lists of forms show it.
   */
  @Override
  public String toString()
  {
    return displayName;
  }
}
