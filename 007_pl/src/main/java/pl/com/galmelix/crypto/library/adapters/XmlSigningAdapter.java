/*
 * Queues ArchiveSettings entries and processes those still in Status.NONE in ArchiveBuilder
 * batches, setting a status on each batch. addEntriesAndProcess runs the loop, and
 * nextPendingEntry fills each batch by reading an entry's three URIs through DataReader. The
 * static block builds lookupStrings, which supply the text encoding and the batch status message.
 * The running flag, checked only while AdapterSupport.getPool() is non-null, makes a call that
 * arrives during a run just append its entries to the shared list.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;

import pl.com.galmelix.crypto.library.interfaces.IProgressListener;
import pl.com.galmelix.crypto.library.properties.CryptoProperties;
import pl.com.galmelix.crypto.library.archive.ArchiveBuilder;
import pl.com.galmelix.crypto.library.archive.ArchiveEntry;
import pl.com.galmelix.crypto.library.archive.ArchiveSettings;
import pl.com.galmelix.crypto.library.archive.Status;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XMLDecoder;

/**
 * Collects document entries and processes the pending ones in batches
 * ({@link ArchiveBuilder}), updating the status of each batch.
 */
public class XmlSigningAdapter extends BaseAdapter {

    /**
     * Capacity passed to every new ArchiveBuilder; the static initializer assigns the same value
     * again.
     */
    private static int batchLimit = 500000;
    private static String defaultUrl;
    private SigningAdapter signingAdapter = null;
    private ArrayList<ArchiveSettings> entries = null;
    private CryptoProperties properties;
    private LocalStore localStore;
    private boolean running = false;
    /**
     * When true, the loop clears it and returns before the next batch is marked.
     */
    private boolean retryPending = false;

    public XmlSigningAdapter(PasswordContainer passwordContainer, LocalStore localStore) {
        this.passwordContainer = passwordContainer;
        this.localStore = localStore;
        entries = new ArrayList<ArchiveSettings>();
    }

    public void setProperties(CryptoProperties properties) {
        this.properties = properties;
    }

    public void setLocalStore(LocalStore localStore) {
        this.localStore = localStore;
    }

    public int getEntryCount() {
        return entries.size();
    }

    /**
     * Appends the new entries, then repeatedly builds a batch of pending entries, serializes it
     * and stores the final status on the batch, until a batch comes back empty or the pool is
     * gone.
     */
    public void addEntriesAndProcess(ArrayList<ArchiveSettings> newEntries) {
        entries.addAll(newEntries);

        if (AdapterSupport.getPool() != null) {
            if (running == true) {
                return;
            } else {
                running = true;
            }
        }

        // The finally block clears running on every exit path, including the early returns and
        // exceptions, so a later call can start a new loop.
        try {
            ArchiveBuilder batch = nextPendingEntry();
            do {
                // An empty batch means nextPendingEntry found no further pending entry that could
                // be read.
                if (batch.getEntryCount() <= 0) {
                    break;
                }
                if (AdapterSupport.getPool() == null) {
                    break;
                }
                if (retryPending) {
                    retryPending = false;
                    return;
                }
                // Interim status; the steps below overwrite it.
                batch.setCompression(Status.PROCESSED);
                byte[] resultData = null;
                try {
                    resultData = batch.toBytes();
                } catch (Throwable e) {
                    // If serialization fails while a pool exists, the loop stops. Without a pool
                    // it continues with resultData still null.
                    batch.setCompression(Status.EXPORT_ERROR);
                    if (AdapterSupport.getPool() != null) {
                        break;
                    }
                }
                Status errorStatus = null;
                try {
                    // createErrorStatus ignores its argument and always returns EXPORT_ERROR
                    // carrying lookupStrings[2], so every batch that reaches this step ends with
                    // that status.
                    errorStatus = createErrorStatus(resultData);
                    batch.setCompression(errorStatus);
                } catch (Throwable t) {
                    // errorStatus is non-null here only when the exception came from
                    // setCompression, after the status was created.
                    if (AdapterSupport.getPool() != null && errorStatus != null) {
                        batch.setCompression(errorStatus);
                    } else {
                        batch.setCompression(Status.EXPORT_ERROR);
                    }
                }
                batch = nextPendingEntry();
            } while (AdapterSupport.getPool() != null);
        } finally {
            running = false;
        }
    }

