/*
 * Callback receiving one call per detected step; FitnessTestFragment counts these calls.
 */
package com.teltevia.android.researchdroid.ActiveTasks.FitnessTest;

public interface StepListener {
	public void step(long timeNs);
}
