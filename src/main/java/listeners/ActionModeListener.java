/*
 * One callback per bar event, so the screen needs no event codes.
 */
package listeners;

/** The screen under the home screen's contextual bar: the bar was closed, done (delete) or share tapped. */
public interface ActionModeListener {
    void onFinished();

    void onDone();

    void onShare();
}
