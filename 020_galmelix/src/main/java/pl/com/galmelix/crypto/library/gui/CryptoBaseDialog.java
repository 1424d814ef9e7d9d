/*
 * Abstract Swing dialog base for signature and crypto wizards, keeping the shared state: selected
 * key certificates, qualification flags, layout values, the payload, and the output stamp. All
 * view work is left abstract for subclasses. Window events and busy changes go to the
 * SignatureController, which also receives PDF log text through write, so the controller must be
 * set before the dialog opens. The static providers array switches several methods between passing
 * values through (when set) and applying defaults (when null). A static label table built at class
 * load supplies the file-name marker and prefix, the command, the property key and the message
 * key.
 */
package pl.com.galmelix.crypto.library.gui;

import com.lowagie.text.Rectangle;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pl.com.galmelix.crypto.common.utils.FileNames;
import pl.com.galmelix.crypto.library.gui.callbacks.KeyInfoCallback;
import pl.com.galmelix.crypto.library.gui.callbacks.PdfWriterCallback;
import pl.com.galmelix.crypto.library.gui.output.SignatureController;
import pl.com.galmelix.crypto.library.gui.output.SignatureStateListener;
import pl.com.galmelix.crypto.library.gui.panels.OperationPanel;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.interfaces.CryptoDialog;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;
import pl.com.galmelix.digitalsignature.dialogs2.DialogFactory;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.util.swing.ComponentTreeCellRenderer;

/**
 * Implements PdfWriterCallback only so that PDF text output can be forwarded to the controller's
 * log.
 */
public abstract class CryptoBaseDialog extends JDialog implements CryptoDialog, PdfWriterCallback {

  private static final long serialVersionUID = -3978440681632819329L;

  //-----------------------------------------------------------------------------------------------DATA

  private static Window parentWindow;

  /**
   * Receives the first key certificate whenever setFirstKeyInfo is called.
   */
  private KeyInfoCallback dialogListener = null;

  /**
   * Panel object kept for subclasses and callers; this class only stores and returns it.
   */
  protected SignatureStateListener dialogPanel = null;
  /**
   * Starts as OTHER until a caller sets a different mode.
   */
  private DialogMode mode = DialogMode.OTHER;

  /** Flag indicated busy state.*/
  private boolean busy = false;

  /* GUI elements - tree */
  protected JTree tree;
  protected OperationPanel treeRenderer;

  /**
   * Stored here for subclasses; no method in this class reads it.
   */
  protected boolean saveEnabled = false;

  /**
   * Whether the first key is required to be qualified; hasFirstQualifiedKey reads it, together
   * with firstKeyInfo, when no providers are set.
   */
  protected boolean firstQualified = false;
  protected boolean secondQualified = false;

  /* layout values */
  protected int paddingTop = 0;
  /**
   * All layout values stay 0 until setLayoutValues is called.
   */
  protected int paddingLeft = 0;
  protected int paddingBottom = 0;
  protected int paddingRight = 0;
  protected int gapX = 0;
  protected int gapY = 0;
  protected int extraWidth = 0;

  /**
   * setLayoutValues does not touch these three spacing fields, so they keep 0 unless assigned
   * elsewhere.
   */
  protected int spacingTop = 0;
  protected int spacingBottom = 0;
  protected int spacingSide = 0;

  /** GUI controller.*/
  protected SignatureController controller;

  /** First selected key certificate.*/
  protected KeyCertInfo firstKeyInfo = null;
  /** Second selected key certificate.*/
  protected KeyCertInfo secondKeyInfo = null;

  /**
   * Named action codes 0 to 2; toKeyIndex also accepts higher numeric codes.
   */
  public static final int ACTION_NONE = 0;
  public static final int ACTION_FIRST = 1;
  public static final int ACTION_SECOND = 2;

  /** Dialog title.*/
  protected String title;

  /** Signature information.*/
  protected SignatureWrapper signature = null;

  /** Output file name.*/
  protected String outputName = null;

  /** Input file name.*/
  protected String inputName = null;

