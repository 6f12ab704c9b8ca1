/*
 * One public field holds the picture's file path. It is mapped by name, so renaming it changes the
 * JSON key.
 */
package com.mivotia.powerrangers.CommonDataUtils.stickerview.model;

/**
 * A saved picture; Gson carries it between screens as JSON.
 */
public class FrameImage {
    public String path;
}
