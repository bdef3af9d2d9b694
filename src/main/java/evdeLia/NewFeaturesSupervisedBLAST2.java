/*
 * Applies the same two-pass weight pruning to two larger datasets whose pairs are split across
 * numbered chunk files, and handles all 255 features together in each pass. Here each line starts
 * with the two entity ids and the label, followed by the feature weights. The first pass over
 * every chunk fills per-feature maps of each entity's highest weight of at least 0.5 and counts
 * labelled matches. The second pass rereads every chunk and counts retained pairs and retained
 * matches per feature. A dataset's 255 pc|pq|f1 lines are printed as soon as its second pass ends.
 */
package evdeLia;

import gnu.trove.map.TObjectFloatMap;
import gnu.trove.map.hash.TObjectFloatHashMap;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NewFeaturesSupervisedBLAST2 {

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
        // files[i] is the number of chunk files for datasets[i], so the two arrays must stay
        // aligned.
        final int[] files = {30, 40};
        final String[] datasets = {"movies", "walmartAmazon"};
        final String mainDir = args.length > 0 ? args[0] : "/data4/probabilities/all_conf_probabilities_new/probabilities/";
        for (int datasetId = 0; datasetId < datasets.length; datasetId++) {
            System.out.println("\n\nCurrent file\t:\t" + datasets[datasetId]);

            int initialMatches = 0;
            // One map per feature for each side, indexed by feature number. Generic arrays can
            // only be created raw, hence the unchecked creation.
            TObjectFloatMap<String>[] maxWeightPerEntity1 = new TObjectFloatMap[DISTINCT_FEATURES];
            TObjectFloatMap<String>[] maxWeightPerEntity2 = new TObjectFloatMap[DISTINCT_FEATURES];
            // Every slot must hold a map before the passes, because they index the arrays
            // directly.
            for (int attrId = 0; attrId < DISTINCT_FEATURES; attrId++) {
                maxWeightPerEntity1[attrId] = new TObjectFloatHashMap<>();
                maxWeightPerEntity2[attrId] = new TObjectFloatHashMap<>();
            }

            for (int i = 0; i < files[datasetId]; i++) {
                // Chunks are named <dataset>/<dataset>_tmp_<i> under mainDir, with no extension,
                // for i from 0 to files − 1. Each chunk has its own header line, which getAllLines
                // drops.
                final List<String> lines = getAllLines(mainDir + datasets[datasetId] + "/" + datasets[datasetId] + "_tmp_" + i);
                System.out.println("Current file\t:\t" + lines.size());

                for (String line : lines) {
                    String[] tokens = line.split(",");
                    final String entityId1 = tokens[0];
                    final String entityId2 = tokens[1];

                    // Matches are counted only in this first pass, once per line, independent of
                    // any feature.
                    boolean isMatch = Integer.parseInt(tokens[2]) == 1;
                    if (isMatch) {
                        initialMatches++;
                    }

                    for (int attrId = 0; attrId < DISTINCT_FEATURES; attrId++) {
                        // A short line loses only the features beyond its end; its earlier
                        // features are still used.
                        if (tokens.length - 3 <= attrId) {
                            continue;
                        }

                        // Feature attrId sits at column attrId + 3, after the ids and the label.
                        float currentWeight = Float.parseFloat(tokens[attrId + 3]);
                        if (0.5 <= currentWeight) {
                            // An unseen entity reads as Trove's default 0, so its first qualifying
                            // weight is stored.
                            float maxWeight1 = maxWeightPerEntity1[attrId].get(entityId1);
                            if (maxWeight1 < currentWeight) {
                                maxWeightPerEntity1[attrId].put(entityId1, currentWeight);
                            }
                            float maxWeight2 = maxWeightPerEntity2[attrId].get(entityId2);
                            if (maxWeight2 < currentWeight) {
                                maxWeightPerEntity2[attrId].put(entityId2, currentWeight);
                            }
                        }
                    }
                }
            }
            int[] finalMatches = new int[DISTINCT_FEATURES];
            int[] finalComparisons = new int[DISTINCT_FEATURES];
            // The second pass rereads the chunks from disk, so only one chunk's lines are in
            // memory at a time. Every entity maximum must be final before any threshold is tested,
            // which is why two full passes are needed.
            for (int i = 0; i < files[datasetId]; i++) {
                final List<String> lines = getAllLines(mainDir + datasets[datasetId] + "/" + datasets[datasetId] + "_tmp_" + i);
                System.out.println("Current file\t:\t" + lines.size());

                for (String line : lines) {
                    String[] tokens = line.split(",");
                    final String entityId1 = tokens[0];
                    final String entityId2 = tokens[1];

                    boolean isMatch = Integer.parseInt(tokens[2]) == 1;

                    for (int attrId = 0; attrId < DISTINCT_FEATURES; attrId++) {
                        if (tokens.length - 3 <= attrId) {
                            continue;
                        }

                        float currentWeight = Float.parseFloat(tokens[attrId + 3]);
                        if (0.5 <= currentWeight) {
                            float maxWeight1 = maxWeightPerEntity1[attrId].get(entityId1);
                            float maxWeight2 = maxWeightPerEntity2[attrId].get(entityId2);
                            // Example: maxima 0.7 and 0.9 give 0.35 × 1.6 = 0.56, so weights from
                            // 0.56 up are kept for this feature.
                            float threshold = 0.35f * (maxWeight1 + maxWeight2);
                            if (threshold <= currentWeight) {
                                if (isMatch) {
                                    finalMatches[attrId]++;
                                }

                                finalComparisons[attrId]++;
                            }
                        }
                    }
                }
            }
            for (int attrId = 0; attrId < DISTINCT_FEATURES; attrId++) {
                // A zero denominator gives NaN or Infinity through double division instead of
                // throwing.
                double pc = ((double) finalMatches[attrId]) / initialMatches;
                double pq = ((double) finalMatches[attrId]) / finalComparisons[attrId];
                double f1 = 2 * pc * pq / (pc + pq);
                // One line per feature, prefixed with D and the dataset index.
                System.out.println("D" + datasetId + "\t" + pc + "|" + pq + "|" + f1);
            }
        }
    }
}
