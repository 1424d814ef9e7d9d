/*
 * Keeps historical CRL address records keyed by UID in a sorted map that is persisted as XStream
 * XML in additional-settings.xml in the config folder. In the file, records use the element name
 * certificate. load rewrites those tags to the record's fully qualified class name before
 * deserializing, and save reverses this with a text replacement. commit drops records whose
 * address list is empty and saves; rollback reloads the file.
 */
package pl.com.galmelix.szafir.certstore;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.util.XMLStreamFactory;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.StringUtil;

public class HistoricalCRLsAddressesManager {

    private static final String XML_FILE = "additional-settings.xml";
    private Map<String, HistoricalCRLsAddressesManagerRecord> addressesMap = null;

    /**
     * Each instance reads the file when created; changes stay in memory until commit.
     */
    public HistoricalCRLsAddressesManager() {
        load();
    }

    public HistoricalCRLsAddressesManagerRecord getRecord(String uid) {
        return addressesMap.get(uid);
    }
    
    /**
     * A null record is ignored, and a record with an existing UID replaces the earlier one.
     */
    public void addRecord(HistoricalCRLsAddressesManagerRecord record) {
        if (record != null) {
            addressesMap.put(record.getUID(), record);
        }
    }
    
    public int size() {
        return addressesMap.size();
    }

    public void commit() {
        // Iterates over a TreeSet copy of the keys, so removing entries from addressesMap inside
        // the loop does not disturb the iterator.
        Iterator<String> keys = new TreeSet<String>(addressesMap.keySet()).iterator();

        while (keys.hasNext()) {
            String key = keys.next();
            HistoricalCRLsAddressesManagerRecord record = addressesMap.get(key);
            if (record.getHistoricalCRLsAddresses().isEmpty()) {
                addressesMap.remove(key);
            }
        }

        save();
    }

    public void rollback() {
        load();
    }

    private void load() {
        try {
            // The config path and the file name are joined directly, with no separator added here.
            File f = new File(ApplicationFolderManager.getInstance().getConfigPath() + XML_FILE);
            if (f.exists()) {
                String xml = FileUtil.loadTextFile(f, "UTF-8");
                String recordClass = HistoricalCRLsAddressesManagerRecord.class.getName();
                // The four replacements cover the opening tag, an opening tag with attributes, an
                // empty element and the closing tag, so <certificate a="1"> becomes
                // <fully.qualified.RecordClass a="1">.
                xml = StringUtil.replace(xml, "<certificate>", "<" + recordClass + ">");
                xml = StringUtil.replace(xml, "<certificate ", "<" + recordClass + " ");
                xml = StringUtil.replace(xml, "<certificate/>", "<" + recordClass + "/>");
                xml = StringUtil.replace(xml, "</certificate>", "</" + recordClass + ">");
                
                XStream xs = XMLStreamFactory.getNewHistoricalCRLsAddressesManagerInstance();

                // Any failure here, including a failed cast of the result, falls to the catch and
                // leaves an empty map.
                addressesMap = (TreeMap<String, HistoricalCRLsAddressesManagerRecord>) xs.fromXML(xml);
                
            } else {
                addressesMap = new TreeMap<String, HistoricalCRLsAddressesManagerRecord>();
            }
        } catch (Exception ex) {
            addressesMap = new TreeMap<String, HistoricalCRLsAddressesManagerRecord>();
            ex.printStackTrace();
        }
    }

    private void save() {
        try {
            File f = new File(ApplicationFolderManager.getInstance().getConfigPath() + XML_FILE);

            XStream xs = XMLStreamFactory.getNewHistoricalCRLsAddressesManagerInstance();

            String xml = xs.toXML(addressesMap);

            // Every occurrence of the class name in the XML text, not only in tags, becomes
            // certificate, which is the form load expects.
            xml = StringUtil.replace(xml, HistoricalCRLsAddressesManagerRecord.class.getName(), "certificate");

            FileUtil.saveTextFile(f, xml, "UTF-8");

        } catch (Exception ex) {
            // Save errors are only printed; the in-memory map is kept as it is.
            ex.printStackTrace();
        }
    }
}
