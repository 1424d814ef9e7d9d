/*
 * Loads a preview of a result in the background and installs a viewer component for it. run marks
 * the owner busy, disables the controls and shows a centred loading label. Then, while holding a
 * lock on the owner's data, it calls prepareContent, which turns a String, byte array or Channel
 * into openable content and a viewer class name from ExtensionRegistry. prepareContent then reuses
 * or creates the controller, wires PDF signing hooks and opens the content through applyContent,
 * falling back to the registry's default viewer on failure. Finally run shows the controller, an
 * error or an info message and re-enables the controls.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import pl.com.galmelix.core.env.Environment;
import pl.com.galmelix.core.env.Settings;
import pl.com.galmelix.crypto.common.utils.FileTypeDetector;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.library.gui.OperationMode;
import pl.com.galmelix.crypto.library.gui.actions.ActionHandler;
import pl.com.galmelix.crypto.library.gui.actions.SignatureListener;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.digitalsignature.gui.dialogs.BaseDialog;
import pl.com.galmelix.transport.Channel;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.util.Converter;
import pl.com.galmelix.xml.XmlTransformer;
import pl.com.galmelix.xml.model.SignatureContext;

/**
 * Runs once per load on its own thread; every access to the owner's busy flag, callback, data and
 * controller goes through static ResultPanel accessors.
 */
class PreviewLoader extends Thread
{
  /**
   * Container whose children are replaced by the loaded controller when one exists after loading.
   */
  private JPanel panel = null;


  final ResultPanel owner;
  /**
   * Passed to the callback's setTarget and as the second argument when byte content is opened.
   */
  private String target;


  /**
   * Filled once by the static initializer; entries serve as message keys, lookup prefixes, a
   * charset name, a system property name and temp file name parts.
   */
  private final static String[] strings;

  public PreviewLoader(ResultPanel owner, JPanel panel, int state, String target)
  {
    super();
    this.owner = owner;
    this.panel = panel;
    this.state = state;
    this.target = target;
  }

  @Override
  public void run()
  {
    // The offset is captured before loading and advanced by one only if a dialog is still current
    // at the end.
    int offset = BasePanel.getOffset();
    ResultPanel.getBusy(owner).set(true);
    ResultPanel.getCallback(owner).setControlsEnabled(false);
    JLabel l = new JLabel(MessageManager.getMessage(strings[6]));
    l.setHorizontalAlignment(SwingConstants.CENTER);
    // When embedded, the owner is cleared synchronously on the Swing event thread through
    // ResetTask; otherwise it is cleared directly from this thread.
    if (Environment.isEmbedded())
    {
      try
      {
        SwingUtilities.invokeAndWait(
          new ResetTask(this));
      }
      catch (Exception e)
      {
        // A failed reset is only printed, and loading goes on with whatever the owner still holds.
        e.printStackTrace();
      }
    }
    else
    {
      owner.removeAll();
    }
    owner.add(l);
    owner.updateUI();
    // These dimensions become the controller's size inside prepareContent.
    int width  = l.getWidth();
    int height = l.getHeight();
    // Locking the shared data object makes loaders for the same owner run one after another.
    synchronized (ResultPanel.getData(owner))
    {
      String errorMsg = this.prepareContent(ResultPanel.getData(owner), width, height);
      if (errorMsg != null)
      {
        owner.showError(errorMsg);
      }
      // With a controller, the panel is refilled with it; without one, the error is shown or, on
      // success, an info message.
      if (ResultPanel.getController(owner) != null)
      {
        panel.removeAll();
        panel.add(ResultPanel.getController(owner));
        panel.updateUI();
      }
      else
      {
        if (errorMsg != null)
        {
          owner.showError(errorMsg);
        }
        else
        {
          owner.showInfo(MessageManager.getMessage(strings[4]));
        }
      }
    }
    ResultPanel.getBusy(owner).set(false);
    ResultPanel.getCallback(owner).setControlsEnabled(true);
    if (BaseDialog.getCurrent() != null)
    {
      BasePanel.setState(++offset);
    }
  }

