/*
 * Mutable holder for seven string properties, with one getter and one setter each; nothing is
 * validated or derived.
 */
package pl.com.galmelix.tsl;

public class SeptRecord {
    /**
     * Fields start null and setters store null as given, unlike QuinRecord, so callers have to
     * null-check what the getters return.
     */
    private String first;
    private String second;
    private String third;
    private String fourth;
    private String fifth;
    private String sixth;
    private String seventh;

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

    public String getFifth() {
        return fifth;
    }

    public void setFifth(final String fifth) {
        this.fifth = fifth;
    }

    public String getSixth() {
        return sixth;
    }

    public void setSixth(final String sixth) {
        this.sixth = sixth;
    }

    public String getSeventh() {
        return seventh;
    }

    public void setSeventh(final String seventh) {
        this.seventh = seventh;
    }
}
