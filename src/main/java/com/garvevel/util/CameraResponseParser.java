/*
 * Turns a camera's XML reply into a ParseResult by walking it with a pull parser and copying the
 * text of recognised elements into matching fields. Some elements also change shared state. SSID
 * and PASSPHRASE are written into the CCKit camera state, and MovieLiveViewLink replaces the
 * static StoragePaths.liveStreamUrl. An XML or IO error stops the walk and is only printed, so the
 * result holds whatever fields were read before the error.
 */
package com.garvevel.util;

import com.garvevel.cckit.CCKit;
import com.garvevel.cckit.StoragePaths;
import com.garvevel.model.ParseResult;
import com.yanzhenjie.nohttp.tools.IOUtils;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CameraResponseParser
{
    public static ParseResult parseResponse(String result) {
        ParseResult parseResult = new ParseResult();
        StringReader reader = null;
        try {
            reader = new StringReader(result);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace awareness makes getName return the local name, so a prefixed tag still
            // matches the plain names checked below.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(reader);
            int eventType = parser.getEventType();
            String currentTag = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    currentTag = parser.getName();
                    break;
                // currentTag holds the most recently opened element and is cleared at each end
                // tag. Whitespace text between a closing tag and the next opening tag is therefore
                // ignored rather than stored.
                case XmlPullParser.END_TAG:
                    currentTag = null;
                    break;
                case XmlPullParser.TEXT:
                    if (currentTag != null) {
                        AppLog.logWithTag("XmlPullParser", "currentTag:" + currentTag + ", TEXT:" + parser.getText());
                        // Each match overwrites its field, so if a tag appears more than once, the
                        // last occurrence wins.
                        if (currentTag.equals("Cmd")) {
                            parseResult.cmd = parser.getText();
                        } else if (currentTag.equals("Status")) {
                            parseResult.status = parser.getText();
                        } else if (currentTag.equals("String")) {
                            parseResult.strValue = parser.getText();
                        } else if (currentTag.equals("Value")) {
                            parseResult.value = parser.getText();
                        } else if (currentTag.equals("SN")) {
                            parseResult.setSn(parser.getText());
                        } else if (currentTag.equals("MacAddr")) {
                            parseResult.setMacAddr(parser.getText());
                        } else if (currentTag.equals("SSID")) {
                            parseResult.setSsid(parser.getText());
                            // SSID is also copied into the shared camera state, so parsing any
                            // reply that contains it changes that state as a side effect.
                            CCKit.getInstance().getCameraState().setSsid(parser.getText());
                        } else if (currentTag.equals("PASSPHRASE")) {
                            parseResult.setPassPhrase(parser.getText());
                            // PASSPHRASE is mirrored into the shared camera state in the same way
                            // as SSID.
                            CCKit.getInstance().getCameraState().setPassphrase(parser.getText());
                        } else if (currentTag.equals("MovieLiveViewLink")) {
                            // The live-view link is stored only in the static StoragePaths field,
                            // not in parseResult.
                            StoragePaths.liveStreamUrl = parser.getText();
                        } else if (currentTag.equals("data0") || currentTag.equals("data1")
                                || currentTag.equals("data2") || currentTag.equals("data3")) {
                            // data0 to data3 all land in the same field, so when several are
                            // present, only the last one parsed is kept.
                            parseResult.data = parser.getText();
                        }
                    }
                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // The parse ends here, but fields already set remain in the returned result.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(reader);
        }
        return parseResult;
    }
}
