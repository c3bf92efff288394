package text.layout;

/**
 * Sample text measured for line heights.
 */
public final class SampleText {
    public static final String oneLine = "Hg";
    public static final String twoLines = oneLine + "\n" + oneLine;

    private SampleText() {
    }
}
