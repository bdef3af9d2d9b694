/*
 * Evaluates reciprocal weight-based pruning one feature column at a time over seven single-file
 * datasets. For each feature, it computes per entity on each side the average of that feature's
 * weights of at least 0.5, then keeps a pair only when its weight reaches both entities' averages.
 * Recall, precision and their harmonic mean go into matrices indexed by feature and dataset,
 * printed at the end as one row per feature.
 */
package evdeLia;

import gnu.trove.list.TFloatList;
import gnu.trove.list.array.TFloatArrayList;
import gnu.trove.map.hash.TObjectFloatHashMap;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class NewFeaturesSupervisedReciprocalWNP {

    private static final int DISTINCT_FEATURES = 255;

    public static List<String> getAllLines(String fileName) throws IOException {
        List<String> lines = new ArrayList<String>();

        BufferedReader reader = new BufferedReader(new FileReader(fileName));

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
        String mainDir = args.length > 0 ? args[0] : "/data4/probabilities/all_conf_probabilities_new/probabilities/";
        // Each name maps to one CSV under the root, read once and reused for all features.
        String[] datasets = { "abtBuy", "DblpAcm", "scholarDblp", "amazonGoogleProducts","imdb_tmdb", "imdb_tvdb", "tmdb_tvdb"};

        // Result matrices indexed first by feature and then by dataset, so the final loop can
        // print one row per feature.
        double[][] f1 = new double[DISTINCT_FEATURES][datasets.length];
        double[][] pc = new double[DISTINCT_FEATURES][datasets.length];
        double[][] pq = new double[DISTINCT_FEATURES][datasets.length];
        for( int datasetId=0; datasetId<datasets.length; datasetId++ ) {
            System.out.println("\n\nCurrent file\t:\t" + datasets[datasetId]);
            List<String> lines = getAllLines(mainDir + datasets[datasetId] + ".csv");

            // All state below is rebuilt for each feature, so every line is split again for each
            // of the 255 features.
            for( int attrId = 0; attrId < DISTINCT_FEATURES; attrId++ ) {
                // Reset per feature and counted only over lines that have this feature column,
                // since shorter lines are skipped before the label is read.
                int initialMatches = 0;

                Map<String, TFloatList> weightsPerEntity1 = new HashMap<>();
                Map<String, TFloatList> weightsPerEntity2 = new HashMap<>();
                for (String line : lines) {
                    String[] tokens = line.split(",");
                    // Here the feature weights come first, followed by the 0/1 label and the two
                    // entity ids as the last three columns; a line with n columns has n - 3
                    // features.
                    if (tokens.length - 3 <= attrId) {
                        continue;
                    }

                    float currentWeight = Float.parseFloat(tokens[attrId]);
                    if (0.5 <= currentWeight) {
                        String entityId1 = tokens[tokens.length - 2];
                        String entityId2 = tokens[tokens.length - 1];

                        TFloatList list1 = weightsPerEntity1.get(entityId1);
                        if (list1 == null) {
                            list1 = new TFloatArrayList();
                            weightsPerEntity1.put(entityId1, list1);
                        }
                        list1.add(currentWeight);

                        TFloatList list2 = weightsPerEntity2.get(entityId2);
                        if (list2 == null) {
                            list2 = new TFloatArrayList();
                            weightsPerEntity2.put(entityId2, list2);
                        }
                        list2.add(currentWeight);
                    }

                    // The label is counted even when this feature's weight is below 0.5, so
                    // matches that never qualify still lower recall.
                    boolean isMatch = Integer.parseInt(tokens[tokens.length - 3]) == 1;
                    if (isMatch) {
                        initialMatches++;
                    }
                }

                // average weight per entity, used as its pruning threshold
                TObjectFloatHashMap<String> avgPerEntity1 = new TObjectFloatHashMap<>();
                // Each list holds at least one weight, so the mean is defined and at least 0.5;
                // weights 0.5 and 0.9 give 0.7.
                for (Entry<String, TFloatList> entry : weightsPerEntity1.entrySet()) {
                    float avWeight = entry.getValue().sum() / entry.getValue().size();
                    avgPerEntity1.put(entry.getKey(), avWeight);
                }

                TObjectFloatHashMap<String> avgPerEntity2 = new TObjectFloatHashMap<>();
                for (Entry<String, TFloatList> entry : weightsPerEntity2.entrySet()) {
                    float avWeight = entry.getValue().sum() / entry.getValue().size();
                    avgPerEntity2.put(entry.getKey(), avWeight);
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

                        // Both averages exist because the same filter in the first loop added this
                        // pair's weight to both entities.
                        float avWeight1 = avgPerEntity1.get(entityId1);
                        float avWeight2 = avgPerEntity2.get(entityId2);
                        // Only the reciprocal rule applies: a weight of 0.75 against averages of
                        // 0.7 and 0.8 is dropped.
                        if (avWeight1 <= currentWeight && avWeight2 <= currentWeight) {
                            boolean isMatch = Integer.parseInt(tokens[tokens.length - 3]) == 1;
                            if (isMatch) {
                                finalMatches++;
                            }
                            finalComparisons++;
                        }
                    }
                }

                // With no kept pairs, pq is 0/0 and so NaN, and f1 follows.
                pc[attrId][datasetId] = (double)finalMatches/initialMatches;
                pq[attrId][datasetId] = (double)finalMatches/finalComparisons;
                f1[attrId][datasetId] = 2 * pc[attrId][datasetId] * pq[attrId][datasetId] / (pc[attrId][datasetId] + pq[attrId][datasetId]);
            }
        }

        for( int attrId = 0; attrId < DISTINCT_FEATURES; attrId++ ) {
            for( int datasetId=0; datasetId<datasets.length; datasetId++ ) {
                // Each dataset contributes pc, pq and f1 separated by bars, with a trailing bar
                // before the next dataset.
                System.out.print(pc[attrId][datasetId] + "|" + pq[attrId][datasetId] + "|" + f1[attrId][datasetId] + "|");
            }
            System.out.println();
        }
    }

}
