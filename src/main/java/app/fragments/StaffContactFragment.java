/*
 * Adds a contact action to staff pagers: it lists the current official's phone, mobile and email
 * as dialog choices and hands the chosen value to the official's dial method.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.MenuItem;

import de.cronenbergertg.app.R;

import app.league.model.Official;
import app.league.model.ResultHolder;

public abstract class StaffContactFragment<T extends ResultHolder> extends PagerFragment<Official, T> {

    private void dialContact(String[] contacts, Official staff, DialogInterface dialog, int which) {
        // Ignores a choice index past the array and dismisses the dialog either way.
        if (which < contacts.length) {
            staff.dial(getContext(), contacts[which]);
        }
        dialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_contact) {
            // Returning false leaves the action unhandled when there are no items or the current
            // official has no contacts.
            if (items == null) {
                return false;
            }
            // position is the page index kept by ItemPagerFragment, so this is the official
            // currently shown.
            final Official staff = items[position];
            if (staff == null || staff.getContactCount() == 0) {
                return false;
            }

            // Values and labels are parallel arrays filled in the same order (phone, mobile,
            // email), skipping empty fields, so the dialog index picks the matching value.
            final String[] contactValues = new String[staff.getContactCount()];
            String[] contactLabels = new String[staff.getContactCount()];

            int index = 0;

            if (!TextUtils.isEmpty(staff.phone)) {
                contactValues[index] = staff.phone;
                contactLabels[index] = getString(R.string.staff_phone);
                index++;
            }
            if (!TextUtils.isEmpty(staff.mobile)) {
                contactValues[index] = staff.mobile;
                contactLabels[index] = getString(R.string.staff_mobile);
                index++;
            }
            if (!TextUtils.isEmpty(staff.email)) {
                contactValues[index] = staff.email;
                contactLabels[index] = getString(R.string.staff_email);
            }

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());

            alertBuilder.setTitle(R.string.staff_contact);
            alertBuilder.setItems(contactLabels, (dialog, which) ->
                    dialContact(contactValues, staff, dialog, which)
            );
            alertBuilder.setNegativeButton(R.string.dialog_cancel, null);

            AlertDialog alert = alertBuilder.create();
            alert.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
