/*
 * Evaluates a weight-based pruning rule with one global threshold per feature over seven
 * single-file datasets, ignoring entity ids. A first pass averages, per feature, all weights of at
 * least 0.5 and counts labeled matches. A second pass keeps each pair whose weight reaches that
 * feature's average. Recall, precision and their harmonic mean are stored per feature and dataset
 * and printed as one row per feature.
 */
package evdeLia;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NewFeaturesSupervisedWEP {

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
        String[] datasets = { "abtBuy", "DblpAcm", "scholarDblp", "amazonGoogleProducts","imdb_tmdb", "imdb_tvdb", "tmdb_tvdb"};

        double[][] f1 = new double[DISTINCT_FEATURES][datasets.length];
        double[][] pc = new double[DISTINCT_FEATURES][datasets.length];
        double[][] pq = new double[DISTINCT_FEATURES][datasets.length];
        for( int datasetId=0; datasetId<datasets.length; datasetId++ ) {
            System.out.println("\n\nCurrent file\t:\t" + datasets[datasetId]);
            List<String> lines = getAllLines(mainDir + datasets[datasetId] + ".csv");

            int initialMatches = 0;
            // Per feature, how many weights reached 0.5; the next array holds their sum and, after
            // the loop below, their mean.
            int[] validPairs = new int[DISTINCT_FEATURES];
            float[] avWeightPerFeature = new float[DISTINCT_FEATURES];
            for (String line : lines) {
                String[] tokens = line.split(",");
                // The feature weights come first, with the 0/1 label and two ids in the last three
                // columns, so only the first tokens.length - 3 columns are weights.
                for( int attrId = 0; attrId < tokens.length-3; attrId++ ) {
                    float currentWeight = Float.parseFloat(tokens[attrId]);
                    if (0.5 <= currentWeight) {
                        validPairs[attrId]++;
                        avWeightPerFeature[attrId] += currentWeight;
                    }
                }

                boolean isMatch = Integer.parseInt(tokens[tokens.length-3]) == 1;
                if( isMatch ) {
                    initialMatches++;
                }
            }
            // Turns sums into means; a feature with no qualifying weight gives 0/0, a NaN
            // threshold that no comparison passes, so its counts stay 0.
            for( int attrId = 0; attrId < DISTINCT_FEATURES; attrId++ ) {
                avWeightPerFeature[attrId] /= validPairs[attrId];
            }

            int[] matchesPerFeature = new int[DISTINCT_FEATURES];
            int[] comparisonsPerFeature = new int[DISTINCT_FEATURES];
            for (String line : lines) {
                String[] tokens = line.split(",");
                boolean isMatch = Integer.parseInt(tokens[tokens.length-3]) == 1;
                for( int attrId = 0; attrId < tokens.length-3; attrId++ ) {
                    float currentWeight = Float.parseFloat(tokens[attrId]);
                    // No explicit 0.5 check is needed here, since a mean of weights each at least
                    // 0.5 is itself at least 0.5; weights 0.6 and 1.0 give a threshold of 0.8.
                    if(avWeightPerFeature[attrId] <= currentWeight ) {
                        comparisonsPerFeature[attrId]++;
                        if (isMatch) {
                            matchesPerFeature[attrId]++;
                        }
                    }
                }
            }

            // The header is already excluded, so lines.size() is the number of pairs in the file.
            System.out.println("Initial comparisons\t:\t"+ lines.size() );
            System.out.println("Initial matches\t:\t"+ initialMatches );
            for( int attrId = 0; attrId < DISTINCT_FEATURES; attrId++ ) {
                // pc is kept matches over all matches, pq is kept matches over kept pairs, and f1
                // is their harmonic mean; a feature that keeps nothing prints NaN for pq and f1.
                pc[attrId][datasetId] = (double)matchesPerFeature[attrId]/initialMatches;
                pq[attrId][datasetId] = (double)matchesPerFeature[attrId]/comparisonsPerFeature[attrId];
                f1[attrId][datasetId] = 2 * pc[attrId][datasetId] * pq[attrId][datasetId] / (pc[attrId][datasetId] + pq[attrId][datasetId]);
            }
        }

        for( int attrId = 0; attrId < DISTINCT_FEATURES; attrId++ ) {
            for( int datasetId=0; datasetId<datasets.length; datasetId++ ) {
                // Row for one feature: pc, pq and f1 of each dataset in order, each followed by a
                // bar.
                System.out.print(pc[attrId][datasetId] + "|" + pq[attrId][datasetId] + "|" + f1[attrId][datasetId] + "|");
            }
            System.out.println();
        }
    }

}
