/*
 * Pairs a name with a visible flag; both fields stay publicly writable.
 */
package com.mivotia.powerrangers.model;

public class LabeledOption {

    public String name;
    public boolean visible;

    public LabeledOption(String name, boolean visible) {
        this.name = name;
        this.visible = visible;
    }
}
