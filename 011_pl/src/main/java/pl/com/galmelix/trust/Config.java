/*
 * Holds a trust store entry's alias, path, location and StoreEntry, plus a class-wide int flag
 * that the other trust classes read to pick their branches.
 */
package pl.com.galmelix.trust;

public class Config
{
    private String alias;
    private String path;
    private String location;
    private StoreEntry store;

    public Config()
    {
    }

    public String getAlias()
    {
        return alias;
    }

    public void setAlias(String alias)
    {
        this.alias = alias;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getLocation()
    {
        return location;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public StoreEntry getStore()
    {
        return store;
    }

    public void setStore(StoreEntry store)
    {
        this.store = store;
    }

    public static void setFlag(int m)
    {
        Config.flag = m;
    }

    public static int getFlag() {
        return Config.flag;
    }

    static {
        // The flag is still its default 0 here, so flagCheck returns 102, this branch is not
        // taken, and the flag stays 0 until setFlag is called.
        if(flagCheck() == 0)
            setFlag(0x52); // 'R'
    }

    public static int flagCheck()
    {
        // The result is inverted: 102 when the flag is 0, otherwise 0.
        if(Config.getFlag() == 0)
            return 102;
        else
            return 0;
    }

    private static int flag;
}
