package pl.com.galmelix.xml.tasks;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlWriter;

public class Signature extends XmlBase {

	private static final long serialVersionUID = -3115565775712450887L;
	private URI uri = null; 
	private String id = null;  
	private Format format = null;
	private GMTTime signingTime = null;
	private SignedData signedData = null;
	private TimeStampList timeStampList = null;
	private VerificationProperties verificationProperties = null;
	private SignatureToCreate signatureToCreate = null;
	private VerificationResult verificationResult = null;
	private SignedDataExport signedDataExport = null;
	private Attachments attachments = null;
	private AttachmentMap attachmentMap = null;
	private static final String[] strings;

	// Unpacks the scrambled string table: two packed sources, each a run of length-prefixed segments
	static {
		String[] table = new String[16];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = '\u0002';
		int position = -1;
		while (true) {
			position++;
			table[count++] = unscramble(packed.substring(position, position + segmentLength), 4);
			position += segmentLength;
			if (position >= packedLength) {
				break;
			}
			segmentLength = packed.charAt(position);
		}
		packed = "";
		packedLength = packed.length();
		segmentLength = '\u0003';
		position = -1;
		while (true) {
			position++;
			table[count++] = unscramble(packed.substring(position, position + segmentLength), 11);
			position += segmentLength;
			if (position >= packedLength) {
				break;
			}
			segmentLength = packed.charAt(position);
		}
		strings = table;
		tagName = strings[13];
	}

	private static String unscramble(String segment, int seed) {
		char[] chars = segment.toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 7) {
			case 0:
				key = 124;
				break;
			case 1:
				key = 108;
				break;
			case 2:
				key = 39;
				break;
			case 3:
				key = 118;
				break;
			case 4:
				key = 98;
				break;
			case 5:
				key = 27;
				break;
			default:
				key = 59;
				break;
			}
			chars[index] = (char) (chars[index] ^ (seed ^ key));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
	

	public String getId() {
	  return id;
	}
	
	public void setId(String id) {
	  this.id = id;
	}
	
	
	
	public URI getURI() {
	  return uri;
	}
	
	public void setURI(URI uri) {
	  this.uri = uri;
	}
	
	
	public GMTTime getSigningTime() {
		return signingTime;
	}
	
	public void setSigningTime(GMTTime signingTime) {
		this.signingTime = signingTime;
	}
	
	public Format getFormat() {
		return format;
	}
	
	public void setFormat(Format format) {
		this.format = format;
	}
	
  public SignedData getSignedData() {
    return signedData;
  }

  public void setSignedData(SignedData signedData) {
    this.signedData = signedData;
  }

  public SignedDataExport getSignedDataExport() {
    return signedDataExport;
  }

  public void setSignedDataExport(SignedDataExport signedDataExport) {
    this.signedDataExport = signedDataExport;
  }

  public TimeStampList getTimeStampList() {
    return timeStampList;
  }
  
  public void setTimeStampList(TimeStampList timeStampList) {
    this.timeStampList = timeStampList;
  }
  
	
	
	public VerificationProperties getVerificationProperties() {
		return verificationProperties;
	}
	
	public void setVerificationProperties(
			VerificationProperties verificationProperties) {
		this.verificationProperties = verificationProperties;
	}
	
	
	public AbstractResultType getVerificationResult() { 
		return verificationResult;
	}
	
	public void setVerificationResult(VerificationResult verificationResult) {
		this.verificationResult = verificationResult;
	}
	
	
  
  /**
   * @return the attachments
   */
  public Attachments getAttachments() {
    return attachments;
  }
  
  /**
   * @param attachments the attachments to set
   */
  public void setAttachments(Attachments attachments) {
    this.attachments = attachments;
  }
  
  public List<ReferenceWrapper> getReferenceWrappers(){
    List<ReferenceWrapper> result = new ArrayList<ReferenceWrapper>();
    
    if((attachmentMap) == null){
      if((attachments) != null){
        for(int i = 0 ; i < attachments.getAttachments().size() ; i++){
          URI uri = attachments.getAttachments().get(i);
          
          String wrapperName = "";
          
          try{
            wrapperName =(ByteUtils.toUriString(uri));
            URI wrapperURI = new URI(ByteUtils.toUriString(uri));
          }catch(URISyntaxException e){
            e.printStackTrace();
          }
          
          ReferenceWrapper refWrapper = new ReferenceWrapper(uri);
          refWrapper.setDataKey(wrapperName);
          result.add(refWrapper);
        }
        for(int i = 0 ; i < attachments.getAttachmentsBuffers().size() ; i++){
          Base64Binary binary = attachments.getAttachmentsBuffers().get(i);
          String wrapperName = ByteUtils.toUriString(binary.getURI());
          
          ReferenceWrapper refWrapper = new ReferenceWrapper(binary.getBinValue());
          refWrapper.setDataKey(wrapperName);
          result.add(refWrapper);
        }
      }
    }else{
       if((attachmentMap) != null){
         
         Map<URI,URI> uriMap = attachmentMap.getAttachments();
         
         Iterator<URI> iterator = uriMap.keySet().iterator();
         
         while(iterator.hasNext()){
           URI myURI = (URI)iterator.next();
           URI refURI = uriMap.get(myURI);
           
           ReferenceWrapper refWrapper = new ReferenceWrapper(refURI);
           refWrapper.setDataKey(myURI.toASCIIString());
           result.add(refWrapper);
         }
       }
    }
    return result;
  }
  
