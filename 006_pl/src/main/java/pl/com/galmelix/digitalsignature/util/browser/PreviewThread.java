package pl.com.galmelix.digitalsignature.util.browser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.config.SecurityChecks;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CryptoUtils2;
import pl.com.galmelix.crypto.library.gui.DialogMode;
import pl.com.galmelix.crypto.library.gui.KeyCertDialog;
import pl.com.galmelix.crypto.library.gui.pdf.DialogController;
import pl.com.galmelix.crypto.library.gui.pdf.DialogListener;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.ResourceSource;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.model.ContentSection;

class PreviewThread extends Thread {
   private static final String[] texts;

   // unpacks the encoded text table: length-prefixed chunks, each char xored with a key and a rotating mask
   static {
      String[] decoded = new String[14];
      int count = 0;
      String data = "";
      int key = 98;
      char chunkLength = '\t';
      int position = -1;
      boolean lastBlock = false;
      while (true) {
         position++;
         char[] chars = data.substring(position, position + chunkLength).toCharArray();
         for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 120;
                  break;
               case 1:
                  mask = 16;
                  break;
               case 2:
                  mask = 100;
                  break;
               case 3:
                  mask = 65;
                  break;
               case 4:
                  mask = 75;
                  break;
               case 5:
                  mask = 13;
                  break;
               default:
                  mask = 73;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
         }
         decoded[count++] = new String(chars).intern();
         position += chunkLength;
         if (position < data.length()) {
            chunkLength = data.charAt(position);
            continue;
         }
         if (lastBlock) {
            break;
         }
         lastBlock = true;
         data = "";
         key = 58;
         chunkLength = '\u0003';
         position = -1;
      }
      texts = decoded;
   }

   private JPanel targetPanel = null;
   final ViewerPanel viewerPanel;
   private int mode;
   private String payload;

   public PreviewThread(ViewerPanel viewerPanel, JPanel targetPanel, int mode, String payload) {
      this.viewerPanel = viewerPanel;
      this.targetPanel = targetPanel;
      this.mode = mode;
      this.payload = payload;
   }

   @Override
   public void run() {
      ViewerPanel.getLoadingFlag(this.viewerPanel).set(true);
      ViewerPanel.getDialog(this.viewerPanel).setControlsEnabled(false);
      JLabel label = new JLabel(MessageManager.getMessage(texts[4]));
      label.setHorizontalAlignment(0);
      if (SecurityChecks.isActive()) {
         try {
            SwingUtilities.invokeAndWait(new ShowLabelTask(this));
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else {
         this.viewerPanel.removeAll();
      }

      this.viewerPanel.add(label);
      this.viewerPanel.updateUI();
      int width = label.getWidth();
      int height = label.getHeight();
      synchronized (ViewerPanel.getPending(this.viewerPanel)) {
         String error = this.createPreview(ViewerPanel.getPending(this.viewerPanel), width, height);
         if (error != null) {
            this.viewerPanel.showError(error);
         }

         if (ViewerPanel.getViewer(this.viewerPanel) != null) {
            this.targetPanel.removeAll();
            this.targetPanel.add(ViewerPanel.getViewer(this.viewerPanel));
            this.targetPanel.updateUI();
         } else if (error != null) {
            this.viewerPanel.showError(error);
         } else {
            this.viewerPanel.showMessage(MessageManager.getMessage(texts[10]));
         }
      }

      ViewerPanel.getLoadingFlag(this.viewerPanel).set(false);
      ViewerPanel.getDialog(this.viewerPanel).setControlsEnabled(true);
   }

   // prepares the viewer for the given data; returns an error message or null
   private String createPreview(Object data, int width, int height) {
      try {
         FileViewerRegistry registry = FileViewerRegistry.getInstance();
         String viewerClassName = null;
         ResourceSource source = null;
         if (data instanceof String) {
            viewerClassName = registry.getViewerClassName((String) data);
         } else if (data instanceof byte[]) {
            String type = CryptoUtils2.detectType((byte[]) data);
            viewerClassName = registry.getViewerClassName(texts[2] + type);
         } else if (data instanceof ResourceSource) {
            try {
               ResourceSource original = (ResourceSource) data;
               String fragment = "";
               boolean schemeMatches = false;
               if (original != null && original.getUri() != null && original.getUri().getFragment() != null) {
                  fragment = original.getUri().getFragment();
                  if (original.getUri().getScheme().equalsIgnoreCase(texts[12])) {
                     schemeMatches = true;
                  }
               }

               source = original;
               String type = CryptoUtils2.detectType(DataReader.readHeader(original));
               if (source.isReference()
                     && (SecurityChecks.isActive()
                        || ByteUtils.isLocal(source.getUri())
                        || texts[8].equalsIgnoreCase(type))) {
                  if (fragment.isEmpty() || schemeMatches) {
                     data = source.getContent();
                  } else {
                     String extracted = XmlUtils.extractFragment(fragment, DataReader.open(original));
                     if (extracted != null) {
                        data = extracted.getBytes(texts[11]);
                     }
                  }
               } else {
                  byte[] bytes = DataReader.readData(DataReader.open(original));
                  data = bytes;
                  if (texts[7].equalsIgnoreCase(type)) {
                     // this type is shown from a local copy
                     String directory = System.getProperty(texts[3]);
                     File file = null;
                     if (ViewerPanel.getCaption(this.viewerPanel) != null) {
                        File named = new File(directory, ViewerPanel.getCaption(this.viewerPanel));
                        if (isInside(directory != null ? new File(directory) : new File(""), named)) {
                           file = named;
                        }
                     }
                     if (file == null) {
                        file = File.createTempFile(texts[1], texts[6]);
                     }

                     FileOutputStream stream = new FileOutputStream(file);
                     stream.write((byte[]) data);
                     stream.close();
                     file.deleteOnExit();
                     source = new ResourceSource(file.toURI());
                     data = file;
                  } else {
                     try {
                        URI uri = original.getUri();
                        if (uri != null && uri.getFragment() != null
                              && uri.getFragment().equalsIgnoreCase(texts[5])) {
                           data = ASN1Utils.decode(bytes);
                        }
                     } catch (Exception e) {
                        // the raw bytes are shown when decoding fails
                     }
                  }
               }

               viewerClassName = registry.getViewerClassName(texts[0] + type);
            } catch (ProviderException e) {
               e.printStackTrace();
               return MessageFormat.format(MessageManager.getMessage(texts[9]), e.getMessage());
            } catch (Exception e) {
               e.printStackTrace();
               return MessageFormat.format(MessageManager.getMessage(texts[13]), e.getMessage());
            }
         }

         KeyCertDialog dialog = ViewerPanel.getDialog(this.viewerPanel);
         dialog.setPayload(this.payload);
         if (source != null) {
            ViewerPanel.getDialog(this.viewerPanel).setDataBuffer(source);
         } else {
            ViewerPanel.getDialog(this.viewerPanel).setDataBytes((byte[]) data);
         }

         if (viewerClassName == null) {
            if (this.mode != 0) {
               this.mode = 2;
               ViewerPanel.getDialog(this.viewerPanel).setPreviewMode(this.mode);
            }

            if (this.mode != 0) {
               ViewerPanel.getDialog(this.viewerPanel).setPreviewVisible(false);
            }
         }

         if (this.mode == 0) {
            return null;
         }

         if (this.mode == 2) {
            ViewerPanel.setViewer(this.viewerPanel,
                  registry.createPlaceholderViewer(ViewerPanel.isResizable(this.viewerPanel)));
         } else {
            if (ViewerPanel.getViewer(this.viewerPanel) != null
                  && !ViewerPanel.getViewer(this.viewerPanel).getClass().getName().equals(viewerClassName)) {
               ViewerPanel.getViewer(this.viewerPanel).close();
               ViewerPanel.setViewer(this.viewerPanel, null);
            }

            if (ViewerPanel.getViewer(this.viewerPanel) == null) {
               try {
                  ViewerPanel.setViewer(this.viewerPanel, registry.createViewer(Class.forName(viewerClassName),
                        ViewerPanel.isResizable(this.viewerPanel)));
               } catch (ClassNotFoundException e) {
                  ViewerPanel.setViewer(this.viewerPanel,
                        registry.createDefaultViewer(ViewerPanel.isResizable(this.viewerPanel)));
               }
            }
         }

         View viewer = ViewerPanel.getViewer(this.viewerPanel);
         if (viewer instanceof SigningViewer) {
            DialogController controller = (DialogController) ViewerPanel.getViewer(this.viewerPanel);
            ViewerPanel.getDialog(this.viewerPanel).setController(controller);
            ContentSection section = ViewerPanel.getDialog(this.viewerPanel).getContentSection();
            if (ViewerPanel.getDialog(this.viewerPanel).getMode() == DialogMode.SIGNING
                  && (section == null || section.isSignable())) {
               ((SigningViewer) ViewerPanel.getViewer(this.viewerPanel)).setDialog(ViewerPanel.getDialog(this.viewerPanel));
               ((SigningViewer) ViewerPanel.getViewer(this.viewerPanel)).setSigningEnabled(true);
               ViewerPanel.getDialog(this.viewerPanel).setListener((DialogListener) ViewerPanel.getViewer(this.viewerPanel));
            } else {
               ((SigningViewer) ViewerPanel.getViewer(this.viewerPanel)).setSigningEnabled(false);
            }

            KeyCertInfo info = ViewerPanel.getDialog(this.viewerPanel).getKeyCertInfo();
            boolean signable = ViewerPanel.getDialog(this.viewerPanel).getContentSection() == null
                  || ViewerPanel.getDialog(this.viewerPanel).getContentSection().isSignable();
            controller.setKeyCertInfo(info, signable);
         }

         ViewerPanel.getViewer(this.viewerPanel).setSize(width, height);

         try {
            this.showContent(data);
         } catch (OutOfMemoryError e) {
            ViewerPanel.getViewer(this.viewerPanel).close();
            ViewerPanel.setViewer(this.viewerPanel, null);
            System.gc();
            ViewerPanel.setViewer(this.viewerPanel,
                  registry.createDefaultViewer(ViewerPanel.isResizable(this.viewerPanel)));
            try {
               this.showContent(data);
            } catch (Exception retryError) {
               ViewerPanel.setViewer(this.viewerPanel, null);
               this.viewerPanel.removeAll();
            }
         } catch (Exception e) {
            e.printStackTrace();
            ViewerPanel.setViewer(this.viewerPanel,
                  registry.createDefaultViewer(ViewerPanel.isResizable(this.viewerPanel)));
            try {
               this.showContent(data);
            } catch (Exception retryError) {
               ViewerPanel.setViewer(this.viewerPanel, null);
               this.viewerPanel.removeAll();
            }
         } catch (Throwable e) {
            ViewerPanel.setViewer(this.viewerPanel, null);
            this.viewerPanel.removeAll();
         }

         return null;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   private void showContent(Object data) throws Exception {
      if (data instanceof String) {
         ViewerPanel.getViewer(this.viewerPanel).openLocation((String) data);
         return;
      }

      if (data instanceof byte[]) {
         ViewerPanel.getViewer(this.viewerPanel).openData((byte[]) data, this.payload);
         return;
      }

      if (data instanceof File) {
         ViewerPanel.getViewer(this.viewerPanel).openLocation(((File) data).getPath());
      }
   }

   // tells whether the file lies within the given folder
   private static boolean isInside(File base, File file) throws IOException {
      String basePath = base.getCanonicalPath();
      String filePath = file.getCanonicalPath();
      String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
      return filePath.startsWith(prefix);
   }

   // rethrows any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
      throw (E) thrown;
   }
}
