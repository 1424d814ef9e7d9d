/*
 * Keeps tallies for thirteen numbered steps plus a running total, all in static fields, so every
 * caller in the same class loader reads and updates one shared set of counts. Each per-step
 * increment method also raises the total, while the setters change only their own field. The total
 * therefore equals the sum of the step counts only while nothing but the per-step increments has
 * touched them since the last reset. Call reset or resetAll before a run to start every count from
 * zero.
 */
package pl.com.galmelix.crypto.library;

public class StepCounters {
    /**
     * Grows with every per-step increment and with incrementTotalSteps; the setters of individual
     * steps leave it unchanged.
     */
    private static int totalSteps = 0;
    private static int firstStep = 0;
    private static int secondStep = 0;
    private static int thirdStep = 0;
    private static int fourthStep = 0;
    private static int fifthStep = 0;
    private static int sixthStep = 0;
    private static int seventhStep = 0;
    private static int eighthStep = 0;
    private static int ninthStep = 0;
    private static int tenthStep = 0;
    private static int eleventhStep = 0;
    private static int twelfthStep = 0;
    private static int thirteenthStep = 0;

    /**
     * Same effect as resetAll, to which it delegates.
     */
    public static void reset() {
        resetAll();
    }

    /**
     * Zeroes the total and all thirteen step counters; a counter field added later must also be
     * zeroed here, or it keeps its value across a reset.
     */
    public static void resetAll() {
        totalSteps = 0;
        firstStep = 0;
        secondStep = 0;
        thirdStep = 0;
        fourthStep = 0;
        fifthStep = 0;
        sixthStep = 0;
        seventhStep = 0;
        eighthStep = 0;
        ninthStep = 0;
        tenthStep = 0;
        eleventhStep = 0;
        twelfthStep = 0;
        thirteenthStep = 0;
    }

    public static int getTotalSteps() {
        return totalSteps;
    }

    /**
     * Overwrites the total directly without touching any step counter, so afterwards the total no
     * longer tracks their sum.
     */
    public static void setTotalSteps(int totalSteps) {
        StepCounters.totalSteps = totalSteps;
    }

    /**
     * Raises only the total and leaves every step counter as it is.
     */
    public static void incrementTotalSteps() {
        totalSteps++;
    }

    public static int getFirstStep() {
        return firstStep;
    }

    /**
     * Does not adjust the total: after incrementFirstStep twice (first 2, total 2),
     * setFirstStep(10) gives first 10 while the total stays 2.
     */
    public static void setFirstStep(int firstStep) {
        StepCounters.firstStep = firstStep;
    }

    /**
     * Adds one to this step and one to the total, so two calls followed by one incrementThirdStep
     * leave first 2, third 1 and total 3.
     */
    public static void incrementFirstStep() {
        firstStep++;
        totalSteps++;
    }

    public static int getSecondStep() {
        return secondStep;
    }

    public static void setSecondStep(int secondStep) {
        StepCounters.secondStep = secondStep;
    }

    public static void incrementSecondStep() {
        secondStep++;
        totalSteps++;
    }

    public static int getThirdStep() {
        return thirdStep;
    }

    public static void setThirdStep(int thirdStep) {
        StepCounters.thirdStep = thirdStep;
    }

    public static void incrementThirdStep() {
        thirdStep++;
        totalSteps++;
    }

    public static int getFourthStep() {
        return fourthStep;
    }

    public static void setFourthStep(int fourthStep) {
        StepCounters.fourthStep = fourthStep;
    }

    public static void incrementFourthStep() {
        fourthStep++;
        totalSteps++;
    }

    public static int getFifthStep() {
        return fifthStep;
    }

    public static void setFifthStep(int fifthStep) {
        StepCounters.fifthStep = fifthStep;
    }

    public static void incrementFifthStep() {
        fifthStep++;
        totalSteps++;
    }

    public static int getSixthStep() {
        return sixthStep;
    }

    public static void setSixthStep(int sixthStep) {
        StepCounters.sixthStep = sixthStep;
    }

    public static void incrementSixthStep() {
        sixthStep++;
        totalSteps++;
    }

    public static int getSeventhStep() {
        return seventhStep;
    }

    public static void setSeventhStep(int seventhStep) {
        StepCounters.seventhStep = seventhStep;
    }

    public static void incrementSeventhStep() {
        seventhStep++;
        totalSteps++;
    }

    public static int getEighthStep() {
        return eighthStep;
    }

    public static void setEighthStep(int eighthStep) {
        StepCounters.eighthStep = eighthStep;
    }

    public static void incrementEighthStep() {
        eighthStep++;
        totalSteps++;
    }

    public static int getNinthStep() {
        return ninthStep;
    }

    public static void setNinthStep(int ninthStep) {
        StepCounters.ninthStep = ninthStep;
    }

    public static void incrementNinthStep() {
        ninthStep++;
        totalSteps++;
    }

    public static int getTenthStep() {
        return tenthStep;
    }

    public static void setTenthStep(int tenthStep) {
        StepCounters.tenthStep = tenthStep;
    }

    public static void incrementTenthStep() {
        tenthStep++;
        totalSteps++;
    }

    public static int getEleventhStep() {
        return eleventhStep;
    }

    public static void setEleventhStep(int eleventhStep) {
        StepCounters.eleventhStep = eleventhStep;
    }

    public static void incrementEleventhStep() {
        eleventhStep++;
        totalSteps++;
    }

    public static int getTwelfthStep() {
        return twelfthStep;
    }

    public static void setTwelfthStep(int twelfthStep) {
        StepCounters.twelfthStep = twelfthStep;
    }

    public static void incrementTwelfthStep() {
        twelfthStep++;
        totalSteps++;
    }

    public static int getThirteenthStep() {
        return thirteenthStep;
    }

    public static void setThirteenthStep(int thirteenthStep) {
        StepCounters.thirteenthStep = thirteenthStep;
    }

    /**
     * Like every other step increment, this is a plain int ++ on both fields, which wraps to
     * Integer.MIN_VALUE past Integer.MAX_VALUE.
     */
    public static void incrementThirteenthStep() {
        thirteenthStep++;
        totalSteps++;
    }
}
