/*
 * Maps a network's numeric load state to the text the debugger shows. Codes 2 through 9 have fixed
 * labels, and any other code gets a generic label.
 */
package com.qq.e.tan.debug;

/**
 * Text for a network's load state as the debugger shows it.
 */
public final class ErrorDescriber {

    private ErrorDescriber() {
    }

    public static String describe(int code) {
        switch (code) {
            case 2:
                return "Load error";
            case 3:
                return "Load timeout";
            case 4:
                return "Price lower than base price";
            case 5:
                return "Loaded but not the highest";
            case 6:
                return "Load terminated";
            case 7:
                return "S2S timeout";
            case 8:
                return "S2S error";
            case 9:
                return "S2S no token";
            // Codes 0, 1 and anything above 9 land here; for example, 12 gives "Error code 12".
            default:
                return "Error code " + code;
        }
    }
}
