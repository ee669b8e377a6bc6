/*
 * Receives a failed or unparsable response, posted via ErrorCallbackPoster.
 */
package cn.zenrevik.tingshu.request;

import cn.zenrevik.tingshu.tag.CodedText;

public interface ErrorCallback {
	void onError(CodedText result);
}
