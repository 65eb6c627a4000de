package com.garvevel.util;

import com.garvevel.cckit.CCKit;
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
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(reader);
            int eventType = parser.getEventType();
            String mCurrentTag = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    mCurrentTag = parser.getName();
                    break;
                case XmlPullParser.END_TAG:
                    mCurrentTag = null;
                    break;
                case XmlPullParser.TEXT:
                    if (mCurrentTag != null) {
                        AppLog.logWithTag("XmlPullParser", "mCurrentTag:" + mCurrentTag + ", TEXT:" + parser.getText());
                        if (mCurrentTag.equals("Cmd")) {
                            parseResult.cmd = parser.getText();
                        } else if (mCurrentTag.equals("Status")) {
                            parseResult.status = parser.getText();
                        } else if (mCurrentTag.equals("String")) {
                            parseResult.str = parser.getText();
                        } else if (mCurrentTag.equals("Value")) {
                            parseResult.value = parser.getText();
                        } else if (mCurrentTag.equals("SN")) {
                            parseResult.setSn(parser.getText());
                        } else if (mCurrentTag.equals("MacAddr")) {
                            parseResult.setMacAddr(parser.getText());
                        } else if (mCurrentTag.equals("SSID")) {
                            parseResult.setSsid(parser.getText());
                            CCKit.getInstance().getCameraState().setSsid(parser.getText());
                        } else if (mCurrentTag.equals("PASSPHRASE")) {
                            parseResult.setPassphrase(parser.getText());
                            CCKit.getInstance().getCameraState().setPassphrase(parser.getText());
                        } else if (mCurrentTag.equals("MovieLiveViewLink")) {
                            parseResult.setMovieLiveViewLink(parser.getText());
                        } else if (mCurrentTag.equals("data0")) {
                            parseResult.setData0(parser.getText());
                        } else if (mCurrentTag.equals("data1")) {
                            parseResult.setData1(parser.getText());
                        } else if (mCurrentTag.equals("data2")) {
                            parseResult.setData2(parser.getText());
                        } else if (mCurrentTag.equals("data3")) {
                            parseResult.setData3(parser.getText());
                        } else if (mCurrentTag.equals("FilePath")) {
                            parseResult.filePath = parser.getText();
                        } else if (mCurrentTag.equals("Process")) {
                            parseResult.process = parser.getText();
                        } else if (mCurrentTag.equals("Index")) {
                            parseResult.index = parser.getText();
                        } else if (mCurrentTag.equals("Exit")) {
                            parseResult.exit = parser.getText();
                        }
                    }
                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(reader);
        }
        return parseResult;
    }
}
