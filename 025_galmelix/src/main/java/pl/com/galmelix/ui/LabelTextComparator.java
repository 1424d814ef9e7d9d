package pl.com.galmelix.ui;

import java.util.Comparator;

import javax.swing.JLabel;

/**
 * This class provides a comparison method that compares JLabel components by using their 
 * text contents. 
 */

//---------------------------------------------------------------------------------------
public class LabelTextComparator
   implements Comparator<JLabel>
{

  @Override
  public int compare(JLabel label1, JLabel label2)
  {
    String value1 = label1.getText();
    String value2 = label2.getText();
    return value1.compareTo(value2);
  } //-- compare

}
