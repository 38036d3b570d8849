// Stand-in for Circle-Progress-View's TextMode (at.grabner.circleprogress, not on Maven Central):
// what the centre of the circle shows.
package at.grabner.circleprogress;

public enum TextMode {
    /** The text given by setText. */
    TEXT,
    /** The value as a percentage of the maximum. */
    PERCENT,
    /** The value. */
    VALUE
}
