/*
 * Holds the three navigation arguments of the team survey screen in a string-keyed map: an int
 * notification id, a non-null survey message and an int selected emoji position. Instances come
 * from fromBundle, which reads a Bundle and rejects any missing or null argument, or from Builder,
 * which takes all three values directly. toBundle writes the values back under the same keys. The
 * getters, equals, hashCode and toString all read that one map, so the key strings must match in
 * every method.
 */
package com.server.auditor.ssh.client.navigation.notifications.survey;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class TeamSurveyFragmentArgs implements NavArgs {
    /**
     * Keyed by the bundle key names; values are a boxed Integer or a String, so each getter casts
     * and unboxes them.
     */
    private final HashMap values;

    private TeamSurveyFragmentArgs() {
        this.values = new HashMap();
    }

    /**
     * Copies the given entries into a fresh map, so later changes to the caller's map do not show
     * in these arguments.
     */
    private TeamSurveyFragmentArgs(HashMap argumentsMap) {
        HashMap copy = new HashMap();
        this.values = copy;
        copy.putAll(argumentsMap);
    }

    public static TeamSurveyFragmentArgs fromBundle(Bundle bundle) {
        TeamSurveyFragmentArgs args = new TeamSurveyFragmentArgs();
        // Sets this class's loader on the bundle before any read, which a Bundle needs to unparcel
        // class-based values it carries.
        bundle.setClassLoader(TeamSurveyFragmentArgs.class.getClassLoader());
        // Checks run in the order notification id, survey message, emoji position, and the first
        // absent key throws. For example, a bundle holding only notification_id fails on
        // survey_message, so a successful return always has all three entries.
        if (bundle.containsKey("notification_id")) {
            int notificationId = bundle.getInt("notification_id");
            args.values.put("notification_id", notificationId);
            if (bundle.containsKey("survey_message")) {
                String surveyMessage = bundle.getString("survey_message");
                // A present key with a null value is rejected separately from an absent key;
                // getString also returns null when the stored value is not a String, so that case
                // lands here too.
                if (surveyMessage != null) {
                    args.values.put("survey_message", surveyMessage);
                    if (bundle.containsKey("selected_emoji_position")) {
                        int selectedEmojiPosition = bundle.getInt("selected_emoji_position");
                        args.values.put("selected_emoji_position", selectedEmojiPosition);
                        return args;
                    } else {
                        throw new IllegalArgumentException("Required argument \"selected_emoji_position\" is missing and does not have an android:defaultValue");
                    }
                } else {
                    throw new IllegalArgumentException("Argument \"survey_message\" is marked as non-null but was passed a null value.");
                }
            } else {
                throw new IllegalArgumentException("Required argument \"survey_message\" is missing and does not have an android:defaultValue");
            }
        } else {
            throw new IllegalArgumentException("Required argument \"notification_id\" is missing and does not have an android:defaultValue");
        }
    }

    /**
     * Unboxes the stored Integer; the entry is present for every object built by fromBundle or
     * Builder.
     */
    public int getNotificationId() {
        return (Integer)this.values.get("notification_id");
    }

    public int getSelectedEmojiPosition() {
        return (Integer)this.values.get("selected_emoji_position");
    }

    public String getSurveyMessage() {
        return (String)this.values.get("survey_message");
    }

    /**
     * Writes only the keys that are present, using the same names fromBundle reads, so
     * fromBundle(toBundle()) restores equal arguments.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (this.values.containsKey("notification_id")) {
            bundle.putInt("notification_id", (Integer)this.values.get("notification_id"));
        }

        if (this.values.containsKey("survey_message")) {
            bundle.putString("survey_message", (String)this.values.get("survey_message"));
        }

        if (this.values.containsKey("selected_emoji_position")) {
            bundle.putInt("selected_emoji_position", (Integer)this.values.get("selected_emoji_position"));
        }

        return bundle;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object != null && TeamSurveyFragmentArgs.class == object.getClass()) {
            TeamSurveyFragmentArgs that = (TeamSurveyFragmentArgs)object;
            // Each argument is compared first for presence and then by value, so two objects
            // differ if one lacks a key the other has.
            if (this.values.containsKey("notification_id") != that.values.containsKey("notification_id")) {
                return false;
            } else if (this.getNotificationId() != that.getNotificationId()) {
                return false;
            } else if (this.values.containsKey("survey_message") != that.values.containsKey("survey_message")) {
                return false;
            } else if (this.getSurveyMessage() != null) {
                if (!this.getSurveyMessage().equals(that.getSurveyMessage())) {
                    return false;
                }
            } else if (that.getSurveyMessage() != null) {
                return false;
            }

            return this.values.containsKey("selected_emoji_position") != that.values.containsKey("selected_emoji_position") ? false : this.getSelectedEmojiPosition() == that.getSelectedEmojiPosition();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int notificationId = this.getNotificationId();
        int surveyMessageHash;
        if (this.getSurveyMessage() != null) {
            surveyMessageHash = this.getSurveyMessage().hashCode();
        } else {
            surveyMessageHash = 0;
        }

        // Combines the three fields with multiplier 31. For example, notification id 2, a null
        // message and emoji position 5 give ((2 + 31) * 31 + 0) * 31 + 5 = 31718.
        return (surveyMessageHash + (notificationId + 31) * 31) * 31 + this.getSelectedEmojiPosition();
    }

    @Override
    public String toString() {
        return "TeamSurveyFragmentArgs{notificationId=" + this.getNotificationId() + ", surveyMessage=" + this.getSurveyMessage() + ", selectedEmojiPosition=" + this.getSelectedEmojiPosition() + "}";
    }

    public static class Builder {
        private final HashMap values;

        /**
         * Stores all three values at once and throws when the message is null, so build never
         * produces arguments with a missing entry.
         */
        public Builder(int notificationId, String surveyMessage, int selectedEmojiPosition) {
            this.values = new HashMap();
            this.values.put("notification_id", notificationId);
            if (surveyMessage != null) {
                this.values.put("survey_message", surveyMessage);
                this.values.put("selected_emoji_position", selectedEmojiPosition);
            } else {
                throw new IllegalArgumentException("Argument \"survey_message\" is marked as non-null but was passed a null value.");
            }
        }

        public TeamSurveyFragmentArgs build() {
            // Hands the builder's map to the copying constructor, so each build call gives an
            // independent snapshot.
            return new TeamSurveyFragmentArgs(this.values);
        }
    }
}
