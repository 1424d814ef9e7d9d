package pl.com.galmelix.szafir.earchiwum;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * The inputs of the metadata form, and the blank cells that fill its grid.
 */
public final class MetricsFieldFactory
{
  private MetricsFieldFactory()
  {
  }

  public static JTextComponent getComponent(MetricsFieldDefinition definition)
  {
    // Every field type gets a 30-column text field; the type is not read here.
    JTextField result = new JTextField(30);
    // Naming the input after the field lets it be found by the element name.
    result.setName(definition.getName());
    return result;
  }

  public static JLabel getEmptyLabel()
  {
    // A label with no text, to fill a cell of the grid.
    return new JLabel("");
  }

  /** A cell of the input column that takes the input's height but shows nothing. */
  public static JComponent getHideComponent()
  {
    JTextField result = new JTextField(30);
    // The field is hidden but still made at the input's width.
    result.setVisible(false);
    return result;
  }
}
