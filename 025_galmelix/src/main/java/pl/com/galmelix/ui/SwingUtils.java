package pl.com.galmelix.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import pl.com.galmelix.util.StringUtils;
import pl.com.galmelix.util.ParameterValidator;

/**
 * This class provides a number of static methods for working with Swing user interface
 * components and related classes.
 */

//---------------------------------------------------------------------------------------
public class SwingUtils
{
  
  private SwingUtils()
  {

  } //-- constructor
  
//---------------------------------------------------------------------------------------
/**
 * Sets the specified column in the specified table to the specified width.
 *
 * @param table the table to be configured.
 * @param index the index of the column to be configured.
 * @param width the width in pixels of the column.
 */

  public static void configureTable(JTable table, int index, int width)
  {
    ParameterValidator.assertNotNull(strings[18], table);
    ParameterValidator.assertRange(strings[8], index, 0, Integer.MAX_VALUE);
    ParameterValidator.assertRange(strings[1], width, 0, Integer.MAX_VALUE);
  //-----
    TableColumnModel model = table.getColumnModel();
    TableColumn column = model.getColumn(index);
    setColumnWidth(column, width);
  } //-- configureTable
  
//---------------------------------------------------------------------------------------
/**
 * Sets the width of the specified table column.
 *
 * @param column the column to be configured.
 * @param width the desired width for the column.
 */

  public static void setColumnWidth(TableColumn column, int width)
  {
    ParameterValidator.assertNotNull(strings[27], column);
    ParameterValidator.assertRange(strings[16], width, 0, Integer.MAX_VALUE);
  //-----
    column.setResizable(false);
    column.setWidth(width);
    column.setMinWidth(width);
    column.setMaxWidth(width);
    column.setPreferredWidth(width);
  } //-- setColumnWidth
  
//---------------------------------------------------------------------------------------
/**
 * Sets the size of a Swing component to a fixed size. This is done by first calling 
 * setSize() and then setting the preferred, minimum and maximum sizes to the specified 
 * size.
 *
 * @param component the component whose size is to be set.
 * @param size the fixed size for the component.
 */

  public static void setFixedSize(Component component, Dimension size)
  {      
    ParameterValidator.assertNotNull(strings[39], component);
    ParameterValidator.assertNotNull(strings[4], size);
  //-----
    component.setSize(size);
    component.setPreferredSize(size);
    component.setMinimumSize(size);
    component.setMaximumSize(size);
  } //-- setFixedSize

//---------------------------------------------------------------------------------------
/**
 * Expand all rows of the specified tree.
 *
 * @param tree the tree to be expanded.
 */

  public static void expandAllRows(JTree tree)
  {
    ParameterValidator.assertNotNull(strings[20], tree);
    for (int i = 0; i < tree.getRowCount(); i++)
    {
      tree.expandRow(i);
    } //-- for
  } //-- expandAllRows

//---------------------------------------------------------------------------------------
/**
 * Creates a new color object from a string representation.
 *
 * @param string the string containing the color components.
 */

  public static Color parseColor(String string)
  {
    Color color = null;
    int radix = 16;
    if (string != null && string.length() == 7)
    {
      String redValue = string.substring(1, 3);
      String greenValue = string.substring(3, 5);
      String blueValue = string.substring(5, 7);
      int red = Integer.valueOf(redValue, radix);
      int green = Integer.valueOf(greenValue, radix);
      int blue = Integer.valueOf(blueValue, radix);
      color = new Color(red, green, blue);
    } //-- if
    return color;
  }
  
//---------------------------------------------------------------------------------------
/**
 * Transforms a color object into its string representation.
 *
 * @param color the color to be transformed.
 */

  public static String toHexString(Color color)
  {
    String result = null;
  //-----
    if (color == null) 
    {
      return result;
    } //-- if
    int red = color.getRed();
    int green = color.getGreen();
    int blue = color.getBlue();
    String rs = Integer.toHexString(red);
    String gs = Integer.toHexString(green);
    String bs = Integer.toHexString(blue);
    char pad = '0';
    StringBuilder buf = new StringBuilder("");
  // add minimum of two hex digits for each color component
    buf.append(StringUtils.leftPad(rs, 2, pad));
    buf.append(StringUtils.leftPad(gs, 2, pad));
    buf.append(StringUtils.leftPad(bs, 2, pad));
    result = buf.toString();
    return result;
  } //-- toHexString

//---------------------------------------------------------------------------------------
/**
 * Installs user interface defaults for Swing.
 */

  public static void installUiDefaults()
  {
    UIManager.put(strings[35], strings[42]);
    UIManager.put(strings[12], strings[23]);
    UIManager.put(strings[2], strings[19]);
    UIManager.put(strings[28], strings[32]);
    UIManager.put(strings[31], strings[36]);
    UIManager.put(strings[0], strings[26]);
    UIManager.put(strings[21], strings[3]);
    UIManager.put(strings[11], strings[14]);
    UIManager.put(strings[37], strings[30]);
    UIManager.put(strings[13], strings[43]);
    UIManager.put(strings[40], strings[9]);
    UIManager.put(strings[6], strings[5]);
    UIManager.put(strings[34], strings[10]);
    UIManager.put(strings[29], strings[22]);
    UIManager.put(strings[25], strings[41]);
    UIManager.put(strings[24], strings[17]);    
    UIManager.put(strings[38], strings[30]);
    UIManager.put(strings[15], strings[43]);
    UIManager.put(strings[33], strings[7]);
  } //-- installUiDefaults

  // Constants
  private static final String[] strings;
  static
  {
  //-- Decodes the string table used by this class; it is stored in two parts.
    String[] decoded = new String[44];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = '\032';
    int offset = -1;
    int seed = 123;
    boolean secondPart = false;
    while (true)
    {
      offset++;
      char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
          case 0:
            mask = 112;
            break;
          case 1:
            mask = 106;
            break;
          case 2:
            mask = 92;
            break;
          case 3:
            mask = 55;
            break;
          case 4:
            mask = 11;
            break;
          case 5:
            mask = 32;
            break;
          default:
            mask = 61;
            break;
        } //-- switch
        chars[index] ^= (char)(seed ^ mask);
        index++;
      }
      while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      offset += chunkLength;
      if (offset < dataLength)
      {
        chunkLength = data.charAt(offset);
        continue;
      } //-- if
      if (secondPart)
      {
        break;
      } //-- if
      secondPart = true;
      data = "";
      dataLength = data.length();
      chunkLength = '\f';
      offset = -1;
      seed = 122;
    } //-- while
    strings = decoded;
  } //-- static
}
