/*
 * Holds one proxy's host, port, user, password and excluded-hosts settings as strings, and moves
 * them between three forms: an XML element built by toXML, a DOM node read back by decode, and a
 * ProxyProperties or URL built from the same fields. Element names come from a static string
 * table, and the constructor used picks which table entries serve as child tag names. decode uses
 * the package constructor, so a node's local name becomes the name toXML writes back out. The
 * httpsProxy flag lives only in memory and takes part in neither XML direction.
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
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.TransformBase;

public class SingleProxy {
	
	private static final String[] strings;
	
	// decodes the class's string table from two packed, length-prefixed literals
	static {
		String[] decoded = new String[15];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 4;
		int pos = -1;
		int xorBase = 84;
		boolean second = false;
		
		// Each pass XORs every char of a chunk with xorBase combined with a key that cycles
		// through seven values by position, then interns and stores the result. The char after a
		// chunk gives the next chunk's length, and when the first literal runs out the state is
		// reset for the second literal with its own start length and xorBase.
		while(true) {
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			char[] chars = chunk.toCharArray();
			int k = 0;
			do {
				int key;
				switch (k % 7) {
					case 0:
						key = 65;
						break;
					case 1:
						key = 3;
						break;
					case 2:
						key = 61;
						break;
					case 3:
						key = 6;
						break;
					case 4:
						key = 83;
						break;
					case 5:
						key = 22;
						break;
					default:
						key = 29;
						break;
				}
				chars[k] = (char) (chars[k] ^ (xorBase ^ key));
				k++;
			} while (k < chars.length);
			decoded[count++] = new String(chars).intern();
			
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (second) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = 5;
			pos = -1;
			xorBase = 2;
			second = true;
		}
		
		strings = decoded;
	}
	
	public static final String ROOT_TAG = strings[1];
	
	public static final String SECOND_TAG = strings[7];
		
	/**
	 * Child element names shared by toXML and decode; each constructor sets them once from the
	 * string table.
	 */
	private String hostTagName;
	
	private String portTagName;
	
	private String excludedHostsTagName;
	
	private String userTagName;
	
	private String passwordTagName;
	
	private String host = null;
	
	private String port = null;
	
	private String excludedHosts = null;
	
	private String user = null;
	
	private String password = null;
	
	private String name = null;
	
	private boolean httpsProxy = false;
	
	public SingleProxy() {
		hostTagName = strings[0];
		portTagName = strings[10];
		excludedHostsTagName = strings[5];
		userTagName = strings[8];
		passwordTagName = strings[11];
	}
	
	/**
	 * Used by decode. It keeps the element's local name so toXML writes the element back under
	 * that same name, and it takes its child tag names from different table entries than the
	 * public constructor.
	 */
	SingleProxy(String name) {
		hostTagName = strings[9];
		portTagName = strings[4];
		excludedHostsTagName = strings[6];
		userTagName = strings[2];
		passwordTagName = strings[3];
		this.name = name;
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

	public void setExcludedHosts(String excludedHosts) {
		this.excludedHosts = excludedHosts;
	}
	
	/**
	 * Each non-null field becomes one child element whose text the writer escapes, and null fields
	 * are left out entirely. The enclosing element uses name when decode set it and table entries
	 * otherwise, and root is passed to the writer unchanged.
	 */
	public byte[] toXML(String root) throws Exception {
		XmlWriter w = new XmlWriter("", root);
		if(name!=null)w.writePrefixed(name, true);
		else w.writePrefixed(strings[13], true);
		if(host!=null) {
			w.writePrefixed(hostTagName, false);
			w.writeEscaped(host);
			w.writeOpenTag(hostTagName);
		}
		if(port!=null) {
			w.writePrefixed(portTagName, false);
			w.writeEscaped(port);
			w.writeOpenTag(portTagName);
		}
		if(user!=null) {
			w.writePrefixed(userTagName, false);
			w.writeEscaped(user);
			w.writeOpenTag(userTagName);
		}
		if(password!=null) {
			w.writePrefixed(passwordTagName, false);
			w.writeEscaped(password);
			w.writeOpenTag(passwordTagName);
		}
		if(excludedHosts!=null) {
			w.writePrefixed(excludedHostsTagName, false);
			w.writeEscaped(excludedHosts);
			w.writeOpenTag(excludedHostsTagName);
		}
		if(name!=null)w.writeOpenTag(name);
		else w.writeOpenTag(ROOT_TAG);
		return w.getOutput();
	}

	/**
	 * Matches child elements by local name against the new instance's tag names and reads the text
	 * of each element's first child. Children with a null local name are skipped, unmatched names
	 * are ignored, and a repeated tag overwrites the earlier value.
	 */
	public static SingleProxy decode(Node node) throws XmlException {
		SingleProxy sp = new SingleProxy(node.getLocalName());
		NodeList nl = node.getChildNodes();
		for(int j=0; j<nl.getLength(); j++) {
			String name=nl.item(j).getLocalName();
			if(name==null) continue;
			if(name.equals(sp.hostTagName)) {
				String t = TransformBase.nodeText(nl.item(j).getChildNodes().item(0));
				// Values are stored untrimmed, but each must pass a minimum trimmed length: host
				// and excluded hosts need at least 4 chars, port at least 2, and password at least
				// 3. So a port of "8" is dropped while "80" is kept.
				if(t!=null && t.trim().length()>3) {
					sp.setHost(t);
				}
			} else if(nl.item(j).getLocalName().equals(sp.portTagName)) {
				String t = TransformBase.nodeText(nl.item(j).getChildNodes().item(0));
				if(t!=null && t.trim().length()>1) {
					sp.setPort(t);
				}
			} else if(nl.item(j).getLocalName().equals(sp.excludedHostsTagName)) {
				String t = TransformBase.nodeText(nl.item(j).getChildNodes().item(0));
				if(t!=null && t.trim().length()>3) {
					sp.setExcludedHosts(t);
				}
			} else if(nl.item(j).getLocalName().equals(sp.userTagName)) {
				Node n = nl.item(j).getChildNodes().item(0);
				String t = TransformBase.nodeText(n);
				if(t!=null && t.trim().length()>2) {
					sp.setUser(t);
				}
				sp.setUser(TransformBase.nodeText(n));
			} else if(nl.item(j).getLocalName().equals(sp.passwordTagName)) {
				String t = TransformBase.nodeText(nl.item(j).getChildNodes().item(0));
				if(t!=null && t.trim().length()>2) {
					sp.setPassword(t);
				}
			}
		}		
		
		return sp;
	}

	public boolean isHttpsProxy() {
		return httpsProxy;
	}

	public void setHttpsProxy(boolean httpsProxy) {
		this.httpsProxy = httpsProxy;
	}
	
	/**
	 * Copies the five string fields one to one; name and httpsProxy are not carried over.
	 */
	public ProxyProperties toProxyProperties() {
		ProxyProperties pp = new ProxyProperties();
		pp.setProxyHost(getHost());
		pp.setProxyPort(getPort());
		pp.setProxyUser(getUser());
		pp.setProxyPassword(getPassword());
		pp.setNonProxyHosts(getExcludedHosts());
		return pp;
	}
	
	public URL toProxyUrl() throws URISyntaxException, MalformedURLException {
		String userInfo;
		// userInfo stays null when the user is empty, so the URL then carries no credentials.
		if(StringUtil.isEmpty(getUser())) {
			userInfo = null;
		} else {
			userInfo = String.format(strings[14], getUser(), getPassword());
		}
		// Integer.parseInt throws NumberFormatException when the port is null or not numeric, for
		// example when decode dropped a one-character port.
		URI uri = new URI(strings[12], userInfo, getHost(), Integer.parseInt(getPort()), null, null, null);
		return uri.toURL();
	}
}
