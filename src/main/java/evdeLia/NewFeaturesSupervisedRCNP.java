/*
 * Measures, for each of up to 255 feature columns, how many pairs survive a cardinality-based
 * pruning step and how good the survivors are, for two fixed datasets that are each split into
 * numbered part files. A first pass over all files keeps, per feature and per entity on each side,
 * a bounded priority queue of the pairs whose feature weight is at least 0.5. These queues are
 * then flattened into sets of partner ids. A second pass rereads the same files and keeps a pair
 * if it appears in either entity's set (union) or in both (reciprocal). For each feature it prints
 * recall, precision and their harmonic mean, first for the union rule and then for the reciprocal
 * rule.
 */
package evdeLia;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

public class NewFeaturesSupervisedRCNP {

    /**
     * Fixed number of feature slots that sizes every per-feature array; slots past a line's actual
     * column count are skipped, so lines may carry fewer features.
     */
    private static final int DISTINCT_FEATURES = 255;

    /**
     * Reads a whole text file into memory, dropping its first line as a header and any empty or
     * whitespace-only line; kept lines are returned untrimmed and in file order.
     */
    public static List<String> getAllLines(String fileName) throws IOException {
        List<String> lines = new ArrayList<String>();

        BufferedReader reader = new BufferedReader(new FileReader(fileName));

        // This first read consumes the header so the loop below starts at the first data line; the
        // value is discarded.
        String line = reader.readLine(); //header
        while( (line = reader.readLine()) != null ) {
            if( !line.trim().isEmpty() ) {
                lines.add(line);
            }
        }
        reader.close();

        return lines;
    }

