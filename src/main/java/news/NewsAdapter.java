/*
 * Binds a list of NewsItem objects to rows of a list view. Each row layout is inflated once, and
 * its child views are cached in a holder stored as the view tag. Recycled rows reuse that holder.
 * For each position the row shows the title, a plain-text preview when the item has a description,
 * and a formatted date when one is set (otherwise the date view is hidden). The image is loaded
 * from the item's image path, with a default drawable as fallback.
 */
package news;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.control.FileUtils;
import app.control.SettingsManager;
import app.util.HandballUtils;

import de.cronenbergertg.app.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class NewsAdapter extends BaseAdapter {

    /**
     * Held as passed, not copied; every method indexes it by position, so positions must stay
     * below its current size.
     */
    private final List<NewsItem> items;
    private final Context context;

    public NewsAdapter(Context ctx, List<NewsItem> items) {

        this.items = items;
        this.context = ctx;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the id, so ids follow list order rather than item identity.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        ViewHolder holder;
        View rowView = convertView;
        // A null convertView means there is no recycled row, so the findViewById lookups run once
        // per created row instead of on every bind.
        if (convertView == null) {
            rowView = View.inflate(context, R.layout.fragment_news_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) rowView.findViewById(R.id.rss_item_title);
            holder.previewView = (TextView) rowView.findViewById(R.id.rss_item_preview);
            holder.infoView = (TextView) rowView.findViewById(R.id.rss_item_info);
            holder.imageView = (ImageView) rowView.findViewById(R.id.rss_item_image_left);
            rowView.setTag(holder);
        } else {
            // A recycled row carries the holder attached when it was first created.
            holder = (ViewHolder) rowView.getTag();
        }

        holder.titleView.setText(items.get(position).getTitle());
        // Both branches set the view because a recycled row still holds the previous item's
        // preview text.
        if (items.get(position).getDescription() != null) {
            holder.previewView.setText(items.get(position).getPreview());
        }
        else {
            holder.previewView.setText(null);
        }
        if (items.get(position).getDate() != null) {
            // A new formatter is built on every bind from the configured date pattern and the
            // default locale.
            holder.infoView.setText(new SimpleDateFormat(SettingsManager.getInstance().news_datetime_format, HandballUtils.getDefaultLocale()).format(items.get(position).getDate()));
            holder.infoView.setVisibility(View.VISIBLE);
        }
        else {
            // The date line is hidden entirely for undated items; the VISIBLE call above is needed
            // to undo this on recycled rows.
            holder.infoView.setVisibility(View.GONE);
        }

        // Set default image
        holder.imageView.setImageResource(context.getResources().getIdentifier("ic_about_medium", "drawable", context.getPackageName()));

        // Replace with the item's image if it can be loaded
        if (!TextUtils.isEmpty(items.get(position).getImageUrl())) {
             // The default image set just above must come first, since a recycled row may still
             // show another item's bitmap; if the PNG cannot be read (null), the default stays.
             Bitmap bitmap = FileUtils.readPngImage(items.get(position).getImageUrl());
             if (bitmap != null)
                 holder.imageView.setImageBitmap(bitmap);
        }
        return rowView;
    }

    static class ViewHolder {

        TextView titleView;
        TextView previewView;
        TextView infoView;
        ImageView imageView;
    }
}
