package app.league.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * A squad official (coach, staff) with contact data.
 */
public class Official extends Player {

	public String phone;
	public String mobile;
	public String email;
	public String education;

	/**
	 * Number of non-empty contact entries among phone, mobile and email.
	 */
	public int getContactCount() {
		int count = 0;
		if (!TextUtils.isEmpty(phone)) count++;
		if (!TextUtils.isEmpty(mobile)) count++;
		if (!TextUtils.isEmpty(email)) count++;
		return count;
	}

	/**
	 * Opens the dialer for a phone number, or the mail app for an e-mail address.
	 */
	public void dial(Context context, String contact) {
		Uri uri = Uri.parse((contact.contains("@") ? "mailto:" : "tel:") + contact);
		context.startActivity(new Intent(contact.contains("@") ? Intent.ACTION_SENDTO : Intent.ACTION_DIAL, uri));
	}

}