  /**
   * Returns null on success or when viewer setup fails, and a formatted error text only when
   * reading a Channel throws.
   */
  private String prepareContent(Object input, int width, int height)
  {
    ExtensionRegistry auxReg = ExtensionRegistry.getInstance();
    String viewerName = null;
    Channel fileChannel = null;
    if (input instanceof String) 
    {
      viewerName = auxReg.getClassName((String)input);
    }
    else if (input instanceof byte[])
    {
      // Byte input is typed by FileTypeDetector, and the type is joined to a prefix to form the
      // registry key.
      viewerName = auxReg.getClassName(
        strings[2] + 
        FileTypeDetector.detect((byte[])input));
    }
    else if (input instanceof Channel)
    {
      try 
      {
        Channel rc = (Channel)input;
        String extension = "";   //$NON-NLS-1$
        String xslExtension = ""; //$NON-NLS-1$
        boolean schemeMatches = false;
        // The URI fragment names an XSL transformation; the scheme is compared only when a
        // fragment exists, so a null scheme is never read here.
        if ((rc != null) && (rc.getUri() != null)
            && (rc.getUri().getFragment() != null))
        {
          xslExtension = rc.getUri().getFragment();
          schemeMatches = rc.getUri().getScheme()
            .equalsIgnoreCase(strings[0]);
        }
        fileChannel = rc;
        // The extension comes from the header bytes alone and later also chooses the viewer.
        extension = FileTypeDetector.detect(DataReader.readHeader(rc));
        // Buffered channels use their buffer directly when embedded, when the URI is local, or
        // when the extension matches strings[12].
        if (fileChannel.isBuffered()
            && (Environment.isEmbedded()
              || ByteUtils.isLocal(fileChannel.getUri())
              || strings[12].equalsIgnoreCase(extension)))
        {
          if (xslExtension.isEmpty() || schemeMatches)
          {
            input = fileChannel.getBuffer();
          }
          else
          {
            // The transformed XML is re-encoded with the charset named by strings[5]; if transform
            // returns null, input stays the Channel and applyContent opens nothing.
            String xmlContent = XmlTransformer.transform(xslExtension, DataReader.openStream(rc));
            if (xmlContent != null)
            {
              input = xmlContent.getBytes(strings[5]);
            }
          }
        }
        else
        {
          // Every other channel is read fully into memory first.
          byte[] content = DataReader.readData(DataReader.openStream(rc));
          input = content;
          if (strings[9].equalsIgnoreCase(extension))
          {
            // the content is handed over to the viewer as a file removed on exit
            String directory = System.getProperty(strings[15]);
            File tempFH;
            // The file takes the owner's title inside the directory from the system property, or
            // becomes a temp file when there is no title; the viewer then gets a File and a
            // channel to it.
            if (ResultPanel.getTitle(owner) != null)
            {
              tempFH = new File(directory, ResultPanel.getTitle(owner));
            }
            else
            {
              tempFH = File.createTempFile(strings[14], strings[10]);
            }
            FileOutputStream fos = new FileOutputStream(tempFH);
            fos.write((byte[])input);
            fos.close();
            tempFH.deleteOnExit();
            fileChannel = new Channel(tempFH.toURI());
            input = tempFH;
          }
          else
          {
            try
            {
              URI uri = rc.getUri();
              if (uri != null)
              {
                if (uri.getFragment() != null)
                {
                  String ext = uri.getFragment();
                  // A fragment equal to strings[1] triggers conversion of the raw bytes; any
                  // failure here keeps the unconverted bytes.
                  if (ext.equalsIgnoreCase(strings[1]))
                  {
                    input = Converter.convert(content);
                  }
                }
              }
            }
            catch (Exception e)
            {
              // swallow
            }
          }
        }
        viewerName = auxReg.getClassName(strings[8] 
          + extension);
      }
      catch (ProviderException pe)
      {
        pe.printStackTrace();
        // Provider failures show their own message, while for other failures restricted settings
        // replace the exception text with a fixed message.
        return MessageFormat.format(
          MessageManager.getMessage(strings[11]), pe.getMessage());
      }
      catch (Exception e)
      {
        e.printStackTrace();
        String errMsg = null;
        if (Settings.isRestricted()) 
        {
          errMsg = MessageFormat.format(
            MessageManager.getMessage(strings[13]), MessageManager.getMessage(strings[7]));
        }
        else 
        {
          errMsg = MessageFormat.format(
            MessageManager.getMessage(strings[3]), e.getMessage());
        }
        return errMsg;
      }
    }
    // The callback gets a channel when one exists, otherwise the content bytes.
    ResultPanel.getCallback(owner).setTarget(target);
    if (fileChannel != null) 
    {
      ResultPanel.getCallback(owner).setChannel(fileChannel);
    }
    else
    {
      ResultPanel.getCallback(owner).setContent((byte[])input);
    }
    // With no viewer for the type and a nonzero state, the state is forced to 2, the callback's
    // view mode is updated and preview is marked unavailable.
    if (viewerName == null)
    {
      if (this.state != 0)
      {
        this.state = 2;
        ResultPanel.getCallback(owner).setViewMode(this.state);
      }
    }
    if ((viewerName == null) && (this.state != 0))
    {
      ResultPanel.getCallback(owner).setPreviewAvailable(false);
    }
    // State 0 stops here, so no controller is created or changed.
    if (this.state == 0)
    {
      return null;
    }
    if (this.state == 2)
    {
      ResultPanel.setController(owner,
        auxReg.loadClass(ResultPanel.isReadOnly(owner)));
    }
    else
    {
      // An existing controller is kept only if its class name equals viewerName; otherwise it is
      // disposed and a new one is made by reflection, with the default viewer when the class is
      // absent.
      if (ResultPanel.getController(owner) != null)
      {
        if (!(ResultPanel.getController(owner).getClass().getName().equals(viewerName)))
        {
          ResultPanel.getController(owner).dispose();
          ResultPanel.setController(owner, null);
        }
      }
      if (ResultPanel.getController(owner) == null)
      {
        try
        {
          ResultPanel.setController(owner,
            auxReg.createInstance(
              Class.forName(viewerName), ResultPanel.isReadOnly(owner)));
        }
        catch (ClassNotFoundException cnfe)
        {
          ResultPanel.setController(owner,
            auxReg.createDefault(
              ResultPanel.isReadOnly(owner)));
        }
      }
    }
    // A PDF viewer becomes the action handler; only in signing mode, with no context or open
    // enabled, is it wired as a signature listener and given the signature.
    if (ResultPanel.getController(owner) instanceof PdfViewPanel)
    {
      ActionHandler ah 
        = (ActionHandler)ResultPanel.getController(owner);
      ResultPanel.getCallback(owner).setActionHandler(ah);
      SignatureContext ch = ResultPanel.getCallback(owner).getSignatureContext(); 
      if ((ResultPanel.getCallback(owner).getMode() == OperationMode.SIGNING)
          && ((ch == null) || ch.isOpenEnabled()))
      {
        ((PdfViewPanel)ResultPanel.getController(owner)).setCallback(ResultPanel.getCallback(owner));
        ((PdfViewPanel)ResultPanel.getController(owner)).setOpenEnabled(true);
        ResultPanel.getCallback(owner).addSignatureListener(
          (SignatureListener)(PdfViewPanel)ResultPanel.getController(owner));
        ((PdfViewPanel)ResultPanel.getController(owner)).setSignature(
          ResultPanel.getCallback(owner).getSignature());
      }
      else
      {
        ((PdfViewPanel)ResultPanel.getController(owner)).setOpenEnabled(false);
      }
      KeyCertInfo info = ResultPanel.getCallback(owner).getKeyCertInfo();
      // Without a signature context the open flag passed with the key info defaults to true.
      ah.setKeyInfo(info,
        ResultPanel.getCallback(owner).getSignatureContext() != null
          ? ResultPanel.getCallback(owner).getSignatureContext().isOpenEnabled()
          : true);
    }
    // The size is set before content is opened.
    ResultPanel.getController(owner).setSize(width, height);
    try
    {
      this.applyContent(input);
    }
    catch (OutOfMemoryError e)
    {
      ResultPanel.getController(owner).dispose();
      ResultPanel.setController(owner, null);
      System.gc();
      ResultPanel.setController(owner,
        auxReg.createDefault(
          ResultPanel.isReadOnly(owner)));
      try
      {
        this.applyContent(input);
      }
      catch (Exception pe)
      {
        ResultPanel.setController(owner, null);
        owner.removeAll();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      ResultPanel.setController(owner,
        auxReg.createDefault(
          ResultPanel.isReadOnly(owner)));
      try
      {
        this.applyContent(input);
      }
      catch (Exception pe)
      {
        ResultPanel.setController(owner, null);
        owner.removeAll();
      }
    }
    catch (Throwable e)
    {
      ResultPanel.setController(owner, null);
      owner.removeAll();
    }
    return null;
  }

  /**
   * Dispatches on the runtime type of input; a String or File opens by path, bytes open with the
   * target, and any other type opens nothing.
   */
  private void applyContent(Object input)
    throws Exception
  {
    if (input instanceof String)
    {
      ResultPanel.getController(owner).open((String)input);
    }
    else if (input instanceof byte[]) 
    {
      ResultPanel.getController(owner).open((byte[])input, this.target);
    }
    else if (input instanceof File) 
    {
      ResultPanel.getController(owner).open(((File)input).getPath());
    }
  }

  /**
   * View state: 0 leaves the controller untouched, 2 loads through loadClass, and other values
   * choose the viewer by name.
   */
  private int state;

  // builds the string table from its encoded chunks
  static 
  {
    // Fills sixteen slots in two passes, first with key 26 and chunk length 3, then with key 97
    // and chunk length 4. After each chunk, the character that follows gives the next chunk's
    // length.
    String[] decoded = new String[16];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = 3;
    int pos = -1;
    int key = 26;
    while (true)
    {
      pos++;
      decoded[count++] = decode(data.substring(pos, pos + chunkLength), key);
      pos += chunkLength;
      if (pos < dataLength)
      {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (key == 97)
      {
        break;
      }
      data = "";
      dataLength = data.length();
      chunkLength = 4;
      pos = -1;
      key = 97;
    }
    strings = decoded;
  }

  /**
   * Each character is XORed with key ^ mask, where the mask cycles through seven constants by
   * index % 7; the result is interned.
   */
  private static String decode(String chunk, int key) 
  {
    char[] chars = chunk.toCharArray();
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
          mask = 42;
          break;
        case 2:
          mask = 35;
          break;
        case 3:
          mask = 16;
          break;
        case 4:
          mask = 54;
          break;
        case 5:
          mask = 92;
          break;
        default:
          mask = 47;
          break;
      }
      chars[index] = (char)(chars[index] ^ (key ^ mask));
      index++;
    }
    while (index < chars.length);
    return new String(chars).intern();
  }
}
