/*
 * Batches queued archive settings and records a status for each batch. processItems appends
 * incoming settings to the shared items list and then loops: it asks collectPending for a batch,
 * serializes the batch with toBytes and stores the resulting status on it, until a batch comes
 * back empty. collectPending scans the whole list for settings whose mode is NONE and checks that
 * each one's tertiary resource parses as XML. It reads all three resources of the setting through
 * buildData and stops adding entries once the builder rejects one. A setting that fails while
 * being read gets an EXPORT_ERROR mode that carries the exception message.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;

import pl.com.galmelix.crypto.library.archive.ArchiveBuilder;
import pl.com.galmelix.crypto.library.archive.ArchiveEntry;
import pl.com.galmelix.crypto.library.archive.ArchiveSettings;
import pl.com.galmelix.crypto.library.archive.Status;
import pl.com.galmelix.crypto.library.interfaces.IProgressListener;
import pl.com.galmelix.crypto.library.properties.CryptoProperties;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XMLDecoder;

public class LibraryAdapter extends BaseAdapter {

    private CryptoProperties properties;
    private LocalStore localStore;
    private SigningAdapter signingAdapter = null;
    private ArrayList<ArchiveSettings> items = null;
    /**
     * Set only when AdapterSupport returns a pool, and cleared in the finally block so an
     * exception cannot leave later calls returning early.
     */
    private boolean processing = false;
    private boolean retryRequested = false;
    /**
     * Capacity passed to every new ArchiveBuilder. It is assigned once in the static initializer.
     */
    private static int batchSize;
    private static String configValue;

    private static final String[] strings;
    static {
        // Fills the three-entry table by XOR-ing each character with a key chosen by its position
        // modulo 7. The rest of the class reads the entries only by index.
        String[] table = new String[3];
        int index = 0;
        String encoded = "";
        int total = "".length();
        char length = '-';
        int offset = -1;
        loop_0: for (;;) {
            offset++;
            char[] buffer = encoded.substring(offset, offset + length).toCharArray();
            int i = 0;
            do {
                char ch = buffer[i];
                switch (i % 7) {
                    case 0:
                        ch = (char) (ch ^ (100 ^ 118));
                        break;
                    case 1:
                        ch = (char) (ch ^ (100 ^ 93));
                        break;
                    case 2:
                        ch = (char) (ch ^ (100 ^ 6));
                        break;
                    case 3:
                        ch = (char) (ch ^ (100 ^ 95));
                        break;
                    case 4:
                        ch = (char) (ch ^ (100 ^ 38));
                        break;
                    case 5:
                        ch = (char) (ch ^ (100 ^ 16));
                        break;
                    default:
                        ch = (char) (ch ^ (100 ^ 77));
                }
                buffer[i] = ch;
                i++;
            } while (i < buffer.length);
            table[index++] = new String(buffer).intern();
            offset += length;
            if (offset >= total) break loop_0;
            length = encoded.charAt(offset);
        }
        strings = table;
        batchSize = 500000;
        configValue = strings[2];
    }

    /**
     * The item list starts empty. properties stays null until setProperties is called.
     */
    public LibraryAdapter(PasswordContainer passwordContainer, LocalStore localStore) {
        this.passwordContainer = passwordContainer;
        this.localStore = localStore;
        items = new ArrayList<>();
    }

    public void setProperties(CryptoProperties properties) {
        this.properties = properties;
    }

    public void setLocalStore(LocalStore localStore) {
        this.localStore = localStore;
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Data is appended before the re-entry check, so a call made while a run is active only queues
     * its items for the running loop's next collectPending.
     */
    public void processItems(ArrayList<ArchiveSettings> data) {
        pl.com.galmelix.xml.XmlBase[] markers = AdapterSupport.getPool();
        items.addAll(data);
        if (markers != null) {
            if (processing) {
                return;
            }
            processing = true;
        }
        try {
            ArchiveBuilder itemBatch = this.collectPending();
            while (itemBatch.getEntryCount() > 0) {
                if (this.retryRequested) {
                    this.retryRequested = false;
                    break;
                }
                // The batch is marked PROCESSED before serializing, so a toBytes failure
                // overwrites that with EXPORT_ERROR and ends the loop.
                itemBatch.setCompression(Status.PROCESSED);
                byte[] result = null;
                try {
                    result = itemBatch.toBytes();
                }
                catch (Throwable e) {
                    itemBatch.setCompression(Status.EXPORT_ERROR);
                    break;
                }
                Status state = null;
                try {
                    state = this.toState(result);
                    itemBatch.setCompression(state);
                }
                catch (Throwable e) {
                    // state is non-null only when toState returned and setCompression then threw,
                    // in which case the same state is applied again.
                    if (state != null) {
                        itemBatch.setCompression(state);
                    } else {
                        itemBatch.setCompression(Status.EXPORT_ERROR);
                    }
                }
                itemBatch = this.collectPending();
            }
        } finally {
            processing = false;
        }
    }

    public void onEvent(IProgressListener listener) {
        setListener(listener);
    }

    private ArchiveBuilder collectPending() {
        pl.com.galmelix.xml.XmlBase[] markers = AdapterSupport.getPool();
        // A fresh builder on each call means no entries carry over from the previous batch.
        ArchiveBuilder itemBatch = new ArchiveBuilder(batchSize);
        Iterator<ArchiveSettings> iterator = items.iterator();
        boolean full = false;
        while (!full) {
            // without markers the iterator itself is cast to an item
            Object next = iterator;
            if (markers != null) {
                if (!iterator.hasNext()) {
                    return itemBatch;
                }
                next = iterator.next();
            }
            ArchiveSettings currentItem = (ArchiveSettings) next;
            // Only settings still in mode NONE are read. Those already marked, for example with
            // EXPORT_ERROR, are skipped on later scans.
            if (markers == null || currentItem.getMode() == Status.NONE) {
                URI uri = currentItem.getTertiaryUri();
                try {
                    byte[] data = DataReader.readData(uri);
                    // The tertiary resource is decoded with the charset named by strings[1] and
                    // parsed. A read or parse failure goes to the catch below and marks the
                    // setting, so buildData never runs for it.
                    String xml = new String(data, strings[1]);
                    XMLDecoder decoder = new XMLDecoder();
                    decoder.decode(xml.getBytes(strings[1]));
                    ArchiveEntry itemData = this.buildData(currentItem);
                    boolean added = itemBatch.addEntry(itemData);
                    if (markers != null) {
                        // With a pool present the scan stops after the first entry addEntry
                        // rejects. For example, if the third setting is refused, full becomes true
                        // and the loop ends there.
                        added = !added;
                    }
                    full = added;
                }
                catch (Exception e) {
                    currentItem.setMode(Status.EXPORT_ERROR.withMessage(e.getMessage()));
                }
            }
            if (markers == null) {
                break;
            }
        }
        return itemBatch;
    }

    /**
     * Reads the primary, secondary and tertiary resources in that order. Any TransportException
     * propagates to collectPending, which marks the setting with the message.
     */
    private ArchiveEntry buildData(ArchiveSettings source) throws TransportException {
        byte[] d1 = null;
        byte[] d2 = null;
        byte[] d3 = null;
        d1 = DataReader.readData(source.getPrimaryUri());
        d2 = DataReader.readData(source.getSecondaryUri());
        d3 = DataReader.readData(source.getTertiaryUri());
        return new ArchiveEntry(source, d1, d2, d3);
    }

    /**
     * Ignores its argument and always returns EXPORT_ERROR carrying the message from strings[0].
     */
    private Status toState(byte[] xml) {
        String result = strings[0];
        return Status.EXPORT_ERROR.withMessage(result);
    }

}
