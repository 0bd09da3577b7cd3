/*
 * Reads a comma-separated file from a path, skipping its first line and splitting every later line
 * at each comma, with no handling of quotes.
 */
package app.countdown;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CsvReader {

    public final String filePath;
    /**
     * Kept across calls, so calling readRows again appends the file's rows once more to the same
     * returned list.
     */
    public final List<String[]> rows = new ArrayList<>();

    public CsvReader(String filePath) {
        this.filePath = filePath;
    }

    public List<String[]> readRows() throws IOException {
        InputStream inputStream = new FileInputStream(new File(filePath));
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        try (BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {

            // skip first line(header)
            bufferedReader.readLine();

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // split drops trailing empty fields: "a,b,," gives two elements, and an empty line
                // gives one empty string.
                String[] split = line.split(",");
                rows.add(split);
            }
        }

        return rows;
    }

}
