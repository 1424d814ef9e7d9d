package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.binary.SignatureItem;
import pl.com.galmelix.xml.tasks.dataobject.SigningItem;
import pl.com.galmelix.xml.tasks.sign.SigningItemElement;

public class SigningTask extends NodeHolder {

    private static final long serialVersionUID = 193494415964076914L;
    public final static String NAME;
    private Format format = null;
    private DataEmbedding dataEmbedding = null;
    private EncodeToBase64 encodeToBase64 = null;
    private ArrayList<SigningTaskItem> signingTaskItems =
    		new ArrayList<SigningTaskItem>();
    private ArrayList<SigningItemElement> pkcs7ParallelSigningItems =
    		new ArrayList<SigningItemElement>();
    private ArrayList<SignatureItem> xadesCounterSigningItems =
    		new ArrayList<SignatureItem>();
    private ArrayList<SigningItem> padesSerialSigningItems =
    		new ArrayList<SigningItem>();
    private static final String[] encodedStrings;

    /*
     * Unpack the string table: two packed blocks, each part preceded by its
     * length (the first part of each block has a fixed length).
     */
    static {
	String[] strings = new String[12];
	int count = 0;
	String packed = "";
	int length = packed.length();
	int partLength = 14;
	int pos = -1;
	do {
	    pos++;
	    strings[count++] = decode(50,
			    packed.substring(pos, pos + partLength).toCharArray());
	    pos += partLength;
	    if (pos < length)
		partLength = packed.charAt(pos);
	} while (pos < length);
	packed = "";
	length = packed.length();
	partLength = 40;
	pos = -1;
	do {
	    pos++;
	    strings[count++] = decode(25,
			    packed.substring(pos, pos + partLength).toCharArray());
	    pos += partLength;
	    if (pos < length)
		partLength = packed.charAt(pos);
	} while (pos < length);
	encodedStrings = strings;
	NAME = encodedStrings[4];
    }

    public DataEmbedding getDataEmbedding() {
	return dataEmbedding;
    }

    /**
     * @param dataEmbedding
     *            the dataEmbedding to set
     */
    public void setDataEmbedding(DataEmbedding dataEmbedding) {
	this.dataEmbedding = dataEmbedding;
    }

    /**
     * @return the format
     */
    public Format getFormat() {
	return format;
    }

    /**
     * @param format
     *            the format to set
     */
    public void setFormat(Format format) {
	this.format = format;
    }

    /**
     * @return get an array of the signing task elements
     */
    public SigningTaskItem[] getSigningTaskItems() {
	SigningTaskItem[] result = new SigningTaskItem[signingTaskItems.size()];
	return signingTaskItems.toArray(result);
    }

    /**
     * @return get the signing task elements as an ArrayList
     */
    public ArrayList<SigningTaskItem> getSigningTaskItemList() {
	return signingTaskItems;
    }

    /**
     * @return get an array of the PKCS#7 signing elements
     */
    public SigningItemElement[] getPKCS7ParallelSigningItems() {
	SigningItemElement[] result =
			new SigningItemElement[pkcs7ParallelSigningItems.size()];
	return pkcs7ParallelSigningItems.toArray(result);
    }

    /**
     * @return get the PKCS#7 signing items as an ArrayList
     */
    public ArrayList<SigningItemElement> getPKCS7ParallelSigningItemList() {
	return pkcs7ParallelSigningItems;
    }

    /**
     * @return get an array of the XAdES signing items
     */
    public SignatureItem[] getXAdESCounterSigningItems() {
	SignatureItem[] result =
			new SignatureItem[xadesCounterSigningItems.size()];
	return xadesCounterSigningItems.toArray(result);
    }

    /**
     * @return get an array of the PAdES signing items
     */
    public SigningItem[] getPAdESSerialSigningItems() {
	SigningItem[] result = new SigningItem[padesSerialSigningItems.size()];
	return padesSerialSigningItems.toArray(result);
    }

    /**
     * @return get the XAdES signing elements as an ArrayList
     */
    public ArrayList<SignatureItem> getXAdESCounterSigningItemList() {
	return xadesCounterSigningItems;
    }

    /**
     * @return get the PAdES signing elements as an ArrayList
     */
    public ArrayList<SigningItem> getPAdESSerialSigningItemList() {
	return padesSerialSigningItems;
    }

    /**
     * @return the enocodeToBase64
     */
    public EncodeToBase64 getEncodeToBase64() {
	return encodeToBase64;
    }

    /**
     * @param encodeToBase64
     *            the enocodeToBase64 to set
     */
    public void setEncodeToBase64(EncodeToBase64 encodeToBase64) {
	this.encodeToBase64 = encodeToBase64;
    }

