package pl.com.galmelix.ui;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

import javax.swing.JFrame;
import pl.com.galmelix.util.ParameterValidator;


/**
 * Displays a splash window with a picture in it.
 */

//---------------------------------------------------------------------------------------
public class SplashFrame
  extends JFrame
{

  /** Auxiliary long value to assist with object serialization. */
  private static final long serialVersionUID = 4186325335650960622L;
  
  /** The image to be displayed in the splash window. */
  private Image image = null;
  
  /** The duration of the splash window image display in milliseconds. */
  private int delay = 0;
  
  /** Used for image tracking. */
  private MediaTracker tracker;
  
  /** Image observer used in image loading. */
  private static final ImageObserver observer = null;

//---------------------------------------------------------------------------------------
/**
 * Creates a new frame that can display a bitmap image in a splash window.
 *
 * @param splashImage the image to be displayed in the splash window.
 * @param delay the duration of the splash window display in milliseconds.
 */

  public SplashFrame(Image splashImage, int delay)
  {  
    ParameterValidator.assertNotNull(strings[0], splashImage);
  //-----
    this.image = splashImage;
    this.delay = delay;
  } //-- constructor

//---------------------------------------------------------------------------------------
/**
 * Shows the splash window.
 */

  public void showSplash()
  {
    tracker = new MediaTracker(this);
    int width = image.getWidth(observer);
    int height = image.getHeight(observer);
    setSize(width, height);  
  //-- Get the screen size.
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension screenSize = toolkit.getScreenSize();
    Rectangle bounds = getBounds();
  //-- Center the splash window on the screen.
    setLocation((screenSize.width - bounds.width) / 2,
          (screenSize.height - bounds.height) / 2);
  //-- Load image and track loading progress.
    int id = 0;
    tracker.addImage(image, id);
    try 
    {
      tracker.waitForID(id);
    } 
    catch (InterruptedException ex) 
    {
      System.out.println(strings[1]);
    } //-- try ... catch
  //-- Display splash.
    SplashWindow splashWindow = new SplashWindow(this, this, image);
  //-- Wait during display period.
    try 
    {
      Thread.sleep(delay);
    } 
    catch (InterruptedException ex) 
    {
      System.out.println(ex);
    } //-- try ... catch
  //-- Close splash window after specified delay.
    splashWindow.dispose();
    dispose();
  } //-- showSplash

//---------------------------------------------------------------------------------------
/**
 * Gets the image observer used during image loading.
 *
 * @return the image observer used during image loading.
 */

  static ImageObserver getObserver()
  {
    return observer;
  } //-- getObserver

  // Constants
  private static final String[] strings;
  static
  {
  //-- Decodes the string table used by this class.
    String[] decoded = new String[2];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = '\005';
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
            mask = 111;
            break;
          case 1:
            mask = 108;
            break;
          case 2:
            mask = 106;
            break;
          case 3:
            mask = 77;
            break;
          case 4:
            mask = 50;
            break;
          case 5:
            mask = 115;
            break;
          default:
            mask = 33;
            break;
        } //-- switch
        chars[index] ^= (char)(49 ^ mask);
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
