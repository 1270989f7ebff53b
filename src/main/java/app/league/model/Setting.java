package app.league.model;

import java.io.Serializable;

/**
 * Pairs a numeric level with a display label for a setting entry.
 */
public class Setting implements Serializable {

	public int level;
	public String label;

	public Setting(int level, String label, String description) {
        this.level = level;
        this.label = label;
	}

}
