/*
 * Holds one record of three text settings and a Tertiary key, plus a class-wide integer state that
 * other classes read to pick code paths. fallbackCode turns that state into a switch: state 0
 * gives 97, and any other state gives 0.
 */
package pl.com.galmelix.field;

public class Config {
    /**
     * Shared by all instances, and read and written only through the static getState and setState.
     */
    private static int state;
    static {
        if (Config.getState() != 0)
            Config.setState(12);
    }
    private String alias;
    private String location;
    private String reference;
    private Tertiary key;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }


    public Tertiary getKey() {
        return key;
    }

    public void setKey(Tertiary key) {
        this.key = key;
    }

    public static void setState(int state) {
        Config.state = state;
    }

    public static int getState() {
        return state;
    }

    public static int fallbackCode() {
        if (getState() == 0) {
            return 97;
        }
        return 0;
    }

}
