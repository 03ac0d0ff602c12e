/*
 * Defines the fixed string tokens used across the form code to identify input widget kinds, task
 * kinds, consent screens and a few field and option markers. The constant names do not always echo
 * their values, so code comparing tokens with equals must match the value exactly, including case.
 */
package com.teltevia.android.researchdroid.Forms.Utils;

public class FormConstants {


    /**
     * Basic input and display kinds; ImageCheckboxAdapter compares its displayType against
     * IMAGE_CHECKBOX to choose asset images over images loaded from URLs.
     */
    public final static String TEXT = "text";
    public final static String EMAIL_TEXT = "email";
    public final static String PHONE_TEXT = "phone";
    public final static String PASSWORD = "password";
    public final static String INTEGER_TEXT = "integer";
    /**
     * Here the name and value differ: SPINNER is "dropdown" and SEEK_BAR below is "scale".
     */
    public final static String SPINNER = "dropdown";
    public final static String RADIO = "radio";
    public final static String CHECK_BOX = "checkbox";
    public final static String EDIT_TEXT = "edit_text";
    public final static String PICTURE = "picture";
    public final static String SEEK_BAR = "scale";
    public final static String AUDIO = "audio";
    public final static String VIDEO = "video";
    public final static String INSTRUCTION = "instruction";
    public final static String MULTI_PART = "multipart";
    public final static String SIGNATURE = "signature";
    public final static String DATE = "date";
    public final static String TIME = "time";
    public final static String LABEL = "label";
    public final static String LOCATION = "location";
    public final static String IMAGE_CHECKBOX = "image_checkbox";
    public final static String IMAGE_RADIO_GRID = "image_radio_grid";
    public final static String GRID_RADIO = "grid_radio";
    public final static String WORK_OUT = "work_out";
    public final static String RADIO_TEXT = "text_radio";
    public final static String CHECK_BOX_TEXT = "text_checkbox";

    /**
     * Task kinds, kept apart from the input kinds above; like them they are plain lowercase tokens
     * joined by underscores.
     */
    public final static String FINGER_TAPPING = "finger_tapping";
    public final static String PVST_TEST = "pvst_test";
    public final static String REACTION_TEST = "reaction_test";
    public final static String KNEE_ROTATION = "knee_rotation";
    public final static String STROOP_TEST = "stroop_test";
    public final static String TONE_AUDIOMETRY = "tone_audiometry";
    public final static String SHOULDER_ROTATION = "shoulder_rotation";
    public final static String TRAIL_TEST = "trail_test";
    public final static String TOWER_OF_HANOI = "tower_of_hanoi";
    public final static String PEG_TEST = "peg_test";
    public final static String FITNESS_TEST = "fitness_test";
    public final static String SUSTAINED_PHONATION = "sustained_phonation";
    public final static String TIMED_WALK = "timed_walk";
    public final static String GAIT_BALANCE = "gait_balance";
    public final static String SPATIAL_MEMORY = "spatial_memory";
    public final static String AT_STARTING_INST = "at_starting_inst";
    public final static String AT_INSTRUCTION = "at_instruction";

    /**
     * Consent flow screen kinds.
     */
    public final static String CONSENT_SCREEN = "consent_screen";
    public final static String CONSENT_REVIEW = "consent_review";

    /**
     * Field-name and option markers rather than widget kinds; RADIO_GRID_MATRIX mixes an
     * underscore and a hyphen, so it must be written exactly as here.
     */
    public final static String QUESTION_FIELD = "questionField";
    public final static String RADIO_GRID_MATRIX = "radio_grid-matrix";
    public final static String OPTIONS_FIELD_NAME = "options";
    public final static String SINGLE_TYPE_IMAGE = "image_option_single";
    public final static String MULTIPLE_TYPE_IMAGE = "image_option_multiple";


}
