/* Stand-in for Google Mobile Vision's text Line (play-services-vision): one line of a TextBlock. */
package com.google.android.gms.vision.text;

public class Line {
    private final String value;

    public Line(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
