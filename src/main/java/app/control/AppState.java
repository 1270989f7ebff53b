/*
 * Static fields that any class in the process can read and write; none is initialized here, so
 * each starts as null, zero or false.
 */
package app.control;

import app.league.model.Game;

public class AppState {

    public static String clientName;
    public static Game currentGame;
    public static int sponsorVisibilityMs;
    public static long sponsorShownTime;
    public static boolean sponsorShown;
    public static boolean dataLoaded;
}
