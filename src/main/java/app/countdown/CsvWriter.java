package app.countdown;

import java.io.PrintWriter;
import java.io.Writer;

public class CsvWriter {

    public final char delimiter;
    public final char quoteChar;
    public final char escapeChar;
    public final String lineEnd;

    public final PrintWriter writer;

    public CsvWriter(Writer writer) {
        this.writer = new PrintWriter(writer);
        this.delimiter = ',';
        this.quoteChar = '"';
        this.escapeChar = '"';
        this.lineEnd = "\n";
    }

    public void writeLine(String[] columns) {
        if (columns == null) {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            if (i != 0) {
                stringBuilder.append(delimiter);
            }

            String column = columns[i];
            if (column != null) {
                if (quoteChar != '\u0000') {
                    stringBuilder.append(quoteChar);
                }

                for (int j = 0; j < column.length(); j++) {
                    char c = column.charAt(j);
                    if (escapeChar != '\u0000' && c == quoteChar) {
                        stringBuilder.append(escapeChar).append(c);
                    } else if (escapeChar != '\u0000' && c == escapeChar) {
                        stringBuilder.append(escapeChar).append(c);
                    } else {
                        stringBuilder.append(c);
                    }
                }

                if (quoteChar != '\u0000') {
                    stringBuilder.append(quoteChar);
                }
            }
        }

        stringBuilder.append(lineEnd);
        writer.write(stringBuilder.toString());
    }
}
