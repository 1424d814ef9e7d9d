/*
 * Loads a viewer panel's pending content on a separate thread and shows it in a Swing panel. run
 * puts a centered status label in place of the owner's children, then holds the pending object's
 * lock while renderContent turns a String, byte array or DataPacket into loadable content and
 * picks a handler class name from ExtensionViewerFactory. renderContent also records the data name
 * and source on the owner's owner, reuses or creates the content view, sets PDF signing options
 * and loads the content, falling back to an empty view on failure. run then shows the content
 * view, an error message or a status text, and resets the busy flags.
 */
package pl.com.galmelix.digitalsignature.util.archive;

import java.io.File;
import java.io.FileOutputStream;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import pl.com.galmelix.crypto.common.utils.TypeDetector;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.library.gui.DialogMode;
import pl.com.galmelix.crypto.library.gui.callback.CertHandler;
import pl.com.galmelix.crypto.library.gui.callback.DialogCallback;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.digitalsignature.app.core.AppContext;
import pl.com.galmelix.transport.DataPacket;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.XmlFactories;
import pl.com.galmelix.xml.settings.SettingsStore;

/**
 * Renders the pending content of a viewer panel in a background thread.
 */
class PreviewRenderer extends Thread {
    /**
     * Viewer whose pending object, content view and owner this thread reads and updates.
     */
    private final ViewerPanel owner;
    private JPanel panel = null;
    /**
     * Starts as the constructor argument; renderContent changes it to 2 when no handler name is
     * found and it is not 0.
     */
    private int state;
    private String dataName;
    /**
     * Sixteen-entry table of message keys and literals, filled once by the static block and read
     * only by fixed index.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        String[] tmp = new String[16];
        int position = 0;
        String value = "";
        int len = value.length();
        char c = '\u0010';
        int i = -1;
        int key = 11;
        boolean lastBlock = false;
        while (true) {
            i++;
            final char[] data = value.substring(i, i + c).toCharArray();
            int j = 0;
            do {
                int x;
                switch (j % 7) {
                    case 0: x = 13; break;
                    case 1: x = 25; break;
                    case 2: x = 113; break;
                    case 3: x = 66; break;
                    case 4: x = 22; break;
                    case 5: x = 34; break;
                    default: x = 70;
                }
                // Each char is XORed with the pass key combined with one of seven masks, picked by
                // the char's position in the chunk.
                data[j] = (char) (data[j] ^ (key ^ x));
                j++;
            } while (j < data.length);
            tmp[position++] = new String(data).intern();
            i += c;
            if (i < len) {
                // The char right after a chunk gives the length of the next chunk.
                c = value.charAt(i);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // A second pass uses a different key; lastBlock makes the loop stop after that pass
            // runs out of input.
            value = "";
            len = value.length();
            c = '\u0010';
            i = -1;
            key = 87;
            lastBlock = true;
        }
        strings = tmp;
    }

    /**
     * @param owner    viewer panel that receives the preview
     * @param panel    container for the content view
     * @param state    initial viewer state
     * @param dataName name of the displayed data
     */
    public PreviewRenderer(final ViewerPanel owner, final JPanel panel, final int state, final String dataName) {
        super();
        this.owner = owner;
        this.panel = panel;
        this.state = state;
        this.dataName = dataName;
    }

    /**
     * Loads the pending content and shows it in the panel.
     */
    @Override
    public void run() {
        // Read before rendering, so the increment at the end is relative to the value at start,
        // not to any later change.
        final int counter = TransportPanel.getState();

        // The owner's busy flag stays set until rendering finishes.
        owner.getBusy().set(true);

        owner.getOwner().setBusy(false);

        JLabel statusText = null;

        statusText = new JLabel(MessageManager.getMessage(strings[8]));

        statusText.setHorizontalAlignment(SwingConstants.CENTER);

        // When ThreadMode reports background mode, the owner is cleared on the event thread
        // through ClearViewTask and this thread waits for it; a failure there is only printed, and
        // the status label is still added.
        if (pl.com.galmelix.desktop.env.ThreadMode.isBackground()) {
            try {
                SwingUtilities.invokeAndWait(
                        new ClearViewTask(this)
                );

            } catch (final Exception e) {
                e.printStackTrace();
            }

        } else {
            owner.removeAll();
        }

        owner.add(statusText);

        owner.updateUI();

        // The label's size, read right after updateUI, becomes the size given to the content view.
        final int width = statusText.getWidth();

        final int height = statusText.getHeight();

        // Locking the pending object stops other threads that also synchronize on it from using it
        // during detection and loading.
        synchronized (owner.getPending()) {
            final String resolved = renderContent(owner.getPending(), width, height);

            if (resolved != null) {
                owner.showMessage(resolved);
            }

            // A content view left by renderContent replaces the panel's children; if none is left,
            // the returned error or a status text is shown instead.
            if (owner.getContentView() != null) {
                panel.removeAll();
                panel.add(owner.getContentView());
                panel.updateUI();

            } else if (resolved != null) {
                owner.showMessage(resolved);

            } else {
                owner.showStatus(MessageManager.getMessage(strings[11]));
            }
        }

        owner.getBusy().set(false);

        owner.getOwner().setBusy(true);

        // advance the shared counter when no application context exists
        if (AppContext.current() == null) {
            // With no AppContext present, the shared TransportPanel state is set to its value from
            // the start of run plus one.
            TransportPanel.setState(counter + 1);
        }
    }

