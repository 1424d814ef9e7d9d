/*
 * Holds time-stamping options (host, policy, an authorisation type and an optional nested
 * CipherSettings) and moves them between a DOM element, XML bytes and a TimeStampingProperties
 * object. parse reads one attribute and the direct children. serialize writes the fields back,
 * always writing the host and writing the policy only when it is set. createProperties copies the
 * values out and adds basic-auth credentials from FeatureFlags. The static initializer fills the
 * tag table and the three shared tag fields.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.app.config.FeatureFlags;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements3.BaseCipher;

public class TimeStampingSettings 
{
	public final static String rootTag;
	
	/**
	 * Static, and set only by the static initializer. parse and serialize share it for matching
	 * and writing.
	 */
	private static String policyTag;
	
	private static String hostTag;
	
	private String timeStampHost;
	
	private String policy;
	
	/**
	 * Null means no attribute was read or set, and isAuthorisationEnabled treats that as enabled.
	 */
	private String authorisationType=null;
	
	private CipherSettings hashProvider=null;
	
	public CipherSettings getHashProvider() {
		return hashProvider;
	}

	public void setHashProvider(CipherSettings hashProvider) {
		this.hashProvider = hashProvider;
	}

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	public String getTimeStampHost() {
		return timeStampHost;
	}

	public void setTimeStampHost(String timeStampHost) {
		this.timeStampHost = timeStampHost;
	}

	/**
	 * Writes the properties tag, the authorisation type as an attribute when set, and a blank
	 * line. It then inserts the hash provider's encrypt(password) output unescaped, followed by
	 * the host, the policy if present, and finally the root tag name. The password is also the
	 * writer's second constructor argument. Any exception is rethrown unchanged.
	 */
	public byte[] serialize(String password) throws Exception
	{
		XmlWriter w;
		try {
			w = new XmlWriter("", password);
		w.writeIndented(tagNames[TAG_PROPERTIES]);
		if (authorisationType != null)
			w.writeAttribute(tagNames[TAG_AUTHORISATION],authorisationType);
		w.writeBlankLine(true);
		{
			// Without a hash provider nothing is written here, and encrypt is never called.
			if (hashProvider!=null)
			try {
				w.writeRaw(this.hashProvider.encrypt(password));
			} catch (Exception e) {
				throw e;
			}
		}
		{
			w.writePrefixed(hostTag,false);
			w.writeText(timeStampHost);
			w.writeOpenTag(hostTag);
		}
		if (policy!=null )
		{
			w.writePrefixed(policyTag,false);
			w.writeText(policy);
			w.writeOpenTag(policyTag);			
		}
		w.writeOpenTag(tagNames[TAG_ROOT]);
		return w.getOutput();
		} catch (Exception e) {
			throw e;
		}
	}

	
	
	/**
	 * Only direct children are examined. Nodes with a null local name are skipped, and a repeated
	 * tag overwrites the earlier value. Policy and host come from each child's first child node,
	 * while the hash-provider child is passed whole to CipherSettings.parse.
	 */
	public static TimeStampingSettings parse(Node node) throws XmlException
	{
		TimeStampingSettings result = new TimeStampingSettings();
		NodeList nodes;
		
		// A missing attribute leaves authorisationType null, which isAuthorisationEnabled reads as
		// enabled.
		Node attr = node.getAttributes().getNamedItem(tagNames[TAG_AUTHORISATION_TYPE]);
		if (attr != null) 
		result.setAuthorisationType(node.getAttributes().getNamedItem(tagNames[TAG_AUTHORISATION_TYPE]).getNodeValue());;
		
		nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); ++i) {
			String nodeName = nodes.item(i).getLocalName();
			if (nodeName == null)
				continue;
			if (nodes.item(i).getLocalName().equals(policyTag))
				result.setPolicy(BaseCipher.nodeValue(nodes.item(i).getChildNodes().item(0)));
			else if (nodes.item(i).getLocalName().equals(hostTag))
				result.setTimeStampHost(BaseCipher.nodeValue(nodes.item(i).getChildNodes().item(0)));
			else if (nodes.item(i).getLocalName().equals(tagNames[TAG_HASH_PROVIDER]))
				result.setHashProvider(CipherSettings.parse(nodes.item(i)));
		}
		return result;
	}
	
	/**
	 * Basic-auth credentials are copied only when FeatureFlags returns both a username and a
	 * password. If either is null, neither is set.
	 */
	public TimeStampingProperties createProperties() {
		TimeStampingProperties result = new TimeStampingProperties();
		result.setPolicy(policy);
		result.setTimeStampHost(timeStampHost);
		result.setAuthorisation(this.isAuthorisationEnabled());
		if (FeatureFlags.getBasicAuthUsername() != null && FeatureFlags.getBasicAuthPassword() != null){
		result.setBasicAuthUsername(FeatureFlags.getBasicAuthUsername());
		result.setBasicAuthPassword(FeatureFlags.getBasicAuthPassword());
		}
		return result;
	}
	
	private static final String[] tagNames;
	
	/**
	 * These index into tagNames and are compile-time constants, so the static initializer below
	 * can use them.
	 */
	private static final int TAG_HASH_PROVIDER=0;
	private static final int TAG_POLICY=1;
	private static final int TAG_ROOT=2;
	private static final int TAG_PROPERTIES=3;
	private static final int TAG_HOST=4;
	
	private static final int TAG_NO=5;
	private static final int TAG_AUTHORISATION=6;
	private static final int TAG_AUTHORISATION_TYPE=7;
	
	public void setAuthorisationType(String authorisationType) {
		this.authorisationType = authorisationType;
	}

	/**
	 * Compares the type, ignoring case, with the table entry at TAG_NO. Null gives true, a match
	 * gives false, and anything else gives true. For example, an unset type and any value other
	 * than that entry both leave authorisation on.
	 */
	public boolean isAuthorisationEnabled() {
		if (authorisationType != null)
			if (authorisationType.equalsIgnoreCase(tagNames[TAG_NO]))
				return false;
			else
				return true;
		else
			return true;
	}

	static {
		// Tag names are kept encoded in two parts; each segment is preceded by its length
		// and xored with the part's key and a repeating 7-step pattern.
		String[] decoded = new String[8];
		// Uses the same scheme as the first file. The first segment length is the initial value,
		// and later lengths come from the char before each segment. Because position starts at -1,
		// the increment at the loop head steps over those length chars.
		int count = 0;
		String data = "";
		int length = data.length();
		int segmentLength = 23;
		int position = -1;
		int key = 32;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			// The step cycles on index % 7 and restarts with each segment. Each char is xored with
			// key ^ step.
			do {
				int step;
				switch (index % 7) {
				case 0: step = 56; break;
				case 1: step = 88; break;
				case 2: step = 106; break;
				case 3: step = 16; break;
				case 4: step = 108; break;
				case 5: step = 98; break;
				default: step = 61; break;
				}
				chars[index] ^= key ^ step;
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < length) {
				segmentLength = data.charAt(position);
				continue;
			}
			// After the first part the loop switches to the second part with its own key and
			// starting length. After the second part it stops.
			if (lastPart)
				break;
			data = "";
			length = data.length();
			segmentLength = 13;
			position = -1;
			key = 93;
			lastPart = true;
		}
		tagNames = decoded;
		// These must follow the table assignment. policyTag and hostTag are non-final statics and
		// stay null until this point.
		rootTag = tagNames[TAG_ROOT];
		policyTag = tagNames[TAG_POLICY];
		hostTag = tagNames[TAG_HOST];
	}
}
