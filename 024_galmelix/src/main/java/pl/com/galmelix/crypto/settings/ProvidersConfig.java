package pl.com.galmelix.crypto.settings;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.provider.HardwareProvider;
import pl.com.galmelix.crypto.provider.ProvidersDescription;
import pl.com.galmelix.crypto.provider.SoftwareProvider;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ProvidersConfig extends XmlNodeBase {
    public static String providersTag ;
    // decodes the obfuscated constant at class load
    static {
        char[] c = "".toCharArray() ;
        int i = 0 ;
        do {
            c[i] = (char) (c[i] ^ (24 ^ (i % 7 == 0 ? 18 : i % 7 == 1 ? 104 : i % 7 == 2 ? 91 : i % 7 == 3 ? 19 : i % 7 == 4 ? 12 : i % 7 == 5 ? 71 : 60))) ;
            i++ ;
        } while (i < c.length) ;
        providersTag = new String(c).intern() ;
    } //$NON-NLS-1$
    private ArrayList<HardwareProviderConfig> hardwareProviders = new ArrayList<HardwareProviderConfig>();

    private ArrayList<SoftwareProviderConfig> softwareProviders = new ArrayList<SoftwareProviderConfig>();

    public ArrayList<HardwareProviderConfig> getHardwareProviders() {
        return hardwareProviders;
    }
    public void setHardwareProviders(ArrayList<HardwareProviderConfig> hardwareProviders) {
        this.hardwareProviders = hardwareProviders;
    }
    public ArrayList<SoftwareProviderConfig> getSoftwareProviders() {
        return softwareProviders;
    }
    public void setSoftwareProviders(ArrayList<SoftwareProviderConfig> softwareProviders) {
        this.softwareProviders = softwareProviders;
    }
    public HardwareProviderConfig[] getHardwareProviderArray(){
        HardwareProviderConfig[] hp=new HardwareProviderConfig[hardwareProviders.size()];
        hp=hardwareProviders.toArray(hp);
        return hp;
    }
    public SoftwareProviderConfig[] getSoftwareProviderArray(){
        SoftwareProviderConfig[] hp=new SoftwareProviderConfig[softwareProviders.size()];
        hp=softwareProviders.toArray(hp);
        return hp;
    }
    private void addSoftwareProvider(SoftwareProviderConfig sp){
        this.getSoftwareProviders().add(sp);
    }
    private void addHardwareProvider(HardwareProviderConfig hp){
        this.getHardwareProviders().add(hp);
    }

    @Override
    public byte[] serialize(String encoding) {
        XmlNodeBase[] flag = Settings.getNodeArray();
        XmlWriter x=new XmlWriter("", encoding);
        x.writePrefixed(providersTag, true);
        int l = hardwareProviders.size();
        if (flag == null) {
            if (l>0)
            for (HardwareProviderConfig hp : getHardwareProviderArray()) {
                byte[] b=hp.serialize("",encoding);
                x.writeRawBytes(b);
            }
            l = softwareProviders.size();
        }
        if (l>0)
        for (SoftwareProviderConfig sp : getSoftwareProviderArray()) {

            byte[] b=sp.serialize("",encoding);
            x.writeRawBytes(b);
            if (flag != null) {
                return x.getOutput();
            }
        }

        x.writeOpenTag(providersTag);
        return x.getOutput();
    }
    public static ProvidersConfig parse(Node j) throws XmlException {
        ProvidersConfig p=new ProvidersConfig();
        p.setNode(j);

        NodeList nl = j.getChildNodes();
        XmlNodeBase[] flag = Settings.getNodeArray();

        for (int i = 0; i < nl.getLength(); i++) {
            String nn=nl.item(i).getLocalName();
            if (flag == null && nn == null)
                continue;

            if (nn.equals(SoftwareProviderConfig.softwareProviderTag)) {
                if (flag != null)
                    p.addHardwareProvider(HardwareProviderConfig.parse(nl.item(i)));
                else
                    p.addSoftwareProvider(SoftwareProviderConfig.parse(nl.item(i)));
            } else if (flag == null && nn.equals(HardwareProviderConfig.hardwareProviderTag))
                p.addHardwareProvider(HardwareProviderConfig.parse(nl.item(i)));
      if (flag != null)
          break;
        }
        return p;
    }
    public ProvidersDescription toProvidersDescription() throws URISyntaxException{
        ProvidersDescription pd=new ProvidersDescription();
        HardwareProviderConfig[] hardware = getHardwareProviderArray();
        XmlNodeBase[] flag = Settings.getNodeArray();
        for(HardwareProviderConfig hpc:hardware){
            HardwareProvider hp=new HardwareProvider(hpc.getName().getValue(), hpc.getKeyConfig().toUri());
            if (flag != null)
                break;

            if (hpc.getSlot()!=null)
            hp.setSlot(hpc.getSlot().getValue());

    pd.addProvider(hp);
        }

        for(SoftwareProviderConfig spc:getSoftwareProviderArray()){
            SoftwareProvider sp=new SoftwareProvider(spc.getName().getValue());
            if (flag == null) {
            if (spc.getKeyFiles()!=null)
        for(int i=0, k=spc.getKeyFiles().length;  i<k; i++)
            sp.addKeyFile(spc.getKeyFiles()[i].toUri());
            if (spc.getKeyBuffers()!=null)
            for(int i=0, k=spc.getKeyBuffers().length;  i<k; i++)
                sp.addKeyBuffer(spc.getKeyBuffers()[i].toUri());
            }
            pd.addProvider(sp);
            if (flag != null)
                break;
        }

        return pd;
    }
}