  /**
   * When non-null, buildOutputName returns this as the file name instead of generating one.
   */
  String stamp;

  /**
   * Input data that buildOutputName and saveToFile read; it must be set before either is called,
   * since both dereference it.
   */
  TransportData payload;

  /**
   * Transport target kept for callers through getWriter and setWriter; no other method here uses
   * it.
   */
  TransportSource writer;

  /**
   * Static, so one array is shared by every dialog; the static block sets it to null at class
   * load.
   */
  private static BaseDialog[] providers;

  //-------------------------------------------------------------------------------------------GET/SET

  public static Window getParentWindow() {
    return CryptoBaseDialog.parentWindow;
  }

  public static void setParentWindow(Window parentWindow) {
    CryptoBaseDialog.parentWindow = parentWindow;
  }

  public KeyInfoCallback getDialogListener() {
    return dialogListener;
  }

  public void setDialogListener(KeyInfoCallback dialogListener) {
    this.dialogListener = dialogListener;
  }

  @Override
  public void write(String text, Rectangle rectangle, int flags) {
    // Forwards straight to the controller, so a PDF write before setController fails.
    this.controller.log(text, rectangle, flags);
  }

  public DialogMode getMode() {
    return mode;
  }

  public void setMode(DialogMode mode) {
    this.mode = mode;
  }

  public KeyCertInfo getFirstKeyInfo() {
    return firstKeyInfo;
  }

  public TransportSource getWriter() {
    return writer;
  }

  public void setWriter(TransportSource writer) {
    this.writer = writer;
  }

  public void setController(SignatureController controller) {
    this.controller = controller;
  }

  //---------------------------------------------------------------------------------------CONSTRUCTOR

  public CryptoBaseDialog() {
    super();
    // Both constructors end in initialize, so every instance gets its tree and listeners before
    // any subclass code runs.
    initialize();
  }

  public CryptoBaseDialog(Frame owner) {
    super(owner);
    initialize();
  }

  private void initialize() {
    // Starts with Swing's default tree model; setTreeModel later replaces both renderer and model.
    this.tree = new JTree();

    // Swing does not hide or dispose the dialog on close; the window listener forwards the request
    // to controller.dialogClosing instead.
    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    // The listener gets this dialog; the static dispatch methods below are package-level bridges
    // to the private handlers.
    addWindowListener(new DialogWindowListener(this));

    addComponentListener(new DialogComponentListener(this));
  }

  private void onWindowClosing(WindowEvent e) {
    this.controller.dialogClosing();

  }

  private void onWindowOpened(WindowEvent e) {
    // Hands the controller whatever root the tree model holds when the window opens, so
    // setTreeModel must come first for a custom root.
    this.controller.dialogOpened(this.tree.getModel().getRoot());
  }

  /**
   * Package-private abstract, so only subclasses in this package can implement it.
   */
  abstract void onComponentEvent(ComponentEvent e);

  //--------------------------------------------------------------------------------------GET/SET/IS

  public void setFirstKeyInfo(KeyCertInfo firstKeyInfo) {
    // The key is stored before the listener is called, so a listener reading getFirstKeyInfo sees
    // the new value.
    this.firstKeyInfo = firstKeyInfo;
    if (getProviders() != null ||
            dialogListener != null) {
      dialogListener.accept(firstKeyInfo);
    }
  }

  public void setSecondKeyInfo(KeyCertInfo secondKeyInfo) {
    this.secondKeyInfo = secondKeyInfo;
  }

  public void setSaveEnabled(boolean saveEnabled) {
    this.saveEnabled = saveEnabled;
  }

  public void setFirstQualified(boolean firstQualified) {
    this.firstQualified = firstQualified;
  }

  public boolean isFirstQualified() {
    return firstQualified;
  }

  /**
   * With no providers: true when qualification is not required; otherwise true only if a first key
   * exists and its getQualified value is non-null. For example, firstQualified true and
   * firstKeyInfo null gives false. With providers set, it returns the flag itself.
   */
  public boolean hasFirstQualifiedKey() {
    if (getProviders() == null) {
      if (!firstQualified) {
        return true;
      }
      if (firstKeyInfo != null) {
        if (firstKeyInfo.getQualified() != null) {
          return true;
        }
      }
      return false;
    }
    return firstQualified;
  }

