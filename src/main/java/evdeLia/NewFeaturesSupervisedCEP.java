/*
 * For each feature and each of seven datasets, keeps a bounded queue of pairs whose weight is at
 * least 0.5 and scores the pairs left in it. Once the queue holds more than K entries, where K is
 * half the dataset's block size, its head under IncComparisonWeightComparator is removed. The
 * removed pair's weight then becomes the floor for later entries. The CSV layout matches the BLAST
 * variant: weights first, then the label and two entity ids. Scores fill pc, pq and f1 matrices
 * that are printed at the end.
 */
package evdeLia;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

public class NewFeaturesSupervisedCEP {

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
        // Aligned with datasets by index; each value is halved into K.
        final int[] blockSizes = {17918, 33021, 245521, 46547, 42554, 44857, 73199};
        final double[][] f1 = new double[DISTINCT_FEATURES][datasets.length];
        final double[][] pc = new double[DISTINCT_FEATURES][datasets.length];
        final double[][] pq = new double[DISTINCT_FEATURES][datasets.length];

        for (int datasetId = 0; datasetId < datasets.length; datasetId++) {
            System.out.println("\n\nCurrent file\t:\t" + datasets[datasetId]);

            List<String> lines = getAllLines(mainDir + datasets[datasetId] + ".csv");

            // Counted once per dataset, over all lines, before any feature is processed.
            int initialMatches = 0;
            for (String line : lines) {
                String[] tokens = line.split(",");

                boolean isMatch = Integer.parseInt(tokens[tokens.length - 3]) == 1;
                if (isMatch) {
                    initialMatches++;
                }
            }
            // Example: abtBuy gives 17918 / 2 = 8959.0. DblpAcm gives 16510.5, so the queue never
            // settles above 16510 entries, because a poll happens as soon as the size exceeds the
            // fractional bound.
            float K = ((float) blockSizes[datasetId]) / 2;

            for (int attrId = 0; attrId < DISTINCT_FEATURES; attrId++) {
                // The floor starts at 0, so before the first eviction only the 0.5 rule filters.
                // After that, a pair below the last evicted weight is skipped without being
                // queued.
                float minimumWeight = 0f;
                // A fresh queue is made for every feature, with an initial capacity of 2K.
                Queue<Comparison> topKEdges = new PriorityQueue<>((int) (2f * K), new IncComparisonWeightComparator());

                for (String line : lines) {
                    String[] tokens = line.split(",");
                    if (tokens.length - 3 <= attrId) {
                        continue;
                    }

                    float currentWeight = Float.parseFloat(tokens[attrId]);
                    if (0.5 <= currentWeight && minimumWeight <= currentWeight) {
                        boolean isMatch = Integer.parseInt(tokens[tokens.length - 3]) == 1;

                        // Entity ids are left empty because only the label and the weight are read
                        // back.
                        topKEdges.add(new Comparison(isMatch, currentWeight, "", ""));

                        if (K < topKEdges.size()) {
                            Comparison lastComparison = topKEdges.poll();
                            // The evicted pair's weight, taken through getProb, becomes the new
                            // entry floor.
                            minimumWeight = lastComparison.getProb();
                        }
                    }
                }

                int finalMatches = 0;
                int finalComparisons = 0;
                // Iteration order over a PriorityQueue is unspecified, which does not matter for
                // counting.
                for (Comparison c : topKEdges) {
                    if (c.isMatch()) {
                        finalMatches++;
                    }

                    finalComparisons++;
                }

                // A zero denominator yields NaN or Infinity rather than an exception.
                pc[attrId][datasetId] = ((double) finalMatches) / initialMatches;
                pq[attrId][datasetId] = ((double) finalMatches) / finalComparisons;
                f1[attrId][datasetId] = 2 * pc[attrId][datasetId] * pq[attrId][datasetId] / (pc[attrId][datasetId] + pq[attrId][datasetId]);
            }
        }

        for (int attrId = 0; attrId < DISTINCT_FEATURES; attrId++) {
            for (int datasetId = 0; datasetId < datasets.length; datasetId++) {
                System.out.print(pc[attrId][datasetId] + "|" + pq[attrId][datasetId] + "|" + f1[attrId][datasetId] + "|");
            }
            System.out.println();

        }
    }

}
