/*
 * Fetches an IP/domain setting through the api URL from ApiUrls.buildIpDomainUrl. The fetch
 * happens only when TipUtil reports it enabled at a level above 10 and the network is connected.
 * The reply is read as GBK text, one key=value pair per line, and parsed into a SettingItem.
 */
package cn.zenrevik.tingshu.request;

import cn.zenrevik.tingshu.bean.SettingItem;
import cn.zenrevik.tingshu.tag.HttpClient;
import cn.zenrevik.tingshu.util.NetworkStateUtil;
import cn.zenrevik.tingshu.util.TipUtil;

import java.io.UnsupportedEncodingException;

public class IpDomainFetcher {
	
	private SettingItem parseIpDomain(byte[] result) {
		SettingItem item = null;
		if (result == null || result.length == 0) {
			return null;
		}
		String content = null;
		try {
			content = new String(result, "gbk");
		} catch (UnsupportedEncodingException e) {
			return item;
		}

		// Lines are split on LF or CRLF; a reply with fewer than three lines returns null.
		String[] lines = content.split("\\n|\\r\\n");
		if (lines.length < 3) {
			return item;
		}

		item = new SettingItem();
		for (int i = 0; i < lines.length; i++) {
			// For example, RESULT=0 disables the item, any other number enables it, and an
			// unparsable value also enables it.
			if (lines[i].startsWith("RESULT=")) {
				try {
					int r = Integer.parseInt(lines[i].substring("RESULT=".length()));
					item.enabled = (r != 0);
				} catch (NumberFormatException e) {
					item.enabled = true;
				}
			} else if (lines[i].startsWith("IP=")) {
				// IP fills key and DOMAIN fills value; with repeated lines the last one wins.
				item.key = lines[i].substring("IP=".length());
			}
			if (lines[i].startsWith("DOMAIN=")) {
				item.value = lines[i].substring("DOMAIN=".length());
			}
		}

		return item;
	}

	/* 可能返回null */
	public final SettingItem fetchIpDomain() {
		// Null is returned when the preconditions fail, the fetch returns null, or parsing fails.
		SettingItem ipDomain = null;
		if (TipUtil.isEnabled() && TipUtil.getLevel() > 10 && NetworkStateUtil.isConnected()) {
			String url = ApiUrls.buildIpDomainUrl();
			byte[] result = new HttpClient().fetchBytes(url);
			if (result != null) {
				ipDomain = parseIpDomain(result);
			}
		}
		return ipDomain;
	}
}
