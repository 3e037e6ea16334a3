/*
 * An immutable holder of two strings, both null when the scan was cancelled or came back without
 * data. Its constructor is package-private, so only the scanner package creates it.
 */
package scanner;

/**
 * A scan result read back from a result intent: the decoded text and the name of its format.
 */
public final class ScanResult {

    private final String contents;
    private final String formatName;

    ScanResult(String contents, String formatName) {
        this.contents = contents;
        this.formatName = formatName;
    }

    public String getContents() {
        return contents;
    }

    public String getFormatName() {
        return formatName;
    }
}
