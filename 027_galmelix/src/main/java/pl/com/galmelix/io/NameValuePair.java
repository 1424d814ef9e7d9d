/*
 * Holds a mutable name and value string, either of which may be null, and prints them joined by an
 * equals sign.
 */
package pl.com.galmelix.io;

import java.io.Serializable;

/**
 * Trivial name-value pair.
 */
public class NameValuePair implements Serializable {
  
  private static final long serialVersionUID = 6095423091790595665L;

  private String name;
  private String value;

  public NameValuePair() {
  }
  
  public NameValuePair(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setValue(String value) {
    this.value = value;
  }
  
  /**
   * A null part is left out: name "a" with a null value gives "a=", and both null give "=".
   */
  public String toString() {
    String result = "=";
    if (name != null) result = name + result;
    if (value != null) result = result + value;
    return result;
  }
  
}
