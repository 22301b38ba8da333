package fr.dalvonia.com.nineoldandroids.animation;

/**
 * This evaluator can be used to perform type interpolation between <code>float</code> values.
 */
public class FloatEvaluator implements TypeEvaluator<Number> {

    /**
     * This function returns the result of linearly interpolating the start and end values, with
     * <code>fraction</code> representing the proportion between the start and end values. The
     * calculation is a simple parametric calculation: <code>result = x0 + t * (x1 - x0)</code>,
     * where <code>x0</code> is <code>startValue</code>, <code>x1</code> is <code>endValue</code>,
     * and <code>t</code> is <code>fraction</code>.
     *
     * @param fraction   The fraction from the starting to the ending values
     * @param startNumber  The start value; should be of type <code>float</code> or
     *                   <code>Float</code>
     * @param endNumber    The end value; should be of type <code>float</code> or <code>Float</code>
     * @return A linear interpolation between the start and end values, given the
     *         <code>fraction</code> parameter.
     */
    @Override
    public Float evaluate(final float fraction, final Number startNumber, final Number endNumber) {
        // Example: fraction 0.25 from 10 to 20 gives 12.5. Fractions outside 0..1 extrapolate: 1.5
        // gives 25. Any Number works, read through floatValue().
        final float startFloat = startNumber.floatValue();
        return startFloat + fraction * (endNumber.floatValue() - startFloat);
    }
}
