/*
 * Stand-in for Google Mobile Vision's TextBlock (play-services-vision): a paragraph of recognized
 * text, its box in image pixels and its lines.
 */
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.List;

public class TextBlock {
    private final Rect boundingBox;
    private final List<Line> lines;

    public TextBlock(Rect boundingBox, List<Line> lines) {
        this.boundingBox = boundingBox;
        this.lines = lines;
    }

    /** The lines' text joined by "\n". */
    public String getValue() {
        StringBuilder sb = new StringBuilder();
        for (Line line : lines) {
            sb.append(sb.length() == 0 ? "" : "\n").append(line.getValue());
        }
        return sb.toString();
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public List<Line> getComponents() {
        return lines;
    }
}
