/*
 * Cache-hit callback for fetchLatest; it forwards the cached list to pickRandomAlbum with the
 * service handler.
 */
package cn.zenrevik.tingshu.pushservice;

import android.os.Handler;

import cn.zenrevik.tingshu.request.CacheCallback;

import org.json.JSONObject;

class SubscribeCallback implements CacheCallback {
    final PushSubscriber owner;
    private final Handler handler;

    SubscribeCallback(PushSubscriber owner, Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void onCacheHit(Object object) {
        // The cached object is assumed to be a JSONObject; any other type throws
        // ClassCastException.
        handleJson((JSONObject) object);
    }

    public void handleJson(JSONObject jsonObject) {
        owner.pickRandomAlbum(jsonObject, handler);
    }
}
