/*
 * Checks each evdeLia program by calling its main with a temporary folder path and capturing what
 * it prints to System.out. Input files come in two layouts: one CSV per dataset named in
 * SINGLE_DATASETS, with weights first, or a numbered folder of chunks per dataset, with ids first.
 * The checks then pick one printed line, either by counting back from the table at the end of the
 * output or by a dataset prefix, and compare it as text. Each test gets a fresh folder, so files
 * from one test never reach another.
 */
package evdeLia;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.hadoop.fs.Path;
import org.apache.parquet.avro.AvroParquetWriter;
import org.apache.parquet.hadoop.ParquetWriter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Runs each program through its main on a temporary folder and checks the scores it prints for
 * the worked example: a blank line, a line with one weight only, and four pairs of a9/b9.
 */
class ProgramsTest {

    /**
     * Order matters: row() lays its cells out in this order, one per dataset.
     */
    private static final String[] SINGLE_DATASETS = {"abtBuy", "DblpAcm", "scholarDblp", "amazonGoogleProducts", "imdb_tmdb", "imdb_tvdb", "tmdb_tvdb"};

    /**
     * Columns are w0,w1,label,id1,id2; the matches are a1/b1, a2/b2, a4/b4 and the 0.75 a9/b9
     * line, so feature 0 holds four matches.
     */
    private static final String EXAMPLE = "0.9,0.2,1,a1,b1\n0.85,0.7,0,a1,b2\n0.55,0.9,0,a2,b1\n0.8,0.8,1,a2,b2\n\n"
            + "0.3,0.6,0,a3,b3\n0.7,1,a4,b4\n0.95,0.1,0,a9,b9\n0.85,0.1,0,a9,b9\n0.75,0.1,1,a9,b9\n0.65,0.1,0,a9,b9\n";

    // The same lines in the chunk layout, split over the first and the last chunk.
    private static final String CHUNK_HEAD = "a1,b1,1,0.9,0.2\na1,b2,0,0.85,0.7\na2,b1,0,0.55,0.9\na2,b2,1,0.8,0.8\n\n";
    private static final String CHUNK_TAIL = "a3,b3,0,0.3,0.6\na4,b4,1,0.7\na9,b9,0,0.95,0.1\na9,b9,0,0.85,0.1\na9,b9,1,0.75,0.1\na9,b9,0,0.65,0.1\n";

    @TempDir
    File dir;

    interface Program {
        void main(String[] args) throws Exception;
    }

