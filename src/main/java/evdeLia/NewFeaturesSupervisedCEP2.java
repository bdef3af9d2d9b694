/*
 * Runs the same bounded-queue pruning on two chunked datasets, with one queue and one entry floor
 * per feature. Queues and floors persist across all chunk files of a dataset, so the bound K
 * applies to the dataset as a whole. Lines start with the two ids and the label, and feature
 * weights follow from column 3. After the last chunk, each feature's survivors are counted and one
 * pc|pq|f1 line is printed per feature.
 */
package evdeLia;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

public class NewFeaturesSupervisedCEP2 {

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
        final int[] files = {30, 40};
        final String[] datasets = {"movies", "walmartAmazon"};
        final String mainDir = args.length > 0 ? args[0] : "/data4/probabilities/all_conf_probabilities_new/probabilities/";
        // Aligned with datasets; for example movies gives K = 1164184 / 2 = 582092.
        final int[] blockSizes = {1164184, 1716319};

        for (int datasetId = 0; datasetId < datasets.length; datasetId++) {
            System.out.println("\n\nCurrent file\t:\t" + datasets[datasetId]);

            // Summed over every chunk of the dataset.
            int initialMatches = 0;
            float K = ((float) blockSizes[datasetId]) / 2;

            // Floors start at 0 and carry over from chunk to chunk.
            float[] minimumWeight = new float[DISTINCT_FEATURES];
            Queue<Comparison>[] topKEdges = new PriorityQueue[DISTINCT_FEATURES];
            for (int i = 0; i < DISTINCT_FEATURES; i++) {
                // Each of the 255 queues gets an initial capacity of 2K.
                topKEdges[i] = new PriorityQueue<>((int) (2f * K), new IncComparisonWeightComparator());
            }
            for (int i = 0; i < files[datasetId]; i++) {
                final List<String> lines = getAllLines(mainDir + datasets[datasetId] + "/" + datasets[datasetId] + "_tmp_" + i);
                System.out.println("Current file\t:\t" + lines.size());

                // Matches are counted before the feature loop so that each line counts once, not
                // once per feature.
                for (String line : lines) {
                    String[] tokens = line.split(",");
                    boolean isMatch = Integer.parseInt(tokens[2]) == 1;
                    if (isMatch) {
                        initialMatches++;
                    }
                }

                // Features are the outer loop, so each chunk's lines are split again for every
                // feature.
                for (int attrId = 0; attrId < DISTINCT_FEATURES; attrId++) {
                    for (String line : lines) {
                        String[] tokens = line.split(",");
                        if (tokens.length - 3 <= attrId) {
                            continue;
                        }

                        float currentWeight = Float.parseFloat(tokens[attrId + 3]);
                        // A pair must reach both 0.5 and this feature's current floor.
                        if (0.5 <= currentWeight && minimumWeight[attrId] <= currentWeight) {
                            boolean isMatch = Integer.parseInt(tokens[2]) == 1;

                            topKEdges[attrId].add(new Comparison(isMatch, currentWeight, "", ""));

                            // Once the size exceeds K, the queue head is removed and its weight
                            // raises the floor.
                            if (K < topKEdges[attrId].size()) {
                                Comparison lastComparison = topKEdges[attrId].poll();
                                minimumWeight[attrId] = lastComparison.getProb();
                            }
                        }
                    }

                }
            }

            for (int attrId = 0; attrId < DISTINCT_FEATURES; attrId++) {
                int finalMatches = 0;
                int finalComparisons = 0;
                for (Comparison c : topKEdges[attrId]) {
                    if (c.isMatch()) {
                        finalMatches++;
                    }

                    finalComparisons++;
                }

                // Zero counts give NaN or Infinity through double division.
                double pc = ((double) finalMatches) / initialMatches;
                double pq = ((double) finalMatches) / finalComparisons;
                double f1 = 2 * pc * pq / (pc + pq);
                System.out.println("D" + datasetId + "\t" + pc + "|" + pq + "|" + f1);
            }
        }
    }
}
