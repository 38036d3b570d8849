// Stand-in for Circle-Progress-View's TextMode (at.grabner.circleprogress, not on Maven Central):
// what the centre of the circle shows; the app uses TEXT only.
package at.grabner.circleprogress;

/**
 * The library's enum also has PERCENT and VALUE, which draw the value instead of the set text;
 * this stub keeps TEXT only.
 */
public enum TextMode {
    /** The text given by setText. */
    TEXT
}