  /**
   * Same rule as hasFirstQualifiedKey, applied to the second key and its flag.
   */
  public boolean hasSecondQualifiedKey() {
    if (getProviders() == null) {
      if (!secondQualified) {
        return true;
      }
      if (secondKeyInfo != null) {
        if (secondKeyInfo.getQualified() != null) {
          return true;
        }
      }
      return false;
    }
    return secondQualified;
  }

  public boolean isSecondQualified() {
    return secondQualified;
  }

  public void setSecondQualified(boolean secondQualified) {
    this.secondQualified = secondQualified;
  }

  public abstract void refreshView();

  public abstract void clearView();

  public abstract void resetView();

  /** Sets busy flag.*/
  public void setBusy(boolean busy) {
    // Stores the flag before telling the controller, which must already be set.
    this.busy = busy;
    this.controller.setBusy(busy);
  }

  /** Checks busy flag.*/
  public boolean isBusy() {
    return busy;
  }

  //----------------------------------------------------------------------------------PUBLIC METHODS

  public abstract void onFinish();

  public abstract void showStep(int stepId);

  public abstract void hideStep(int stepId);

  //------------------------------------------------------------------------------------SET INTERNALS

  /** Initializes tree elements (nodes model and renderer). */
  public void setTreeModel(ComponentTreeCellRenderer treeRenderer,
                           DefaultTreeModel treeModel) {
    // The renderer is installed before the model and the root is made visible, so the first paint
    // after the model change uses the new renderer.
    this.tree.setCellRenderer(treeRenderer);
    this.tree.setRootVisible(true);
    this.tree.setModel(treeModel);
  }

  /**
   * Parameter order differs from the field order (left, gapX, bottom, gapY, top, right,
   * extraWidth), so callers must pass values in exactly this sequence.
   */
  public void setLayoutValues(int paddingLeft, int gapX, int paddingBottom,
                              int gapY, int paddingTop, int paddingRight,
                              int extraWidth) {
    this.paddingLeft = paddingLeft;
    this.gapX = gapX;

    this.paddingBottom = paddingBottom;
    this.gapY = gapY;

    this.paddingTop = paddingTop;

    this.paddingRight = paddingRight;

    this.extraWidth = extraWidth;
  }


  //----------------------------------------------------------------------------------------MANIPULATE

  public abstract void setButtonsEnabled(boolean enabled);

  public abstract void showMessage(final String message);

  public abstract void setOkEnabled(boolean enabled);

  public abstract void setCancelEnabled(boolean enabled);

  public abstract void setNextEnabled(boolean enabled);

  public abstract void setBackEnabled(boolean enabled);

  public abstract void showError(final String errorMessage);

  public abstract boolean isReady();

  public abstract boolean isDataValid();

  //----------------------------------------------------------------------------------------PROGBAR

  public abstract void showProgress(final String label,
                                    final int position);

  public abstract void setStatus(final String label);

  public abstract int getProgress();

  public abstract void setMaxProgress(int maxValue);

  //--------------------------------------------------------------------------------------TREEPANEL

  public abstract void setTreeVisible(boolean isVisible);

  public abstract void updateTree();

  public abstract void setContentPanel(JPanel panel);

  public abstract void showContent();

  public abstract void showDialog(boolean isOk, boolean isError,
                                  String icon, String title);

  public abstract void showDialogDetailed(boolean isOk, boolean isError,
                                          String icon, boolean errors,
                                          boolean isDetailed, String title);

  public abstract void showList(String title, List<String> list, String icon);

  public abstract void showListOther(String title,
                                     List<String> list,
                                     String icon);

  public abstract void showConfirm(boolean isInfo,
                                   String icon, String message);

  public abstract void setHeader(String message);

  public abstract void showProgressDone();

  public abstract void hideProgress();

  public abstract void clearTree();

  public abstract void setNodes(TreeNode[] nodes);

