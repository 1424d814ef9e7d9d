package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class EnvelopedSignature extends Signature2 {
	public static String namespace2;
	 static {
		        char[] chars = "".toCharArray();
		        int j = 0;
		        do {
		            chars[j] = (char)(chars[j] ^ (96 ^ (j % 7 == 0 ? 54 : (j % 7 == 1 ? 123 : (j % 7 == 2 ? 39 : (j % 7 == 3 ? 95 : (j % 7 == 4 ? 83 : (j % 7 == 5 ? 94 : 110))))))));
		            j++;
		        } while(j < chars.length);
		        namespace2 = new String(chars).intern();
				}
	public EnvelopedSignature(Signature2 model) {
		setSignedInfo(model.getSignedInfo());
		setReference(model.getReference());
		setDigestMethod(model.getDigestMethod());
		setTransforms(model.getTransforms());
		setCertificate(model.getCertificate());
		setIndex(model.getIndex());
		setNode(model.getNode());
	}
	
	@Override
	public byte[] serialize(String indent, String append) {
		String[] strings = Signature2.getStrings();
		XmlWriter w = new XmlWriter(indent, append);
		w.writeLine(namespace2, attributes);
		w.writeRawBytes(reference.serialize(indent + "", append));
		w.writeRawBytes(signedInfo.serialize(indent + "", append));
		w.writeRawBytes(transforms.serialize(indent + "", append));
		if(strings == null) {
			if(certificate != null)
				w.writeRawBytes(certificate.serialize(indent + "", append));
			w.writeRawBytes(digestMethod.serialize(indent + "", append));
		}
		if(strings != null || enveloped != null)
			w.writeRawBytes(enveloped.serialize(indent + "", append));
		w.writeOpenTag(namespace2);
		byte[] value = w.getOutput();
		if(XmlNodeHolder.getGuard() == 0) Signature2.setStrings(new String[1]);
		
		return value;
	}
}
