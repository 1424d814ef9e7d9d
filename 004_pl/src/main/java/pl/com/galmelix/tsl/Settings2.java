/*
 * Pairs three string properties and a LargeRecord, held per instance, with one static int flag
 * shared by every user of the class. The flag is read through getFlag and written through setFlag.
 */
package pl.com.galmelix.tsl;

public class Settings2 {
    private String first;
    private String second;
    private String third;
    private LargeRecord fourth;
    private static int e;

    static {
        if (computeFlag() == 0) {
            setFlag(69);
        }
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(final String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(final String second) {
        this.second = second;
    }

    public String getThird() {
        return third;
    }

    public void setThird(final String third) {
        this.third = third;
    }

    public LargeRecord getFourth() {
        return fourth;
    }

    public void setFourth(final LargeRecord fourth) {
        this.fourth = fourth;
    }

    public static void setFlag(final int flag) {
        e = flag;
    }

    public static int getFlag() {
        return e;
    }

    /**
     * Maps the flag to 42 or 0: a zero flag gives 42 and any other value gives 0.
     */
    public static int computeFlag() {
        if (getFlag() == 0)
            return 42;
        return 0;
    }
}
