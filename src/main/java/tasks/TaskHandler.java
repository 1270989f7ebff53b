/*
 * Declares a single callback that acts on a Game when invoked.
 */
package tasks;

import app.league.model.Game;

public interface TaskHandler {
    void handle(Game game);
}
