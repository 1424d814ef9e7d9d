package pl.com.galmelix.ui;

import java.awt.Component;
import java.io.File;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.TableCellRenderer;

import pl.com.galmelix.util.DateTimeHelper;

/**
 * This class creates JLabel components that would be drawn in an instance of 
 * javax.swing.JTable. The label contents are dependent on which column of the table it
 * is drawn in. A (single) instance of this class can act as javax.swing.JTable cell
 * renderer for all table cells, in the same way a single javax.swing.JLabel can act as
 * JList cell renderer for all cells in a JList.
 */

//---------------------------------------------------------------------------------------
public class FileCellRenderer
   implements TableCellRenderer
{

  /** The object that provides the system dependent icons for the file column. */
  private FileSystemView fileSystemView = null;

  /** The border to be used for inserting white space around all labels. */
  private static final Border paddingBorder = BorderFactory.createEmptyBorder(
    0, 4, 0, 4);

//---------------------------------------------------------------------------------------
  public FileCellRenderer()
  {
    JFileChooser lfc = new JFileChooser();
    fileSystemView = lfc.getFileSystemView();
  } //-- constructor

//---------------------------------------------------------------------------------------
/**
 * Gets the table cell renderer component that will be rendered in the cell defined by
 * row and column.
 *
 * @param table the table to which this renderer belongs
 * @param value the value that this renderer is being asked to display
 * @param isSelected Is this cell selected?
 * @param hasFocus Does this cell have the input focus?
 * @param row Which row is this renderer being asked to draw?
 * @param column Which column is this renderer being asked to draw?
 * @return the component that can be used to draw the cell defined by row and column.
 */

  @Override
  public Component getTableCellRendererComponent(JTable table,
                                                 Object value, 
                                                 boolean isSelected, 
                                                 boolean hasFocus, 
                                                 int row, 
                                                 int column)
  {
    File f = null;
  //-----
    if (!(value instanceof File)) 
    {
      throw new IllegalArgumentException(strings[1]);
    } //-- if
    f = (File)value;
    JLabel label = null;
  //-----
    switch (column)
    {
      case (0): //-- filename
        Icon icon = fileSystemView.getSystemIcon(f);
        String fileName = f.getName();
        label = LabelFactory.create(fileName, icon, SwingConstants.LEFT, 
          paddingBorder);
        break;
      case (1): //-- size
        long fileSize = f.length();
        label = LabelFactory.create(Long.toString(fileSize), SwingConstants.RIGHT, 
          paddingBorder);
        break;
      case (2): //-- modification date
        Date date = new Date(f.lastModified());
        String fileDate = DateTimeHelper.toString(date, strings[0]);
        label = LabelFactory.create(fileDate, SwingConstants.CENTER, paddingBorder);
        break;
      default:
        break;
    } //-- switch
    if (isSelected) 
    {
      label.setForeground(table.getSelectionForeground());
      label.setBackground(table.getSelectionBackground());
    }
    else 
    {
      label.setForeground(table.getForeground());
      label.setBackground(table.getBackground());
    } //-- if ... else
    return label;
  } //-- getTableCellRendererComponent

  // Constants
  private static final String[] strings;
  static
  {
  //-- Decodes the string table used by this class.
    String[] decoded = new String[2];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = '\020';
    int offset = -1;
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
            mask = 54;
            break;
          case 1:
            mask = 47;
            break;
          case 2:
            mask = 108;
            break;
          case 3:
            mask = 8;
            break;
          case 4:
            mask = 108;
            break;
          case 5:
            mask = 80;
            break;
          default:
            mask = 48;
            break;
        } //-- switch
        chars[index] ^= (char)(66 ^ mask);
        index++;
      }
      while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      offset += chunkLength;
      if (offset >= dataLength)
      {
        break;
      } //-- if
      chunkLength = data.charAt(offset);
    } // -- while
    strings = decoded;
  } // -- static

}
