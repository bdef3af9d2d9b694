/*
 * Measures, per feature column, how a weight-based pruning rule affects the pairs of two fixed
 * datasets split into numbered part files. A first pass collects, per feature, every weight of at
 * least 0.5 seen by each entity on either side, and the averages of those lists become per-entity
 * thresholds. A second pass rereads the files and keeps a pair when its weight reaches the
 * threshold of at least one of its entities (union) or of both (reciprocal). Recall, precision and
 * their harmonic mean are printed per feature for each rule.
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

public class NewFeaturesSupervisedRWNP {

    private static final int DISTINCT_FEATURES = 255;

    /**
     * Loads all non-blank lines of a file after skipping the first line as a header; lines keep
     * their original spacing.
     */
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
        // Number of numbered part files per dataset, aligned by index with datasets.
        int[] files = {30, 40};
        String[] datasets = { "movies", "walmartAmazon" };
        String mainDir = args.length > 0 ? args[0] : "/data4/probabilities/all_conf_probabilities_new/probabilities/";
        for( int datasetId=0; datasetId<datasets.length; datasetId++ ) {
            System.out.println("\n\nCurrent file\t:\t" + datasets[datasetId]);

            // Counts each labeled match line once across all part files, independent of its
            // weights; recall for every feature divides by it.
            int initialMatches = 0;
            // One map per feature from a first-side entity id to the list of its qualifying
            // weights; the second array does the same for the second side.
            @SuppressWarnings("unchecked")
            Map<String, TFloatList>[] weightsPerEntity1 = new HashMap[DISTINCT_FEATURES];
            @SuppressWarnings("unchecked")
            Map<String, TFloatList>[] weightsPerEntity2 = new HashMap[DISTINCT_FEATURES];
            for( int attrId = 0; attrId < DISTINCT_FEATURES; attrId++ ) {
                weightsPerEntity1[attrId] = new HashMap<>();
                weightsPerEntity2[attrId] = new HashMap<>();
            }

            // First pass, which must cover every part file before averaging so that each list is
            // complete.
            for( int i=0; i<files[datasetId]; i++ ) {
                List<String> lines = getAllLines(mainDir + datasets[datasetId] + "/" + datasets[datasetId] + "_tmp_" + i);
                System.out.println("Current file\t:\t" + lines.size());

                for (String line : lines) {
                    // Columns are the first entity id, the second entity id, a 0/1 match label,
                    // and then the feature weights from the fourth column on.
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
                            // Weights under 0.5 are left out of the lists and of the second pass,
                            // so each average is at least 0.5.
                            if (0.5 <= currentWeight) {
                                TFloatList list1 = weightsPerEntity1[attrId].get(entityId1);
                                if (list1 == null) {
                                    list1 = new TFloatArrayList();
                                    weightsPerEntity1[attrId].put(entityId1, list1);
                                }
                                list1.add(currentWeight);

                                TFloatList list2 = weightsPerEntity2[attrId].get(entityId2);
                                if (list2 == null) {
                                    list2 = new TFloatArrayList();
                                    weightsPerEntity2[attrId].put(entityId2, list2);
                                }
                                list2.add(currentWeight);
                            }
                        }
                    }
                }
            }

            // average weight per entity, used as its pruning threshold
            @SuppressWarnings("unchecked")
            TObjectFloatHashMap<String>[] avgPerEntity1 = new TObjectFloatHashMap[DISTINCT_FEATURES];
            @SuppressWarnings("unchecked")
            TObjectFloatHashMap<String>[] avgPerEntity2 = new TObjectFloatHashMap[DISTINCT_FEATURES];
            for( int attrId = 0; attrId < DISTINCT_FEATURES; attrId++ ) {
                avgPerEntity1[attrId] = new TObjectFloatHashMap<>();
                for (Entry<String, TFloatList> entry : weightsPerEntity1[attrId].entrySet()) {
                    // Float mean of the entity's list; weights 0.6, 0.8 and 1.0 give a threshold
                    // of 0.8. A list is never empty, since it is created only when a weight is
                    // added.
                    float avWeight = entry.getValue().sum() / entry.getValue().size();
                    avgPerEntity1[attrId].put(entry.getKey(), avWeight);
                }

                avgPerEntity2[attrId] = new TObjectFloatHashMap<>();
                for (Entry<String, TFloatList> entry : weightsPerEntity2[attrId].entrySet()) {
                    float avWeight = entry.getValue().sum() / entry.getValue().size();
                    avgPerEntity2[attrId].put(entry.getKey(), avWeight);
                }
            }

            int[] finalMatches = new int[DISTINCT_FEATURES];
            int[] finalComparisons = new int[DISTINCT_FEATURES];
            int[] reciprocalFinalMatches = new int[DISTINCT_FEATURES];
            int[] reciprocalFinalComparisons = new int[DISTINCT_FEATURES];
            // Second pass over the same files in the same order, testing each qualifying pair
            // against the averages built above.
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
                                // Both entities have an entry here, because every pair reaching
                                // this line with a weight of at least 0.5 added to both lists in
                                // the first pass.
                                float avWeight1 = avgPerEntity1[attrId].get(entityId1);
                                float avWeight2 = avgPerEntity2[attrId].get(entityId2);
                                // Union rule: even if one entity averages 0.8, a pair weighing 0.7
                                // still passes when the other entity's average is 0.7 or lower.
                                if (avWeight1 <= currentWeight || avWeight2 <= currentWeight) {
                                    if (isMatch) {
                                        finalMatches[attrId]++;
                                    }
                                    finalComparisons[attrId]++;
                                }

                                // Reciprocal rule: the weight must reach both averages, so these
                                // counts are a subset of the union counts.
                                if (avWeight1 <= currentWeight && avWeight2 <= currentWeight) {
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
                // pc divides kept matches by all labeled matches, pq divides them by kept pairs,
                // and f1 is their harmonic mean; a feature with no kept pairs gives 0/0 and prints
                // NaN.
                double pc = (double)finalMatches[attrId]/initialMatches;
                double pq = (double)finalMatches[attrId]/finalComparisons[attrId];
                double f1 = 2*pc*pq/(pc+pq);
                // Prints one union line per feature tagged D plus the dataset index; the
                // reciprocal lines tagged DR follow.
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
