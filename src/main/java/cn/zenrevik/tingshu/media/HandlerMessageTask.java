package cn.zenrevik.tingshu.media;

import android.os.Message;

import cn.zenrevik.tingshu.message.BaseController;
import cn.zenrevik.tingshu.observer.PlayerObserver;

class HandlerMessageTask extends BaseController {

    final PlayerHandler handler;
    
    private final Message message;
    
    HandlerMessageTask(final PlayerHandler handler, final Message msg) {
        this.handler = handler;
        this.message = msg;
    }
    
    /**
     * The duration is read when call() runs, not when the message was posted. observer must be a
     * PlayerObserver or the cast throws.
     */
    @Override
    public void call() {
        ((PlayerObserver) observer).onPlayerMessage(handler.player.getDuration(), message.what);
    }

}
