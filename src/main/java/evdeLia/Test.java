/*
 * Prints every record of a Parquet file, read as Avro generic records, to standard output; the
 * path comes from the first argument when one is given.
 */
package evdeLia;

import org.apache.avro.generic.GenericRecord;
import org.apache.hadoop.fs.Path;
import org.apache.parquet.avro.AvroParquetReader;
import org.apache.parquet.hadoop.ParquetReader;

public class Test {
    public static void main(String[] args){
        String path = args.length > 0 ? args[0] : "C:\\Users\\user\\Desktop\\datasets\\cora\\AbtBuy_fs19_run5.parquet";
        Path file = new Path(path);

        try (ParquetReader<GenericRecord> reader = AvroParquetReader.<GenericRecord>builder(file).build()) {
            GenericRecord record;
            while ((record = reader.read()) != null) {
                System.out.println(record);
            }
        } catch (Exception exception) {
            // Any failure while opening or reading ends the run with only the exception message
            // printed.
            System.out.println(exception.getMessage());
        }
    }
}
