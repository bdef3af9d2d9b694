/*
 * Scores each of 255 weight columns as a pruning rule on two datasets whose rows are spread over
 * numbered temp files, then prints a pipe-separated table. For each dataset, a first pass over all
 * its files finds, per column, the mean of the weights that reach 0.5. A second pass keeps only
 * rows whose weight reaches that mean and counts the matches among them. The passes must run in
 * this order, since the second reads the means the first computes, and the [column][dataset]
 * result arrays are filled before the final print.
 */
package evdeLia;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NewFeaturesSupervisedWEP2 {

    /**
     * Size of every per-column array; a row's weight columns index into them, so a row may carry
     * at most this many after its first three fields.
     */
    private static final int DISTINCT_FEATURES = 255;

    /**
     * Returns the non-blank lines after the header, in file order; a file holding only a header
     * gives an empty list.
     */
    public static List<String> getAllLines(String fileName) throws IOException {
        List<String> lines = new ArrayList<>();

        BufferedReader reader = new BufferedReader(new FileReader(fileName));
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
        // File counts matched to datasets by position: movies is read from _tmp_0 to _tmp_29,
        // walmartAmazon from _tmp_0 to _tmp_39.
        int files[] = {30, 40};
        String mainDir = args.length > 0 ? args[0] : "/data4/probabilities/all_conf_probabilities_new/probabilities/";
        String[] datasets = {"movies", "walmartAmazon"};

        double[][] f1 = new double[DISTINCT_FEATURES][datasets.length];
        double[][] pc = new double[DISTINCT_FEATURES][datasets.length];
        double[][] pq = new double[DISTINCT_FEATURES][datasets.length];

        for (int datasetId = 0; datasetId < datasets.length; datasetId++) {
            System.out.println("\n\nCurrent file\t:\t" + datasets[datasetId]);

            int initialMatches = 0;
            int[] validPairs = new int[DISTINCT_FEATURES];
            float[] avWeightPerFeature = new float[DISTINCT_FEATURES];

            for (int i = 0; i < files[datasetId]; i++) {
                List<String> lines = getAllLines(mainDir + datasets[datasetId] + "/" + datasets[datasetId] + "_tmp_" + i);

                System.out.println("Current file\t:\t" + lines.size());
                for (String line : lines) {
                    String tokens[] = line.split(",");

                    // Fields 0 and 1 are not read; field 2 is the match label and the weights
                    // start at field 3, so weight column attrId is token attrId+3.
                    for (int attrId = 0; attrId < tokens.length - 3; attrId++) {
                        float currentWeight = Float.parseFloat(tokens[attrId + 3]);
                        if (0.5 <= currentWeight) {
                            ++validPairs[attrId];
                            avWeightPerFeature[attrId] += currentWeight;
                        }
                    }

                    // Counted once per row whatever its weights, giving the total matches that pc
                    // is measured against.
                    boolean isMatch = (Integer.parseInt(tokens[2]) == 1);
                    if (isMatch) {
                        ++initialMatches;
                    }
                }
            }

            // Mean of only the weights at or above 0.5: weights 0.4, 0.6 and 0.8 give count 2, sum
            // 1.4, mean 0.7. A column with no such weight gets 0f/0, which is NaN, and since no
            // comparison with NaN is true, it keeps no rows in the second pass.
            for (int attrId = 0; attrId < DISTINCT_FEATURES; attrId++) {
                avWeightPerFeature[attrId] /= validPairs[attrId];
            }

            int[] matchesPerFeature = new int[DISTINCT_FEATURES];
            int[] comparisonsPerFeature = new int[DISTINCT_FEATURES];
            for (int i = 0; i < files[datasetId]; i++) {
                List<String> lines = getAllLines(mainDir + datasets[datasetId] + "/" + datasets[datasetId] + "_tmp_" + i);

                System.out.println("Current file\t:\t" + lines.size());
                for (String line : lines) {
                    String tokens[] = line.split(",");

                    boolean isMatch = (Integer.parseInt(tokens[2]) == 1);
                    for (int attrId = 0; attrId < tokens.length - 3; attrId++) {
                        float currentWeight = Float.parseFloat(tokens[attrId + 3]);
                        // With mean 0.7, rows weighing 0.4 and 0.6 are dropped and 0.8 is kept;
                        // the bound here is the column mean, not 0.5.
                        if (avWeightPerFeature[attrId] <= currentWeight) {
                            ++comparisonsPerFeature[attrId];
                            if (isMatch) {
                                ++matchesPerFeature[attrId];
                            }
                        }
                    }
                }
            }

            for (int attrId = 0; attrId < DISTINCT_FEATURES; attrId++) {
                // For example, 30 kept matches among 40 kept rows, out of 50 total matches, give
                // pc 0.6, pq 0.75 and f1 = 0.9/1.35 ≈ 0.667.
                pc[attrId][datasetId] = (double) matchesPerFeature[attrId] / initialMatches;
                pq[attrId][datasetId] = (double) matchesPerFeature[attrId] / comparisonsPerFeature[attrId];
                f1[attrId][datasetId] = 2 * pc[attrId][datasetId] * pq[attrId][datasetId] / (pc[attrId][datasetId] + pq[attrId][datasetId]);
            }
        }

        // One output line per column, holding pc|pq|f1| for each dataset in order.
        for (int attrId = 0; attrId < DISTINCT_FEATURES; attrId++) {
            for (int datasetId = 0; datasetId < datasets.length; datasetId++) {
                System.out.print(pc[attrId][datasetId] + "|" + pq[attrId][datasetId] + "|" + f1[attrId][datasetId] + "|");
            }
            System.out.println();
        }
    }
}
