/*
 * Pairs a label with an enabled flag, both set by the constructor.
 */
package com.mivotia.powerrangers.model;

public class LabeledToggle {

    public String label;
    public boolean enabled;

    public LabeledToggle(String label, boolean enabled) {
        this.label = label;
        this.enabled = enabled;
    }
}
