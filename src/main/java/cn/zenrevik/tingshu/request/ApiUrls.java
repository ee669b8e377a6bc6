/*
 * Builds the URLs and request configurations sent to the app's servers. Image, resource, IP-domain
 * and format-conversion URLs come back as plain strings. Detail, list, category and search
 * requests go through buildRequest, which pairs a relative path with the full service URL and
 * cache settings; the relative path later serves as the cache key. Queries for the api endpoint
 * are first encrypted with signKey and then encoded by encodeQuery. Device, version and channel
 * parameters are built once by commonQueryParams and kept in a static field.
 */
package cn.zenrevik.tingshu.request;

import cn.zenrevik.tingshu.bean.BookCategory;
import cn.zenrevik.tingshu.util.AppInfo;
import cn.zenrevik.tingshu.util.CipherUtil;
import cn.zenrevik.tingshu.util.EncodeUtil;
import cn.zenrevik.tingshu.util.StringUtil;
import cn.zenrevik.tingshu.util.TipUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApiUrls {
	/**
	 * Key bytes used by encodeQuery, taken in the platform default charset; its length is
	 * precomputed once for each encryption call.
	 */
	private static final byte[] signKey = "SIGN_KEY_PLACEHOLDER".getBytes();
	private static final int signKeyLength = signKey.length;
	/**
	 * Stays null until commonQueryParams first runs, then is reused by later calls.
	 */
	private static String commonParams;

	public static String buildIpDomainUrl() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(TipUtil.getQueryPrefix());
		buffer.append("&type=ipdomain");
		
		// The entire query, including the type parameter, is encrypted and encoded before it is
		// appended after q=.
		String url = new StringBuilder("http://api.example/mobi.s?f=app&q=")
			.append(encodeQuery(buffer.toString())).toString();
		return url;
	}

	public static String buildImageUrl(int bookId, String bookPic) {
		// Images are spread over folders by the last two digits of the id: bookId 12345 gives
		// folder 45, so the URL is .../img/45/<name>.jpg. Java's % keeps the sign, so a negative
		// id gives a negative folder.
		int subFolder = bookId % 100;
		StringBuffer buffer = new StringBuffer();
		buffer.append("http://cdn.example/tingshu/img/");
		buffer.append(subFolder).append("/");
		
		// With no picture name the id itself becomes the file name, e.g. .../img/45/12345.jpg.
		if (StringUtil.isEmpty(bookPic)) {
			buffer.append(bookId);
		} else {
			buffer.append(bookPic);
		}
		buffer.append(".jpg");
		return buffer.toString();
	}

	public static String buildResourceUrl(int bookId, String resKey) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("http://cdn.example/tingshu/res/");
		byte[] data = String.valueOf(bookId).getBytes();
		if (data == null) {
			return null;
		}

		StringBuilder fn = new StringBuilder("RES_KEY_PLACEHOLDER");
		// The decimal digits of the id are encoded with the fixed key string, and the encoded text
		// becomes the path segment placed before resKey.
		byte[] newData = EncodeUtil.encode(data, data.length, fn.toString());
		fn = new StringBuilder(new String(newData));
		buffer.append(fn).append("/");
		fn = new StringBuilder(resKey);
		buffer.append(fn);
		return buffer.toString();
	}

	public static RequestConfig buildDetailRequest(int bookId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("getlist.php?act=detail&id=").append(bookId);
		// Details are cached for 365*24*60*60 = 31,536,000 seconds with cache type 1.
		return buildRequest(buffer.toString(), 365* 24 * 60 * 60, 1);
	}

	public static RequestConfig buildListRequest(BookCategory category) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("getlist.php?act=");
		// Each category maps to a short act code; a category not listed leaves act empty.
		switch (category) {
			case HOT:
				buffer.append("hot");
				break;
			case LATEST:
				buffer.append("new");
				break;
			case DLOAD_WEEK:
				buffer.append("rdlw");
				break;
			case DLOAD_MONTH:
				buffer.append("rdlm");
				break;
			case PLAY_WEEK:
				buffer.append("rplw");
				break;
			case PLAY_MONTH:
				buffer.append("rplm");
				break;
			case PRIVATE_REC:
				buffer.append("rcmd");
				break;
			case EDITOR_REC:
				buffer.append("erl");
				break;
			default:
				break;
		}
		buffer.append("&uid=").append(AppInfo.DEVICE_ID);

		// Lists are cached for 60 seconds with cache type 10; what the type means is left to
		// DataCache.
		return buildRequest(buffer.toString(), 60, 10);
	}

	public static RequestConfig buildCatListRequest(int catId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("getlist.php?act=catlist&id=").append(catId);
		return buildRequest(buffer.toString(), 60, 10);
	}

	public static RequestConfig buildCategoryRequest(int parentId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("getlist.php?act=cat&id=").append(parentId);
		return buildRequest(buffer.toString(), 60, 10);
	}

	public static String buildConvertUrl(int bookId, String ext, String bitrate) {
		// The common parameters begin with "&uid=", so the encrypted query starts with '&'.
		StringBuffer buffer = new StringBuffer(commonQueryParams());
		buffer.append("&type=convert_url2");
		buffer.append("&br=").append(bitrate);
		buffer.append("&format=").append(ext);
		buffer.append("&rid=").append(bookId);

		String url = new StringBuilder("http://api.example/mobi.s?f=app&q=")
			.append(encodeQuery(buffer.toString())).toString();
		return url;
	}

	public static RequestConfig buildSearchRequest(String keyword) throws UnsupportedEncodingException {
		if (StringUtil.isEmpty(keyword)) {
			return null;
		}

		StringBuffer buffer = new StringBuffer();
		// The keyword is URL-encoded as UTF-8, so a space becomes '+' and non-ASCII text becomes
		// %XX bytes.
		String q = URLEncoder.encode(keyword, "UTF-8");
		buffer.append("search.php?act=q&q=").append(q);
		// Search results use 0 cache seconds and cache type 0.
		return buildRequest(buffer.toString(), 0, 0);
	}

	private static String commonQueryParams() {
		// An empty value is treated like null and rebuilt from the current AppInfo fields.
		if (StringUtil.isEmpty(commonParams)) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("&uid=").append(AppInfo.DEVICE_ID);
			buffer.append("&v=").append(AppInfo.VERSION_NAME);
			buffer.append("&ch=").append(AppInfo.UMENG_CHANNEL_STR);

			commonParams = buffer.toString();
		}
		return commonParams;
	}

	private static String passThrough(String url) {
		return url;
	}

	private static String buildServiceUrl(String path) {
		return "http://service.example/service/" + path;
	}

	/**
	 * The relative path is stored as url, which is the cache and signature key. requestUrl holds
	 * the full service URL, which CachedHttpRequest may later extend with a signature.
	 */
	private static RequestConfig buildRequest(String url, int cacheInterval, int cacheType) {
		RequestConfig request = new RequestConfig();
		request.setUrl(passThrough(url));
		request.setCacheSeconds(cacheInterval);
		request.setCacheType(cacheType);
		request.setRequestUrl(buildServiceUrl(url));
		return request;
	}

	/**
	 * Encryption with signKey runs first, then EncodeUtil turns the result into text; both byte
	 * conversions use the default charset.
	 */
	public static String encodeQuery(String url) {
		byte[] data = url.getBytes();
		byte[] newData = CipherUtil.encrypt(data, data.length, signKey, signKeyLength);
		return new String(EncodeUtil.encode(newData, newData.length));
	}
}