    /**
     * Detects content type and renders it.
     *
     * @param resolved content to render
     * @param width  max viewer width
     * @param height max viewer height
     * @return error message, or null
     */
    private String renderContent(final Object resolved, final int width, final int height) {
        // Returns an error text for the caller to show, or null. An error returns before the
        // source, state or content view are touched.
        final ExtensionViewerFactory factory = ExtensionViewerFactory.getInstance();

        String name = null;

        DataPacket passObj = null;

        Object content = resolved;

        // A String is used both as the handler lookup key and as the content, which setContent
        // later loads as text.
        if (resolved instanceof String) {
            name = factory.getHandlerName((String) resolved);

        } else if (resolved instanceof byte[]) {
            final String key = TypeDetector.detect((byte[]) resolved);

            // For raw bytes, the detected type with a fixed prefix forms the lookup key.
            name = factory.getHandlerName(strings[3] + key);

        } else if (resolved instanceof DataPacket) {
            try {
                String fragment = "";

                boolean removeIt = false;

                passObj = (DataPacket) resolved;

                // A fragment is used only when the URI has one; removeIt is true when the scheme
                // matches one fixed value, and then the fragment is ignored.
                if (passObj != null && passObj.getUri() != null && passObj.getUri().getFragment() != null) {
                    fragment = passObj.getUri().getFragment();
                    removeIt = passObj.getUri().getScheme().equalsIgnoreCase(strings[7]);
                }

                // The type comes from the packet's header alone, read before the full data.
                final String type = TypeDetector.detect(DataReader.readHeader(((DataPacket) resolved)));

                // Embedded content is used directly in background mode, for local URIs, or for one
                // fixed type. Otherwise the full data is read from the source.
                if (passObj.isEmbedded() && (pl.com.galmelix.desktop.env.ThreadMode.isBackground()
                        || ByteUtils.isLocal(passObj.getUri()) || strings[10].equalsIgnoreCase(type))) {

                    if (fragment.isEmpty() || removeIt) {
                        content = passObj.getContent();

                    } else {
                        // With a fragment, only the extracted XML part is loaded, encoded with a
                        // fixed charset; if extraction gives null, content stays the original
                        // packet.
                        final String xml = XmlFactories.extractFragment(fragment, DataReader.getSource((DataPacket) resolved));

                        if (xml != null) {
                            content = xml.getBytes(strings[12]);
                        }
                    }

                } else {
                    final byte[] data = DataReader.readData(DataReader.getSource(passObj));

                    content = data;

                    // For one detected type the bytes are written to a file. The file takes the
                    // owner's title in the directory from a system property, or a new temp file if
                    // there is no title. It is removed at JVM exit. The packet is then rebuilt
                    // from that file's URI, so the recorded source points to the copy.
                    if (strings[4].equalsIgnoreCase(type)) {
                        final String temp = System.getProperty(strings[5]);

                        File tempFile = null;

                        if (owner.getTitle() != null) {
                            tempFile = new File(temp, owner.getTitle());
                        } else {
                            tempFile = File.createTempFile(strings[13], strings[2]);
                        }

                        final FileOutputStream handler = new FileOutputStream(tempFile);

                        handler.write((byte[]) content);

                        handler.close();

                        tempFile.deleteOnExit();

                        passObj = new DataPacket(tempFile.toURI());

                        content = tempFile;

                    } else {
                        try {
                            if (passObj.getUri() != null && passObj.getUri().getFragment() != null) {

                                // Decoding happens only for one fixed fragment value; any failure
                                // keeps the raw bytes read above.
                                if (passObj.getUri().getFragment().equalsIgnoreCase(strings[1])) {
                                    content = pl.com.galmelix.content.ContentDecoder.decode(data);
                                }
                            }
                        } catch (final Exception ignored) {
                            // content stays as read
                        }
                    }
                }

                // The lookup key for packets uses a different prefix from the raw-bytes case.
                name = factory.getHandlerName(strings[15] + type);

            } catch (final ProviderException e) {
                e.printStackTrace();
                // Provider errors include their own message; other errors show either a generic
                // text or the exception message, depending on Environment.hideErrorDetails.
                return MessageFormat.format(MessageManager.getMessage(strings[6]), e.getMessage());

            } catch (final Exception e) {
                e.printStackTrace();

                if (pl.com.galmelix.desktop.env.Environment.hideErrorDetails()) {
                    return MessageFormat.format(MessageManager.getMessage(strings[0]), MessageManager.getMessage(strings[9]));
                }

                return MessageFormat.format(MessageManager.getMessage(strings[14]), e.getMessage());
            }
        }

        owner.getOwner().setDataName(dataName);

        // The source is recorded as the possibly rebuilt packet, or else as the content cast to
        // bytes.
        if (passObj != null) {
            owner.getOwner().setSourcePacket(passObj);
        } else {
            owner.getOwner().setSourceBytes((byte[]) content);
        }

        // No handler name with a nonzero state means default-view mode (2), and the owner is told
        // it is not ready.
        if (name == null && state != 0) {
            state = 2;
            owner.getOwner().setState(state);
        }

        if (name == null && state != 0) {
            owner.getOwner().setReady(false);
        }

        // State 0 records the source but creates and loads no view.
        if (state == 0) {
            return null;
        }

        if (state == 2) {
            owner.setContentView(factory.createDefault(owner.getContext()));

        } else {
            // An existing view is kept only if its class name equals the handler name; otherwise
            // it is released before a new one is made by reflection. An unknown class gives an
            // empty view.
            if (owner.getContentView() != null && !owner.getContentView().getClass().getName().equals(name)) {
                owner.getContentView().release();

                owner.setContentView(null);
            }

            if (owner.getContentView() == null) {
                try {
                    owner.setContentView(factory.createInstance(Class.forName(name), owner.getContext()));

                } catch (final ClassNotFoundException unhandled) {
                    owner.setContentView(factory.createEmpty(owner.getContext()));
                }
            }
        }

        // A PDF view becomes the owner's callback. Signing is enabled only in SIGNING mode with no
        // settings or enabled settings, and the same condition is passed to setCertificate.
        if (owner.getContentView() instanceof PdfViewerPanel) {
            final DialogCallback cb = (DialogCallback) owner.getContentView();
            owner.getOwner().setCallback(cb);

            final SettingsStore settings = owner.getOwner().getSettings();

            if (owner.getOwner().getMode() == DialogMode.SIGNING && (settings == null || settings.isEnabled())) {
                ((PdfViewerPanel) owner.getContentView()).setOptions(owner.getOwner());
                ((PdfViewerPanel) owner.getContentView()).setSignEnabled(true);
                owner.getOwner().setHandler((CertHandler) (PdfViewerPanel) owner.getContentView());
                ((PdfViewerPanel) owner.getContentView()).setProvider(owner.getOwner().getProvider());

            } else {
                ((PdfViewerPanel) owner.getContentView()).setSignEnabled(false);
            }

            cb.setCertificate(
                    owner.getOwner().getCertInfo(),
                    owner.getOwner().getSettings() == null || owner.getOwner().getSettings().isEnabled()
            );
        }

        owner.getContentView().setSize(width, height);

        try {
            setContent(content);

        } catch (final OutOfMemoryError e) {
            owner.getContentView().release();
            owner.setContentView(null);
            System.gc();
            owner.setContentView(factory.createEmpty(owner.getContext()));

            try {
                setContent(content);

            } catch (final Exception f) {
                owner.setContentView(null);
                owner.removeAll();
            }
        } catch (final Exception e) {
            e.printStackTrace();
            owner.setContentView(factory.createEmpty(owner.getContext()));

            try {
                setContent(content);

            } catch (final Exception f) {
                owner.setContentView(null);
                owner.removeAll();
            }
        } catch (final Throwable e) {
            owner.setContentView(null);
            owner.removeAll();
        }

        // Load failures give no message here; run sees the cleared view and shows its status text
        // instead.
        return null;

    }

    /**
     * Loads the content into the content view.
     *
     * @param handler content to put in viewer
     * @throws Exception if can't set content
     */
    private void setContent(final Object handler) throws Exception {
        // A File is loaded by passing its path to loadText. Objects of any other type are ignored
        // without error.
        if (handler instanceof String) {
            owner.getContentView().loadText((String) handler);

        } else if (handler instanceof byte[]) {
            owner.getContentView().loadBytes((byte[]) handler, dataName);

        } else if (handler instanceof File) {
            owner.getContentView().loadText(((File) handler).getPath());
        }
    }
}
