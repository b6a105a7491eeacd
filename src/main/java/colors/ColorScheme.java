package colors;

/** Colours of a screen theme; an entry is one colour (BarcodeBook tints its code field with the one it holds). */
public class ColorScheme {
    public static class Entry {
        private final int color;

        public Entry(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }
}
