/*
 * Plain holder for Gson: the public field names must match the JSON keys, and missing keys leave
 * the ints at 0 and notice null.
 */
package com.alsalix.photo.editor.CommonDataUtils.stickerview.response;

/**
 * The update service's answer, parsed with Gson from the UPDATE_ACTION broadcast:
 * {"status": 1|2|3, "flag": 1 when an update is out, "notice": {"type": 1|2, "version": n, "message": "..."}}.
 */
public class UpdateResponse {
    public int status;
    public int flag;
    public Notice notice;

    public static class Notice {
        public int type;
        public int version;
        public String message;
    }
}
