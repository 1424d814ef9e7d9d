/*
 * Exports records in batches. processItems queues ExportRecord objects, then repeatedly gathers
 * the records still at Status.NONE into an ExportBatch, serializes it with toBytes and stores a
 * status on it. For each candidate record, buildExportBatch reads and XML-decodes the record's
 * document, and readRecord reads its certificate, key and document bytes; a failure there marks
 * only that record. A busy flag keeps one processing loop per instance, and a string table built
 * in the static block supplies a charset name and a status message.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;

import pl.com.galmelix.crypto.library.export.ExportBatch;
import pl.com.galmelix.crypto.library.export.ExportEntry;
import pl.com.galmelix.crypto.library.export.ExportRecord;
import pl.com.galmelix.crypto.library.archive.Status;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.properties.CryptoProperties;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XMLDecoder;

public class ExportAdapter extends AbstractAdapter {

    /**
     * Shared by all instances and passed to every new ExportBatch.
     */
    private static int maxEntries = 500000;
    private CryptoProperties properties;
    private LocalStore localStore;
    private ArrayList<ExportRecord> items;
    private boolean busy = false;
    private boolean dirty = false;
    private SigningAdapter signingAdapter = null;
    private static String label;
    private static final String[] strings;

    //odkodowanie tablicy napisów: kolejne fragmenty poprzedzone długością, xor z kluczem
    static {
        // Each chunk is XORed position by position with 77 ^ a mask that cycles over seven values.
        // The char right after a chunk gives the next chunk's length, and the first chunk is ten
        // chars long.
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int length = packed.length();
        int chunkLength = 10;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 40;
                        break;
                    case 1:
                        mask = 109;
                        break;
                    case 2:
                        mask = 99;
                        break;
                    case 3:
                        mask = 22;
                        break;
                    case 4:
                        mask = 9;
                        break;
                    case 5:
                        mask = 87;
                        break;
                    default:
                        mask = 62;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (77 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= length) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        strings = decoded;
        label = strings[0];
    }

    public ExportAdapter(PasswordContainer passwordContainer, LocalStore localStore) {
        this.passwordContainer = passwordContainer;
        this.localStore = localStore;
        this.items = new ArrayList<ExportRecord>();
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

    public void processItems(ArrayList<ExportRecord> items) {

        // Records are appended before the busy check, so records at Status.NONE added while a loop
        // is running are still picked up when that loop builds its next batch.
        this.items.addAll(items);

        //aby nie generować równorzędnych zadań opakowywujących, 
        // zadanie rozpocznie się po zakończeniu poprzedniego zlecenia
        if (busy) {
            return;
        }

        busy = true;
        try {
            ExportBatch queue = buildExportBatch();
            while (queue.size() > 0) {

                //ustawiona flaga przerywa przetwarzanie
                if (dirty) {
                    dirty = false;
                    break;
                }

                byte[] data = null;
                // The batch is marked PROCESSED before serializing. A failure in toBytes overrides
                // this with EXPORT_ERROR and ends the whole loop, not just this batch.
                queue.setStatus(Status.PROCESSED);

                try {
                    data = queue.toBytes();
                } catch (Throwable e) {
                    queue.setStatus(Status.EXPORT_ERROR);
                    break;
                }
                Status status = null;
                try {
                    status = toExportStatus(data);
                    queue.setStatus(status);
                } catch (Throwable e) {
                    // status is still null when toExportStatus itself threw, so EXPORT_ERROR is
                    // used; otherwise the status already computed is set again.
                    if (status != null) {
                        queue.setStatus(status);
                    } else {
                        queue.setStatus(Status.EXPORT_ERROR);
                    }
                }
                // The next batch again takes only records still at Status.NONE, and the loop ends
                // once a batch comes back empty.
                queue = buildExportBatch();
            }
        } finally {
            // Cleared in finally so that an exception does not leave every later call returning
            // early.
            busy = false;
        }
    }

    public void registerActionListener(IAdapterActionListener actionListener) {
        setActionListener(actionListener);
    }

    /**
     * Tworzy pakiet obiektów do eksportu.
     */
    private ExportBatch buildExportBatch() {
        ExportBatch result = new ExportBatch(maxEntries);

        URI uri;
        Iterator<ExportRecord> iter = items.iterator();
        while (iter.hasNext()) {
            ExportRecord item = iter.next();
            if (item.status() == Status.NONE) {

                uri = item.uri();
                try {
                    // The decoded XML is not kept, so decoding serves only as a check. A failure
                    // here or in readRecord marks this record EXPORT_ERROR with the exception
                    // message, and the scan moves on to the next record.
                    String text = new String(DataReader.readData(uri), strings[2]);
                    XMLDecoder decoder = new XMLDecoder();
                    decoder.decode(text);

                    ExportEntry entry = readRecord(item);
                    // A false from add ends the scan, and the rejected record and any later ones
                    // stay at NONE for a following batch.
                    if (!result.add(entry)) {
                        break;
                    }
                } catch (Exception e) {
                    item.setStatus(Status.EXPORT_ERROR.withMessage(e.getMessage()));
                }
            }
        }
        return result;
    }

    private ExportEntry readRecord(ExportRecord record) throws TransportException {

        byte[] cert = null;
        byte[] csr = null;
        byte[] csrXml = null;


        // Reads the certificate, key and document bytes in that order, and a TransportException
        // from any read propagates to the catch in buildExportBatch.
        cert = DataReader.readData(record.certificateUri());
        csr = DataReader.readData(record.keyUri());
        csrXml = DataReader.readData(record.uri());

        return new ExportEntry(record, cert, csr, csrXml);
    }

    private Status toExportStatus(byte[] data) {
        // The bytes are not examined; the status returned is EXPORT_ERROR carrying the message
        // strings[1].
        return Status.EXPORT_ERROR.withMessage(strings[1]);
    }
}
