/*
 * Reads an RSS stream with a pull parser. A single loop walks the start and end tags, gathers the
 * fields of the current item into local variables, and builds a NewsItem at each closing item tag.
 * Each field reader delegates to readTagText, which expects the parser on the field's start tag
 * and leaves it on the matching end tag. An item whose fields fail to parse is dropped, the rest
 * of the feed is still read, and the input stream is closed by parse in every case.
 */
package news;

import android.content.Context;
import android.util.Xml;

import app.control.SettingsManager;
import app.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RssNewsParser {

    // We don't use namespaces
    private final String namespace = null;

    private String readAuthor(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readTagText(parser, "author");
    }

    private String readCategory(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readTagText(parser, "app:category");
    }

    private String readContent(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readTagText(parser, "content:encoded");
    }

    /**
     * Throws ParseException when the text does not match the configured pattern; readFeed catches
     * it and drops the item.
     */
    private Date readDate(XmlPullParser parser, SimpleDateFormat parseDateFormat) throws IOException, ParseException, XmlPullParserException {
        return parseDateFormat.parse(readTagText(parser, "pubDate"));
    }

    private String readDescription(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readTagText(parser, "description");
    }

    /**
     * Precondition: the parser sits on the start tag named tag. Afterwards it sits on the matching
     * end tag, so the caller's next() moves past the element. A nested child element makes the
     * second require throw.
     */
    private String readTagText(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, tag);
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, tag);
        // An empty element yields an empty string, not null.
        return text.trim();
    }

    private List<NewsItem> readFeed(Context ctx, XmlPullParser parser) throws IOException, XmlPullParserException {

        Logger.info(this, "readFeed", "Parsing feed...");
        // parse has already advanced to the first tag, which must be the rss root, or require
        // throws.
        parser.require(XmlPullParser.START_TAG, null, "rss");

        // Parser state variables
        String guid = null;
        String title = null;
        Date pubDate = null;
        String author = null;
        String description = null;
        String content = null;
        String link = null;
        String linkText = null;
        String category = null;
        String sponsor = null;

        boolean inItem = false;
        boolean parseError = false;

        final List<NewsItem> newsItems = new ArrayList<>();
        // One formatter per parse, using the configured feed pattern and locale so month and day
        // names parse regardless of device language.
        final SimpleDateFormat parseDateFormat = new SimpleDateFormat(SettingsManager.getInstance().news_feed_date_format, new Locale(SettingsManager.getInstance().news_feed_date_locale));
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // Skip everything which is not a start or end tag
            if (parser.getEventType() != XmlPullParser.START_TAG && parser.getEventType() != XmlPullParser.END_TAG)
                continue;
            // getName is only reliable on tags, which the check above guarantees here.
            if (parser.getName().equals("item")) {
                Logger.info(this, "readFeed", "Found item...");
                // A new item clears any earlier error flag so one bad item does not affect the
                // next.
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    // State variables for parsing a new item
                    inItem = true;
                    parseError = false;
                }
                else {
                    // End of item, publish it
                    if (title != null && !parseError)
                        newsItems.add(new NewsItem(guid, title, pubDate, author, description, category, link, linkText, null, sponsor));
                    inItem = false;
                    // Reset parser state variables
                    guid = null;
                    title = null;
                    pubDate = null;
                    author = null;
                    description = null;
                    content = null;
                    link = null;
                    linkText = null;
                    category = null;
                    sponsor = null;
                }

            }
            // Also runs for the item start tag itself and for end tags, whose names match no case;
            // tags outside items, such as a channel title, are ignored.
            if (inItem && !parseError) {
                String name = parser.getName();
                try {
                    switch (name) {
                        case "guid":
                            guid = readGuid(parser);
                            break;
                        case "title":
                            title = readTitle(parser);
                            break;
                        case "pubDate":
                            pubDate = readDate(parser, parseDateFormat);
                            break;
                        case "author":
                            author = readAuthor(parser);
                            break;
                        case "description":
                            description = readDescription(parser);
                            break;
                        case "content:encoded":
                            content = readContent(parser);
                            break;
                        case "link":
                            link = readLink(parser);
                            break;
                        case "app:linkText":
                            linkText = readLinkText(parser);
                            break;
                        case "app:category":
                            category = readCategory(parser);
                            break;
                        case "app:sponsor":
                            sponsor = readSponsor(parser);
                            break;
                    }
                } catch (Exception e) {
                    Logger.info(this, "readFeed", "Error parsing item " + title);
                    e.printStackTrace();
                    parseError = true;
                }
            }
        }
        return newsItems;
    }

    private String readGuid(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readTagText(parser, "guid");
    }

    private String readLink(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readTagText(parser, "link");
    }

    private String readLinkText(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readTagText(parser, "app:linkText");
    }

    private String readSponsor(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readTagText(parser, "app:sponsor");
    }

    // For the tags of the text, extract their text values.
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // If the element has no text, next() already lands on its end tag and the empty result is
        // returned with the parser left there for readTagText's check.
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // Moves from the text to the end tag; anything other than whitespace or a tag in
            // between makes nextTag throw.
            parser.nextTag();
        }
        return result;
    }

    private String readTitle(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readTagText(parser, "title");
    }

    /**
     * Parses the input RSS document with the following expected structure:
     * rss
     *      item[]
     *          guid                // parsed
     *          title               // parsed
     *          description         // parsed
     *          content:encoded     // parsed
     *          pubDate             // parsed
     *          author              // parsed
     *          link                // parsed
     *          app:linkText        // parsed
     *          app:category        // parsed
     *          app:sponsor         // parsed
     * Other tags are ignored. Items that fail to parse are skipped. The stream is closed afterwards.
     * @param ctx Context
     * @param in Stream to be parsed
     * @return List of news items
     */
    public List<NewsItem> parse(Context ctx, InputStream in) throws IOException, XmlPullParserException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, prefixed names such as "content:encoded" are reported
            // whole and match the strings in readFeed.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect it from the document.
            parser.setInput(in, null);
            // Read to start tag
            if (parser.next() != XmlPullParser.END_DOCUMENT)
                return readFeed(ctx, parser);
            else
                return new ArrayList<>();
        }
        finally {
            // Runs even when parsing throws, so the caller need not close the stream.
            if (in != null)
                in.close();
        }
    }
}
