/*
 * Collects one season's lists and a squad cache keyed by string. All of them start empty and are
 * emptied together by clear.
 */
package app.league.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Per-season table rows, results, schedule and a squad cache.
 */
public class SeasonData  {

	public String[] teamNames;
	public String[] groupNames;
	public ArrayList<TableRow> rows;
	public ArrayList<Game> results;
	public ArrayList<Game> schedule;
    public HashMap<String, Squad> cache;

	public SeasonData() {
		rows = new ArrayList<>();
		results = new ArrayList<>();
		schedule = new ArrayList<>();
        cache = new HashMap<>();
	}

	public void clear() {
		rows.clear();
		results.clear();
		schedule.clear();
        cache.clear();
	}

    /**
     * Returns whichever squad the HashMap happens to iterate first, which is not tied to insertion
     * order. Returns null when the cache is empty.
     */
    public Squad firstValue() {

        if (cache == null || cache.size() == 0) {
            return null;
        }

        for (Squad squad : cache.values()) {
            return squad;
        }

        return null;

    }

}
