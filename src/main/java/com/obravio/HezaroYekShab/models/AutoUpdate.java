package com.obravio.HezaroYekShab.models;

/**
 * The "autoUpdate" part of the ad settings. type "1" asks Play's in-app update, type "2" compares
 * last_playstore_version with the installed version code.
 */
public class AutoUpdate {

    private String type;
    private String last_playstore_version;
    private String dialog_title;
    private String dialog_description;
    private String button_ok_text;
    private String button_cancel_text;
    private boolean force;

    public String getType() {
        return type;
    }

    public String getLast_playstore_version() {
        return last_playstore_version;
    }

    public String getDialog_title() {
        return dialog_title;
    }

    public String getDialog_description() {
        return dialog_description;
    }

    public String getButton_ok_text() {
        return button_ok_text;
    }

    public String getButton_cancel_text() {
        return button_cancel_text;
    }

    public boolean isForce() {
        return force;
    }
}
