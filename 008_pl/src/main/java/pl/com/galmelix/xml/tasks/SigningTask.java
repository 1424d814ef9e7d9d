/*
 * Models a signing task as an XML element that can be built in memory and written out as bytes, or
 * rebuilt from a DOM node. encodeXML writes the inherited dirty value, then the encoded bytes of
 * the format, data-embedding and optional Base64 child objects, then every entry of the four item
 * lists group by group. decode walks the node's direct children, dispatches on each local name to
 * the matching child type, and appends list entries in document order. Element names come from a
 * private string table that the static initializer fills before any of this runs.
 */
package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.auth.SigningItem;
import pl.com.galmelix.xml.tasks.encoding.XAdESCounterSigningItem;
import pl.com.galmelix.xml.tasks.values.PAdESSerialSigningItem;

public class SigningTask extends XmlBase {

	private static final long serialVersionUID = 193494415964076914L;

	private Format format = null;
	
	private DataEmbedding dataEmbedding = null;
	
	private EncodeToBase64 encodeToBase64 = null;
	
	/**
	 * Filled from two different child element names in decode, so both kinds end up together in
	 * one list.
	 */
	private java.util.ArrayList<SigningTaskItem> signingTaskItems = new java.util.ArrayList<SigningTaskItem>();

	private java.util.ArrayList<SigningItem> pkcs7ParallelSigningItems = new java.util.ArrayList<SigningItem>();
	
	private java.util.ArrayList<XAdESCounterSigningItem> xadesCounterSigningItems = new java.util.ArrayList<XAdESCounterSigningItem>();
	
	private java.util.ArrayList<PAdESSerialSigningItem> padesSerialSigningItems = new java.util.ArrayList<PAdESSerialSigningItem>();
	
	/**
	 * @return the dataEmbedding
	 */
	public DataEmbedding getDataEmbedding() {
		return dataEmbedding;
	}

	/**
	 * @param dataEmbedding the dataEmbedding to set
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
	 * @param format the format to set
	 */
	public void setFormat(Format format) {
		this.format = format;
	}

	/**
	 * @return the signingTaskItems
	 */
	public SigningTaskItem[] getSigningTaskItems() {
		// toArray fills the presized array and returns it, so callers get a snapshot that later
		// list changes do not affect.
		SigningTaskItem[] result = new SigningTaskItem[signingTaskItems.size()];
		return signingTaskItems.toArray(result);
	}

	/**
	 * Returns the live list, so anything a caller adds or removes here is written by the next
	 * encodeXML.
	 */
	public java.util.ArrayList<SigningTaskItem> getSigningTaskItemList() {
		return signingTaskItems;
	}
	
	
	/**
	 * @return the pkcs7ParallelSigningItems
	 */
	public SigningItem[] getPKCS7ParallelSigningItems() {
		SigningItem[] result = new SigningItem[pkcs7ParallelSigningItems.size()];
		return pkcs7ParallelSigningItems.toArray(result);
	}

	public java.util.ArrayList<SigningItem> getPKCS7ParallelSigningItemList() {
		return pkcs7ParallelSigningItems;
	}
	
	/**
	 * @return the xadesCounterSigningItems
	 */
	public XAdESCounterSigningItem[] getXAdESCounterSigningItems() {
		XAdESCounterSigningItem[] result = new XAdESCounterSigningItem[xadesCounterSigningItems.size()];
		return xadesCounterSigningItems.toArray(result);
	}


	public PAdESSerialSigningItem[] getPAdESSerialSigningItems() {
		PAdESSerialSigningItem[] result = new PAdESSerialSigningItem[padesSerialSigningItems.size()];
		return padesSerialSigningItems.toArray(result);
	}
	
	
	
	public java.util.ArrayList<XAdESCounterSigningItem> getXAdESCounterSigningItemList() {
		return xadesCounterSigningItems;
	}

	public java.util.ArrayList<PAdESSerialSigningItem> getPAdESSerialSigningItemList() {
		return padesSerialSigningItems;
	}
	
	
	

	/**
	 * @return the encodeToBase64
	 */
	public EncodeToBase64 getEncodeToBase64() {
		return encodeToBase64;
	}

	/**
	 * @param encodeToBase64 the encodeToBase64 to set
	 */
	public void setEncodeToBase64(EncodeToBase64 encodeToBase64) {
		this.encodeToBase64 = encodeToBase64;
	}

