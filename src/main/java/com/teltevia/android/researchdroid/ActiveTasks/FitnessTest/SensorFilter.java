/*
 * Static helpers over float arrays: sum of elements, Euclidean length (e.g. {3,4} gives 5), and
 * the dot product of the first three elements.
 */
package com.teltevia.android.researchdroid.ActiveTasks.FitnessTest;

public class SensorFilter {

    private SensorFilter() {}

    public static float sum(float[] array) {
        float retval = 0;
        for (int i = 0; i < array.length; i++) {
            retval += array[i];
        }
        return retval;
    }

    public static float norm(float[] array) {
        float retval = 0;
        for (int i = 0; i < array.length; i++) {
            retval += array[i] * array[i];
        }
        return (float) Math.sqrt(retval);
    }

    public static float dot(float[] a, float[] b) {
        // Both arrays need at least three elements; otherwise this throws
        // ArrayIndexOutOfBoundsException.
        float retval = a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
        return retval;
    }

}
