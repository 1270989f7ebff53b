/*
 * Plain record for an event entry with date, time, club, venue, titles and notes.
 */
package app.league.model;

import java.io.Serializable;

public class GameInfo implements Serializable {

	public String date;
	public String time;
	public StringPair club;
	public Address address;
	public String title;
	public String subtitle;
	public String notes;

}
