/*
 * Result callback for fetchLatest; the fetched list goes to pickRandomAlbum with the service
 * handler, as in SubscribeCallback.
 */
package cn.zenrevik.tingshu.pushservice;

import android.os.Handler;

import cn.zenrevik.tingshu.request.ResultCallback;

import org.json.JSONObject;

class SubscribeListener implements ResultCallback {
    final PushSubscriber owner;
    private final Handler handler;

    SubscribeListener(PushSubscriber owner, Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void onResult(Object object) {
        // The cast expects a JSONObject; another type throws ClassCastException.
        handleJson((JSONObject) object);
    }

    public void handleJson(JSONObject jsonObject) {
        owner.pickRandomAlbum(jsonObject, handler);
    }
}
