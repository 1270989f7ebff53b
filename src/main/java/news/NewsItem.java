/*
 * Immutable, serializable record of one news entry, built by the JSON and RSS parsers and handed
 * to screens through intent extras. It supplies a derived id when none is given. It also turns the
 * HTML description into plain text for previews and notifications.
 */
package news;

import android.text.Html;

import java.io.Serializable;
import java.util.Date;

public class NewsItem implements Serializable {

    private final String id, title, author, description, category, link, linkText, imageUrl, sponsor;
    private final Date date;

    public NewsItem(final String id,
                    final String title,
                    final Date date,
                    final String author,
                    final String description,
                    final String category,
                    final String link,
                    final String linkText,
                    final String imageUrl,
                    final String sponsor) {

        // Without a feed id, the id is the hash of the date's string form followed by the title,
        // so equal date and title give equal ids; a null date contributes "null", e.g. title "X"
        // hashes "nullX".
        if (id != null)
            this.id = id;
        else
            this.id = String.valueOf((date + title).hashCode());
        this.title = title;
        this.date = date;
        this.author = author;
        this.description = description;
        this.category = category;
        this.link = link;
        this.linkText = linkText;
        this.imageUrl = imageUrl;
        this.sponsor = sponsor;
    }

    public String getAuthor() {
        return author;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCategory() {
        return category;
    }

    public Date getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The single-line form used in list rows and notification text.
     */
    public String getPreview() {
        return getPlainText(true);
    }

    /**
     * Returns a plain text version of the description without HTML tags and images
     * @param interpretNewlines whether to collapse newlines and runs of whitespace into single spaces
     * @return plain text description, or null if there is no description
     */
    public String getPlainText(boolean interpretNewlines) {

        // A missing description yields null rather than an empty string, so callers must check for
        // it.
        if (description == null)
            return null;
        // Image tags are removed before HTML conversion so they leave no placeholder characters in
        // the text.
        String preview = Html.fromHtml(description.replaceAll("<img[^>]+>", "")).toString();
        // Example: "A\r\nB   C" becomes "A B C"; the trim then drops a leading or trailing space.
        if (interpretNewlines)
            preview = preview.replace('\n', ' ').replace("\r", "").replaceAll("\\s+", " ");
        return preview.trim();
    }

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getLinkText() {
        return linkText;
    }

    public String getSponsor() {
        return sponsor;
    }

    public String getTitle() {
        return title;
    }
}
