// Stand-in for WheelView's Circle (com.lukedeighton.wheelview.Circle, not on Maven Central), under
// the name the first commit's d/b_2.java uses: g() centre x, h() centre y, i() radius.
package com.gallalio.wheelview;

public class a_2 {

    private final float centerX;
    private final float centerY;
    private final float radius;

    public a_2(float centerX, float centerY, float radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
    }

    public float g() {
        return centerX;
    }

    public float h() {
        return centerY;
    }

    public float i() {
        return radius;
    }
}