  public abstract void selectPath(TreePath firstPath, Object userObject);

  public abstract void refreshTree();

  /**
   * With no providers and a payload path, the label marker is inserted into the path and returned
   * at once, skipping suffix detection and the stamp. With no path, the stamp is used if set;
   * otherwise a label prefix, the current millisecond time and the detected format suffix are
   * joined. For example, prefix P, time 12345 and suffix S give P12345S. With providers set, the
   * stamp is returned even if null.
   */
  protected String buildOutputName() {
    String name =
        payload.getPath() ;
    BaseDialog[] activeProviders = getProviders();
    String suffix;
    if (activeProviders != null) {
      suffix = name;
    } else if (name != null) {
      String marker = labels[0];

      int position = name.lastIndexOf(
          "");
      if (position >= 0) {
        return name.substring(0, position) + marker +
            name.substring(position);
      }
      return name + marker;
    } else {
      suffix = "";
    }
    // A failure to detect the payload format leaves suffix as it was, so name generation still
    // produces a name.
    try {
      suffix =
              FileNames.suffixFor(DataReader.readFormat(payload));
    } catch (Exception e) {
      // ignore decoding error, keep previous value
    }

    String fileName = stamp;
    if (activeProviders == null &&
            fileName == null) {
      String prefix = labels[1];
      fileName =  prefix + new GregorianCalendar().getTime().getTime();

      if (suffix != null) {
        fileName += "" +
                suffix;

      }
    }
    return fileName;
  }

  /** Sets input data.
   * @param input Input data. */
  public void setPayloadBytes(byte[] input) {
    // Wraps the bytes in a new TransportData, replacing any earlier payload.
    this.payload = new TransportData(input);
  }

  public void setPayload(TransportData input) {
    this.payload = input;
  }

  public void setStamp(String stamp) {
    this.stamp =
        stamp;
  }

  /**
   * Streams the payload into the given file and always tries to close the stream. A close error is
   * swallowed, so an exception from opening or writing is the one the caller sees.
   */
  protected void saveToFile(File file)
          throws TransportException, ProviderException, IOException {
        BaseDialog[] activeProviders = getProviders();

    InputStream dataStream = null;
    try {
      dataStream = DataReader.openStream(payload);
      DataWriter.writeToFile(file, dataStream);
    } finally {
      if (activeProviders != null ?
              true :
              dataStream != null) {
        try {
          dataStream.close();
        } catch (Exception e) {
          // ignore close error
        }
      }
    }
  }

  /** Sets signature information. */
  public void setSignature(SignatureWrapper signature) {
    this.signature = signature;
  }

  /**
   * With providers set, the code is returned unchanged. Otherwise, codes 0 to 4, 6, 7, 9 and 10
   * map to OperationPanel indices, for example 9 to encryptIndex. Any other code, such as 5, 8 or
   * a negative one, gives -1.
   */
  protected int toKeyIndex(int action) {
    BaseDialog[] activeProviders = getProviders();
    if (activeProviders != null) {
      return action;
    }
    switch (action) {
      case 0:
        action = OperationPanel.signIndex;
        break;
      case 1:
        action = OperationPanel.verifyIndex;
        break;
      case 2:
        action = OperationPanel.keyIndex;
        break;
      case 3:
        action = OperationPanel.certIndex;
        break;
      case 4:
        action = OperationPanel.optionalIndex;
        break;
      case 6:
        action = OperationPanel.paramIndex;
        break;
      case 7:
        action = OperationPanel.exportIndex;
        break;
      case 9:
        action = OperationPanel.encryptIndex;
        break;
      case 10:
        action = OperationPanel.decryptIndex;
        break;
      default:
        action = -1;
        break;
    }
    return action;
  }

  /** Sets output file name. */
  public void setOutputName(String outputName) {
    this.outputName = outputName;
  }

  public void setInputName(String inputName) {
    this.inputName = inputName;
  }

  public void setDialogTitle(String title) {
    this.title = title;
  }

