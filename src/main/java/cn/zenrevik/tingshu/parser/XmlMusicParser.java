/*
 * Reads music elements from a UTF-8 XML stream into SongInfo chapters of the given book. Each
 * music start tag becomes one SongInfo tied to the book through songId = info.tableId, with its
 * file location in localPath. After the document ends, local books are reordered by ChapterOrder's
 * comparator. info.type must be set before the call, since it decides both numbering and sorting.
 */
package cn.zenrevik.tingshu.parser;

import android.util.Xml;

import cn.zenrevik.tingshu.bean.BookInfo;
import cn.zenrevik.tingshu.bean.SongInfo;
import cn.zenrevik.tingshu.sort.ChapterOrder;
import cn.zenrevik.tingshu.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlMusicParser
{
	public static List parse(InputStream in, BookInfo info) throws IOException, XmlPullParserException
	{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		return parse(parser, info);
	}

	private static List parse(XmlPullParser parser, BookInfo info) throws IOException, XmlPullParserException
	{
		List list = new ArrayList();
		int eventType = parser.getEventType();

		// books of type 3 are sorted after parsing instead of numbered in file order
		boolean hasSort = info.type == BookInfo.LOCAL;
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
			case XmlPullParser.START_TAG:

				if ("music".equals(parser.getName()))
				{
					SongInfo item = new SongInfo();
					item.name = parser.getAttributeValue(null, "name");
					item.artist = parser.getAttributeValue(null, "artist");
					String duration = parser.getAttributeValue(null, "duration");
					// duration is optional, and a blank value leaves the field at its default; rid
					// has no such guard, so a missing or non-numeric rid throws
					// NumberFormatException and ends the parse.
					if (!StringUtil.isBlank(duration))
						item.duration = Integer.parseInt(duration);
					item.rid = Integer.parseInt(parser.getAttributeValue(null, "rid"));
					item.songId = info.tableId;
					item.localPath = parser.getAttributeValue(null, "path");
					// index holds the 1-based position in file order; for example, the third
					// music tag gets 3. Type 3 books leave it unset.
					if (!hasSort)
						item.index = list.size() + 1;
					list.add(item);
				}

				break;
			}
			eventType = parser.next();
		}

		// Sorting runs only after every tag is read, so for local books the final order comes from
		// ChapterOrder, not from the file.
		if (info.type == BookInfo.LOCAL && list != null)
		{
			Collections.sort(list, ChapterOrder.comparator());
		}
		return list;
	}
}
