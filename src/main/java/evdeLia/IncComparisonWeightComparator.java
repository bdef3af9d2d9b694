/*
 * A stateless comparator that reads only getProb, so comparisons of equal weight leave a priority
 * queue in no fixed order.
 */
package evdeLia;

import java.util.Comparator;

/**
 * Orders comparisons by increasing weight, so a priority queue's head, which poll removes, is its
 * lowest-weighted comparison.
 */
public class IncComparisonWeightComparator implements Comparator<Comparison> {

    @Override
    public int compare(Comparison c1, Comparison c2) {
        return Float.compare(c1.getProb(), c2.getProb());
    }
}