  protected void scheduleUpdate() {
    // Queues a ViewUpdateTask on the Swing event thread, so this method can be called from worker
    // threads.
    SwingUtilities.invokeLater(new ViewUpdateTask(this, this));
  }

  //------------------------------------------------------------------------------------------ACTIONS

  protected void openFile() {
    try {

      Properties props = System.getProperties();
      // The directory comes from the system property named by a label, and the generated name is
      // appended with no separator added.
      String temp = props.getProperty(labels[3]) + this.buildOutputName();
      File parent = new File(temp);

      this.saveToFile(parent);

      List<String> command = new ArrayList<String>();
      // The label command is split on whitespace into separate arguments, and the saved file path
      // is added last, so the path is passed as one argument even if it contains spaces.
      StringTokenizer tokens = new StringTokenizer(labels[2]);
      while (tokens.hasMoreTokens()) {
        command.add(tokens.nextToken());
      }
      command.add(temp);

      // The process is started but not waited on; its exit status and output are ignored.
      Runtime.getRuntime().exec(command.toArray(new String[command.size()]));
    } catch (Exception e) {
      // Any failure in saving or launching shows a message dialog titled by a label-keyed message
      // and carrying the exception text.
      DialogFactory.createMessageDialog(this,
              MessageManager.getMessage(labels[4]),
              e.getMessage()).setVisible(true);
      e.printStackTrace();
    }
  }

  public SignatureStateListener getDialogPanel() {
    return dialogPanel;
  }

  /**
   * Does nothing in this class.
   */
  public void setDetailed(boolean b) {}

  public void setDialogPanel(SignatureStateListener dialogPanel) {
    this.dialogPanel = dialogPanel;
  }

  /**
   * Changing this affects every dialog at once, since the flag logic, the naming and the index
   * mapping all check it.
   */
  public static void setProviders(BaseDialog[] providers) {
    CryptoBaseDialog.providers = providers;
  }

  public static BaseDialog[] getProviders() {
    return CryptoBaseDialog.providers;
  }

  static void dispatchWindowClosing(CryptoBaseDialog dialog, WindowEvent e) {
    dialog.onWindowClosing(e);
  }

  static void dispatchWindowOpened(CryptoBaseDialog dialog, WindowEvent e) {
    dialog.onWindowOpened(e);
  }

  /**
   * Five entries, filled once by the static block: 0 is the name marker, 1 the name prefix, 2 the
   * open command, 3 the directory property key, and 4 the error message key.
   */
  private static final String[] labels;

  // decodes the label strings
  static {
    // Runs at class load, so providers and parentWindow are null before any dialog exists, and
    // labels is complete before any instance uses it.
    String[] decoded = new String[5];
    int count = 0;
    setProviders(null);
    String[] sources = {"", ""};
    int[] firstLengths = {8, 14};
    int[] keys = {6, 55};
    int[] mask = {41, 87, 96, 14, 123, 100, 65};
    // Each of the two sources is walked in chunks. The first chunk length comes from firstLengths,
    // and each character is XORed with the pass key combined with a seven-entry cycling mask, then
    // interned and stored in order.
    for (int pass = 0; pass < sources.length; pass++) {
      String source = sources[pass];
      int sourceLength = source.length();
      int chunkLength = firstLengths[pass];
      int position = -1;
      while (true) {
        position++;
        // Taking the substring from position relies on the increment above to step past the length
        // character read at the end of the previous chunk.
        char[] chars = source.substring(position, position + chunkLength).toCharArray();
        int index = 0;
        do {
          chars[index] = (char) (chars[index] ^ (keys[pass] ^ mask[index % 7]));
          index++;
        } while (index < chars.length);
        decoded[count++] = new String(chars).intern();
        position += chunkLength;
        if (position >= sourceLength) {
          break;
        }
        // After each chunk, the next character gives the following chunk's length, and the loop
        // stops once the end of the source is reached.
        chunkLength = source.charAt(position);
      }
    }
    labels = decoded;
    // Clears the shared parent window so no owner is set until setParentWindow is called.
    CryptoBaseDialog.parentWindow = null;
  }
}
