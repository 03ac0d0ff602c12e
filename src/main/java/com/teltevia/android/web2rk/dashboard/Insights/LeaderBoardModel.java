/*
 * Holds the data for a step leaderboard: a study title, a flag for showing names, and a list of
 * ParticipantSteps entries, each with a name, code, step count, time zone and user flag. It has
 * only getters and setters, with no logic, and it never sorts the list.
 */
package com.teltevia.android.web2rk.dashboard.Insights;

import java.util.List;

public class LeaderBoardModel {
    private String study_title;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean show_name;


    /**
     * Holds the list passed to the setter as is, in the caller's order.
     */
    private List<ParticipantSteps> participant_steps_sorted;

    public boolean isShow_name() {
        return show_name;
    }

    public void setShow_name(boolean show_name) {
        this.show_name = show_name;
    }

    public String getStudy_title() {
        return study_title;
    }

    public void setStudy_title(String study_title) {
        this.study_title = study_title;
    }

    public List<ParticipantSteps> getParticipant_steps() {
        return participant_steps_sorted;
    }

    public void setParticipant_steps_sorted(List<ParticipantSteps> participant_steps) {
        this.participant_steps_sorted = participant_steps;
    }

    /**
     * One leaderboard row; steps is an int, so counts above Integer.MAX_VALUE cannot be held.
     */
    public static class ParticipantSteps {
        private String name;
        private String code;
        private int steps;
        private String timezone;
        /**
         * Read back through Isuser and written through setIs_user.
         */
        private boolean is_user;


        public String getTimezone() {
            return timezone;
        }

        public void setTimezone(String timezone) {
            this.timezone = timezone;
        }

        public boolean Isuser() {
            return is_user;
        }

        public void setIs_user(boolean is_user) {
            this.is_user = is_user;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public int getSteps() {
            return steps;
        }

        public void setSteps(int steps) {
            this.steps = steps;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