    public static void main(String[] args) throws IOException {
        // The three per-dataset arrays are indexed by datasetId and must stay aligned with
        // datasets: files gives how many numbered part files to read, and the other two arrays
        // feed k.
        int[] files = {30, 40};
        int[] blockSizes = {1164184, 1716319};
        int[] noOfEntities = {50797, 24628};
        String[] datasets = { "movies", "walmartAmazon" };
        // An optional first argument overrides the input root; paths are built by plain
        // concatenation, so it needs a trailing separator.
        String mainDir = args.length > 0 ? args[0] : "/data4/probabilities/all_conf_probabilities_new/probabilities/";
        for( int datasetId=0; datasetId<datasets.length; datasetId++ ) {
            System.out.println("\n\nCurrent file\t:\t" + datasets[datasetId]);

            // Counts every labeled match across all part files, whatever its feature values, so it
            // is the recall denominator for every feature.
            int initialMatches = 0;
            // Per-entity queue bound: the ratio of the two per-dataset numbers, never below 1; for
            // the first dataset, 1164184 / 50797 is about 22.92.
            float k = Math.max(1, (float) blockSizes[datasetId] / noOfEntities[datasetId]);
            @SuppressWarnings("unchecked")
            Map<String, Queue<Comparison>>[] pairsPerEntity1 = new HashMap[DISTINCT_FEATURES];
            @SuppressWarnings("unchecked")
            Map<String, Queue<Comparison>>[] pairsPerEntity2 = new HashMap[DISTINCT_FEATURES];
            for( int attrId = 0; attrId < DISTINCT_FEATURES; attrId++ ) {
                pairsPerEntity1[attrId] = new HashMap<String, Queue<Comparison>>();
                pairsPerEntity2[attrId] = new HashMap<String, Queue<Comparison>>();
            }

            // First pass, which builds the bounded queues; it must cover all files before any set
            // below is built, because a queue is final only after it has seen every pair of its
            // entity.
            for( int i=0; i<files[datasetId]; i++ ) {
                List<String> lines = getAllLines(mainDir + datasets[datasetId] + "/" + datasets[datasetId] + "_tmp_" + i);
                System.out.println("Current file\t:\t" + lines.size());

                for (String line : lines) {
                    // Columns are the first entity id, the second entity id, a 0/1 match label,
                    // then one weight per feature.
                    String[] tokens = line.split(",");
                    String entityId1 = tokens[0];
                    String entityId2 = tokens[1];

                    boolean isMatch = Integer.parseInt(tokens[2]) == 1;
                    if (isMatch) {
                        initialMatches++;
                    }

                    for (int attrId = 0; attrId < DISTINCT_FEATURES; attrId++) {
                        if (tokens.length - 3 > attrId) {
                            float currentWeight = Float.parseFloat(tokens[attrId + 3]);
                            // Only weights of at least 0.5 take part; lower ones are neither
                            // queued nor evaluated in the second pass.
                            if (0.5 <= currentWeight) {
                                Comparison c = new Comparison(isMatch, currentWeight, entityId1, entityId2);

                                // keep only the k highest-weighted comparisons per entity
                                Queue<Comparison> queue1 = pairsPerEntity1[attrId].get(entityId1);
                                if (queue1 == null) {
                                    // Initial capacity is twice k, truncated (45 for k of about
                                    // 22.92); the comparator decides which element sits at the
                                    // head.
                                    queue1 = new PriorityQueue<Comparison>((int) (2 * k), new IncComparisonWeightComparator());
                                    pairsPerEntity1[attrId].put(c.getEntity1(), queue1);
                                }
                                queue1.add(c);
                                // k is a float, so with k of about 22.92 the poll fires once a
                                // queue reaches 23 elements, leaving 22; a queue thus holds at
                                // most k rounded down, and poll removes the head chosen by the
                                // comparator.
                                if (k < queue1.size()) {
                                    queue1.poll();
                                }

                                // Mirror of the first-side queue, keyed by the second entity, so
                                // each pair competes in two neighbourhoods.
                                Queue<Comparison> queue2 = pairsPerEntity2[attrId].get(c.getEntity2());
                                if (queue2 == null) {
                                    queue2 = new PriorityQueue<Comparison>((int) (2 * k), new IncComparisonWeightComparator());
                                    pairsPerEntity2[attrId].put(c.getEntity2(), queue2);
                                }
                                queue2.add(c);
                                if (k < queue2.size()) {
                                    queue2.poll();
                                }
                            }
                        }
                    }
                }
            }

            @SuppressWarnings("unchecked")
            Map<String, Set<String>>[] topPairsPerEntity1 = new HashMap[DISTINCT_FEATURES];
            @SuppressWarnings("unchecked")
            Map<String, Set<String>>[] topPairsPerEntity2 = new HashMap[DISTINCT_FEATURES];
            // Turns each queue into a set of partner ids so the second pass can test membership
            // directly; queue order is no longer needed.
            for( int attrId = 0; attrId < DISTINCT_FEATURES; attrId++ ) {
                topPairsPerEntity1[attrId] = new HashMap<String, Set<String>>();
                for (Entry<String, Queue<Comparison>> entry : pairsPerEntity1[attrId].entrySet()) {
                    Set<String> entitiesD2 = new HashSet<>();
                    for (Comparison c : entry.getValue()) {
                        entitiesD2.add(c.getEntity2());
                    }
                    topPairsPerEntity1[attrId].put(entry.getKey(), entitiesD2);
                }

                topPairsPerEntity2[attrId] = new HashMap<String, Set<String>>();
                for (Entry<String, Queue<Comparison>> entry : pairsPerEntity2[attrId].entrySet()) {
                    Set<String> entitiesD1 = new HashSet<>();
                    for (Comparison c : entry.getValue()) {
                        entitiesD1.add(c.getEntity1());
                    }
                    topPairsPerEntity2[attrId].put(entry.getKey(), entitiesD1);
                }
            }

            int[] finalMatches = new int[DISTINCT_FEATURES];
            int[] finalComparisons = new int[DISTINCT_FEATURES];
            int[] reciprocalFinalMatches = new int[DISTINCT_FEATURES];
            int[] reciprocalFinalComparisons = new int[DISTINCT_FEATURES];
            // Second pass over the same files in the same order; its decisions rely on the
            // complete sets built above.
            for( int i=0; i<files[datasetId]; i++ ) {
                List<String> lines = getAllLines(mainDir + datasets[datasetId] + "/" + datasets[datasetId] + "_tmp_" + i);
                System.out.println("Current file\t:\t" + lines.size());

                for (String line : lines) {
                    String[] tokens = line.split(",");
                    String entityId1 = tokens[0];
                    String entityId2 = tokens[1];
                    boolean isMatch = Integer.parseInt(tokens[2]) == 1;

                    for (int attrId = 0; attrId < DISTINCT_FEATURES; attrId++) {
                        if (tokens.length - 3 > attrId) {
                            float currentWeight = Float.parseFloat(tokens[attrId + 3]);
                            if (0.5 <= currentWeight) {
                                // Both lookups find a set here, because any pair reaching this
                                // line with a weight of at least 0.5 was queued for both entities
                                // in the first pass, and a queue never empties once created.
                                Set<String> p1Candidates = topPairsPerEntity1[attrId].get(entityId1);
                                Set<String> p2Candidates = topPairsPerEntity2[attrId].get(entityId2);
                                // Union rule: the pair is kept if either entity ranked the other
                                // among its top entries; it is counted once per feature even when
                                // both sides keep it.
                                if (p1Candidates.contains(entityId2) || p2Candidates.contains(entityId1)) {
                                    if (isMatch) {
                                        finalMatches[attrId]++;
                                    }
                                    finalComparisons[attrId]++;
                                }

                                // Reciprocal rule: both entities must keep each other, so these
                                // counts never exceed the union counts above.
                                if (p1Candidates.contains(entityId2) && p2Candidates.contains(entityId1)) {
                                    if (isMatch) {
                                        reciprocalFinalMatches[attrId]++;
                                    }
                                    reciprocalFinalComparisons[attrId]++;
                                }
                            }
                        }
                    }
                }
            }

            for( int attrId = 0; attrId < DISTINCT_FEATURES; attrId++ ) {
                // pc is kept matches over all labeled matches, pq is kept matches over kept pairs,
                // and f1 is their harmonic mean; in double arithmetic a feature with no kept pairs
                // gives 0/0, printed as NaN.
                double pc = (double)finalMatches[attrId]/initialMatches;
                double pq = (double)finalMatches[attrId]/finalComparisons[attrId];
                double f1 = 2*pc*pq/(pc+pq);
                // One line per feature, in feature order, tagged with the dataset index; the
                // reciprocal block below uses the DR prefix.
                System.out.println("D" + datasetId + "\t" + pc + "|" + pq + "|" + f1);
            }

            for( int attrId = 0; attrId < DISTINCT_FEATURES; attrId++ ) {
                double pc = (double)reciprocalFinalMatches[attrId]/initialMatches;
                double pq = (double)reciprocalFinalMatches[attrId]/reciprocalFinalComparisons[attrId];
                double f1 = 2*pc*pq/(pc+pq);
                System.out.println("DR"+datasetId+"\t"+pc+"|"+pq+"|"+f1);
            }
        }
    }

}
