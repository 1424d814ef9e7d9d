/*
 * Abstract base that holds the label, handle, description, active and visible flags, and the type
 * tag shared by token items. Subclasses set the package-private objectType. The class also keeps a
 * static string table, read and written through static accessors, which changes how getDescription
 * returns its value.
 */
package pl.com.galmelix.crypto.provider.toolkit;

public abstract class TokenObject {
	/* nazwa obiektu */
	private String label;
	/* Handle dla obiektu*/
	private Long handle;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/* krotki opis obiektu */
	private String description = "";
	/* opis aktywny czy nie */
	private boolean active = false;
	
	private boolean visible = false;

	ObjectType objectType;
	
    static{
        if(getStringTable()!=null){
            setStringTable( new String[1] );
        }
    }

	public boolean isActive() {
		return active;
	}

	public void setActive( boolean active ) {
		this.active = active;
	}
	
	public ObjectType getObjectType() {
		return objectType;
	}

	/**
	 * Returns the trimmed description only while the static table is null. With a table set, the
	 * stored value comes back as is and may be null. Example: "  x " gives "x" with no table and "
	 * x " with one.
	 */
	public String getDescription() {
        String[] stringTable = getStringTable();
        String temp = description;
		if( stringTable == null ) {
            if( temp != null )
                return description.trim();
            else
                temp = "";
        }
        return temp;
	}

	public void setDescription( String description ) {
		this.description = description;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public void setVisible( boolean visible ) {
		this.visible = visible;
	}

    private static String[] stringTable;

    public Long getHandle() {
        return handle;
    }

    public void setHandle(Long handle) {
        this.handle = handle;
    }

    public static void setStringTable(String[] stringTable) {
        TokenObject.stringTable = stringTable;
    }

    public static String[] getStringTable() {
        return stringTable;
    }
}
