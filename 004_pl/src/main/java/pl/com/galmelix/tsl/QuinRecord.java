/*
 * Holds five string properties that are never null. Each starts as an empty string, and each
 * setter ignores a null argument and keeps the previous value.
 */
package pl.com.galmelix.tsl;

public class QuinRecord {
    private String first = "";
    private String second = "";
    private String third = "";
    private String fourth = "";
    private String fifth = "";

    /**
     * Goes through the setters, so a null argument keeps the empty default. For example, new
     * QuinRecord(null, "a", null, null, null) gives getFirst() equal to "" and getSecond() equal
     * to "a".
     */
    public QuinRecord(final String first, final String second, final String third, final String fourth, final String fifth) {
        setFirst(first);
        setSecond(second);
        setThird(third);
        setFourth(fourth);
        setFifth(fifth);
    }

    public QuinRecord() {
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(final String first) {
        // A null argument is skipped rather than stored, so no setter can clear a value back to
        // null.
        if (first != null) {
            this.first = first;
        }
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(final String second) {
        if (second != null) {
            this.second = second;
        }
    }

    public String getThird() {
        return third;
    }

    public void setThird(final String third) {
        if (third != null) {
            this.third = third;
        }
    }

    public String getFourth() {
        return fourth;
    }

    public void setFourth(final String fourth) {
        if (fourth != null) {
            this.fourth = fourth;
        }
    }

    public String getFifth() {
        return fifth;
    }

    public void setFifth(final String fifth) {
        if (fifth != null) {
            this.fifth = fifth;
        }
    }
}
