/*
 * Holds the data for one entry: its name, date, selection state, alias, signer infos, payload,
 * hash, indexes, comment and an ordered map of named byte values. It is a plain mutable bean whose
 * getters hand back the stored references rather than copies. DateComparator sorts entries by
 * getDate. toString builds its text from a string table that the static initializer fills when the
 * class loads, and the value of EngineException.flowFlag decides which fields appear.
 */
package pl.com.galmelix.crypto.common.utils;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;

import org.mozilla.jss.pkcs7.SignerInfo;

public class EntryInfo {
	  /**
	   * Text fragments filled once by the static initializer and used only by toString.
	   */
	  private static final String[] strings;
	  private boolean selected = false;
	  private String name;
	  private Date date;
	  private SignerInfo[] certificates = null;
	  private String alias;
	  private String comment = null;
	  private byte[] payload = null;
	  private byte[] hash = null;
	  private int[] indexes = null;
	  /**
	   * Starts as an empty map, so getAttributes never returns null unless the class itself
	   * changes that.
	   */
	  private LinkedHashMap<String, byte[]> attributes = new LinkedHashMap<>();
	  
	  public byte[] getPayload()
	  {
	    return this.payload;
	  }
	  
	  public void setPayload(byte[] payload) {
	    this.payload = payload;
	  }
	  
	  public String getComment() {
	    return this.comment;
	  }
	  
	  public void setComment(String comment) {
	    this.comment = comment;
	  }
	  
	  public EntryInfo() {}
	  
	  /**
	   * The remaining fields keep their defaults: null references and an empty attributes map.
	   */
	  public EntryInfo(String name, Date date, boolean selected) {
	    this.date = date;
	    this.name = name;
	    this.selected = selected;
	  }
	  
	  public String getName() {
	    return this.name;
	  }
	  
	  public void setName(String name) {
	    this.name = name;
	  }
	  
	  public Date getDate() {
	    return this.date;
	  }
	  
	  public void setDate(Date date) {
	    this.date = date;
	  }
	  
	  public boolean isSelected() {
	    return this.selected;
	  }
	  
	  public void setSelected(boolean selected) {
	    this.selected = selected;
	  }
	  
	  public int[] getIndexes() {
	    return this.indexes;
	  }
	  
	  public void setIndexes(int[] indexes) {
	    this.indexes = indexes;
	  }
	  
	  public SignerInfo[] getCertificates() {
	    return this.certificates;
	  }
	  
	  public void setCertificates(SignerInfo[] certificates) {
	    this.certificates = certificates;
	  }
	  
	  public String getAlias() {
	    return this.alias;
	  }
	  
	  public void setAlias(String alias) {
	    this.alias = alias;
	  }
	  
	  public byte[] getHash() {
	    return this.hash;
	  }
	  
	  public void setHash(byte[] hash) {
	    this.hash = hash;
	  }
	  
	  @Override
	  public String toString()
	  {
	    StringBuilder sb = new StringBuilder();
	    // When the flag is zero, the name, date, selection and alias are included; the hash is
	    // appended whatever the flag is.
	    int c = EngineException.flowFlag();
	    sb.append(strings[7]);
	    if (0 == c) {
	      if (this.name != null) {
	        sb.append(strings[4]).append(this.name).append(strings[1]);
	      }
	    }
	    if (0 == c) {
	      if (this.date != null) {
	        sb.append(strings[2]).append(this.date).append(strings[6]);
	      }
	      sb.append(strings[8]).append(this.selected).append(strings[6]);
	      
	      if (0 == c) {
	        if (this.alias != null) {
	          sb.append(strings[0]).append(this.alias).append(strings[6]);
	        }
	      }
	    }
	    if (this.hash != null) {
	      // Arrays.toString prints the bytes as signed decimals, so {1, (byte)0xFE} becomes "[1,
	      // -2]".
	      sb.append(strings[5]).append(Arrays.toString(this.hash));
	    }
	    sb.append(strings[3]);
	    return sb.toString();
	  }
	  
	  public LinkedHashMap<String, byte[]> getAttributes() {
	    return this.attributes;
	  }
	  
	  public void addAttribute(String attribute, byte[] value) {
	    // A repeated key replaces the old value but keeps its original place in the iteration
	    // order.
	    this.attributes.put(attribute, value);
	  }
	  
	  // Decodes the obfuscated string table used by this class.
	  static {
	    // Nine slots, one for each chunk the two source passes produce; toString reads indices 0
	    // to 8.
	    String[] decoded = new String[9];
	    int count = 0;
	    String source = "";
	    int sourceLength = source.length();
	    char chunkLength = '\u0010';
	    int offset = -1;
	    int key = 109;
	    boolean lastPart = false;
	    while (true) {
	      offset++;
	      // Each chunk starts one character after its length character and is XOR-ed with key ^
	      // mask, where the mask cycles through seven values by position.
	      char[] chars = source.substring(offset, offset + chunkLength).toCharArray();
	      int pos = 0;
	      do {
	        int mask;
	        switch (pos % 7) {
	          case 0:
	            mask = 114;
	            break;
	          case 1:
	            mask = 19;
	            break;
	          case 2:
	            mask = 28;
	            break;
	          case 3:
	            mask = 63;
	            break;
	          case 4:
	            mask = 126;
	            break;
	          case 5:
	            mask = 8;
	            break;
	          default:
	            mask = 91;
	            break;
	        }
	        chars[pos] = (char) (chars[pos] ^ (key ^ mask));
	        pos++;
	      } while (pos < chars.length);
	      decoded[count++] = new String(chars).intern();
	      if ((offset += chunkLength) < sourceLength) {
	        // The character right after a chunk gives the length of the next chunk.
	        chunkLength = source.charAt(offset);
	        continue;
	      }
	      if (lastPart) {
	        break;
	      }
	      // After the first source runs out, a second source is read with its own starting length
	      // and key, then the loop stops.
	      source = "";
	      sourceLength = source.length();
	      chunkLength = '\u001c';
	      offset = -1;
	      key = 91;
	      lastPart = true;
	    }
	    strings = decoded;
	  }
	}
