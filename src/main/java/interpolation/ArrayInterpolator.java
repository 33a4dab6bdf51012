/*
 * Inputs at or past either end return exactly 0 or 1, not the table's end entries; other inputs
 * blend the two table entries on either side of them.
 */
package interpolation;

import android.view.animation.Interpolator;

/**
 * Interpolates linearly between evenly spaced values of a lookup table.
 */
public abstract class ArrayInterpolator implements Interpolator {

    public final float step;
    public final float[] values;

    public ArrayInterpolator(final float[] values) {
        this.values = values;
        // Spacing of entries across [0, 1]; 5 values give a step of 0.25.
        step = 1f / (values.length - 1);
    }

    @Override
    public final float getInterpolation(float input) {
        if (input >= 1.0f) {
            return 1.0f;
        }
        if (input <= 0f) {
            return 0f;
        }
        // Capped at length - 2 so position + 1 stays in range; 5 values and input 0.6 give
        // position 2.
        int position = Math.min((int) (input * (values.length - 1)), values.length - 2);
        float quantized = position * step;
        float diff = input - quantized;
        // With 5 values and input 0.6, the weight is (0.6 - 0.5) / 0.25 = 0.4.
        float weight = diff / step;
        return values[position] + (values[position + 1] - values[position]) * weight;
    }
}
