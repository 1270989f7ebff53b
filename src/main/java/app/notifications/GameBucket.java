/*
 * Holds two public lists that start empty and only grow: Game objects added through addGame and
 * JSONObjects added through addJsonObject.
 */
package app.notifications;

import app.league.model.Game;

import java.util.ArrayList;

import org.json.JSONObject;

public class GameBucket {
	public ArrayList<Game> games;
	public ArrayList<JSONObject> jsonObjects;

	public GameBucket() {
		this.games = new ArrayList<>();
		this.jsonObjects = new ArrayList<>();
	}

	public void addGame(Game g) {
		this.games.add(g);
	}

	public void addJsonObject(JSONObject obj) {
		this.jsonObjects.add(obj);
	}
}
