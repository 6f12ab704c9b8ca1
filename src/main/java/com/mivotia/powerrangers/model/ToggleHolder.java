/*
 * Holds text and a selected flag; text starts null, selected false.
 */
package com.mivotia.powerrangers.model;

public class ToggleHolder {
    public String text;
    public boolean selected = false;
}
