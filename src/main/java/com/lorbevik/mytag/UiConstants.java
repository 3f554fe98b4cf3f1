/*
 * Shared UI constants: a static current-screen marker, the alert-mode names with their dialog
 * title, and the enum of screen types.
 */
package com.lorbevik.mytag;

public class UiConstants {
    /**
     * Null until some code assigns a screen.
     */
    public static Screen currentScreen = null;
    static String[] alertModes = new String[]{
            "Off",
            "Away",
            "Approach",
    };
    static String alertTitle = "Select Alert Mode";

    public enum Screen {
        AlertMode_HS_Switch,
        AlertMode_HS,
        AlertMode_ED,
        AlertMode,
        AlertTone_ED,
        AlertTone,
        Country_EP,
        Country,
        SleepTime,
        TagRange,
        PlayTone_ED,
        PlayTone,
        TagIssue_Help,
        TagName_Help,

    }
}