	public byte[] encodeXML(String prefix, String namespace) {
		
		
		XmlWriter xmlWriter = new XmlWriter(prefix, namespace);
		
		
		xmlWriter.writeValue(strings[8], dirty);
		
		// format and dataEmbedding are dereferenced without a null check, so both must be set
		// before encoding; only encodeToBase64 is optional.
		xmlWriter.writeRawBytes(format.encodeXML(prefix+"", namespace));
		xmlWriter.writeRawBytes(dataEmbedding.encodeXML(prefix+"", namespace));
		
		if(encodeToBase64!=null)
			xmlWriter.writeRawBytes(encodeToBase64.encodeXML(prefix+"", namespace));
		
		// Groups are written in this fixed order whatever order decode met them in, so interleaved
		// item elements come back regrouped after a decode and encode round trip.
		if(getSigningTaskItemList().size()>0){
			SigningTaskItem[] stis = getSigningTaskItems();
			for (int i = 0; i < stis.length; i++) {
				xmlWriter.writeRawBytes(stis[i].encodeXML(prefix+"", namespace));
			}
		}
		
		if(getPKCS7ParallelSigningItemList().size()>0){
			SigningItem[] psis = getPKCS7ParallelSigningItems();
			for (int i = 0; i < psis.length; i++) {
				xmlWriter.writeRawBytes(psis[i].encode(prefix + "", namespace));
			}
		}
		
		if(getXAdESCounterSigningItemList().size()>0){
			XAdESCounterSigningItem[] xcsis = getXAdESCounterSigningItems();
			for (int i = 0; i < xcsis.length; i++) {
				xmlWriter.writeRawBytes(xcsis[i].encode(prefix + "", namespace));
			}
		}
		
		if(getPAdESSerialSigningItemList().size()>0){
			PAdESSerialSigningItem[] pssis = getPAdESSerialSigningItems();
			for (int i = 0; i < pssis.length; i++) {
				xmlWriter.writeRawBytes(pssis[i].encode(prefix + "", namespace));
			}
		}
		
		
		
		// The closing name comes from the same table entry that backs the public namespace
		// constant.
		xmlWriter.writeElement(strings[2]);
		return xmlWriter.toByteArray();
	}

	/**
	 * Binds the node with setNode before reading its children. A repeated format, data-embedding
	 * or Base64 element replaces the earlier one, because the setter is called again.
	 */
	public static SigningTask decode(org.w3c.dom.Node node) throws XmlException{
		SigningTask sp = new SigningTask();
		sp.setNode(node);
		
		org.w3c.dom.NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			// text and other nodes without a local name are skipped
			if(nl.item(i).getLocalName()==null){
				continue;
			}
			if(nl.item(i).getLocalName().equals(strings[6])){
				sp.signingTaskItems.add(SigningTaskItem.decode(nl.item(i)));
			}else
			if(nl.item(i).getLocalName().equals(strings[0])){
				sp.setFormat(Format.decode(nl.item(i)));
			}else
			if(nl.item(i).getLocalName().equals(strings[4])){
				sp.setDataEmbedding(DataEmbedding.decode(nl.item(i)));
			}else
			if(nl.item(i).getLocalName().equals(strings[9])){
				sp.setEncodeToBase64(EncodeToBase64.decode(nl.item(i)));
			}else
			if(nl.item(i).getLocalName().equals(strings[1])){
				sp.signingTaskItems.add(SigningTaskItem.decode(nl.item(i)));
			}else
			if(nl.item(i).getLocalName().equals(strings[3])){
				// These three item kinds are read with parse, while the other child types use
				// decode.
				sp.pkcs7ParallelSigningItems.add(SigningItem.parse(nl.item(i)));
			}else
			if(nl.item(i).getLocalName().equals(strings[7])){
				sp.xadesCounterSigningItems.add(XAdESCounterSigningItem.parse(nl.item(i)));
			}else
			if(nl.item(i).getLocalName().equals(strings[10])){
				sp.padesSerialSigningItems.add(PAdESSerialSigningItem.parse(nl.item(i)));
			}
			
		}
		
		if(sp.signingTaskItems==null&&
				sp.pkcs7ParallelSigningItems==null&&
				sp.padesSerialSigningItems==null){
			throw new XmlException(strings[11]);
		}
		
        // This runs after the loop and counts text nodes too, so a node holding only whitespace
        // passes and yields a task with no children set.
        if (nl.getLength() == 0)
            throw new XmlException(strings[5]);

		return sp;
	}
	
	
	/**
	 * Appends without a null or duplicate check; a null entry would fail only when encodeXML
	 * dereferences it.
	 */
	public void addSigningTaskItem(SigningTaskItem sti){
		signingTaskItems.add(sti);
	}

	public void addPKCS7ParallelSigningItem(SigningItem psi){
		pkcs7ParallelSigningItems.add(psi);
	}
	
	public void addXAdESCounterSigningItem(XAdESCounterSigningItem xcsi){
		xadesCounterSigningItems.add(xcsi);
	}
	
	
	/**
	 * Indexed directly by encodeXML and decode, so entry positions must stay stable.
	 */
	private static final String[] strings;
	public static final String namespace;

	// Unpacks the scrambled string table: two packed blocks, each a sequence of
	// length-prefixed chunks, decoded with a different key per block.
	static {
		String[] decoded = new String[12];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 6;
		int pos = -1;
		int key = 116;
		boolean secondBlock = false;
		while (true) {
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			decoded[count++] = unscramble(chunk, key);
			// The char right after each chunk holds the next chunk's length. pos is incremented at
			// the top of the loop to step past that length char.
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			// After the second block is used up the loop ends, so decoded holds the first block's
			// entries followed by the second block's.
			if (secondBlock) {
				break;
			}
			secondBlock = true;
			packed = "";
			packedLength = "".length();
			chunkLength = 22;
			pos = -1;
			key = 75;
		}
		strings = decoded;
		namespace = strings[2];
	}

	/**
	 * XORs each char with key XOR a mask chosen by position modulo seven; for example, index 8
	 * gives 8 % 7 = 1, so mask 62 applies. Interning lets equal results share one instance.
	 */
	private static String unscramble(String value, int key) {
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 36;
				break;
			case 1:
				mask = 62;
				break;
			case 2:
				mask = 15;
				break;
			case 3:
				mask = 56;
				break;
			case 4:
				mask = 10;
				break;
			case 5:
				mask = 8;
				break;
			default:
				mask = 20;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
