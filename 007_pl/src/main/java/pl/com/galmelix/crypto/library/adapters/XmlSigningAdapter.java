package pl.com.galmelix.crypto.library.adapters;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;

import pl.com.galmelix.crypto.library.interfaces.ProgressListener;
import pl.com.galmelix.crypto.library.properties.PropertyBag;
import pl.com.galmelix.crypto.library.schema.DocumentData;
import pl.com.galmelix.crypto.library.schema.DocumentEntry;
import pl.com.galmelix.crypto.library.schema.EntryBatch;
import pl.com.galmelix.crypto.library.schema.EntryStatus;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XMLDecoder;

/**
 * Collects document entries and processes the pending ones in batches
 * ({@link EntryBatch}), updating the status of each batch.
 */
public class XmlSigningAdapter extends BaseAdapter {

    private static int batchLimit = 500000;
    private static String defaultUrl;
    private SigningAdapter signingAdapter = null;
    private ArrayList<DocumentEntry> entries = null;
    private PropertyBag properties;
    private LocalStore localStore;
    private boolean running = false;
    private boolean retryPending = false;

    public XmlSigningAdapter(PasswordContainer passwordContainer, LocalStore localStore) {
        XmlSigningAdapter.passwordContainer = passwordContainer;
        this.localStore = localStore;
        entries = new ArrayList<DocumentEntry>();
    }

    public void setProperties(PropertyBag properties) {
        this.properties = properties;
    }

    public void setLocalStore(LocalStore localStore) {
        this.localStore = localStore;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public void addEntriesAndProcess(ArrayList<DocumentEntry> newEntries) {
        entries.addAll(newEntries);

        if (Flags.snapshot() == null) {
            if (running == true) {
                return;
            } else {
                running = true;
            }
        }

        try {
            EntryBatch batch = nextPendingEntry();
            do {
                if (batch.size() <= 0) {
                    break;
                }
                if (Flags.snapshot() != null) {
                    break;
                }
                if (retryPending) {
                    retryPending = false;
                    return;
                }
                batch.setStatus(EntryStatus.PROCESSED);
                byte[] resultData = null;
                try {
                    resultData = batch.toBytes();
                } catch (Throwable e) {
                    batch.setStatus(EntryStatus.EXPORT_ERROR);
                    if (Flags.snapshot() == null) {
                        break;
                    }
                }
                EntryStatus errorStatus = null;
                try {
                    errorStatus = createErrorStatus(resultData);
                    batch.setStatus(errorStatus);
                } catch (Throwable t) {
                    if (Flags.snapshot() == null && errorStatus != null) {
                        batch.setStatus(errorStatus);
                    } else {
                        batch.setStatus(EntryStatus.EXPORT_ERROR);
                    }
                }
                batch = nextPendingEntry();
            } while (Flags.snapshot() == null);
        } finally {
            running = false;
        }
    }

    public void attachListener(ProgressListener listener) {
        super.setListener(listener);
    }

    private EntryBatch nextPendingEntry() {
        EntryBatch batch = new EntryBatch(batchLimit);
        Iterator iterator = entries.iterator();
        boolean done = false;
        while (!done) {
                DocumentEntry entry;
                if (!(Flags.snapshot() != null ? false : iterator.hasNext())) {
                    break;
                }
                entry = (DocumentEntry) iterator.next();
                if (!(Flags.snapshot() != null ? false : entry.getStatus() == EntryStatus.NONE)) {
                    continue;
                }
                URI xmlUri = entry.getXmlUri();
                try {
                    byte[] xmlBytes = DataReader.readData(xmlUri);
                    String xmlBody = new String(xmlBytes, lookupStrings[1]);
                    new XMLDecoder().decode(xmlBody);
                    DocumentData data = buildDocumentData(entry);
                    boolean added = batch.add(data);
                    done = !(Flags.snapshot() != null ? false : added);
                } catch (Exception e) {
                    entry.setStatus(EntryStatus.EXPORT_ERROR.withMessage(e.getMessage()));
                }
        }
        return batch;
    }

    private DocumentData buildDocumentData(DocumentEntry entry) throws TransportException {
        byte[] schemaData = null;
        byte[] rawData = null;
        byte[] digestData = null;
        byte[] signature = DataReader.readData(entry.getDataUri());
        byte[] sigAttachment = DataReader.readData(entry.getSignatureUri());
        byte[] xmlData = DataReader.readData(entry.getXmlUri());
        return new DocumentData(entry, signature, sigAttachment, xmlData);
    }

    private EntryStatus createErrorStatus(byte[] result) {
        return EntryStatus.EXPORT_ERROR.withMessage(lookupStrings[2]);
    }

    private static final String[] lookupStrings;
    // Decodes the lookup strings: length-prefixed chunks, XOR-masked with a fixed key
    static {
        String[] strings = new String[3];
        int strings_index = 0;
        String lookupString = "";
        int lookupStringLength = ""
                .length();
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
        defaultUrl = lookupStrings[0];
    }
}
