/*
 * Holds one proxy's host, port, user, password and excluded-host settings, and moves them between
 * an XML element, a ProxyProperties object and a proxy URL. decode reads a DOM node's children
 * into a new instance, toXML writes the set fields back through an XmlWriter, and
 * toProxyProperties and toProxyUrl hand the values to networking code. Tag and element names come
 * from a string table built once in the static initializer. toXML, decode and toProxyUrl each
 * branch on whether DataReader.getCurrentName() returns null, so their output depends on that
 * shared state at the moment of the call.
 */
package pl.com.galmelix.transport;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.net.ProxyProperties;
import pl.com.galmelix.xml.document.TransformBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class SingleProxy {
	/**
	 * Filled once by the static initializer; entries are read by index for tag names, the public
	 * constants, the URI scheme and the user-info format.
	 */
	private static final String[] strings;

	static {
		// The string table is kept encoded in two segments and decoded chunk by chunk.
		String[] decoded = new String[15];
		int decodedCount = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = 8;
		int position = -1;
		int key = 2;
		boolean lastSegment = false;
		while (true) {
			position++;
			// Each pass takes chunkLength characters after position; once the chunk is done, the
			// character that follows it gives the next chunk's length.
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int count = chars.length;
			int offset = 0;
			// a chunk of at most one character is transformed before its length is checked
			boolean checkFirst = count > 1;
			while (!checkFirst || offset < count) {
				int mask;
				switch (offset % 7) {
				case 0:
					mask = 56;
					break;
				case 1:
					mask = 94;
					break;
				case 2:
					mask = 108;
					break;
				case 3:
					mask = 48;
					break;
				case 4:
					mask = 15;
					break;
				case 5:
					mask = 3;
					break;
				default:
					mask = 86;
					break;
				}
				// Each character is XORed with the segment key combined with a mask picked by its
				// offset modulo 7, so offsets 0 and 7 share a mask.
				chars[offset] = (char) (chars[offset] ^ (key ^ mask));
				offset++;
				checkFirst = true;
			}
			decoded[decodedCount++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastSegment) {
				break;
			}
			// When the first segment is used up, the second is loaded with its own key and
			// starting chunk length, and lastSegment makes the loop end after it.
			data = "";
			dataLength = data.length();
			chunkLength = 4;
			position = -1;
			key = 45;
			lastSegment = true;
		}
		strings = decoded;
	}
	public static final String proxyDefaultValue = strings[14];
	public static final String proxyElementName = strings[4]; 

	private String		hostTag;
	private String		portTag;
	private String		excludedHostsTag;
	private String		userTag;
	private String		passwordTag;
	private String		host				= null;
	private String		port				= null;
	private String		excludedHosts		= null;
	private String		user				= null;
	private String		password			= null;
	private String		name				= null;
	private boolean		httpsProxy			= false;

	/**
	 * Used by decode with the node's local name; the tag set chosen here is the one decode matches
	 * child elements against.
	 */
	SingleProxy(String name_) {
		/*
		 * Used when decoding an existing element; keeps the element's name.
		 */		
		hostTag			= strings[3]; 
		portTag			= strings[13]; 
		excludedHostsTag	= strings[10];
		userTag = strings[8]; 
		passwordTag			= strings[5];
		
		name = name_;
	}

	/**
	 * Leaves name null, so toXML falls back to the table's wrapper name for objects built this
	 * way.
	 */
	public SingleProxy() {
		/*
		 * Simple constructor that could be used to create default data structure.
		 */
		hostTag			= strings[6]; 
		portTag			= strings[7]; 
		excludedHostsTag	= strings[12];
		userTag = strings[9]; 
		passwordTag			= strings[0];
		
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getExcludedHosts() {
		return excludedHosts;
	}

	public void setExcludedHosts(String ex) {
		excludedHosts = ex;
	}

	/**
	 * Writes a field only when it is non-null and DataReader has a current name; with no current
	 * name the output holds only the wrapper entries from the table. Each written field is its
	 * tag, the escaped value, then the tag again.
	 */
	public byte[] toXML(String indentStr) throws Exception {
		String previousName = pl.com.galmelix.transport.DataReader.getCurrentName();

		XmlWriter w = new XmlWriter("", indentStr);

		if (previousName != null && name != null)
			w.writePrefixed(name, true);
		else
			w.writePrefixed(strings[1], true);
		
		if (previousName != null && host != null) {
			w.writePrefixed(hostTag, false);
			w.writeEscaped(host);
			w.writeOpenTag(hostTag);
		}
		
		if (previousName != null && port != null) {
			w.writePrefixed(portTag, false);
			w.writeEscaped(port);
			w.writeOpenTag(portTag);
		}
		
		if (previousName != null && user != null) {
			w.writePrefixed(userTag, false);
			w.writeEscaped(user);
			w.writeOpenTag(userTag);
		}
		
		if (previousName != null && password != null) {
			w.writePrefixed(passwordTag, false);
			w.writeEscaped(password);
			w.writeOpenTag(passwordTag);
		}
		
		if (previousName != null && excludedHosts != null) {
			w.writePrefixed(excludedHostsTag, false);
			w.writeEscaped(excludedHosts);
			w.writeOpenTag(excludedHostsTag);
		}
		
		// With a current name, name is written here only if set; without one, it is written only
		// when host is set.
		if (previousName != null ? name != null : host != null)
			w.writeOpenTag(name);
		// Taken whenever the first wrapper branch above was not, so objects with no name always
		// get the table entry here.
		if (previousName == null || name == null)
			w.writeOpenTag(strings[4]);

		return w.toByteArray();
	}

	public static SingleProxy decode(Node node) throws XmlException {
		String previousName = pl.com.galmelix.transport.DataReader.getCurrentName();

		SingleProxy proxy = new SingleProxy(node.getLocalName());

		Node proxyElement;
		String proxyElementContent;
		NodeList proxyElementList = node.getChildNodes();
		// Only the first child node of each element is read as its text.
		for (int j = 0; j < proxyElementList.getLength(); ++j) {
			proxyElement = proxyElementList.item(j);
			String elementName = proxyElement.getLocalName();
			if (previousName == null) {
				// without a current name only the first child is looked at and nothing is taken over
				if (elementName.equals(proxy.hostTag))
					TransformBase.nodeText(proxyElement.getChildNodes().item(0));
				break;
			}
			// children without a local name are skipped
			if (elementName == null)
				continue;
			// A value is kept only when its trimmed length passes a per-field minimum: host and
			// excluded hosts need more than 3 characters, port more than 1, password more than 2.
			// For example port "80" (length 2) is kept, while "8" is dropped and port stays null.
			if (elementName.equals(proxy.hostTag)) {
				proxyElementContent = TransformBase.nodeText(proxyElement.getChildNodes().item(0));
				if (proxyElementContent != null && proxyElementContent.trim().length() > 3)
					proxy.setHost(proxyElementContent);
			} else if (proxyElement.getLocalName().equals(proxy.portTag)) {
				proxyElementContent = TransformBase.nodeText(proxyElement.getChildNodes().item(0));
				if (proxyElementContent != null && proxyElementContent.trim().length() > 1)
					proxy.setPort(proxyElementContent);
			} else if (proxyElement.getLocalName().equals(proxy.excludedHostsTag)) {
				proxyElementContent = TransformBase.nodeText(proxyElement.getChildNodes().item(0));
				if (proxyElementContent != null && proxyElementContent.trim().length() > 3)
					proxy.setExcludedHosts(proxyElementContent);
			} else if (proxyElement.getLocalName().equals(proxy.userTag)) {
				Node userValue = proxyElement.getChildNodes().item(0);
				proxyElementContent = TransformBase.nodeText(userValue);
				if (proxyElementContent != null && proxyElementContent.trim().length() > 2)
					proxy.setUser(proxyElementContent);
				proxy.setUser(TransformBase.nodeText(userValue));
			} else if (proxyElement.getLocalName().equals(proxy.passwordTag)) {
				proxyElementContent = TransformBase.nodeText(proxyElement.getChildNodes().item(0));
				if (proxyElementContent != null && proxyElementContent.trim().length() > 2)
					proxy.setPassword(proxyElementContent);
			}
		}		
		return proxy;
	}

	public boolean isHttpsProxy() {
		return httpsProxy;
	}

	public void setHttpsProxy(boolean httpsProxy) {
		this.httpsProxy = httpsProxy;
	}
	
	/**
	 * Copies the five string fields as they are; httpsProxy has no counterpart in ProxyProperties
	 * and is not passed on.
	 */
	public ProxyProperties toProxyProperties() {
		ProxyProperties proxyProperties = new ProxyProperties();
		proxyProperties.setProxyHost(getHost());
		proxyProperties.setProxyPort(getPort());
		proxyProperties.setProxyUser(getUser());
		proxyProperties.setProxyPassword(getPassword());
		proxyProperties.setNonProxyHosts(getExcludedHosts());
		return proxyProperties;
	}
	
	public URL toProxyUrl() throws URISyntaxException, MalformedURLException {
		String previousName = pl.com.galmelix.transport.DataReader.getCurrentName();

		String userInfo = null;
		// With a current name, user info is built from the table's format only when user is
		// non-empty; otherwise it stays null and the URI gets no user part.
		if (previousName == null)
			userInfo = String.format(getUser(), getUser(), getPassword());
		else if (!StringUtil.isEmpty(getUser()))
			userInfo = String.format(strings[11], getUser(), getPassword());
		// Integer.parseInt throws NumberFormatException when port is null or not a decimal number,
		// as happens when decode dropped the port for being too short.
		URI proxy = new URI(strings[2], userInfo, getHost(), Integer.parseInt(getPort()), null, null, null);
		return proxy.toURL();
	}
}
