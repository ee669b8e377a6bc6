/*
 * Finds a book to push by two paths. pickNextItem merges shelf books and repository books into
 * localItems, posts their table ids to the subscribe server, parses the returned id and count
 * pairs into children, and returns the first local book whose server count is higher. fetchLatest
 * instead enqueues a cache-first request for the latest list; its callbacks call pickRandomAlbum,
 * which stores one of the first three albums in selected and messages the handler, which reads it
 * back through getSelected. localItems and children are replaced on each pickNextItem call, and
 * findUpdatedItem relies on requestSubscribe having filled both.
 */
package cn.zenrevik.tingshu.pushservice;

import android.os.Handler;

import cn.zenrevik.tingshu.data.BookRepository;
import cn.zenrevik.tingshu.data.RecentStore;
import cn.zenrevik.tingshu.bean.BookCategory;
import cn.zenrevik.tingshu.bean.BookInfo;
import cn.zenrevik.tingshu.parser.JsonListParser;
import cn.zenrevik.tingshu.parser.BookSource;
import cn.zenrevik.tingshu.request.ApiUrls;
import cn.zenrevik.tingshu.request.RequestConfig;
import cn.zenrevik.tingshu.request.RequestFactory;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushSubscriber {
    /**
     * Bound for Random.nextInt, so the drawn index is 0, 1 or 2.
     */
    private final int randomRange = 3;
    private List localItems;
    private List children;
    private BookInfo selected;
    private final String subscribeUrl = "http://subscribe.audiobooks.example/res.subscribe";

    /**
     * Builds the subscription query string for the given books.
     */
    private static String buildQuery(List _itemList) {
        StringBuffer penddingQuery = new StringBuffer();
        penddingQuery.append("op=query&client=tingshu").append(
                "&encoding=" + "utf-8").append("&content=");
        // Each book adds one segment; a single book with tableId 5 yields
        // ...&content=(type:playlist,id:5, and an empty list ends right after content=.
        for (int i = 0; i < _itemList.size(); i++) {
            penddingQuery.append("(type:playlist,id:"
                    + ((BookInfo) _itemList.get(i)).tableId);
        }
        return penddingQuery.toString();
    }

    /**
     * Picks a random album among the first three of the list and notifies the handler.
     */
    final void pickRandomAlbum(JSONObject jsonItem, Handler _handler) {
        List items = JsonListParser.parseList(jsonItem, "album_list",
                BookSource.Network);
        int random = new Random().nextInt(randomRange);
        // A short list can miss the draw: with two albums and index 2 nothing is selected and no
        // message is sent, so that run shows no notification.
        if (items != null && items.size() > random) {
            selected = (BookInfo) items.get(random);
            _handler.sendMessage(_handler
                    .obtainMessage(134217731));
        }
    }

    /**
     * Parses the subscription response into a list of BookInfo.
     */
    private List parseChildren(String _json) {
        // Reset before parsing; on a JSONException the entries read so far are kept and returned.
        children = new ArrayList();
        JSONObject jsonItem;
        try {
            jsonItem = new JSONObject(_json);
            JSONArray jsonArray = jsonItem.getJSONArray("child");
            int jsonLength = jsonArray.length();

            for (int i = 0; i < jsonLength; i++) {
                JSONObject jsonChild = jsonArray.getJSONObject(i);
                BookInfo book = new BookInfo();
                // Ids and counts arrive as JSON strings and are converted with Integer.parseInt.
                book.tableId = Integer.parseInt(jsonChild.getString("id"));
                book.count = Integer.parseInt(jsonChild.getString("count"));
                children.add(book);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return children;
    }

    /**
     * Returns the first local item whose count on the server is higher.
     */
    private BookInfo findUpdatedItem() {
        // Server order wins: the outer loop walks the response, and a match needs an equal tableId
        // and a strictly higher server count. Example: local id 5 with count 10 against server id
        // 5 with count 12 returns the local book, while equal counts return nothing.
        for (int subs = 0; subs < children.size(); subs++) {
            for (int locl = 0; locl < localItems.size(); locl++) {
                if (((BookInfo) children.get(subs)).tableId == ((BookInfo) localItems
                        .get(locl)).tableId
                        && ((BookInfo) children.get(subs)).count > ((BookInfo) localItems
                                .get(locl)).count) {
                    return (BookInfo) localItems.get(locl);
                }
            }
        }
        return null;
    }

    /**
     * Get selected item
     */
    public final BookInfo getSelected() {
        return selected;
    }

    /**
     * Fetches the latest album list.
     */
    public final void fetchLatest(Handler _handler) {
        RequestConfig request = ApiUrls.buildListRequest(BookCategory.LATEST);
        // Cached or fresh, the JSON reaches pickRandomAlbum with the same handler; errors go to
        // ErrorCallback.
        RequestFactory.createRequest().enqueueCacheFirst(request,
                new SubscribeCallback(this, _handler), true,
                new SubscribeListener(this, _handler), new ErrorCallback(this));
    }

    /**
     * Posts the query to the subscription server and returns an updated local item, if any.
     */
    private BookInfo requestSubscribe(String _query) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(subscribeUrl);
            connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.connect();

            DataOutputStream dos = new DataOutputStream(connection
                    .getOutputStream());
            // The query is sent as the raw request body, encoded in the platform default charset.
            dos.write(_query.getBytes());
            dos.flush();
            dos.close();

            InputStreamReader isr = new InputStreamReader(connection
                    .getInputStream());
            BufferedReader br = new BufferedReader(isr);
            String json = "";
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                // Lines are joined without newline characters.
                json += line;
            }
            isr.close();
            connection.disconnect();
            parseChildren(json);
            return findUpdatedItem();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Disconnects on every path, including after the normal disconnect above.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * Collects the local books and asks the server which of them has updates.
     */
    public final BookInfo pickNextItem() {
        localItems = new ArrayList();
        List mBookShelf = RecentStore.getInstance().getBooks();
        List recentList = BookRepository.getInstance().getAllBooks();
        // Shelf books come first, then repository books; null sources are skipped and duplicates
        // are kept.
        if (mBookShelf != null) {
            for (int i = 0; i < mBookShelf.size(); i++) {
                localItems.add((BookInfo) mBookShelf.get(i));
            }
        }
        if (recentList != null) {
            for (int i = 0; i < recentList.size(); i++) {
                localItems.add((BookInfo) recentList.get(i));
            }
        }
        if (localItems == null) {
            return null;
        } else {
            // An empty list still builds a query and makes the request.
            String query = buildQuery(localItems);
            BookInfo toPush = requestSubscribe(query);
            return toPush;
        }
    }
}