    public void attachListener(IProgressListener listener) {
        super.setListener(listener);
    }

    /**
     * Scans the list from the start on each call and skips entries whose mode is not NONE. It
     * parses each pending entry's tertiary document as a check, then adds the entry's data to the
     * batch, stopping at the first entry that addEntry refuses.
     */
    private ArchiveBuilder nextPendingEntry() {
        ArchiveBuilder batch = new ArchiveBuilder(batchLimit);
        Iterator iterator = entries.iterator();
        boolean done = false;
        while (!done) {
                ArchiveSettings entry;
                // With no pool, the loop breaks before the first entry and the caller receives an
                // empty batch.
                if (!(AdapterSupport.getPool() == null ? false : iterator.hasNext())) {
                    break;
                }
                entry = (ArchiveSettings) iterator.next();
                if (!(AdapterSupport.getPool() == null ? false : entry.getMode() == Status.NONE)) {
                    continue;
                }
                URI xmlUri = entry.getTertiaryUri();
                try {
                    byte[] xmlBytes = DataReader.readData(xmlUri);
                    // lookupStrings[1] is used as the charset name for both decoding the bytes and
                    // re-encoding them for XMLDecoder.
                    String xmlBody = new String(xmlBytes, lookupStrings[1]);
                    new XMLDecoder().decode(xmlBody.getBytes(lookupStrings[1]));
                    ArchiveEntry data = buildDocumentData(entry);
                    boolean added = batch.addEntry(data);
                    done = !(AdapterSupport.getPool() == null ? false : added);
                } catch (Exception e) {
                    // Marking the entry EXPORT_ERROR with the exception text takes it out of later
                    // scans, which only pick entries in Status.NONE.
                    entry.setMode(Status.EXPORT_ERROR.withMessage(e.getMessage()));
                }
        }
        return batch;
    }

    /**
     * Reads the primary, secondary and tertiary URIs in that order; a TransportException from any
     * read goes to the caller's catch block, which marks the entry.
     */
    private ArchiveEntry buildDocumentData(ArchiveSettings entry) throws TransportException {
        byte[] schemaData = null;
        byte[] rawData = null;
        byte[] digestData = null;
        byte[] signature = DataReader.readData(entry.getPrimaryUri());
        byte[] sigAttachment = DataReader.readData(entry.getSecondaryUri());
        byte[] xmlData = DataReader.readData(entry.getTertiaryUri());
        return new ArchiveEntry(entry, signature, sigAttachment, xmlData);
    }

    private Status createErrorStatus(byte[] result) {
        return Status.EXPORT_ERROR.withMessage(lookupStrings[2]);
    }

    private static final String[] lookupStrings;
    // Decodes the lookup strings: length-prefixed chunks, XOR-masked with a fixed key
    static {
        String[] strings = new String[3];
        int strings_index = 0;
        String lookupString = "";
        int lookupStringLength = ""
                .length();
        // The first chunk is this many characters long. Each later chunk's length is the character
        // that comes right after the previous chunk.
        int chunkLength = '\n';
        int key = 68;
        int lookupOffset = -1;
        for (;;) {
            lookupOffset++;
            char[] chars = lookupString.substring(lookupOffset, lookupOffset + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 29;
                        break;
                    case 1:
                        mask = 76;
                        break;
                    case 2:
                        mask = 105;
                        break;
                    case 3:
                        mask = 71;
                        break;
                    case 4:
                        mask = 65;
                        break;
                    case 5:
                        mask = 103;
                        break;
                    default:
                        mask = 114;
                        break;
                }
                // The mask cycles through seven values by position within the chunk and is
                // combined with the key before each character is XORed.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            strings[strings_index++] = new String(chars).intern();
            if ((lookupOffset += chunkLength) < lookupStringLength) {
                chunkLength = lookupString.charAt(lookupOffset);
                continue;
            }
            break;
        }
        lookupStrings = strings;
        batchLimit = 500000;
        // defaultUrl takes the first decoded string.
        defaultUrl = lookupStrings[0];
    }
}
