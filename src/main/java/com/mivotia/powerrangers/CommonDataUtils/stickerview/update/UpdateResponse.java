/*
 * Plain fields filled by name from JSON. Ints absent from the data stay 0, and a missing update
 * object stays null.
 */
package com.mivotia.powerrangers.CommonDataUtils.stickerview.update;

/**
 * The remote update data, parsed by Gson.
 */
public class UpdateResponse {
    public int status;
    public int enabled;
    public Update update;

    public static class Update {
        public int type;
        public int version;
        public String message;
    }
}
