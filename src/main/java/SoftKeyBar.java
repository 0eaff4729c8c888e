import javax.microedition.lcdui.Graphics;

/**
 * The Player Name screen's name box. The digit keys type letters multi-tap (2 = ABC ... 9 = WXYZ):
 * pressing the same key again within a second turns the last letter into the next one of that
 * key. The right soft key deletes the last letter. At most maxLetters letters are kept.
 */
final class SoftKeyBar {
    static final String[] KEY_LETTERS = {"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
    int x, y, width, height, maxLetters, textColor;
    String text = "";
    int lastKey;
    int tapCount;
    long lastTapTime;

    public SoftKeyBar(int x, int y, int width, int height, int maxLetters, int textColor) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.maxLetters = maxLetters;
        this.textColor = textColor;
    }

    public final void handleKey(int keyCode) {
        long now = System.currentTimeMillis();
        // -7 is the right soft key, the same code the tests press as RIGHT_SOFT. It deletes a
        // letter and ends any multi-tap run.
        if (keyCode == -7) {
            if (text.length() > 0)
                text = text.substring(0, text.length() - 1);
            lastKey = 0;
        } else if (keyCode >= '2' && keyCode <= '9') {
            // '2' maps to index 0, so '9' maps to index 7, the last of KEY_LETTERS.
            String letters = KEY_LETTERS[keyCode - '2'];
            // A repeat needs the same key, under 1000 ms since the last key and a letter to
            // replace. It cycles in place, so it works even at maxLetters: 2, 2, 2 quickly gives
            // C, and a fourth press gives A.
            if (keyCode == lastKey && now - lastTapTime < 1000 && text.length() > 0) {
                tapCount = (tapCount + 1) % letters.length();
                text = text.substring(0, text.length() - 1) + letters.charAt(tapCount);
            } else if (text.length() < maxLetters) {
                tapCount = 0;
                text += letters.charAt(0);
            }
            lastKey = keyCode;
        } else {
            lastKey = 0;
        }
        // Every key, delete and unmapped keys too, restarts the one-second window.
        lastTapTime = now;
    }

    public final void reset() {
        text = "";
        lastKey = 0;
    }

    public final void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, width, height);
        g.setColor(textColor);
        // drawRect covers width + 1 by height + 1 pixels, so the minus one keeps the border inside
        // the filled box.
        g.drawRect(x, y, width - 1, height - 1);
        // The text is centred vertically: a height of 30 and a font 14 high give y + 8.
        GameState.drawText(g, text + "_", x + 4, y + (height - g.getFont().getHeight()) / 2,
                Graphics.TOP | Graphics.LEFT);
    }
}
