/*
 * A single static flag that the grid screens and their adapter both read and write. It lasts for
 * the process, not per screen.
 */
package common;

/** State shared between the grid screens and their adapter. */
public final class Globals {

    /** On while the grid is selecting: a tap toggles a cell instead of opening the viewer. */
    public static boolean selectionMode = false;

    private Globals() {
    }
}
