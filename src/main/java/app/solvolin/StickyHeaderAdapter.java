/*
 * Adapts a list of row maps for a sticky-header list. Rows and headers are filled the same way:
 * each value under a key in fromKeys is copied into the view with the matching id in toViewIds. A
 * header therefore shows only those mapped views its own layout contains. Rows are grouped under a
 * header by the hash of their headerKey value. The setters replace the keys, ids, header key and
 * header layout, and because binding reads these fields, changes take effect on the next bind.
 */
package app.solvolin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StickyHeaderAdapter extends SimpleAdapter implements StickyListHeadersAdapter {
    /**
     * Parallel to toViewIds: entry i names the map key whose value fills the view with id
     * toViewIds[i].
     */
    private String[] fromKeys;

    private int[] toViewIds;

    private int headerLayout;
    private int itemLayout;

    private String headerKey;

    private LayoutInflater inflater;

    /**
     * Constructor
     *
     * @param context The context where the View associated with this SimpleAdapter is running
     * @param data A List of Maps. Each entry in the List corresponds to one row in the list. The
     *        Maps contain the data for each row, and should include all the entries specified in
     *        "from"
     */
    public StickyHeaderAdapter(Context context, List<? extends Map<String, ?>> data, int headerLayout,
                               int itemLayout, String[] from, int[] to, String headerKey) {
        super(context, data, itemLayout, from, to);

        this.headerKey = headerKey;
        this.headerLayout = headerLayout;
        this.itemLayout = itemLayout;
        this.fromKeys = from;
        this.toViewIds = to;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Looks up the row map, leaving the view untouched when the position is out of range or the
     * item is null. Views missing from the layout are skipped. A ViewBinder, if set, gets the
     * first chance at each value. Otherwise Checkables take a Boolean, TextViews take the text,
     * and ImageViews take an Integer resource or the text. Any other view type throws
     * IllegalStateException.
     */
    private void bindView(int position, View view) {
        Map dataSet = null;
        try {
            dataSet = (Map) getItem(position);
        } catch (IndexOutOfBoundsException ex) {
        }
        if (dataSet == null) {
            return;
        }

        ViewBinder binder = getViewBinder();
        String[] from = fromKeys;
        int[] to = toViewIds;

        // The loop runs over toViewIds, so fromKeys must be at least as long or the lookup throws
        // ArrayIndexOutOfBoundsException.
        final int count = to.length;
        for (int i = 0; i < count; i++) {
            final View v = view.findViewById(to[i]);
            if (v != null) {
                final Object data = dataSet.get(from[i]);
                // Null values become empty text, so a missing key clears a TextView instead of
                // showing "null".
                String text = data == null ? "" : data.toString();
                if (text == null) {
                    text = "";
                }

                boolean bound = false;
                if (binder != null) {
                    bound = binder.setViewValue(v, data, text);
                }

                if (!bound) {
                    if (v instanceof Checkable) {
                        if (data instanceof Boolean) {
                            ((Checkable) v).setChecked((Boolean) data);
                        } else if (v instanceof TextView) {
                            // Note: keep the instanceof TextView check at the bottom of these
                            // ifs since a lot of views are TextViews (e.g. CheckBoxes).
                            setViewText((TextView) v, text);
                        } else {
                            throw new IllegalStateException(v.getClass().getName() +
                                    " should be bound to a Boolean, not a " +
                                    (data == null ? "<unknown type>" : data.getClass()));
                        }
                    } else if (v instanceof TextView) {
                        // Note: keep the instanceof TextView check at the bottom of these
                        // ifs since a lot of views are TextViews (e.g. CheckBoxes).
                        setViewText((TextView) v, text);
                    } else if (v instanceof ImageView) {
                        // An Integer is treated as an image resource, anything else goes through
                        // the text form of the value.
                        if (data instanceof Integer) {
                            setViewImage((ImageView) v, (Integer) data);
                        } else {
                            setViewImage((ImageView) v, text);
                        }
                    } else {
                        throw new IllegalStateException(v.getClass().getName() + " is not a " +
                                " view that can be bounds by this SimpleAdapter");
                    }
                }
            }
        }
    }

    public int getItemLayout() {
        return itemLayout;
    }

    public void setFromKeys(String[] fromKeys) {
        this.fromKeys = fromKeys;
    }

    public void setHeaderKey(String key) {
        headerKey = key;
    }

    public void setHeaderLayout(int layoutRes) {
        headerLayout = layoutRes;
    }

    public void setToViewIds(int[] toViewIds) {
        this.toViewIds = toViewIds;
    }

    /**
     * Rows whose headerKey values have equal hash codes share one header. A missing row, a missing
     * key or a null value gives 0, which groups such rows together with any value hashing to 0.
     * For example, an Integer value 2 gives header id 2.
     */
    @Override
    public long getHeaderId(int position) {
        Map dataSet = null;
        try {
            dataSet = (Map) getItem(position);
        } catch (IndexOutOfBoundsException ex) {
        }
        if (dataSet == null) {
            return 0;
        }
        Object data = dataSet.get(headerKey);

        if (data == null) {
            return 0;
        }
        return data.hashCode();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // A fresh header view is inflated on every call; convertView is never reused here.
        convertView = inflater.inflate(headerLayout, parent, false);
        bindView(position, convertView);

        return convertView;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Unlike headers, item views are recycled, so every binding must overwrite any state left
        // by the previous row.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, parent, false);
        }
        bindView(position, convertView);

        return convertView;
    }
}
