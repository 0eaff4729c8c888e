import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads a text resource whose sections each start with a line "[Name]".
 */
final class TextReader {
    String text = "";

    public TextReader(String resource) {
        try {
            InputStream in = getClass().getResourceAsStream(resource);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int c;
            // The resource is read byte by byte until -1 (end of stream) and held whole in memory.
            while ((c = in.read()) != -1)
                bytes.write(c);
            in.close();
            // The bytes are decoded with the platform's default encoding.
            text = new String(bytes.toByteArray());
        } catch (Exception e) {
            // On any failure, a missing resource included, text stays "" and every section reads
            // as "".
            System.out.println("Exception in TextReader() :: " + e);
        }
    }

    /**
     * Returns the text between the section's "[name]" line and the next section, without the
     * line breaks at its ends; "" when there is no such section.
     */
    public final String readSection(String name) {
        int start = text.indexOf("[" + name + "]");
        if (start < 0)
            return "";
        start = text.indexOf('\n', start) + 1;
        // A section ends at the next line starting with '['. trim() also drops the '\r' of CRLF
        // files.
        int end = text.indexOf("\n[", start);
        if (end < 0)
            end = text.length();
        return text.substring(start, end).trim();
    }
}
