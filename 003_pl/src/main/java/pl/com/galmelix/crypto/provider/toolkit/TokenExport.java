package pl.com.galmelix.crypto.provider.toolkit;

import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.HardwareProviderSetting;
import pl.com.galmelix.encoding.NameStrings;
import pl.com.galmelix.xml.XmlFlags;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Certificate;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.Subject;

public class TokenExport{

	private String tokenLabel;
	private String tokenModel;
	private String description;
	private String comment;
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}

	private boolean enabled;
	
	private TokenItem protectionMode;
	private int retryCount;
	
	public int getRetryCount() {
		return retryCount;
	}
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	private TreeMap<Long,List<KeyCertInfo>> certificatesBySlot;
	
	private TreeMap<Long,String> labelsBySlot;

	public TokenExport(){
		this.enabled = true;
		this.description = "";
		this.comment = "";
		retryCount = 0;
		certificatesBySlot = new TreeMap<Long, List<KeyCertInfo>>();
		labelsBySlot = new TreeMap<Long,String>();
	}
	
	public String getTokenLabel() {
		return tokenLabel;
	}

	public void setTokenLabel(String tokenLabel) {
		this.tokenLabel = tokenLabel;
	}

	public String getTokenModel() {
		return tokenModel;
	}

	public void setTokenModel(String tokenModel) {
		this.tokenModel = tokenModel;
	}



	public TokenItem getProtectionMode() {
		return protectionMode;
	}

	public void setProtectionMode(TokenItem protectionMode) {
		this.protectionMode = protectionMode;
	}


	public TreeMap<Long, List<KeyCertInfo>> getCertificates() {
		return certificatesBySlot;
	}
	public void setCertificates(
			TreeMap<Long, List<KeyCertInfo>> certificatesBySlot) {
		boolean forward = FlowFlags.isForward();
		this.certificatesBySlot.clear();
		TreeMap<Long, List<KeyCertInfo>> target = certificatesBySlot;
		if(forward){
			if(certificatesBySlot == null)
				return;
			target = this.certificatesBySlot;
		}
		target.putAll(certificatesBySlot);
	}

	public TreeMap<Long, String> getLabels() {
		return labelsBySlot;
	}

	public void setLabels(TreeMap<Long, String> labelsBySlot) {
		boolean reversed = FlowFlags.isReversed();
		this.labelsBySlot.clear();
		TreeMap<Long, String> target = labelsBySlot;
		if(!reversed){
			if(labelsBySlot == null)
				return;
			target = this.labelsBySlot;
		}
		target.putAll(labelsBySlot);
	}

	public byte[] exportXml(String version,String timestamp) {
				
		XmlWriter xw = new XmlWriter("",strings[16]);
		xw.writePrefixed(HardwareProviderSetting.TAG, true);
		xw.writePrefixed(strings[6], false);
		xw.writeEscaped(tokenLabel);
		xw.writeOpenTag(strings[18]);
		xw.writePrefixed(strings[5], false);
		xw.writeEscaped(tokenModel);
		boolean forward = FlowFlags.isForward();
		xw.writeOpenTag(strings[13]);

		xw.writePrefixed(strings[12], false);
		xw.writeEscaped(description.trim());
		xw.writeOpenTag(strings[17]);
		xw.writePrefixed(strings[2], false);
		xw.writeEscaped(comment);
		xw.writeOpenTag(strings[11]);
		xw.writePrefixed(strings[1], false);
		xw.writeEscaped(protectionMode.toString());
		xw.writeOpenTag(strings[15]);
		xw.writePrefixed(strings[0], false);
		xw.writeEscaped("" + retryCount);
		xw.writeOpenTag(strings[7]);

		
		if(forward){
		if(retryCount > 0){
		
			Iterator<Long> i = labelsBySlot.keySet().iterator();
			
			xw.writePrefixed(strings[10], true);
			while(i.hasNext()){
				Long key = i.next();
				xw.writeIndented(strings[9]);
				xw.writeAttribute(strings[3], labelsBySlot.get(key).trim());
				xw.writeBlankLine(false);

				List<KeyCertInfo> certs = certificatesBySlot.get(key);
				
				if (certs != null){
				for( int j = 0; j < certs.size(); j++){
					KeyCertInfo cert = certs.get(j);
					Certificate xce = new Certificate();
					try {
						xce.setIssuer(new Issuer(NameStrings.rfc2253(cert.getIssuerName())));
						xce.setSubject(new Subject(NameStrings.rfc2253(cert.getSubjectName())));
					} catch (IllegalArgumentException e1) {
						e1.printStackTrace();
					}
					xce.setSerial(new Serial(cert.getSerial()));
					xw.writeRawBytes(xce.encodeXML("",strings[8]));
				}
				}
				xw.writeOpenTag(strings[4]);
			}
			
			xw.writeOpenTag(strings[14]);
		}
		xw.writeOpenTag(HardwareProviderSetting.TAG);
		}
		

		byte[] result = xw.getOutput();
		if(XmlFlags.level() == 0)
			return result;
		FlowFlags.update(!forward);
		return result;
		
	}

	/**
	 * Per-position mask combined with the part key when decoding the string table
	 */
	final private static int[] STRING_MASK = {87, 6, 57, 108, 76, 86, 95};

	final private static String[] strings;

	static {
		String[] decoded = new String[19];
		int count = decodeStrings(decoded, 0, "", '\n', 37);
		decodeStrings(decoded, count, "", '\u0005', 11);
		strings = decoded;
	}

	/**
	 * Decodes the length-prefixed segments of an encoded string into target
	 * @param target array receiving the decoded strings
	 * @param offset first index of target to fill
	 * @param encoded encoded segments
	 * @param firstLength length of the first segment, which has no prefix
	 * @param key key of this part
	 * @return next free index of target
	 */
	private static int decodeStrings(String[] target, int offset, String encoded, char firstLength, int key) {
		int length = firstLength;
		int position = 0;
		while(true){
			char[] chars = encoded.substring(position, position + length).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (key ^ STRING_MASK[index % 7]));
				index++;
			} while(index < chars.length);
			target[offset++] = new String(chars).intern();
			position += length;
			if(position >= encoded.length())
				return offset;
			length = encoded.charAt(position);
			position++;
		}
	}
	
}
