/*
 * Error hook passed by PushSubscriber.fetchLatest; it holds its owner and takes no action on
 * error, so a failed fetch produces no notification.
 */
package cn.zenrevik.tingshu.pushservice;

import cn.zenrevik.tingshu.tag.CodedText;

class ErrorCallback implements cn.zenrevik.tingshu.request.ErrorCallback {
    final PushSubscriber owner;

    ErrorCallback(PushSubscriber owner) {
        this.owner = owner;
    }

    @Override
    public void onError(CodedText code) {
    }
}
