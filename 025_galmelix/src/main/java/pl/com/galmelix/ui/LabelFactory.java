package pl.com.galmelix.ui;

import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * This class provides methods that are used to create and configure instances of 
 * javax.swing.JLabel.
 */

//---------------------------------------------------------------------------------------
public class LabelFactory
{
  
  private LabelFactory()
  {

  } //-- constructor
  
//---------------------------------------------------------------------------------------
/**
 * Creates a new label component with the specified text and border.
 * 
 * @param text the label text.
 * @param border the label border.
 * @return the new label.
 */

  public static JLabel create(String text, Border border)
  {
    Icon icon = null;
  //-----
    return (create(text, icon, border));
  } //-- create

//---------------------------------------------------------------------------------------
/**
 * Creates a new label component with the specified text and icon.
 * 
 * @param text the label text.
 * @param icon the label icon.
 * @return the new label.
 */

  public static JLabel create(String text, Icon icon)
  {
    Border border = null;
  //-----
    return (create(text, icon, SwingConstants.LEADING, border)); 
  } //-- create

//---------------------------------------------------------------------------------------
/**
 * Creates a new label component with the specified text, icon and border.
 * 
 * @param text the label text.
 * @param icon the label icon.
 * @param border the label border.
 * @return the new label.
 */

  public static JLabel create(String text, Icon icon, Border border)
  {
    return (create(text, icon, SwingConstants.LEADING, border)); 
  } //-- create
  
//---------------------------------------------------------------------------------------
/**
 * Creates a new label component with the specified text, alignment and border.
 * 
 * @param text the label text.
 * @param alignment the label alignment.
 * @param border the label border.
 * @return the new label.
 */

  public static JLabel create(String text, int alignment, Border border)
  {
    Icon icon = null;
  //-----
    return create(text, icon, alignment, border);
  } //-- create

//---------------------------------------------------------------------------------------
/**
 * Creates a new label component with the specified text, icon, alignment and border.
 * 
 * @param text the label text.
 * @param icon the label icon.
 * @param alignment the label alignment.
 * @param border the label border.
 * @return the new label.
 */

  public static JLabel create(String text, Icon icon, int alignment, Border border)
  {
    JLabel label = new JLabel(text, icon, alignment);
    label.setBorder(border);
    return label;
  } //-- create

//---------------------------------------------------------------------------------------
/**
 * Creates a new label component with the specified text and font style.
 * 
 * @param text the label text.
 * @param fontStyle the font style for the label text.
 * @return the new label.
 */

  public static JLabel create(String text, int fontStyle)
  {
    Icon icon = null;
    Border border = null;
  //-----
    return create(text, icon, border, fontStyle);
  } //-- create

//---------------------------------------------------------------------------------------
/**
 * Creates a new label component with the specified text, border and font style.
 * 
 * @param text the label text.
 * @param border the label border.
 * @param fontStyle the font style for the label text.
 * @return the new label.
 */

  public static JLabel create(String text, Border border, int fontStyle)
  {
    Icon icon = null;
  //-----
    return create(text, icon, border, fontStyle);
  } //-- create

//---------------------------------------------------------------------------------------
/**
 * Creates a new label component with the specified text, icon and font style.
 * 
 * @param text the label text.
 * @param icon the label icon.
 * @param fontStyle the font style for the label text.
 * @return the new label.
 */

  public static JLabel create(String text, Icon icon, int fontStyle)
  {
    Border border = null;
  //-----
    return create(text, icon, border, fontStyle);
  } //-- create

//---------------------------------------------------------------------------------------
/**
 * Creates a new label component with the specified text, icon, border and font style.
 * 
 * @param text the label text.
 * @param icon the label icon.
 * @param border the label border.
 * @param fontStyle the font style for the label text.
 * @return the new label.
 */

  public static JLabel create(String text, Icon icon, Border border, int fontStyle)
  {
    return create(text, icon, SwingConstants.LEADING, border, fontStyle);
  } //-- create

//---------------------------------------------------------------------------------------
/**
 * Creates a new label component with the specified text, icon, alignment, border and
 * font style. The new label will be vertically centered.
 * 
 * @param text the label text.
 * @param icon the label icon.
 * @param horizontalAlignment the label alignment.
 * @param border the label border.
 * @param fontStyle the font style for the label text
 * @return the new label.
 */

  public static JLabel create(String text, Icon icon, int horizontalAlignment, 
    Border border, int fontStyle) 
  {
    JLabel label = new JLabel(text, icon, horizontalAlignment);
    label.setBorder(border);
    Font labelFont = label.getFont();
    labelFont = labelFont.deriveFont(fontStyle);
    label.setFont(labelFont);
    return label;
  } //-- create

//---------------------------------------------------------------------------------------
/**
 * Creates a new label with the specified text and font. The new label will be
 * vertically centered.
 * 
 * @param text the label text.
 * @param font the label font.
 * @return the new label.
 */

  public static JLabel create(String text, Font font)
  {
    Icon icon = null;
    Border border = null;
  //-----
    return create(text, icon, border, font);
  } //-- create

//---------------------------------------------------------------------------------------
/**
 * Creates a new label with the specified text, border and font. The new label will be
 * vertically centered.
 * 
 * @param text the label text.
 * @param border the label border.
 * @param font the label font.
 * @return the new label.
 */

  public static JLabel create(String text, Border border, Font font)
  {
    Icon icon = null;
  //-----
    return create(text, icon, border, font);
  } //-- create
  
//---------------------------------------------------------------------------------------
/**
 * Creates a new label with the specified text, icon and font. The new label will be
 * vertically centered.
 * 
 * @param text the label text.
 * @param icon the label icon.
 * @param font the label font.
 * @return the new label.
 */

  public static JLabel create(String text, Icon icon, Font font)
  {
    Border border = null;
  //-----
    return create(text, icon, border, font);
  } //-- create

//---------------------------------------------------------------------------------------
/**
 * Creates a new label with the specified text, icon, border and font. The new label 
 * will be vertically centered.
 * 
 * @param text the label text.
 * @param icon the label icon.
 * @param border the label border.
 * @param font the label font.
 * @return the new label.
 */

  public static JLabel create(String text, Icon icon, Border border, Font font)
  {
    return create(text, icon, SwingConstants.LEADING, border, font);
  } //-- create

//---------------------------------------------------------------------------------------
/**
 * Creates a new label with the specified text, icon, border and font.
 * 
 * @param text the label text.
 * @param icon the label icon.
 * @param horizontalAlignment the label horizontal alignment.
 * @param border the label border.
 * @param font the label font.
 * @return the new label.
 */

  public static JLabel create(String text, Icon icon, int horizontalAlignment, 
    Border border, Font font)
  {
    JLabel label = new JLabel(text, icon, horizontalAlignment);
    label.setBorder(border);
    label.setFont(font);
    return label;
  } //-- create

}
