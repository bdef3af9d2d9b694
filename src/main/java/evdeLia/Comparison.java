/*
 * Holds one pair's label, weight and ids in final fields set once by the constructor and read only
 * through getters, so a comparison sits in a priority queue with a weight that cannot change.
 */
package evdeLia;

/**
 * One candidate pair: its match label, its weight for the current feature and its two entity ids.
 * Equality is identity, so two lines with the same ids stay two comparisons.
 */
public class Comparison {

    private final boolean isMatch;
    /**
     * Ordered with Float.compare by the weight comparator, so a NaN weight sorts above every
     * number and -0.0 below 0.0.
     */
    private final float prob;
    private final String entity1;
    private final String entity2;

    public Comparison(boolean isMatch, float prob, String entity1, String entity2) {
        this.isMatch = isMatch;
        this.prob = prob;
        this.entity1 = entity1;
        this.entity2 = entity2;
    }

    public boolean isMatch() {
        return isMatch;
    }

    public float getProb() {
        return prob;
    }

    public String getEntity1() {
        return entity1;
    }

    public String getEntity2() {
        return entity2;
    }
}
