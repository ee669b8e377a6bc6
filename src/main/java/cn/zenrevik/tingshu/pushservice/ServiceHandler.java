/*
 * Turns the outcome of the latest-list fetch into a MessageService notification, on the thread
 * that created the service.
 */
package cn.zenrevik.tingshu.pushservice;

import android.os.Handler;
import android.os.Message;

class ServiceHandler extends Handler {
    final MessageService service;

    ServiceHandler(MessageService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        // This is the code pickRandomAlbum sends after storing a selection, so getSelected is set
        // when it arrives.
        if (msg.what == 134217731) {
            service.showNotification(true,
                    service.subscriber.getSelected(), "【"
                            + service.subscriber.getSelected().title
                            + "】精彩内容马上收听！");
        } else {
            service.showNotification(false, null, "声阅有新书更新啦~");
        }
    }
}
