/**
 * Splits a text into the pieces that stand between one delimiter character.
 */
final class Tokenizer {
    String text;
    int position = 0;
    boolean finished;

    public Tokenizer(String text) {
        this.text = text;
        // An empty text is finished before any token is taken.
        finished = text.length() == 0;
    }

    /**
     * Returns the text from the current position up to the next delimiter, or to the end, and
     * never null. The tokenizer is finished once the text is used up.
     */
    public final String nextToken(char delimiter) {
        int end = text.indexOf(delimiter, position);
        if (end < 0)
            end = text.length();
        String token = text.substring(position, end);
        // position skips the delimiter, so a text ending in one finishes without an empty last
        // token: "a#b#" gives "a" and "b".
        position = end + 1;
        finished = position >= text.length();
        return token;
    }
}