  public void setAttachmentMap(AttachmentMap attachmentMap) {
    this.attachmentMap = attachmentMap;
  }
  
	public static final String tagName;
	
  public byte[] encodeXML(String prefix, String namespace) {
    int tmpFlag = DataObject.getFlag();
    XmlWriter wr = new XmlWriter(prefix, namespace);
    wr.writePrefixed(strings[4]);
    {
      wr.writeAttribute(strings[0], id);
      
      wr.writeAttribute(strings[7], uri.toString());
    }
    wr.writeEmptyLine(dirty);
    
		wr.writeRawBytes(format.encodeXML(prefix + "", namespace));
		
		if (attachmentMap != null && attachmentMap.getAttachments() != null) {
		  wr.writeRawBytes(attachmentMap.encodeXML(prefix + "", namespace));
		}
		
		if(attachments != null){
		  wr.writeRawBytes(attachments.encodeXML(prefix + "", namespace));
		}
		
		
		
		if (signedData != null) {
		  wr.writeRawBytes(signedData.encodeXML(prefix + "", namespace));
		}
		
		if (timeStampList != null) {
		  wr.writeRawBytes(timeStampList.encodeXML(prefix + "", namespace));
		}
		
		wr.writeRawBytes(verificationProperties.encodeXML(prefix + "", namespace));
		
		if (signatureToCreate != null){
			wr.writeRawBytes(signatureToCreate.encodeXML(prefix + "", namespace));
		}
		
		if (verificationResult != null) {
			wr.writeRawBytes(verificationResult.encodeXML(prefix + "", namespace));
		}
		
		if(signedDataExport != null){
		  wr.writeRawBytes(signedDataExport.encodeXML(prefix + "", namespace));
		}
		
		wr.writeElement(strings[13]);
		
		byte[] res = wr.toByteArray();

		
        if(!isNotInitialized()){
        	 tmpFlag++;		
	     	DataObject.setFlag(tmpFlag);  
        }
      	
        
		return res;
	}

	public static Signature decode(Node node) throws XmlException {
		Signature sig = new Signature();
		sig.setNode(node);

		NamedNodeMap atts = node.getAttributes();

		if (atts.getNamedItem(strings[14]) != null) {
	
			try {
				sig.setURI(new URI(
						atts.getNamedItem(strings[14]).getNodeValue()));
			} catch (URISyntaxException e) {
				throw new XmlException(e.getMessage(), e);
			}
		}
		if(atts.getNamedItem(strings[11]) != null){
		  sig.setId(atts.getNamedItem(strings[11]).getNodeValue());
		}

		NodeList childs = node.getChildNodes();

		for (int i = 0; i < childs.getLength(); i++) {
			if (childs.item(i).getLocalName() == null) 
				
				continue;
			
			if (childs.item(i).getLocalName().equals(strings[6])) {
				sig.setFormat(Format.decode(childs.item(i)));
			} else if (childs.item(i).getLocalName().equals(strings[1])) {
				sig.setSignedData(SignedData.decode(childs.item(i)));
			} else if (childs.item(i).getLocalName().equals(strings[5])){
			  sig.setAttachmentMap(AttachmentMap.decode(childs.item(i)));
			} else if(childs.item(i).getLocalName().equals(strings[12])){
			  sig.setAttachments(Attachments.decode(childs.item(i)));
			} else if(childs.item(i).getLocalName().equals(strings[15])){
			  sig.setTimeStampList(TimeStampList.decode(childs.item(i)));
			} else if (childs.item(i).getLocalName().equals(strings[10])) {
				sig.setVerificationProperties(VerificationProperties.decode(childs.item(i)));
			} else if (childs.item(i).getLocalName().equals(strings[9])) {
				sig.setVerificationResult(VerificationResult.decode(childs.item(i))); 
			} else if (childs.item(i).getLocalName().equals(strings[3])){
			  sig.setSignedDataExport(SignedDataExport.decode(childs.item(i)));
			} else if (childs.item(i).getLocalName().equals(strings[2])) {
				sig.setSignatureToCreate(SignatureToCreate.decode(childs.item(i)));
			} 
		}

		if (childs.getLength() == 0) {
			throw new XmlException(strings[8]);
		}

		return sig;
	}

	public SignatureToCreate getSignatureToCreate() {
		return signatureToCreate;
	}

	public void setSignatureToCreate(SignatureToCreate signatureToCreate) {
		this.signatureToCreate = signatureToCreate;
	}
}