    /**
     * Generate XML-file fragment and return it as a byte array
     * and apply specific prefix for every string
     * @param prefix
     *            String to write before every string
     * @return byte array containing XML-fragment
     */
    public byte[] encodeXML(String prefix, String encoding) {
		XmlWriter writer = new XmlWriter(prefix, encoding);
	
	writer.writePrefixed(encodedStrings[2], modified);
	writer.writeRawBytes(format.encodeXML(prefix + "", encoding));
	writer.writeRawBytes(dataEmbedding.encodeXML(prefix + "", encoding));
	if (encodeToBase64 != null)
	    writer.writeRawBytes(encodeToBase64.encodeXML(
			    prefix + "", encoding));
	int elements =
			getSigningTaskItemList().size();
	if (elements > 0) {
	    SigningTaskItem[] items = getSigningTaskItems();
	    for (int i = 0; i < items.length; ++i) {
		writer.writeRawBytes(items[i].encodeXML(
				prefix + "", encoding));
	    }
	}
	elements =
			getPKCS7ParallelSigningItemList().size();
	if (elements > 0) {
	    SigningItemElement[] items = getPKCS7ParallelSigningItems();
	    for (int i = 0; i < items.length; ++i) {
		writer.writeRawBytes(items[i].encodeXML(
				prefix + "", encoding));
	    }
	}
	elements =
			getXAdESCounterSigningItemList().size();
	if (elements > 0) {
	    SignatureItem[] items = getXAdESCounterSigningItems();
	    for (int i = 0; i < items.length; ++i) {
		writer.writeRawBytes(items[i].encodeXML(
				prefix + "", encoding));
	    }
	}
	elements =
			getPAdESSerialSigningItemList().size();
	if (elements > 0) {
	    SigningItem[] items = getPAdESSerialSigningItems();
	    for (int i = 0; i < items.length; ++i) {
		writer.writeRawBytes(items[i].encodeXML(
				prefix + "", encoding));
	    }
	}
	writer.writeOpenTag(NAME);
	return writer.getOutput();
    }

    /***
     * Build a signing task from an XML node
     * @param node
     *            DOM document node
     * @return new SigningTask
     * @throws XmlException
     *             - if the node content is invalid
     */
    public static SigningTask decode(Node node) throws XmlException {
    	SigningTask task = new SigningTask();
	task.setNode(node);
	final NodeList children = node.getChildNodes();
	for (int i = 0; i < children.getLength(); ++i) {
	    String name =
			    children.item(i).getLocalName();
	    if (name == null) {
		continue;
	    }
	    if (name.equals(encodedStrings[8]))
		task.addSigningTaskItem(SigningTaskItem.
				decode(children.item(i)));
	    else if (children.item(i).
		    getLocalName().equals(encodedStrings[1]))
		task.setFormat(Format.decode(children.item(i)));
	    else if (children.item(i).
		    getLocalName().equals(encodedStrings[5]))
		task.setDataEmbedding(DataEmbedding.
				decode(children.item(i)));
	    else if (children.item(i).
		    getLocalName().equals(encodedStrings[0]))
		task.setEncodeToBase64(EncodeToBase64.
				decode(children.item(i)));
	    else if (children.item(i).
		    getLocalName().equals(encodedStrings[7]))
		task.addSigningTaskItem(
				SigningTaskItem.decode(children.item(i)));
	    else if (children.item(i).
		    getLocalName().equals(encodedStrings[6]))
		task.addPKCS7ParallelSigningItem(
    				SigningItemElement.parseNode(children.item(i)));
	    else if (children.item(i).
		    getLocalName().equals(encodedStrings[11]))
		task.addXAdESCounterSigningItem(
    				SignatureItem.decode(children.item(i)));
	    else if (children.item(i).
		    getLocalName().equals(encodedStrings[3]))
		task.padesSerialSigningItems.
    				add(SigningItem.decodeItem(children.item(i)));
	}
	if (task.signingTaskItems == null) {
	    if ((task.pkcs7ParallelSigningItems == null) &&
	    		(task.padesSerialSigningItems == null))
		throw new XmlException(encodedStrings[9]);
	}
	if (children.getLength() == 0)
	    throw new XmlException(
	    		encodedStrings[10]);
	return task;
    }

    /***
     * Add SigningTaskItem to the array list
     * @param element
     *            SigningTaskItem
     */
    public void addSigningTaskItem(SigningTaskItem element) {
	signingTaskItems.add(element);
    }

    /***
     * Add PKCS#7 signing item to the array list
     * @param item
     *            PKCS#7 signing item
     */
    public void addPKCS7ParallelSigningItem(SigningItemElement item) {
	pkcs7ParallelSigningItems.add(item);
    }

    /***
     * Add XAdES counter-signing item to the array list
     * @param item
     *            XAdES counter-signing item
     */
    public void addXAdESCounterSigningItem(SignatureItem item) {
	xadesCounterSigningItems.add(item);
    }

    /**
     * @param k Deobfuscation key
     * @param cs Obfuscated string
     * @return Deobfuscated string
     */
    private static String decode(int k, char[] cs) {
		int i = 0;
		do {
		    int mask;
		    switch (i % 7) {
		    case 0:
			mask = 124;
			break;
		    case 1:
			mask = 95;
			break;
		    case 2:
			mask = 70;
			break;
		    case 3:
			mask = 3;
			break;
		    case 4:
			mask = 45;
			break;
		    case 5:
			mask = 127;
			break;
		    default:
			mask = 75;
			break;
		    }
		    cs[i] ^= k ^ mask;
		    i++;
		} while (i < cs.length);
		return new String(cs).intern();
    }
    }