    private static List<String> run(Program program, String arg) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush makes every println reach the buffer before it is read.
        System.setOut(new PrintStream(buffer, true));
        try {
            program.main(new String[]{arg});
        } finally {
            // Restored in finally, so a main that throws cannot leave System.out captured for
            // later tests.
            System.setOut(out);
        }
        // lines() splits on \n, \r and \r\n alike, so the line ending used by the program does not
        // affect the result.
        return buffer.toString().lines().collect(Collectors.toList());
    }

    private String singleFiles(String body) throws Exception {
        for (String dataset : SINGLE_DATASETS) {
            // The header line comes first, and every dataset gets the same body, so one expected
            // cell can stand for all of them.
            Files.writeString(new File(dir, dataset + ".csv").toPath(), "w0,w1,label,id1,id2\n" + body);
        }
        return dir.getPath() + "/";
    }

    private String chunkFiles() throws Exception {
        String[] datasets = {"movies", "walmartAmazon"};
        // Only chunk 0 and the last chunk hold data; the chunks between them hold just the header
        // line.
        int[] files = {30, 40};
        for (int d = 0; d < datasets.length; d++) {
            File folder = new File(dir, datasets[d]);
            folder.mkdir();
            for (int i = 0; i < files[d]; i++) {
                String body = i == 0 ? CHUNK_HEAD : i == files[d] - 1 ? CHUNK_TAIL : "";
                Files.writeString(new File(folder, datasets[d] + "_tmp_" + i).toPath(), "id1,id2,label,w0,w1\n" + body);
            }
        }
        return dir.getPath() + "/";
    }

    /** The feature row of the single-file table, one pc|pq|f1 cell per dataset. */
    private static String row(String... cells) {
        StringBuilder row = new StringBuilder();
        for (int datasetId = 0; datasetId < SINGLE_DATASETS.length; datasetId++) {
            // With one cell, that cell is repeated for every dataset; otherwise cells needs at
            // least one entry per dataset.
            row.append(cells.length == 1 ? cells[0] : cells[datasetId]).append('|');
        }
        return row.toString();
    }

    /** The row printed for feature attrId: the table follows the last line that is not a row. */
    private static String tableRow(List<String> lines, int attrId) {
        int last = lines.size() - 1;
        // Walks back past the trailing lines that end in '|'. If every line ends that way, last
        // reaches -1 and get throws.
        while (lines.get(last).endsWith("|")) {
            last--;
        }
        // For lines [..., "title", "r0|", "r1|"], last stops at "title" and attrId 1 gives "r1|".
        return lines.get(last + 1 + attrId);
    }

    /** The first chunk-layout line of the given prefix, which is feature 0 of the first dataset. */
    private static String firstLine(List<String> lines, String prefix) {
        // The tab after the prefix keeps "D0" from matching "DR0" or "D01"; no match throws
        // NoSuchElementException.
        return lines.stream().filter(line -> line.startsWith(prefix + "\t")).findFirst().orElseThrow();
    }

    @Test
    void blastDropsPairsBelowShareOfBothMaxima() throws Exception {
        List<String> lines = run(NewFeaturesSupervisedBLAST::main, singleFiles(EXAMPLE));
        // 0.5714285714285714 is 4/7, and 0.7272727272727273 is the harmonic mean of 1.0 and 4/7.
        assertEquals(row("1.0|0.5714285714285714|0.7272727272727273"), tableRow(lines, 0));
    }

    @Test
    void blast2KeepsMaximaAcrossChunks() throws Exception {
        List<String> lines = run(NewFeaturesSupervisedBLAST2::main, chunkFiles());
        // substring(3) drops the "D0" prefix and its tab.
        assertEquals("1.0|0.5714285714285714|0.7272727272727273", firstLine(lines, "D0").substring(3));
    }

    @Test
    void cepKeepsAllPairsUnderK() throws Exception {
        List<String> lines = run(NewFeaturesSupervisedCEP::main, singleFiles(EXAMPLE));
        assertEquals(row("1.0|0.4444444444444444|0.6153846153846153"), tableRow(lines, 0));
    }

    @Test
    void cep2QueuesEveryChunk() throws Exception {
        List<String> lines = run(NewFeaturesSupervisedCEP2::main, chunkFiles());
        assertEquals("1.0|0.4444444444444444|0.6153846153846153", firstLine(lines, "D0").substring(3));
    }

    @Test
    void cnpPollsLowestWeightWhereKIsBelowFour() throws Exception {
        // With the 0.95 pair a match, dropping the highest instead of the lowest loses a match.
        String body = EXAMPLE.replace("0.95,0.1,0", "0.95,0.1,1");
        List<String> lines = run(NewFeaturesSupervisedCNP::main, singleFiles(body));
        String all = "1.0|0.5555555555555556|0.7142857142857143";
        String capped = "1.0|0.625|0.7692307692307693";
        // The capped cell stands at the scholarDblp, imdb_tvdb and tmdb_tvdb positions.
        assertEquals(row(all, all, capped, all, capped, capped, all), tableRow(lines, 0));
    }

    @Test
    void rcnpPrintsUnionAndReciprocal() throws Exception {
        List<String> lines = run(NewFeaturesSupervisedRCNP::main, chunkFiles());
        assertEquals("1.0|0.4444444444444444|0.6153846153846153", firstLine(lines, "D0").substring(3));
        // The "DR0" prefix and its tab take four characters.
        assertEquals("1.0|0.4444444444444444|0.6153846153846153", firstLine(lines, "DR0").substring(4));
    }

    @Test
    void wepKeepsPairsReachingFeatureMean() throws Exception {
        List<String> lines = run(NewFeaturesSupervisedWEP::main, singleFiles(EXAMPLE));
        assertEquals(row("0.5|0.4|0.4444444444444445"), tableRow(lines, 0));
    }

    @Test
    void wep2AveragesOverAllChunks() throws Exception {
        List<String> lines = run(NewFeaturesSupervisedWEP2::main, chunkFiles());
        // Six cells, three for each chunk dataset; the row ends in '|', so tableRow still finds
        // it.
        assertEquals("0.5|0.4|0.4444444444444445|0.5|0.4|0.4444444444444445|", tableRow(lines, 0));
    }

    @Test
    void wnpKeepsPairsReachingEitherMeanAndSkipsShortLines() throws Exception {
        List<String> lines = run(NewFeaturesSupervisedWNP::main, singleFiles(EXAMPLE));
        assertEquals(row("0.75|0.5|0.6"), tableRow(lines, 0));
        // The a4/b4 match holds no second weight, so feature 1 counts three matches only.
        assertEquals(row("0.3333333333333333|0.25|0.28571428571428575"), tableRow(lines, 1));
    }

    @Test
    void reciprocalWnpNeedsBothMeans() throws Exception {
        List<String> lines = run(NewFeaturesSupervisedReciprocalWNP::main, singleFiles(EXAMPLE));
        assertEquals(row("0.5|0.5|0.5"), tableRow(lines, 0));
    }

    @Test
    void rwnpPrintsUnionAndReciprocal() throws Exception {
        List<String> lines = run(NewFeaturesSupervisedRWNP::main, chunkFiles());
        assertEquals("0.75|0.5|0.6", firstLine(lines, "D0").substring(3));
        assertEquals("0.5|0.5|0.5", firstLine(lines, "DR0").substring(4));
    }

    @Test
    void testPrintsEachParquetRecord() throws Exception {
        Schema schema = new Schema.Parser().parse("{\"type\":\"record\",\"name\":\"Pair\",\"fields\":["
                + "{\"name\":\"id\",\"type\":\"string\"},{\"name\":\"weight\",\"type\":\"double\"}]}");
        File file = new File(dir, "pairs.parquet");
        // Try-with-resources closes the writer before the read, which writes the Parquet footer a
        // reader needs.
        try (ParquetWriter<GenericRecord> writer = AvroParquetWriter.<GenericRecord>builder(new Path(file.getPath())).withSchema(schema).build()) {
            for (String id : new String[]{"a1", "a2"}) {
                GenericRecord record = new GenericData.Record(schema);
                record.put("id", id);
                record.put("weight", 0.5);
                writer.write(record);
            }
        }
        // Fully qualified because the imported JUnit annotation is also named Test.
        List<String> lines = run(evdeLia.Test::main, file.getPath());
        // The expected lines are the JSON-like text GenericRecord.toString gives, with a space
        // after each colon and comma.
        assertEquals(List.of("{\"id\": \"a1\", \"weight\": 0.5}", "{\"id\": \"a2\", \"weight\": 0.5}"), lines);
    }
}
