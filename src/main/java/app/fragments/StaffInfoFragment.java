/*
 * Shows an official like a player, adding an education row ahead of the career rows and leaving
 * out the stats card.
 */
package app.fragments;

import de.cronenbergertg.app.R;

import app.league.model.Official;

public class StaffInfoFragment extends PlayerInfoFragment {

    @Override
    protected void appendCareerRows(StringBuilder stringBuilder) {
        appendRow(stringBuilder, R.string.staff_education, ((Official) player).education);
        super.appendCareerRows(stringBuilder);
    }

    @Override
    protected String buildStatsHtml() {
        return null;
    }
}
