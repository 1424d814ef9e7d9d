/*
 * Groups the settings of all configured crypto providers under one root element. parse sorts its
 * element children into hardware and software lists, toXml writes them back out, and
 * toProvidersDescription turns them into provider objects. The lists are shared by reference
 * through the getters and setters, so the private add methods append to whichever list was set
 * last. Serialized output puts every hardware entry before every software entry, whatever order
 * the source children had. The static block sets rootTag when the class loads.
 */
package pl.com.galmelix.crypto.settings;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.provider.HardwareProvider;
import pl.com.galmelix.crypto.provider.ProvidersDescription;
import pl.com.galmelix.crypto.provider.SoftwareProvider;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ProvidersSettings extends XmlNodeBase {

    public static String rootTag;

    private ArrayList<HardwareProviderSettings> hardwareProviders = new ArrayList<HardwareProviderSettings>();
    private ArrayList<SoftwareProviderSettings> softwareProviders = new ArrayList<SoftwareProviderSettings>();

    public ArrayList<HardwareProviderSettings> getHardwareProviders() {
        return hardwareProviders;
    }

    public void setHardwareProviders(ArrayList<HardwareProviderSettings> hardwareProviders) {
        this.hardwareProviders = hardwareProviders;
    }

    public ArrayList<SoftwareProviderSettings> getSoftwareProviders() {
        return softwareProviders;
    }

    public void setSoftwareProviders(ArrayList<SoftwareProviderSettings> softwareProviders) {
        this.softwareProviders = softwareProviders;
    }

    /**
     * Passing a correctly sized array makes toArray fill that array and return it. The result is a
     * snapshot, so later changes to the list don't show in it.
     */
    public HardwareProviderSettings[] getHardwareProvidersArray(){
        HardwareProviderSettings[] array = new HardwareProviderSettings[hardwareProviders.size()];
        array = hardwareProviders.toArray(array);
        return array;

    }

    public SoftwareProviderSettings[] getSoftwareProvidersArray(){
        SoftwareProviderSettings[] array = new SoftwareProviderSettings[softwareProviders.size()];
        array = softwareProviders.toArray(array);
        return array;
    }

    private void addSoftwareProvider(SoftwareProviderSettings provider){
        getSoftwareProviders().add(provider);
    }


    private void addHardwareProvider(HardwareProviderSettings provider){
        getHardwareProviders().add(provider);
    }


    /**
     * Each child is given an empty indent prefix rather than a deeper one, and only the line
     * separator is passed down.
     */
    public byte[] toXml(String nl) {
        XmlWriter writer = new XmlWriter("", nl);
        writer.writePrefixed(rootTag, true);

        if (hardwareProviders.size() > 0) {
            for (HardwareProviderSettings p : getHardwareProvidersArray()) {
                writer.writeRawBytes(p.toXml("", nl));
            }
        }

        if (softwareProviders.size() > 0){
            for(SoftwareProviderSettings p : getSoftwareProvidersArray()){
                writer.writeRawBytes(p.toXml("", nl));
            }
        }

        writer.writeOpenTag(rootTag);
        return writer.getOutput();

    }

    public static ProvidersSettings parse(Node node) throws XmlException{
        ProvidersSettings settings = new ProvidersSettings();

        settings.readAttributes(node);
        NodeList list = node.getChildNodes();

        for(int i =0; i < list.getLength(); i++){
            String tagName = list.item(i).getLocalName();
            // Non-element nodes have a null local name and are skipped. Children named neither
            // software nor hardware are dropped without error. Repeated hardware or software
            // children are all kept, in document order within their own list.
            if(tagName != null){
                if(tagName.equals(SoftwareProviderSettings.rootName)){
                    settings.addSoftwareProvider(SoftwareProviderSettings.parseSettings(list.item(i)));
                } else if(list.item(i).getLocalName().equals(HardwareProviderSettings.tagName)){
                    settings.addHardwareProvider(HardwareProviderSettings.parse(list.item(i)));
                }
            }
        }

        return settings;
    }


    /**
     * Nothing is caught here, so any exception, including the declared URISyntaxException, leaves
     * this method and no partial description is returned.
     */
    public ProvidersDescription toProvidersDescription() throws URISyntaxException {
        ProvidersDescription description = new ProvidersDescription();

        for (HardwareProviderSettings hp : this.getHardwareProvidersArray()) {
            // Each hardware entry needs both a config and keys. The slot is optional and is set
            // only when parse found one.
            HardwareProvider h = new HardwareProvider(hp.getConfig().getName(),
                    hp.getKeys().getNames());
            if(hp.getSlot() != null)
                h.setSlot(hp.getSlot().getName());
            description.addProvider(h);
        }

        for (SoftwareProviderSettings sw : this.getSoftwareProvidersArray()) {
            SoftwareProvider p = new SoftwareProvider(sw.getCipherSettings().getName());
            // Entries become key files and extensions become key buffers, each converted with
            // toUri in array order. A null array adds nothing.
            if(sw.getEntries() != null) {
                for (int i = 0, size = sw.getEntries().length; i < size; i++) {
                    p.addKeyFile(sw.getEntries()[i].toUri());
                }
            }

            if(sw.getExtensions() != null){
                for(int i = 0, size = sw.getExtensions().length; i < size; i++){
                    p.addKeyBuffer(sw.getExtensions()[i].toUri());

                }
            }

            description.addProvider(p);

        }

        return description;
    }

    // decodes the root element name
    static {
        char[] source = "".toCharArray();
        short[] mask = { 30, 80, 82, 66, 90, 3, 43 };
        for(int i = 0; i < source.length; i++){
            // The mask cycles every 7 chars. Char 0 is XORed with 92 ^ 30 = 66, and char 7 reuses
            // mask[0] and so gets the same value.
            source[i] ^= 92 ^ mask[i % mask.length];
        }
        rootTag = new String(source).intern();
    }

}
