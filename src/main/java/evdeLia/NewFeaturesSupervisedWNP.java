/*
 * Scores each of 255 weight columns as an entity-based pruning rule on seven single-file datasets
 * and prints a pipe-separated table. For every dataset and column it walks the cached lines twice.
 * The first pass gathers, for each entity on either side, the weights of its pairs that reach 0.5,
 * and the average of each list becomes that entity's threshold. The second pass keeps a pair that
 * reaches 0.5 and meets the average of at least one of its two entities, then counts kept pairs
 * and the matches among them. Results fill [column][dataset] arrays that are printed after all
 * datasets.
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

public class NewFeaturesSupervisedWNP {

    private static final int DISTINCT_FEATURES = 255;

    public static List<String> getAllLines(String fileName) throws IOException {
        List<String> lines = new ArrayList<>();

        // The first line read below is discarded as the header; blank or whitespace-only lines are
        // dropped.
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
        String mainDir = args.length > 0 ? args[0] : "/data4/probabilities/all_conf_probabilities_new/probabilities/";
        String[] datasets = { "abtBuy", "DblpAcm", "scholarDblp", "amazonGoogleProducts", "imdb_tmdb", "imdb_tvdb", "tmdb_tvdb"};

        double[][] f1 = new double[DISTINCT_FEATURES][datasets.length];
        double[][] pc = new double[DISTINCT_FEATURES][datasets.length];
        double[][] pq = new double[DISTINCT_FEATURES][datasets.length];

        for (int datasetId = 0; datasetId < datasets.length; datasetId++) {
            System.out.println("\n\nCurrent file\t:\t" + datasets[datasetId]);
            // Read once per dataset and reused by every column, although each line is split again
            // on every pass.
            List<String> lines = getAllLines(mainDir + datasets[datasetId] + ".csv");

            for (int attrId = 0; attrId < DISTINCT_FEATURES; attrId++) {
                int initialMatches = 0;
                // Keyed by the second-to-last and last fields, the two entity ids of a pair; the
                // same id text on the two sides lands in different maps.
                Map<String, TFloatList> weightsPerEntity1 = new HashMap<>();
                Map<String, TFloatList> weightsPerEntity2 = new HashMap<>();

                for (String line : lines) {
                    String tokens[] = line.split(",");
                    
                    // Rows hold weights first, then the label, then the two ids, so a row has
                    // tokens.length-3 weight columns. A row too short for this column is skipped
                    // before its label is counted, so initialMatches covers only rows that have
                    // the column.
                    if (tokens.length-3<=attrId) {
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

                    boolean isMatch = (Integer.parseInt(tokens[tokens.length - 3]) == 1);
                    if (isMatch) {
                        ++initialMatches;
                    }
                }

                TObjectFloatHashMap<String> avgPerEntity1 = new TObjectFloatHashMap<>();
                for (Entry<String, TFloatList> entry : weightsPerEntity1.entrySet()) {
                    // For example, an entity with kept weights 0.6 and 0.9 averages 0.75, and one
                    // with a single kept weight 0.6 averages 0.6. No list is empty, because an
                    // entry is created only when a weight is added.
                    float avWeight = entry.getValue().sum() / entry.getValue().size();
                    avgPerEntity1.put(entry.getKey(), avWeight);
                }

                TObjectFloatHashMap<String> avgPerEntity2 = new TObjectFloatHashMap<>();
                for (Entry<String, TFloatList> entry : weightsPerEntity2.entrySet()) {
                    float avWeight = entry.getValue().sum() / entry.getValue().size();
                    avgPerEntity2.put(entry.getKey(), avWeight);
                }

                int finalMatches = 0, finalComparisons = 0;
                for (String line : lines) {
                    String tokens[] = line.split(",");

                    if (tokens.length-3<=attrId) {
                        continue;
                    }

                    float currentWeight = Float.parseFloat(tokens[attrId]);
                    if (0.5 <= currentWeight) {
                        String entityId1 = tokens[tokens.length - 2];
                        String entityId2 = tokens[tokens.length - 1];

                        // Both ids are present, because this row passed the same 0.5 test in the
                        // first pass that put them in the maps.
                        float avWeight1 = avgPerEntity1.get(entityId1);
                        float avWeight2 = avgPerEntity2.get(entityId2);

                        // Either side suffices: a 0.6 pair between the 0.75 entity and the 0.6
                        // entity is kept because it reaches the second average.
                        if (avWeight1 <= currentWeight || avWeight2 <= currentWeight) {
                            boolean isMatch = (Integer.parseInt(tokens[tokens.length - 3]) == 1);
                            if (isMatch) {
                                ++finalMatches;
                            }
                            ++finalComparisons;
                        }
                    }
                }

                // pc measures kept matches against matches in rows that have this column; if no
                // pair is kept, pq is 0.0/0 and prints NaN, and so does f1.
                pc[attrId][datasetId] = (double) finalMatches / initialMatches;
                pq[attrId][datasetId] = (double) finalMatches / finalComparisons;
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
