/*
 * For each of 255 feature columns and each of seven datasets, reads a CSV of candidate pairs,
 * prunes the pairs by that feature's weight, and measures how many labelled matches survive. Each
 * line holds the feature weights first, then a match label and two entity ids as its last three
 * fields. A first pass records, for every entity on each side, its highest weight of at least 0.5.
 * A second pass keeps a pair when its weight reaches 0.35 times the sum of its two entities'
 * maxima. Scores fill pc, pq and f1 matrices, which are printed after all datasets are done.
 */
package evdeLia;

import gnu.trove.map.hash.TObjectFloatHashMap;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NewFeaturesSupervisedBLAST {

    private static final int DISTINCT_FEATURES = 255;

    /**
     * Loads the whole file into memory in file order, dropping the first line and every blank or
     * whitespace-only line. Kept lines are not trimmed. An empty or header-only file gives an
     * empty list.
     */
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
        // The optional first argument replaces the directory; it is joined to dataset names by
        // plain concatenation, so it needs a trailing separator.
        final String mainDir = args.length > 0 ? args[0] : "/data4/probabilities/all_conf_probabilities_new/probabilities/";
        final String[] datasets = {"abtBuy", "DblpAcm", "scholarDblp", "amazonGoogleProducts", "imdb_tmdb", "imdb_tvdb", "tmdb_tvdb"};
        // Indexed [feature][dataset]; the main loop writes each cell exactly once.
        final double[][] f1 = new double[DISTINCT_FEATURES][datasets.length];
        final double[][] pc = new double[DISTINCT_FEATURES][datasets.length];
        final double[][] pq = new double[DISTINCT_FEATURES][datasets.length];

        for (int datasetId = 0; datasetId < datasets.length; datasetId++) {
            System.out.println("\n\nCurrent file\t:\t" + datasets[datasetId]);

            List<String> lines = getAllLines(mainDir + datasets[datasetId] + ".csv");
            for (int attrId = 0; attrId < DISTINCT_FEATURES; attrId++) {
                // Recounted for every feature, always to the same total: every labelled match in
                // the file, including lines too short to carry this feature.
                int initialMatches = 0;
                TObjectFloatHashMap<String> maxWeightPerEntity1 = new TObjectFloatHashMap<>();
                TObjectFloatHashMap<String> maxWeightPerEntity2 = new TObjectFloatHashMap<>();
                for (String line : lines) {
                    String[] tokens = line.split(",");

                    // The label is parsed before the length check so that short lines still count
                    // toward initialMatches.
                    boolean isMatch = Integer.parseInt(tokens[tokens.length - 3]) == 1;
                    if (isMatch) {
                        initialMatches++;
                    }

                    // A line with no column for this feature is left out of both passes.
                    if (tokens.length - 3 <= attrId) {
                        continue;
                    }

                    float currentWeight = Float.parseFloat(tokens[attrId]);
                    if (0.5 <= currentWeight) {
                        String entityId1 = tokens[tokens.length - 2];
                        String entityId2 = tokens[tokens.length - 1];

                        // For an unseen entity Trove returns its no-entry value, 0 by default, so
                        // the first qualifying weight always becomes that entity's maximum.
                        float maxWeight1 = maxWeightPerEntity1.get(entityId1);
                        if (maxWeight1 < currentWeight) {
                            maxWeightPerEntity1.put(entityId1, currentWeight);
                        }

                        float maxWeight2 = maxWeightPerEntity2.get(entityId2);
                        if (maxWeight2 < currentWeight) {
                            maxWeightPerEntity2.put(entityId2, currentWeight);
                        }
                    }
                }

                int finalMatches = 0;
                int finalComparisons = 0;
                for (String line : lines) {
                    String[] tokens = line.split(",");
                    if (tokens.length - 3 <= attrId) {
                        continue;
                    }

                    float currentWeight = Float.parseFloat(tokens[attrId]);
                    if (0.5 <= currentWeight) {
                        String entityId1 = tokens[tokens.length - 2];
                        String entityId2 = tokens[tokens.length - 1];

                        float maxWeight1 = maxWeightPerEntity1.get(entityId1);
                        float maxWeight2 = maxWeightPerEntity2.get(entityId2);
                        // Example: with maxima 0.9 and 0.8 the threshold is 0.35 × 1.7 = 0.595, so
                        // a weight of 0.6 is kept and 0.55 is dropped. Since a weight never
                        // exceeds either of its entities' maxima, a pair that is both entities'
                        // maximum always passes.
                        float threshold = 0.35f * (maxWeight1 + maxWeight2);
                        if (threshold <= currentWeight) {

                            boolean isMatch = Integer.parseInt(tokens[tokens.length - 3]) == 1;
                            if (isMatch) {
                                finalMatches++;
                            }

                            finalComparisons++;
                        }
                    }
                }

                // pc is the share of all labelled matches retained, pq the share of retained pairs
                // that are matches, and f1 their harmonic mean. Division is in double, so a zero
                // denominator gives NaN or Infinity instead of an exception.
                pc[attrId][datasetId] = ((double) finalMatches) / initialMatches;
                pq[attrId][datasetId] = ((double) finalMatches) / finalComparisons;
                f1[attrId][datasetId] = 2 * pc[attrId][datasetId] * pq[attrId][datasetId] / (pc[attrId][datasetId] + pq[attrId][datasetId]);
            }
        }

        // Each printed row is one feature, with a pc|pq|f1| group for each dataset in array order.
        for (int attrId = 0; attrId < DISTINCT_FEATURES; attrId++) {
            for (int datasetId = 0; datasetId < datasets.length; datasetId++) {
                System.out.print(pc[attrId][datasetId] + "|" + pq[attrId][datasetId] + "|" + f1[attrId][datasetId] + "|");
            }
            System.out.println();
        }
    }

}
