package com.obravio.HezaroYekShab.models;

/**
 * The "dialog" part of the ad settings: MainActivity's custom dialog. type "0" turns it off and
 * type "1" opens intent_uri from its positive button; it shows once the stored skip count passes
 * skip_count.
 */
public class CustomDialog {

    private String type;
    private String intent_uri;
    private boolean force;
    private boolean dllast;
    private int skip_count;
    private String title;
    private String description;
    private String button_text_ok;
    private String button_text_cancel;

    public String getType() {
        return type;
    }

    public String getIntent_uri() {
        return intent_uri;
    }

    public boolean isForce() {
        return force;
    }

    public boolean isDllast() {
        return dllast;
    }

    public int getSkip_count() {
        return skip_count;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButton_text_ok() {
        return button_text_ok;
    }

    public String getButton_text_cancel() {
        return button_text_cancel;
    }
}
