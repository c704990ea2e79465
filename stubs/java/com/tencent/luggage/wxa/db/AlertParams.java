package com.tencent.luggage.wxa.db;

/**
 * Stand-in for the game runtime's alert parameters.
 */
public class AlertParams {

    /** An alert with a title and a message. */
    public static class TitleMessage extends AlertParams {
        public final String title;
        public final String message;

        public TitleMessage(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }
}
