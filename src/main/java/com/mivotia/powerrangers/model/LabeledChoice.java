/*
 * Holds a title string and a checked flag, both public and freely mutable.
 */
package com.mivotia.powerrangers.model;

public class LabeledChoice {
    
    public String title;
    public boolean checked;

    public LabeledChoice(String title, boolean checked) {
        this.title = title;
        this.checked = checked;
    }
}
