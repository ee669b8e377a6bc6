package cn.zenrevik.tingshu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.zenrevik.tingshu.bean.DownloadBean;
import cn.zenrevik.tingshu.download.DownloadManager;
import cn.zenrevik.tingshu.download.DownloadMode;
import cn.zenrevik.tingshu.download.DownloadState;
import cn.zenrevik.tingshu.download.DownloadWorker;
import cn.zenrevik.tingshu.request.ApiUrls;
import cn.zenrevik.tingshu.request.RequestFactory;
import cn.zenrevik.tingshu.tag.CodedText;
import cn.zenrevik.tingshu.tag.HttpClient;
import cn.zenrevik.tingshu.util.HttpUtil;
import stub.StandInServer;

/** Each kind of request, made through the app's own classes, gets the answer computed from the stand-in's data. */
public class StandInServerTest extends AppCase {

	@Test
	public void answersEachKindOfRequestFromItsData() throws Exception {
		startServer();
		Host.mountStorage();

		// the book service, through CachedHttpRequest
		final Object[] detail = new Object[1];
		RequestFactory.createRequest().enqueueCacheFirst(ApiUrls.buildDetailRequest(102), null, false,
				o -> detail[0] = o, e -> detail[0] = e.title);
		assertTrue(Host.idleUntil(() -> detail[0] != null, 5000));
		JSONArray chapters = ((JSONObject) detail[0]).getJSONArray("Chapters");
		assertEquals(3, chapters.length());
		assertEquals("第2回 悟彻菩提真妙理", chapters.getJSONObject(1).getString("name"));

		// the API's convert_url2, through HttpClient, for the rid carried in the encoded q
		CodedText convert = new HttpClient().get(ApiUrls.buildConvertUrl(10203, "aac", "48k"));
		assertEquals(Arrays.asList("url=http://cdn.example/tingshu/res/" + StandInServer.folder(102) + "/xy03.aac",
				"format=aac"), Arrays.asList(convert.decodeUtf8().split("\r\n")).subList(0, 2));

		// a Range read of the CDN, through DownloadWorker resuming a partial file
		long length = StandInServer.audioLength(14);
		DownloadBean bean = new DownloadBean();
		bean.tableId = 101;
		bean.rid = 10102;
		bean.name = "02";
		bean.fileName = "02.mp3";
		bean.loader = DownloadMode.Download;
		bean.status = DownloadState.WAITING;
		bean.fileLength = length;
		bean.downloadedLength = 1000;
		File partial = new File(DownloadManager.getInstance().getTempFilePath(10102, "mp3"));
		try (FileOutputStream out = new FileOutputStream(partial)) {
			out.write(new byte[1000]);
		}
		DownloadWorker worker = new DownloadWorker(bean, null);
		worker.start();
		assertTrue(Host.idleUntil(() -> worker.getState() == DownloadState.COMPELETED, 10000));
		byte[] file = Files.readAllBytes(new File(bean.tempPath).toPath());
		byte[] expected = new byte[(int) length];
		for (int i = 1000; i < length; i++) {
			expected[i] = StandInServer.audioByte(10102, i);
		}
		assertArrayEquals(expected, file);

		// the stats server, through HttpUtil.postForm
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("act", "play"));
		assertTrue(HttpUtil.postForm("http://stats.example/log/log.php", form));
		assertEquals("/log/log.php", server.posts().get(0).path);
		assertEquals("play", server.posts().get(0).fields.get("act"));
	}
}
