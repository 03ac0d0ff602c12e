package com.teltevia.android.researchdroid.ActiveTasks.FitnessTest;

/**
 * Counts steps from accelerometer samples. Gravity is estimated by a low-pass filter; the part of
 * each sample along gravity, less gravity itself, rises with every step. Each rise above
 * STEP_THRESHOLD counts as one step, at most one per STEP_DELAY_NS, and is reported to the
 * registered StepListener. It must fall below zero before the next step can count.
 */
public class StepDetector {

    private static final float GRAVITY_WEIGHT = 0.9f;
    private static final float STEP_THRESHOLD = 2f;
    private static final long STEP_DELAY_NS = 250000000L;

    private final float[] gravity = new float[3];
    private boolean hasGravity = false;
    private boolean rising = false;
    private long lastStepTimeNs = 0;
    private StepListener listener;

    public void registerListener(StepListener listener) {
        this.listener = listener;
    }

    public void updateAccel(long timeNs, float x, float y, float z) {
        float[] accel = new float[]{x, y, z};
        if (!hasGravity) {
            System.arraycopy(accel, 0, gravity, 0, 3);
            hasGravity = true;
            return;
        }
        for (int i = 0; i < 3; i++) {
            gravity[i] = GRAVITY_WEIGHT * gravity[i] + (1 - GRAVITY_WEIGHT) * accel[i];
        }
        float gravityNorm = SensorFilter.norm(gravity);
        if (gravityNorm == 0) {
            return;
        }
        float vertical = SensorFilter.dot(accel, gravity) / gravityNorm - gravityNorm;
        if (!rising && vertical > STEP_THRESHOLD && timeNs - lastStepTimeNs > STEP_DELAY_NS) {
            rising = true;
            lastStepTimeNs = timeNs;
            listener.step(timeNs);
        } else if (rising && vertical < 0) {
            rising = false;
        }
    }
}
