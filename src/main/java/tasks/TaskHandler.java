/*
 * Declares a single callback that acts on a Game when invoked.
 */
package tasks;

import game.Game;

public interface TaskHandler {
    void handle(Game game);
}
