package pl.com.galmelix.digitalsignature.util.render;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import pl.com.galmelix.codec.ContentDecoder;
import pl.com.galmelix.crypto.library.gui.DialogMode;
import pl.com.galmelix.crypto.library.gui.pdf.CertPanel;
import pl.com.galmelix.crypto.library.gui.pdf.CertificateHandler;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.digitalsignature.dialogs.EscapableDialog;
import pl.com.galmelix.runtime.env.EnvironmentChecker;
import pl.com.galmelix.runtime.env.FeatureChecker;
import pl.com.galmelix.transport.DataBlock;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.SaxParserFactories;
import pl.com.galmelix.xml.config.ConfigStore;

class PreviewLoader extends Thread {
    private JPanel panel = null;
    private int state;
    private String source;
    final ResultPanel owner;

    public PreviewLoader(ResultPanel owner, JPanel panel, int state,
            String source) {
        this.owner = owner;
        this.panel = panel;
        this.state = state;
        this.source = source;
    }

    @Override
    public void run() {
        ResultPanel.getBusy(owner).set(true);
        ResultPanel.getCallback(owner).setLocked(false);

        JLabel waitLabel = new JLabel(
                MessageManager.getMessage(strings[14]));
        waitLabel.setHorizontalAlignment(JLabel.CENTER);
        if (EnvironmentChecker.isEmbedded()) {
            try {
                SwingUtilities.invokeAndWait(new PreviewTask(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            owner.removeAll();
        }
        // display the "wait" label
        owner.add(waitLabel);
        owner.updateUI();
        int w = waitLabel.getWidth();
        int h = waitLabel.getHeight();
        synchronized (ResultPanel.getData(owner)) {
            String render = render(ResultPanel.getData(owner), w, h);
            if (render != null)
                owner.showError(render);

            if (ResultPanel.getContent(owner) != null) {
                panel.removeAll();
                panel.add(ResultPanel.getContent(owner));
                panel.updateUI();
            } else {
                if (render != null) {
                    owner.showError(render);
                } else {
                    owner.showStatus(MessageManager
                            .getMessage(strings[8]));
                }
            }
        }
        ResultPanel.getBusy(owner).set(false);
        ResultPanel.getCallback(owner).setLocked(true);

        if (EscapableDialog.getCount() != 0)
            AbstractDataPanel.setBuffers(new EscapableDialog[2]);
    }

    private String render(Object source, int w, int h) {

        String panelClassName = null;
        ExtensionRegistry h1 = ExtensionRegistry.getInstance();

        DataBlock subblock = null;
        if (source instanceof String) {
            panelClassName = h1.getClassName((String) source);
        } else if (source instanceof byte[]) {
            String digest = ByteUtils.toHexString((byte[]) source);
            panelClassName = h1.getClassName(strings[11] + digest);
        } else if (source instanceof DataBlock) {
            try {
                DataBlock input = (DataBlock) source;
                String mimetype = "";
                String schema = "";
                boolean xmlsig = false;

                if (input != null) {
                    if (input.getUri() != null) {
                        if (input.getUri().getFragment() != null) {
                            schema = input.getUri().getFragment();
                            if (input.getUri().getScheme().equalsIgnoreCase(strings[1])) {
                                xmlsig = true;
                            }
                        }
                    }
                }
                subblock = input;

                String encryption = ByteUtils.toHexString(DataReader.readPrefix(input));

                // decides whether the content can be taken as it is or has to be read raw
                boolean known = false;
                boolean plain = false;
                if (subblock.isLoaded()) {
                    if (EnvironmentChecker.isEmbedded()) {
                        known = true;
                        plain = schema.isEmpty();
                    } else if (ByteUtils.isLocal(subblock.getUri())) {
                        known = true;
                        plain = true;
                    } else if (strings[10].equalsIgnoreCase(encryption)) {
                        known = true;
                        plain = schema.isEmpty();
                    }
                }

                if (known) {
                    if (plain || xmlsig) {
                        source = subblock.getContent();
                    } else {
                        String xml = SaxParserFactories.transform(schema, DataReader
                                .openStream(input));
                        if (xml != null)
                            source = xml.getBytes(strings[13]);
                    }
                } else {
                    byte[] cipherbytes = DataReader
                            .readData(DataReader
                                    .openStream(input));
                    source = cipherbytes;
                    String property = strings[0];

                    if (property.equalsIgnoreCase(encryption)) {
                        String workingdir = System.getProperty(strings[12]);
                        File tempfile;
                        if (ResultPanel.getTitle(owner) != null) {
                            tempfile = new File(workingdir, ResultPanel.getTitle(owner));
                            File base = new File(workingdir, "").getCanonicalFile();
                            File target = tempfile.getCanonicalFile();
                            if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
                                throw new IOException("Invalid file name: " + ResultPanel.getTitle(owner));
                            }
                            tempfile = target;
                        } else {
                            tempfile = File.createTempFile(strings[3], strings[7]);
                        }
                        FileOutputStream fos = new FileOutputStream(tempfile);
                        fos.write((byte[]) source);
                        fos.close();
                        tempfile.deleteOnExit();
                        URI furi = tempfile.toURI();
                        subblock = new DataBlock(furi);
                        source = tempfile;
                    } else {
                        try {
                            URI resolved = input.getUri();
                            if (resolved != null) {
                                String fragment = resolved.getFragment();
                                if (fragment != null) {
                                    fragment = resolved.getFragment();
                                    if (fragment.equalsIgnoreCase(strings[9])) {
                                        source = ContentDecoder.decode(cipherbytes);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // the raw bytes are kept when decoding fails
                        }
                    }
                }
                panelClassName = h1.getClassName(strings[6] + encryption);
            } catch (ProviderException pe) {
                pe.printStackTrace();
                return MessageFormat.format(MessageManager
                        .getMessage(strings[2]), pe.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                if (FeatureChecker.isRestricted())
                    panelClassName = MessageFormat.format(MessageManager
                         .getMessage(strings[5]), MessageManager.getMessage(strings[15]));
                else panelClassName = MessageFormat.format(MessageManager
                        .getMessage(strings[4]), e.getMessage());
                return panelClassName;
            }
        }

        ResultPanel.getCallback(owner).setUserName(this.source);
        if (subblock != null)
            ResultPanel.getCallback(owner).setDataBlock(subblock);
        else if (source instanceof byte[])
            ResultPanel.getCallback(owner).setDataBytes((byte[]) source);

        // no panel class found: fall back to the default panel (state 2)
        if (panelClassName == null) {
            if (state != 0) {
                state = 2;
                ResultPanel.getCallback(owner).setRenderState(state);
            }
        }

        if (panelClassName == null) {
            if (state != 0) {
                ResultPanel.getCallback(owner).setActionsEnabled(false);
            }
        }

        if (state == 0) {
            return null;
        }

        AbstractDataPanel object;
        if (state == 2) {
            ResultPanel.setContent(owner, h1.loadClass(ResultPanel.isCompact(owner)));
        } else {
            object = ResultPanel.getContent(owner);

            if (object != null) {
                if (!object.getClass().getName().equals(panelClassName)) {
                    ResultPanel.getContent(owner).refresh();
                    ResultPanel.setContent(owner, null);
                }
            }

            object = ResultPanel.getContent(owner);

            if (object == null) {
                try {
                    ResultPanel.setContent(owner, h1.createInstance(Class
                            .forName(panelClassName), ResultPanel.isCompact(owner)));
                } catch (ClassNotFoundException cne) {
                    ResultPanel.setContent(owner, h1.createFallback(ResultPanel.isCompact(owner)));
                }
            }
        }
        object = ResultPanel.getContent(owner);
        if (object instanceof PdfViewPanel) {
            CertPanel content = (CertPanel) ResultPanel.getContent(owner);
            ResultPanel.getCallback(owner).setCertPanel(content);
            ConfigStore config = ResultPanel.getCallback(owner).getConfig();
            boolean disableSign = true;
            if (ResultPanel.getCallback(owner).getMode() == DialogMode.SIGNING
                    && (config == null || config.isSigningEnabled())) {
                disableSign = false;
            }
            if (disableSign) {
                ((PdfViewPanel) ResultPanel.getContent(owner)).setSignEnabled(false);
            } else {
                ((PdfViewPanel) ResultPanel.getContent(owner)).setDialog(ResultPanel
                        .getCallback(owner));
                ((PdfViewPanel) ResultPanel.getContent(owner)).setSignEnabled(true);
                ResultPanel.getCallback(owner).setCertificateHandler(
                        (CertificateHandler) (PdfViewPanel) ResultPanel.getContent(owner));
                ((PdfViewPanel) ResultPanel.getContent(owner)).setKeyStore(ResultPanel
                        .getCallback(owner).getKeyStore());
            }
            KeyCertInfo info = ResultPanel.getCallback(owner).getCertInfo();
            boolean b = ResultPanel.getCallback(owner).getConfig() != null
                    ? ResultPanel.getCallback(owner).getConfig().isSigningEnabled() : true;
            content.showCertificate(info, b);
        }

        object = ResultPanel.getContent(owner);
        object.setSize(w, h);

        try {
            display(source);
        } catch (OutOfMemoryError oome) {
            ResultPanel.getContent(owner).refresh();
            ResultPanel.setContent(owner, null);
            System.gc();
            ResultPanel.setContent(owner, h1.createFallback(ResultPanel.isCompact(owner)));
            try {
                display(source);
            } catch (Exception e) {
                ResultPanel.setContent(owner, null);
                owner.removeAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ResultPanel.setContent(owner, h1.createFallback(ResultPanel.isCompact(owner)));
            try {
                display(source);
            } catch (Exception ee) {
                ResultPanel.setContent(owner, null);
                owner.removeAll();
            }
        } catch (Throwable t) {
        	ResultPanel.setContent(owner, null);
        	owner.removeAll();
        }
        // rendering is complete, the owner's content panel is ready to use
        return null;
    }

    private void display(Object source) throws Exception {
        if (source instanceof String) {
            ResultPanel.getContent(owner).open((String) source);
        } else if (source instanceof byte[]) {
            ResultPanel.getContent(owner).openData((byte[]) source, this.source);
        } else if (source instanceof File) {
            ResultPanel.getContent(owner).open(((File) source).getPath());
        }
    }

    private static final String[] strings;

    // decodes the string table from its length-prefixed chunks
    static {
        String[] decoded = new String[16];
        int count = 0;
        String data = "";
        int length = ""
                .length();
        char chunk = '\u0003';
        int pos = -1;
        int mask = 86;
        boolean last = false;

        while (true) {
            pos++;
            char[] ca = data.substring(pos, pos + chunk).toCharArray();
            int i = 0;
            do {
                int key;
                switch (i % 7) {
                case 0:
                    key = 42;
                    break;

                case 1:
                    key = 102;
                    break;

                case 2:
                    key = 86;
                    break;

                case 3:
                    key = 122;
                    break;

                case 4:
                    key = 108;
                    break;

                case 5:
                    key = 21;
                    break;

                default:
                    key = 126;
                    break;
                }
                ca[i] = (char) (ca[i] ^ (mask ^ key));
                i++;
            } while (i < ca.length);

            decoded[count++] = new String(ca).intern();

            if ((pos += chunk) < length) {
                chunk = data.charAt(pos);
                continue;
            }
            if (last) {
                break;
            }
            data = "";
            length = ""
                    .length();
            chunk = '\u001b';
            pos = -1;
            mask = 49;
            last = true;
        }

        strings = decoded;
    }

}
