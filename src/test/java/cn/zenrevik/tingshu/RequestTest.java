/*
 * Checks the request layer against a local test server. Each list category, a category page, the
 * category list and search are fetched and parsed into book ids or category items. fetch sends one
 * request through the cache-first path, with callbacks that record in order whether each answer
 * came from the cache, the network or an error, and keep each payload. Other tests check the
 * signature and 304 on repeat requests, cache-only answers, error titles, and that expiries
 * survive a restart only after a save.
 */
package cn.zenrevik.tingshu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.tingshu.bean.BookCategory;
import cn.zenrevik.tingshu.bean.BookInfo;
import cn.zenrevik.tingshu.bean.RankItem;
import cn.zenrevik.tingshu.cache.DataCache;
import cn.zenrevik.tingshu.parser.BookSource;
import cn.zenrevik.tingshu.parser.CategoryParser;
import cn.zenrevik.tingshu.parser.JsonListParser;
import cn.zenrevik.tingshu.request.ApiUrls;
import cn.zenrevik.tingshu.request.RequestConfig;
import cn.zenrevik.tingshu.request.RequestFactory;

/** Book lists, categories and search through the cached request. */
public class RequestTest extends AppCase {
	/**
	 * Source of each answer, in arrival order: "cache", "network", or "error:" plus the error's
	 * title.
	 */
	private final List<String> answers = new ArrayList<String>();
	/**
	 * Payloads of the cache and network answers, in the same order as their entries in answers.
	 */
	private final List<Object> data = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		startServer();
	}

	/** Enqueues the request and runs until the network answer or the error has come. */
	private void fetch(RequestConfig request, boolean cacheFirst) {
		// Both lists are cleared so each call's assertions see only this request's answers.
		answers.clear();
		data.clear();
		RequestFactory.createRequest().enqueueCacheFirst(request, o -> {
			answers.add("cache");
			data.add(o);
		}, cacheFirst, o -> {
			answers.add("network");
			data.add(o);
		}, e -> answers.add("error:" + e.title));
		// Server request count, read right after enqueueing. Under cacheFirst, a cache answer
		// counts as final only if no new request has reached the server.
		int served = server.requests().size();
		// A cache answer without cacheFirst keeps the wait going until the network or error answer
		// arrives.
		assertTrue(Host.idleUntil(() -> !answers.isEmpty() && (!answers.get(answers.size() - 1).equals("cache")
				|| cacheFirst && server.requests().size() == served), 5000));
		// Idles another 300 ms on a condition that never holds, so late answers land before the
		// caller checks the lists.
		Host.idleUntil(() -> false, 300);
	}

	/**
	 * Parses album_list from the newest payload and returns each book's tableId in list order.
	 */
	private List<Integer> books() {
		List<Integer> ids = new ArrayList<Integer>();
		for (Object book : JsonListParser.parseList((JSONObject) data.get(data.size() - 1), "album_list", BookSource.Network)) {
			ids.add(((BookInfo) book).tableId);
		}
		return ids;
	}

	@Test
	public void fetchesEachListCategoriesAndSearch() throws Exception {
		List<String> lists = new ArrayList<String>();
		// The expected string fixes both the enum's order and the ids the server serves for each
		// category.
		for (BookCategory category : BookCategory.values()) {
			fetch(ApiUrls.buildListRequest(category), false);
			lists.add(category + "=" + books());
		}
		assertEquals("[HOT=[101, 102, 103], LATEST=[103, 102, 101], DLOAD_WEEK=[102, 101], DLOAD_MONTH=[101, 102], "
				+ "PLAY_WEEK=[101], PLAY_MONTH=[102], PRIVATE_REC=[103], EDITOR_REC=[101, 103]]", lists.toString());
		fetch(ApiUrls.buildCatListRequest(2), false);
		assertEquals("[101]", books().toString());
		fetch(ApiUrls.buildCategoryRequest(0), false);
		List categories = JsonListParser.parseList((JSONObject) data.get(0), "category", CategoryParser.getInstance());
		assertEquals("古典名著", ((RankItem) categories.get(0)).name);
		assertTrue(((RankItem) categories.get(0)).isFinished());
		assertFalse(((RankItem) categories.get(1)).isFinished());
		fetch(ApiUrls.buildSearchRequest("吴承恩"), false);
		assertEquals("[102]", books().toString());
		assertNull(ApiUrls.buildSearchRequest(""));
	}

	@Test
	public void answersFromTheCacheFirstAndSendsTheSavedSignature() throws Exception {
		RequestConfig hot = ApiUrls.buildListRequest(BookCategory.HOT);
		fetch(hot, false);
		// The first fetch has no cache, so only the network answers. The second gets the cached
		// body first, then a 304 from the network for a request carrying sig.
		assertEquals("[network]", answers.toString());
		fetch(ApiUrls.buildListRequest(BookCategory.HOT), false);
		assertEquals("[cache, network]", answers.toString());
		String last = server.requests().get(server.requests().size() - 1);
		assertTrue(last, last.contains("&sig="));
		assertEquals(3, ((JSONObject) data.get(0)).getJSONArray("album_list").length());
		assertEquals(304, ((JSONObject) data.get(1)).getInt("code"));
		// the 304 is not cached: the cached list stays
		assertEquals(3, new JSONObject(DataCache.getInstance().getString("HTTP_CACHE", hot.getUrl()))
				.getJSONArray("album_list").length());

		// unexpired with cacheFirst: the cache alone answers
		int served = server.requests().size();
		fetch(ApiUrls.buildListRequest(BookCategory.HOT), true);
		assertEquals("[cache]", answers.toString());
		// Served was read before this fetch, so an unchanged count proves no request was sent.
		assertEquals(served, server.requests().size());
		// search is cached for 0 seconds: expired at once, so fetched again
		fetch(ApiUrls.buildSearchRequest("西游"), true);
		fetch(ApiUrls.buildSearchRequest("西游"), true);
		assertEquals("[cache, network]", answers.toString());
	}

	@Test
	public void reportsABadBodyAndKeepsExpiriesOnlyWhenSaved() throws Exception {
		RequestConfig picture = new RequestConfig();
		picture.setUrl("cover");
		// A picture body that can't be parsed gives the parse-error title; a missing detail id
		// gives the HTTP 404 title.
		picture.setRequestUrl("http://cdn.example/tingshu/img/1/101.jpg");
		fetch(picture, false);
		assertEquals("[error:数据解析错误]", answers.toString());
		fetch(ApiUrls.buildDetailRequest(999), false);
		assertEquals("[error:HTTP 404]", answers.toString());

		RequestConfig detail = ApiUrls.buildDetailRequest(101);
		fetch(detail, false);
		// Only detail 101's expiry is saved. Detail 102 is fetched after the save, so after the
		// restart 102's entry counts as expired and 101's does not.
		DataCache.getInstance().save();
		RequestConfig unsaved = ApiUrls.buildDetailRequest(102);
		fetch(unsaved, false);
		TestApp.restart();
		assertFalse(DataCache.getInstance().isExpired("HTTP_CACHE", detail.getUrl()));
		assertTrue(DataCache.getInstance().isExpired("HTTP_CACHE", unsaved.getUrl()));
	}
}
