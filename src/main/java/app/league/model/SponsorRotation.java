/*
 * Cycles through a fixed sponsor array, keeping a 1-based position in Prefs under a resource
 * string plus this rotation's key, so the choice survives restarts and each key counts separately;
 * a stored 0 means none chosen yet.
 */
package app.league.model;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;

import java.io.Serializable;

import app.control.Prefs;

public class SponsorRotation implements Serializable {

	private final String key;
	private final Sponsor[] sponsors;

	public SponsorRotation(Sponsor[] sponsors, String key) {
		this.key = key;
		this.sponsors = sponsors;
	}

	public int count() {
		return sponsors.length;
	}

	/**
	 * A stored 0 or a position beyond the array advances first; nextSponsor then saves a valid
	 * position and calls back here, which returns it.
	 */
	public Sponsor getSponsor() {
		if (count() == 0) {
			return null;
		}

		int index = loadIndex();
		if (index != 0 && index <= sponsors.length) {
			return sponsors[index - 1];
		} else {
			return nextSponsor();
		}
	}

	public boolean isEmpty() {
		return sponsors == null || sponsors.length == 0;
	}

	public int loadIndex() {
		return Prefs.getInt(Application.getInstance().getString(R.string.save_last_loading_sponsor) + key, 0);
	}

	/**
	 * With three sponsors a stored 3 wraps to 1, which returns sponsors[0].
	 */
	public Sponsor nextSponsor() {
		int sponsorIndex = loadIndex();
		sponsorIndex++;
		if (sponsorIndex > sponsors.length) {
			sponsorIndex = 1;
		}
		saveIndex(sponsorIndex);

		return getSponsor();
	}

	public void reset() {
		saveIndex(0);
	}

	public void saveIndex(int index) {
		Prefs.putInt(Application.getInstance().getString(R.string.save_last_loading_sponsor) + key, index);
	}

}
