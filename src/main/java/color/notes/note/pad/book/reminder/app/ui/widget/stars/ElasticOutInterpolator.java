/*
 * Eases an animation toward 1 with a decaying sine overshoot; period sets the wave length within
 * the input range.
 */
package color.notes.note.pad.book.reminder.app.ui.widget.stars;

import android.view.animation.Interpolator;

public class ElasticOutInterpolator implements Interpolator {
    private float period;

    public ElasticOutInterpolator() {
    }

    ElasticOutInterpolator(float period) {
        this.period = period;
    }

    public float getInterpolation(float input) {
        // At input 0 the sine is sin(-π/2) = -1, so output starts at 0; the 2^(-4·input) factor
        // shrinks later swings around 1.
        return (float) (Math.pow(2.0f, (-4.0f) * input) * Math.sin(((((double) input) - ((double) (period / 4.0f))) * (2 * Math.PI)) / ((double) period)) + 1);
    }
}
