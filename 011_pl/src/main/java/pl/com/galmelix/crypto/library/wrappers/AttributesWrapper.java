/*
 * Holds one attribute as three independent strings (a name, a value and an extra value), which can
 * be set through the constructor or the setters and serialized as a whole.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.io.Serializable;

public class AttributesWrapper implements Serializable {

	private static final long serialVersionUID = 3806806343936807790L;
	private String name= null;
	private String value= null;
	private String extraValue= null;
	
	/**
	 * Leaves all three fields null until the setters fill them.
	 */
	public AttributesWrapper(){
	}
	
	public AttributesWrapper(String name, String value, String extraValue){
		this.name= name;
		this.value= value;
		this.extraValue= extraValue;
	}

	public String getExtraValue() {
		return extraValue;
	}

	public void setExtraValue(String extraValue) {
		this.extraValue = extraValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	
}
