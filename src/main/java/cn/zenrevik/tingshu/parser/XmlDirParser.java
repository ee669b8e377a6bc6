/*
 * Reads dir elements from a UTF-8 XML stream and builds one BookInfo per element, each with the
 * same fixed author label. It walks the pull parser's events: a dir start tag fills a new BookInfo
 * from its attributes, and the matching end tag appends it to the result.
 */
package cn.zenrevik.tingshu.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import cn.zenrevik.tingshu.bean.BookInfo;

public class XmlDirParser
{
	public static List parse(InputStream in) throws IOException, XmlPullParserException
	{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		return parse(parser);
	}

	private static List parse(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		List list = new ArrayList();
		BookInfo item = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
			case XmlPullParser.START_TAG:
				if ("dir".equals(parser.getName()))
				{
					final BookInfo bookInfo = new BookInfo();
					// id, musiccnt and type must be integer attributes; a missing or non-numeric
					// one makes Integer.parseInt throw NumberFormatException, which aborts the
					// whole parse instead of skipping the entry. The path attribute is stored in
					// description.
					bookInfo.tableId = Integer.parseInt(parser.getAttributeValue(null, "id"));
					bookInfo.title = parser.getAttributeValue(null, "title");
					bookInfo.description = parser.getAttributeValue(null, "path");
					bookInfo.count = Integer.parseInt(parser.getAttributeValue(null, "musiccnt"));
					bookInfo.type = Integer.parseInt(parser.getAttributeValue(null, "type"));
					bookInfo.author = "本地资源";
					item = bookInfo;
				}
				
				break;

			case XmlPullParser.END_TAG:
				// Books are added at the closing tag, not the opening one, so each appears after
				// all of its start-tag attributes have been read.
				if ("dir".equals(parser.getName()) && item != null)
				{
					list.add(item);
				}
				break;
			}
			eventType = parser.next();
		}

		return list;
	}
}
