// Stand-in for Circle-Progress-View's AnimationState (at.grabner.circleprogress, not on Maven
// Central).
package at.grabner.circleprogress;

/**
 * The library's enum also has END_SPINNING and END_SPINNING_START_ANIMATING; this stub has no spin
 * and only ever reports IDLE and ANIMATING.
 */
public enum AnimationState {
    IDLE,
    SPINNING,
    ANIMATING
}
