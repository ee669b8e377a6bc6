/*
 * Runnable that refreshes the IP authorization values in AppConstants. It uses a fresh fetch when
 * one comes back and otherwise falls back to the values last saved in Preferences. A successful
 * fetch is also saved, so a later failed fetch has something to read. The activity is asked to
 * post the phone number only after the constants are settled.
 */
package cn.zenrevik.tingshu.view;

import cn.zenrevik.tingshu.bean.SettingItem;
import cn.zenrevik.tingshu.request.IpDomainFetcher;
import cn.zenrevik.tingshu.util.AppConstants;
import cn.zenrevik.tingshu.util.Logger;
import cn.zenrevik.tingshu.util.Preferences;

class IpAuthorizeTask implements Runnable {
		
    final MainActivity activity;
		
    IpAuthorizeTask(MainActivity activity) {
	super();
	this.activity = activity;
    }
		
    @Override
    public void run() {
	// 获取IP授权信息，书库地址等
	try {
	    SettingItem ipdomain = new IpDomainFetcher().fetchIpDomain();
	    if(ipdomain != null){
		// Field mapping: enabled becomes the authorized flag, value the domain and key the client
		// IP; the saved keys below follow the same mapping.
		AppConstants.IP_AUTHORIZED = ipdomain.enabled;
		AppConstants.IP_DOMAIN = ipdomain.value;
		AppConstants.IP_CLIENT_IP = ipdomain.key;
		// 保存数据
		Preferences.putBoolean("sp_ip_authorized", ipdomain.enabled);
		Preferences.putString("sp_ip_domain", ipdomain.value);
		Preferences.putString("sp_ip_client_ip", ipdomain.key);
		
	    } else{
		// 避免获取不到，这里需要读上一次的缓存
		boolean authorized = Preferences.getBoolean("sp_ip_authorized", true);
		String domain = Preferences.getString("sp_ip_domain", "");
		String clientIp = Preferences.getString("sp_ip_client_ip", "");
				
		AppConstants.IP_AUTHORIZED = authorized;
		AppConstants.IP_DOMAIN = domain;
		AppConstants.IP_CLIENT_IP = clientIp;
	    }
	    Logger.debug("MainActivity", ",ip="+AppConstants.IP_AUTHORIZED
		     + AppConstants.IP_CLIENT_IP+AppConstants.IP_DOMAIN);
			
			
	    // 上传手机号
	    activity.postPhoneNumber();
			
	} catch (Exception e) {
	    // An exception anywhere above also skips postPhoneNumber; it is only printed.
	    e.printStackTrace();
	}
		
    }
}
