// Stand-in for the Samsung Health SDK (not served): data type and property names.
package com.samsung.android.sdk.healthdata;

/**
 * Gives the data type names and property keys for step counts, heart rate and weight as string
 * constants; the Samsung Health SDK's own class defines many more data types than these three.
 */
public class HealthConstants {

    public static class StepCount {
        public static final String HEALTH_DATA_TYPE = "com.samsung.health.step_count";
        public static final String START_TIME = "start_time";
        public static final String COUNT = "count";
        public static final String CALORIE = "calorie";
        public static final String DISTANCE = "distance";
        public static final String SPEED = "speed";
        public static final String TIME_OFFSET = "time_offset";
    }

    public static class HeartRate {
        public static final String HEALTH_DATA_TYPE = "com.samsung.health.heart_rate";
        public static final String START_TIME = "start_time";
        public static final String HEART_RATE = "heart_rate";
        public static final String HEART_BEAT_COUNT = "heart_beat_count";
        public static final String TIME_OFFSET = "time_offset";
    }

    public static class Weight {
        public static final String HEALTH_DATA_TYPE = "com.samsung.health.weight";
        public static final String START_TIME = "start_time";
        public static final String WEIGHT = "weight";
        public static final String BASAL_METABOLIC_RATE = "basal_metabolic_rate";
        public static final String HEIGHT = "height";
        public static final String BODY_FAT = "body_fat";
    }
}
