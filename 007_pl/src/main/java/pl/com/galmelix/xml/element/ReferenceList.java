package pl.com.galmelix.xml.element;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ReferenceList extends XmlNodeBase {

	private ArrayList<URI> uris=new ArrayList<URI>();

	private ArrayList<BinaryDataElement> references=new ArrayList<BinaryDataElement>();


	public List<URI> getUris() {
		return uris;
	}

	private void setUris(List<URI> l) {
		uris.clear();
		uris.addAll(l);
	}

	public ArrayList<BinaryDataElement> getReferences() {
		return references;
	}

	private void setReferences(ArrayList<BinaryDataElement> references) {
		this.references = references;
	}


	public byte[] encode(String prefix, String nspace) {
		XmlWriter w=new XmlWriter(prefix, nspace);
		w.writePrefixed(strings[8], valid);
		for(int i=0; i<uris.size(); i++) {
			ResourceLocation l=new ResourceLocation();
			l.setKeyName(uris.get(i).toASCIIString());
			w.writeBytes(l.encode(prefix, nspace));
		}
		w.writeOpenTag(strings[4]);
		return w.getOutput();
	}

	private static final String[] strings;

	public static final String separator;
	static {
		// unpacks the string table: length-prefixed segments, each XOR-ed with a key and a 7-entry mask
		String[] decoded=new String[10];
		int count=0;
		String packed="";
		int packedLength="".length();
		int segmentLength='(';
		int key=92;
		boolean secondPart=false;
		int pos=-1;
		while(true) {
			pos++;
			char[] chars=packed.substring(pos, pos+segmentLength).toCharArray();
			int j=0;
			do {
				int mask;
				switch(j%7) {
					case 0: mask=4; break;
					case 1: mask=89; break;
					case 2: mask=2; break;
					case 3: mask=103; break;
					case 4: mask=112; break;
					case 5: mask=52; break;
					default: mask=31; break;
				}
				chars[j]=(char)(chars[j]^(key^mask));
				j++;
			} while(j<chars.length);
			decoded[count++]=new String(chars).intern();
			if((pos+=segmentLength)<packedLength) {
				segmentLength=packed.charAt(pos);
				continue;
			}
			if(secondPart)
				break;
			packed="";
			packedLength="".length();
			segmentLength='\u000b';
			pos=-1;
			key=61;
			secondPart=true;
		}
		strings=decoded;
		separator=strings[4];
	}

	public static ReferenceList parse(final Node node) throws XmlException {
		ReferenceList ll=new ReferenceList();
		ll.setNode(node);
		final NodeList nl=node.getChildNodes();

		ArrayList<URI> uris=new ArrayList<URI>();
		ArrayList<BinaryDataElement> references=new ArrayList<BinaryDataElement>();
		// every URI seen so far, used to reject duplicates
		ArrayList<URI> asset=new ArrayList<URI>();

		for(int c=0; c<nl.getLength(); c++) {
			String nodename=nl.item(c).getLocalName();
			if(nodename==null)
				continue;

			if( nodename.equals(strings[3]) ) {
				ResourceLocation r=ResourceLocation.parse(nl.item(c));
				try {
					uris.add(r.toUri());
					if(asset.contains(r.toUri()))
						throw new XmlException(strings[7]+r+strings[9]+separator);
					asset.add(r.toUri());
				} catch(URISyntaxException e) {
					throw new XmlException(strings[6]+r+strings[1]+separator);
				}
			} else if( nl.item(c).getLocalName().equals(strings[5]) ) {
				BinaryDataElement d=BinaryDataElement.parse(nl.item(c));
				URI u=d.getUri();
				if(u!=null) {
					if(asset.contains(u))
						throw new XmlException(strings[2]+u+strings[1]+separator);
					asset.add(u);
				}
				references.add(d);
			}
		}

		ll.setUris(uris);
		ll.setReferences(references);

		if(nl.getLength()==0)
			throw new XmlException(strings[0]);

		return ll;
	}

}
