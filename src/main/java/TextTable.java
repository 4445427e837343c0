import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class TextTable {
    // Line n of /text.txt is text n. A "\n" in a line stands for a line break.
    public static String[] texts;

    public static void load() throws IOException {
        String all = read(TextTable.class.getResourceAsStream("/text.txt"));
        Vector lines = new Vector();
        int start = 0;
        // The <= keeps a last line that has no '\n'. A file ending in '\n' gets one empty last
        // text.
        while (start <= all.length()) {
            int end = all.indexOf('\n', start);
            if (end < 0) {
                end = all.length();
            }
            // A backslash followed by n in the file becomes a real line break.
            lines.addElement(replace(all.substring(start, end), "\\n", "\n"));
            start = end + 1;
        }
        texts = new String[lines.size()];
        lines.copyInto(texts);
    }

    /**
     * All of in as UTF-8 text. Closes in.
     */
    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Reading stops at the end of the stream (-1) or on a read of 0.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), "UTF-8");
    }

    public static String get(int id) {
        return texts[id];
    }

    /**
     * Text id with args[i] in place of each %i.
     */
    public static String get(int id, String[] args) {
        String text = texts[id];
        for (int i = 0; i < args.length; i++) {
            text = replace(text, "%" + i, args[i]);
        }
        return text;
    }

    public static String replace(String text, String from, String to) {
        // The search goes on after the inserted text, so a to that contains from is not replaced
        // again. Replacing "%0" by "%0%0" ends.
        for (int at = text.indexOf(from); at >= 0; at = text.indexOf(from, at + to.length())) {
            text = text.substring(0, at) + to + text.substring(at + from.length());
        }
        return text;
    }
}
