package app.league.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;

import app.util.HandballUtils;
import de.renritia.activity.SponsorsActivity;

/**
 * A sponsor: image file name (without ".png"), website and contact data. Loading-screen sponsors
 * also carry their minimum visibility in milliseconds.
 */
public class Sponsor implements Serializable {

	public String id;
	public String image;
	public String description;
	public String website;
	public String email;
	public String facebook;
	public String phone;
	public int visibilityMs;

	public Sponsor(String image, String website) {
		this.image = image;
		this.website = website;
	}

	public Sponsor(String id, String image, String website, int visibilityMs) {
		this(image, website);
		this.id = id;
		this.visibilityMs = visibilityMs;
	}

	public Sponsor(String id, String image, String description, String website, String email, String facebook, String phone) {
		this(image, website);
		this.id = id;
		this.description = description;
		this.email = email;
		this.facebook = facebook;
		this.phone = phone;
	}

	private static void view(Context context, String uri) {
		if (TextUtils.isEmpty(uri)) return;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static String withScheme(String url) {
		return url.startsWith("http") ? url : "http://" + url;
	}

	/**
	 * A click on the sponsor's image: counted for the statistics, then the sponsors screen opens
	 * at this sponsor.
	 */
	public void open(Context context) {
		HandballUtils.countSponsorClick();
		Intent intent = new Intent(context, SponsorsActivity.class);
		intent.putExtra("sponsorId", id);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * The website text may carry a label after "|"; the part before it is the address.
	 */
	public void openWebsite(Context context) {
		if (TextUtils.isEmpty(website)) return;
		view(context, withScheme(website.split("\\|")[0]));
	}

	public void openFacebook(Context context) {
		if (TextUtils.isEmpty(facebook)) return;
		view(context, withScheme(facebook));
	}

	public void call(Context context) {
		view(context, "tel:" + phone);
	}

	public void sendEmail(Context context) {
		view(context, "mailto:" + email);
	}

}
