package fr.dalvonia.com.nineoldandroids.animation;

/**
 * Evaluators allow animations on arbitrary property types, by supplying custom
 * interpolation between a start and an end value.
 */
public interface TypeEvaluator<T> {

    /**
     * Returns the value at the given fraction between the start and end values.
     */
    public T evaluate(final float fraction, final T startValue, final T endValue);
}
