/*
 * Mutable holder for four string properties, each with a getter and a setter that store and return
 * the value as given.
 */
package pl.com.galmelix.tsl;

public class QuadRecord {
    /**
     * All four fields stay null until their setters are called, and the setters accept null.
     */
    private String first;
    private String second;
    private String third;
    private String fourth;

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

    public String getFourth() {
        return fourth;
    }

    public void setFourth(final String fourth) {
        this.fourth = fourth;
    }
}
