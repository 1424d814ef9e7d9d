/*
 * Mutable holder of twelve properties: ten strings, one boolean and one Bundle. Each property has
 * one getter and one setter, and there is no logic beyond storing and returning values.
 */
package pl.com.galmelix.tsl;

import pl.com.galmelix.xml.model2.Bundle;

public class LargeRecord {
    private String first;
    private String second;
    private String third;
    private String fourth;
    private String fifth;
    /**
     * Starts false, while the string fields and the Bundle start null until they are set.
     */
    private boolean sixth = false;
    private String seventh;
    private String eighth;
    private String ninth;
    private Bundle tenth;
    private String eleventh;
    private String twelfth;

    public String getFirst() {
        return first;
    }

    /**
     * The setters here store whatever they are given, null included, with no validation, so each
     * getter returns the same reference that was last set.
     */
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

    public boolean isSixth() {
        return sixth;
    }

    public void setSixth(final boolean sixth) {
        this.sixth = sixth;
    }

    public String getSeventh() {
        return seventh;
    }

    public void setSeventh(final String seventh) {
        this.seventh = seventh;
    }

    public String getEleventh() {
        return eleventh;
    }

    public void setEleventh(final String eleventh) {
        this.eleventh = eleventh;
    }

    public String getTwelfth() {
        return twelfth;
    }

    public void setTwelfth(final String twelfth) {
        this.twelfth = twelfth;
    }

    public String getEighth() {
        return eighth;
    }

    public void setEighth(final String eighth) {
        this.eighth = eighth;
    }

    public String getNinth() {
        return ninth;
    }

    public void setNinth(final String ninth) {
        this.ninth = ninth;
    }

    /**
     * Returns the same Bundle object that was passed to setTenth, not a copy.
     */
    public Bundle getTenth() {
        return tenth;
    }


    public void setTenth(final Bundle tenth) {
        this.tenth = tenth;
    }

}
