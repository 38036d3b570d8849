// Stand-in for Circle-Progress-View's AnimationStateChangedListener (at.grabner.circleprogress, not
// on Maven Central).
package at.grabner.circleprogress;

public interface AnimationStateChangedListener {
    void onAnimationStateChanged(AnimationState state);
}
