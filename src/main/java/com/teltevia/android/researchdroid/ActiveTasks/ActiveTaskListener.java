package com.teltevia.android.researchdroid.ActiveTasks;

/**
 * Implemented by the activity hosting the task screens. Each task fragment calls onNextClick when
 * it is done: the result JSON text is stored under the step id and the next step is shown. A null
 * id moves on without storing anything.
 */
public interface ActiveTaskListener {
    void onNextClick(String id, String resultJson);
}
