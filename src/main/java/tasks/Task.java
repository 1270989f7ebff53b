/*
 * Base for tasks that act on a Game, each carrying a code and a priority fixed at construction.
 */
package tasks;

import app.league.model.Game;

public abstract class Task {
    public final int code;
    public final int priority;

    public Task(int code, int priority) {
        this.code = code;
        this.priority = priority;
    }
    public abstract void handle(Game game);
}
