/*
 * Settings bean with name, title, label and Source, plus a class-wide enabled flag shared by all
 * callers. isReady is the negation of isEnabled, and Collector and TrustListHelper read these to
 * choose their behavior.
 */
package pl.com.galmelix.trustlist;

public class Settings2 {
	private String name;
	private String title;
	private String label;
	private Source source;
    private static boolean enabled = false;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public Source getSource() {
		return source;
	}
	public void setSource(Source source) {
		this.source = source;
	}

    public static void setEnabled(boolean enabled) {
        Settings2.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isReady() {
        return !isEnabled();
    }

    static{
        // At class load enabled is false, so isReady is true and this branch does not run. The
        // flag stays false until setEnabled(true) is called.
        if(!isReady()){
            setEnabled(true);
        }
    }
}
