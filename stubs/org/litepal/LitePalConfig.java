/*
 * Stand-in for the LitePal ORM library (not served by any registry): the contents of
 * assets/litepal.xml, i.e. database name, version and mapped model classes.
 */
package org.litepal;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads assets/litepal.xml with a pull parser and keeps only the dbname, version and mapping
 * entries; other LitePal settings such as cases or storage are skipped, so they have no effect
 * here.
 */
final class LitePalConfig {

    static final String FILE_NAME = "litepal.xml";

    String dbName;
    int version = 1;
    final List<String> classNames = new ArrayList<>();

    private LitePalConfig() {
    }

    /**
     * Parses {@code <litepal><dbname value/><version value/><list><mapping class/></list></litepal>}.
     */
    static LitePalConfig read(Context context) {
        LitePalConfig config = new LitePalConfig();
        InputStream in = null;
        try {
            in = context.getAssets().open(FILE_NAME);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("dbname".equalsIgnoreCase(tag)) {
                        config.dbName = parser.getAttributeValue(null, "value");
                    } else if ("version".equalsIgnoreCase(tag)) {
                        config.version = Integer.parseInt(parser.getAttributeValue(null, "value").trim());
                    } else if ("mapping".equalsIgnoreCase(tag)) {
                        config.classNames.add(parser.getAttributeValue(null, "class").trim());
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read assets/" + FILE_NAME, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        if (config.dbName == null || config.dbName.trim().isEmpty()) {
            throw new IllegalStateException("no dbname in assets/" + FILE_NAME);
        }
        config.dbName = config.dbName.trim();
        if (!config.dbName.endsWith(".db")) {
            config.dbName = config.dbName + ".db";
        }
        return config;
    }
}
