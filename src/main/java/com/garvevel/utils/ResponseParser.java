package com.garvevel.utils;

import com.garvevel.cckit.CCKit;
import com.garvevel.model.CameraSetting;
import com.garvevel.model.MediaFile;
import com.garvevel.model.ParseResult;
import com.garvevel.util.AppLog;
import com.garvevel.util.CameraResponseParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Parses the camera's replies. Every reply is the flat envelope that CameraResponseParser reads
 * ({@code <Cmd>}, {@code <Status>}, {@code <Value>}, {@code <String>} ...); the list and settings
 * replies add one empty element per entry, with attributes, one a line:
 * <pre>
 * 3015, 8013, 8021 (file lists):
 *   &lt;File name="2024_0502_101010_001HI.MOV" path="A:\VIDEO\2024_0502_101010_001HI.MOV"
 *         size="52428800" time="2024/05/02 10:10:10"/&gt;
 *   size in bytes, time as yyyy/MM/dd HH:mm:ss; .JPG/.JPEG names are photos, the rest videos.
 * 3014 (current settings):  &lt;Setting cmd="2002" value="1"/&gt;
 *   cmd is the command that changes the setting, value its current option number (1/0 for on/off
 *   settings); listing cmd 2001 means the camera can record.
 * 3031 (options):  &lt;Option cmd="2002" number="0" name="1080P" value="1920x1080"/&gt;
 *   in the order to show; value defaults to name.
 * 3030 (storage):  &lt;Value&gt;free bytes&lt;/Value&gt;
 * 3029:  the envelope only.
 * </pre>
 */
public class ResponseParser {

    /** The envelope of any reply. */
    public static ParseResult parse(String xml) {
        return CameraResponseParser.parseResponse(xml);
    }

    /** Videos in getFiles(), photos in getThumbnails(), each numbered in reply order. */
    public static ParseResult parseList(String xml) {
        // The envelope comes from CameraResponseParser. The entries come from a second pass over
        // the same text.
        ParseResult result = CameraResponseParser.parseResponse(xml);
        final ArrayList<MediaFile> videos = new ArrayList<>();
        final ArrayList<MediaFile> photos = new ArrayList<>();
        // New formats on each call, with Locale.US, so the digits do not depend on the device
        // language.
        final SimpleDateFormat in = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        final SimpleDateFormat date = new SimpleDateFormat("yy/MM/dd", Locale.US);
        final SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.US);
        forEach(xml, "File", new EntryHandler() {
            @Override
            public void onEntry(Map<String, String> attributes) {
                MediaFile file = new MediaFile();
                file.name = attributes.get("name");
                file.fileName = file.name;
                file.folderPath = attributes.get("path");
                // Bytes to MB: 52428800 / 1024 / 1024 = 50.0, shown as "50.00MB". A missing or
                // non-numeric size throws, which ends the walk in forEach; files already added are
                // kept.
                file.size = Long.parseLong(attributes.get("size")) / 1024f / 1024f;
                file.format = String.format(Locale.US, "%.2fMB", file.size);
                // An unreadable time leaves date and time unset, but the file is still listed.
                try {
                    Date d = in.parse(attributes.get("time"));
                    file.date = date.format(d);
                    file.time = time.format(d);
                } catch (ParseException e) {
                    AppLog.error("parseList time:" + attributes.get("time"));
                }
                // Locale.US keeps the extension test independent of the device language.
                String upper = file.name.toUpperCase(Locale.US);
                boolean photo = upper.endsWith(".JPG") || upper.endsWith(".JPEG");
                ArrayList<MediaFile> list = photo ? photos : videos;
                // flag is 1 for photos, 0 for videos.
                file.flag = photo ? 1 : 0;
                // Numbered within its own list, so photos and videos each start at 0.
                file.position = list.size();
                list.add(file);
            }
        });
        // Both lists are set even when empty, or when broken XML cut them short.
        result.setFiles(videos);
        result.setThumbnails(photos);
        return result;
    }

    /** Stores the current value of each setting in the camera state. */
    public static void parseSettings(String xml) {
        forEach(xml, "Setting", new EntryHandler() {
            @Override
            public void onEntry(Map<String, String> attributes) {
                // cmd and value must be integers. A bad entry ends the walk, and the settings
                // before it stay stored.
                CCKit.getInstance().getCameraState().setCurrent(Integer.parseInt(attributes.get("cmd")),
                        Integer.parseInt(attributes.get("value")));
            }
        });
    }

    /** Free bytes on the card, -1 when the reply has none. */
    public static long parseStorageInfo(String xml) {
        String value = CameraResponseParser.parseResponse(xml).getValue();
        // Whitespace around the number is trimmed. A value that is not a number throws
        // NumberFormatException to the caller.
        return value == null ? -1 : Long.parseLong(value.trim());
    }

    /** Stores each setting's options in the camera state. */
    public static void parseDeviceCapabilities(String xml) {
        // Insertion order: commands are stored in the order they first appear, and each one's
        // options keep reply order.
        final Map<Integer, ArrayList<CameraSetting>> options = new LinkedHashMap<>();
        forEach(xml, "Option", new EntryHandler() {
            @Override
            public void onEntry(Map<String, String> attributes) {
                int cmd = Integer.parseInt(attributes.get("cmd"));
                if (!options.containsKey(cmd)) {
                    options.put(cmd, new ArrayList<CameraSetting>());
                }
                CameraSetting setting = new CameraSetting();
                setting.setNumber(attributes.get("number"));
                setting.setName(attributes.get("name"));
                // Only a missing value falls back to name; an explicit empty value="" is kept.
                setting.setValue(attributes.containsKey("value") ? attributes.get("value") : attributes.get("name"));
                options.get(cmd).add(setting);
            }
        });
        // Stored only after the walk ends. A command with no Option entries is not touched.
        for (Map.Entry<Integer, ArrayList<CameraSetting>> e : options.entrySet()) {
            CCKit.getInstance().getCameraState().setOptions(e.getKey(), e.getValue());
        }
    }

    private interface EntryHandler {
        void onEntry(Map<String, String> attributes);
    }

    /** Hands the attributes of every element named tag to the handler; stops quietly at bad XML. */
    private static void forEach(String xml, String tag, EntryHandler handler) {
        // A null reply hands over no entries.
        if (xml == null) {
            return;
        }
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Matches the element name at any depth. Only attributes are read; text inside the
                // element is ignored.
                if (event == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
                    Map<String, String> attributes = new LinkedHashMap<>();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    handler.onEntry(attributes);
                }
            }
        } catch (Exception e) {
            AppLog.error("ResponseParser " + tag + ": " + e.getMessage());
        }
    }
}
