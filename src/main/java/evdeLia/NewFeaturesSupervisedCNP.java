/*
 * For each feature and each of seven datasets, keeps for every entity on each side a bounded queue
 * of its pairs with weight of at least 0.5. The bound k is the block size divided by the entity
 * count, but no less than 1. Each qualifying pair goes into both its first entity's queue and its
 * second entity's queue. Once a queue exceeds k, its head under IncComparisonWeightComparator is
 * removed. The union of all queues is scored with pc, pq and f1 and printed as a matrix after all
 * datasets. For each feature, the number of qualifying pairs is printed as well.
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
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

public class NewFeaturesSupervisedCNP {

    private static final int DISTINCT_FEATURES = 255;

    public static List<String> getAllLines(String fileName) throws IOException {
        final List<String> lines = new ArrayList<>();
        final BufferedReader reader = new BufferedReader(new FileReader(fileName));

        // the first line is a header and is skipped
        String line = reader.readLine();
        while ((line = reader.readLine()) != null) {
            if (!line.trim().isEmpty()) {
                lines.add(line);
            }
        }

        reader.close();

        return lines;
    }

    public static void main(String[] args) throws IOException {
        final String mainDir = args.length > 0 ? args[0] : "/data4/probabilities/all_conf_probabilities_new/probabilities/";
        final String[] datasets = {"abtBuy", "DblpAcm", "scholarDblp", "amazonGoogleProducts", "imdb_tmdb", "imdb_tvdb", "tmdb_tvdb"};
        final int[] blockSizes = {17918, 33021, 245521, 46547, 42554, 44857, 73199};
        // Aligned by index with datasets and blockSizes; used only to derive k.
        final int[] noOfEntities = {2152, 4910, 63869, 4589, 11174, 12928, 13866};
        final double[][] f1 = new double[DISTINCT_FEATURES][datasets.length];
        final double[][] pc = new double[DISTINCT_FEATURES][datasets.length];
        final double[][] pq = new double[DISTINCT_FEATURES][datasets.length];

        for (int datasetId = 0; datasetId < datasets.length; datasetId++) {
            System.out.println("\n\nCurrent file\t:\t" + datasets[datasetId]);

            final List<String> lines = getAllLines(mainDir + datasets[datasetId] + ".csv");

            int initialMatches = 0;
            for (String line : lines) {
                String[] tokens = line.split(",");

                boolean isMatch = Integer.parseInt(tokens[tokens.length - 3]) == 1;
                if (isMatch) {
                    initialMatches++;
                }
            }
            // Example: abtBuy gives 17918 / 2152 ≈ 8.33, so each queue keeps at most 8 pairs,
            // because a size of 9 exceeds 8.33. Math.max keeps k at least 1 when there are fewer
            // blocks than entities.
            float k = Math.max(1, ((float) blockSizes[datasetId]) / noOfEntities[datasetId]);

            for (int attrId = 0; attrId < DISTINCT_FEATURES; attrId++) {
                // Counts lines that pass the 0.5 rule for this feature, before any pruning.
                int validPairs = 0;
                // Keyed by entity id; a queue is created the first time its entity appears.
                Map<String, Queue<Comparison>> pairsPerEntity1 = new HashMap<>();
                Map<String, Queue<Comparison>> pairsPerEntity2 = new HashMap<>();

                for (String line : lines) {
                    String[] tokens = line.split(",");
                    if (tokens.length - 3 <= attrId) {
                        continue;
                    }

                    float currentWeight = Float.parseFloat(tokens[attrId]);
                    if (0.5 <= currentWeight) {
                        boolean isMatch = Integer.parseInt(tokens[tokens.length - 3]) == 1;
                        String entityId1 = tokens[tokens.length - 2];
                        String entityId2 = tokens[tokens.length - 1];

                        // The same Comparison object goes into both entities' queues.
                        Comparison c = new Comparison(isMatch, currentWeight, entityId1, entityId2);

                        Queue<Comparison> queue1 = pairsPerEntity1.get(entityId1);
                        if (queue1 == null) {
                            // Initial capacity is (int)(2k), which is 16 in the abtBuy example.
                            queue1 = new PriorityQueue<>((int) (2 * k), new IncComparisonWeightComparator());
                            pairsPerEntity1.put(c.getEntity1(), queue1);
                        }

                        queue1.add(c);
                        // A queue exceeds k for at most one add before the poll trims it back.
                        if (k < queue1.size()) {
                            queue1.poll();
                        }

                        Queue<Comparison> queue2 = pairsPerEntity2.get(c.getEntity2());
                        if (queue2 == null) {
                            queue2 = new PriorityQueue<>((int) (2 * k), new IncComparisonWeightComparator());
                            pairsPerEntity2.put(c.getEntity2(), queue2);
                        }

                        queue2.add(c);
                        if (k < queue2.size()) {
                            queue2.poll();
                        }

                        validPairs++;
                    }
                }

                // A pair kept by both of its entities is one object in two queues, so the set
                // holds it once. A pair kept by only one side still survives.
                Set<Comparison> comparisons = new HashSet<>();
                for (Map.Entry<String, Queue<Comparison>> entry : pairsPerEntity1.entrySet()) {
                    comparisons.addAll(entry.getValue());
                }
                for (Map.Entry<String, Queue<Comparison>> entry : pairsPerEntity2.entrySet()) {
                    comparisons.addAll(entry.getValue());
                }

                int finalComparisons = comparisons.size();
                int finalMatches = 0;
                for (Comparison c : comparisons) {
                    if (c.isMatch()) {
                        finalMatches++;
                    }
                }

                // Prints D<dataset>F<feature>:<qualifying pairs> before the scores are stored.
                System.out.println("D" + datasetId + "F" + attrId + ":" + validPairs);
                // A zero denominator gives NaN or Infinity instead of throwing.
                pc[attrId][datasetId] = ((double) finalMatches) / initialMatches;
                pq[attrId][datasetId] = ((double) finalMatches) / finalComparisons;
                f1[attrId][datasetId] = 2 * pc[attrId][datasetId] * pq[attrId][datasetId] / (pc[attrId][datasetId] + pq[attrId][datasetId]);
            }
        }

        // Each row is one feature, with a pc|pq|f1| group for each dataset in array order.
        for (int attrId = 0; attrId < DISTINCT_FEATURES; attrId++) {
            for (int datasetId = 0; datasetId < datasets.length; datasetId++) {
                System.out.print(pc[attrId][datasetId] + "|" + pq[attrId][datasetId] + "|" + f1[attrId][datasetId] + "|");
            }
            System.out.println();

        }
    }

}
