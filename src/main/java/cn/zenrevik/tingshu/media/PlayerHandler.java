/*
 * Wraps each message it receives in a HandlerMessageTask and dispatches it on the EventBus as
 * OBSERVER_PLAYER, on the thread whose Looper the handler was bound to.
 */
package cn.zenrevik.tingshu.media;

import android.os.Handler;
import android.os.Message;

import cn.zenrevik.tingshu.event.EventBus;
import cn.zenrevik.tingshu.event.EventType;

/**
 * 播放器消息处理
 * 
 */
class PlayerHandler extends Handler {

    final TingshuPlayer player;
    
    PlayerHandler(final TingshuPlayer player) {
        this.player = player;
    }
    
    public void handleMessage(Message msg) {
        EventBus.getInstance().dispatch(EventType.OBSERVER_PLAYER, new HandlerMessageTask(this, msg));
    }
}
