/*
 * Holds the app's shared values in one static class: user-facing tip texts, preference keys,
 * field-name strings, event ids, integer codes for chapter, list, sleep and format states, and
 * buffer lengths. Final fields are compile-time constants. The other fields are public statics
 * that any class can read and reassign, so they act as process-wide state, and the values here are
 * only the defaults set when the class loads. Apart from an empty HashSet and an empty array,
 * every initializer is a literal or constant arithmetic.
 */
package cn.zenrevik.tingshu.util;

import java.util.HashSet;

public class AppConstants {

	public static long FLITER_EXPIRE_TIME = 576000L;
	/**
	 * BUFFER_DOWNLOADER_LEN is 131072 (128 × 1024), twice PLAY_BUFFER_LEN's 65536; both are
	 * non-final, so reassigning one changes the length for every later reader.
	 */
	public static int BUFFER_DOWNLOADER_LEN = 128 * 1024;
	public static int PLAY_BUFFER_LEN = 64 * 1024;

	/**
	 * These are plain mutable fields starting false and true, so they return to these values
	 * whenever the class is loaded in a new process.
	 */
	public static boolean RESUME_APP = false;
	public static boolean RESTART_APP = true;

	/**
	 * Filter state starts empty: an empty set, a zero-length array that loops can walk without a
	 * null check, and HAS_FILTER false. Nothing here keeps the flag in step with the set or the
	 * array, so each of the three is updated on its own.
	 */
	public static HashSet FILTER_BOOKS = new HashSet<>();
	public static String[] FILTER_BOOKTEXT = new String[0];
	public static boolean HAS_FILTER = false;

	// for sdcard
	public static String TIP_NO_SDCARD_PLAY = "抱歉，示例应用无法正常播放，请检查您的SD卡。";
	/**
	 * Tip texts are non-final Strings, so they can be replaced at run time; the SD-card tips
	 * differ only in whether playing, downloading or starting failed.
	 */
	public static String TIP_NO_SDCARD_DOWNLOAD = "抱歉，示例应用无法正常下载，请检查您的SD卡。";
	public static String TIP_NO_SDCARD_INIT = "抱歉，示例应用无法正常启动，请检查您的SD卡。";
	public static String TIP_NO_NETWORD = "还没有联网呢，先听听下载作品吧";
	public static String TIP_CHECK_NETWORK = "网络似乎有点问题，请检查数据连接或wifi设置。";
	public static String TIP_NO_SPACE = "您的剩余空间不足，请清理后再试";
	public static String TIP_NOT_SUPPORT = "非常抱歉, 示例应用暂不支持在您的设备上播放";
	public static String TIP_TIMEOUT = "网络不通, 请稍后再试";

	/**
	 * Both begin with a space, which keeps a gap when they are appended after other text.
	 */
	public static String TIP_START_DOWNLOAD = " 开始下载";
	public static String TIP_FINISH_DOWNLOAD = " 下载完成";
	public static String TIP_NO_LOAD_FILE = "下载文件已被删除, 重新开始下载";

	public static String TIP_PLAYED_CHAPTER = "播放到";
	public static String TIP_INIT_TIME = "00:00";
	public static String TIP_PLAYING_FIRST = "当前歌曲已是列表第一首";
	public static String TIP_PLAYING_END = "当前歌曲已是列表最后一首";
	public static String TIP_PLAYING_NONE = "没有正在播放的列表，去分类看看吧。";
	
	public static String TIP_CLEAR_HISTORY = "清空搜索记录";
	public static String TIP_SEARCH_NONETWORK = "没有联网, 暂时不能使用喔~";
	public static String TIP_SEARCH_TIP = "请输入作品或艺术家";
	public static String TIP_NO_SDCARD = "未安装SD卡";
	/**
	 * These two messages state the accepted custom sleep range, more than 1 minute and less than
	 * 24 hours; no range check is made in this class.
	 */
	public static String TIP_CUSTOM_TIME_ILLEGAL_0 = "睡眠时间需大于1分钟";
	public static String TIP_CUSTOM_TIME_ILLEGAL_24 = "睡眠时间需小于24小时";
	/**
	 * TIP_CANCEL_SLEEP_BEFORE and TIP_CANCEL_SLEEP_END read as a prefix and suffix around a minute
	 * count, e.g. prefix + 30 + suffix.
	 */
	public static String TIP_CANCEL_SLEEP_BEFORE = "示例应用将于";
	public static String TIP_CANCEL_SLEEP_END = "分钟后退出";
	
	public static String TIP_NIGHT_MODEL = "夜间模式";
	public static String TIP_DAY_MODEL = "日间模式";
	public static String TIP_NO_SUMMARY = "简介详情：暂无~";
	public static String TIP_NOTICE_NET = "请注意您的流量哦~";
	
	/** 下载路径命名失败，此文件夹已存在*/
	public static String TIP_FOLDER_EXISTS = "此文件夹已存在，命名失败!";

	/** 选择存放的文件夹 */
	public static String TIP_CHOSE_FOLDER = "请选择存放的文件夹!";

	/** 文件夹名字不能为空 */
	public static String TIP_FOLDERNAME_NO_SPACE = "请选择存放的文件夹!";

	/** 文件夹名字不能为空 */
	public static String TIP_INPUT_FOLDERNAME = "请输入文件夹名称!";
	
	/** 取消睡眠 */
	public static String TIP_CANCEL_SLEEP = "您已取消睡眠设定";

	// for app
	public static final String SP_APP = "tingshu_app";
	public static String START_TIME = "start_app_time";

	
	
	// for preferences
	public static final String SP_SUPPORT_FORMAT = "sp_support_format";
	/**
	 * Keys for the supported format, bitrate and media settings; SUPPORT_FORMAT and
	 * SUPPORT_BITRATE hold the values in use and start as "aac" and "24k" until code reassigns
	 * them.
	 */
	public static final String SP_SUPPORT_BITRATE = "sp_support_bitrate";
	public static final String SP_SUPPORT_MEDIA = "sp_support_media";
	public static String SUPPORT_FORMAT = "aac";
	public static String SUPPORT_BITRATE = "24k";

	/**
	 * These start as empty strings and true; they share names with the SP_IP_* keys below, but
	 * this class only supplies the initial values.
	 */
	public static String IP_CLIENT_IP = "";
	public static String IP_DOMAIN = "";
	public static boolean IP_AUTHORIZED = true;

	public static String RUNNING_PUSH = "running_push";
	public static String PUSH_MESSAGE = "push_message";
	public static String PUSH_BOOK = "push_book";
	public static String PUSH_DAY = "push_day";

	public static final String SP_PUSH_SERVICE_CONTROL = "sp_push_service_control";

	public static final String SP_IP_AUTHORIZED = "sp_ip_authorized";
	public static final String SP_IP_CLIENT_IP = "sp_ip_client_ip";
	public static final String SP_IP_DOMAIN = "sp_ip_domain";

	public static final String SP_HEADPHONE_CONTROL = "sp_headphone_control";
	public static final String SP_HEADPHONE_OUT_PAUSE = "sp_headphone_pause";

	public static final String SP_HOTTEST_SIG = "hottest_sig";
	public static final String SP_LATEST_SIG = "latest_sig";
	public static final String SP_CATE_SIG = "category_sig";
	public static final String SP_SEARCH_SIG = "search_sig";

	public static final String SP_SHOW_GUIDE = "sp_show_guide";
	public static final String SP_BUBBLE_SERVICE_CONTROL = "sp_buble_control";

	public static final String SP_USER_DOWNLOAD_PATH = "save_dir";

	public static final String SP_USER_DOWNLOAD_PARENT_PATH = "save_dir_parent";

	public static final String SP_DELETE_DOWNLOAD_WITH_FILE = "sp_del_download_with_file";
	public static final String SP_HAS_POST_PHONENUM = "sp_has_post_phonenum";
	public static final String SP_UMENG_POST_PHONENUM = "sp_umeng_post_phonenum";
	
	public static final String SP_NIGHT_MODEL = "sp_night_model";

	public static String SUCCESS = "success";
	public static final String TITLEERROR = "title_error";
	public static final String SOUNDPOOR = "sound_poor";
	public static final String VOICESMALL = "voice_small";
	public static final String OTHERQUESTION = "other";
	public static final String NOCHOOSESEND = "no_choose";
	public static final String ERRORMASSAGE = "纠错信息";
	public static final int CHAPTER_NOR = 0;
	public static final int CHAPTER_LOAD = 1;
	public static final int CHAPTER_FINISH = 2;
	/**
	 * LIST_NULL, LIST_NONE and LIST_NEW have the same values as SUPPORT_AAC, SUPPORT_MP3 and
	 * SUPPORT_WMA (0x08000001 to 0x08000003), so an int alone cannot tell which group it came
	 * from; keep the two groups in separate variables.
	 */
	public static final int LIST_NULL = 0x08000001;
	public static final int LIST_NONE = 0x08000002;
	public static final int LIST_NEW = 0x08000003;

	public static int RID = 0;

	public static final int SPACE_LIMIT = 15;
	public static final int AVIALABLE_MIN_SPACE = 10;

	/**
	 * SLEEP_SET and SLEEP_CUSTOM are large hex codes, so they cannot collide with SLEEP_NONE's -1
	 * or with the SLEEP_10 to SLEEP_90 values.
	 */
	public static final int SLEEP_NONE = -1;
	public static final int SLEEP_SET = 0x08000099;
	public static final int SLEEP_CUSTOM = 0x08000090;

	public static final String OPEN_DIALOG = "打开设置窗口";
	public static final String WANT_BOOK_ACTION = "我想要的书";
	public static final String OPEN_PUSH_BOOK = "打开推送通知";
	public static final String PUSH = "Push";
	public static final String PUSH_CHOOSE = "选择推送";
	public static final String PUSH_NO_CHOOSE = "取消推送";
	public static final String PUSH_SUCCESS = "发送推送成功";
	public static final String PUSH_FAIL = "推送失败";

	public static String OPEN_DETAIL = "open_detail";
	public static String OPEN_HOTTEST = "open_hottest";

	public static final int SLEEP_10 = 10;
	public static final int SLEEP_20 = 20;
	public static final int SLEEP_30 = 30;
	public static final int SLEEP_60 = 60;
	public static final int SLEEP_90 = 90;

	/**
	 * The positive values 1, 2, 3, 5, 10 and 15 skip 4 and 6 to 9, so a numeric loop from 1 to 15
	 * would reach values that have no constant.
	 */
	public static final int SETS_NONE = -1;
	public static final int SETS_1 = 1;
	public static final int SETS_2 = 2;
	public static final int SETS_3 = 3;
	public static final int SETS_5 = 5;
	public static final int SETS_10 = 10;
	public static final int SETS_15 = 15;

	/**
	 * SUPPORT_NONE follows the three format codes, so a format code is one of four consecutive
	 * values, 0x08000001 to 0x08000004.
	 */
	public static final int SUPPORT_AAC = 0x08000001;
	public static final int SUPPORT_MP3 = 0x08000002;
	public static final int SUPPORT_WMA = 0x08000003;
	public static final int SUPPORT_NONE = 0x08000004;

	public static final int TIME_SPAN_500 = 500;
	public static final int TIME_SPAN_1000 = 1000;
	public static final int TIME_SPAN_2000 = 2000;

	public static final boolean SLEEP_INIT = false;
	/**
	 * Both start at -1, the value of SLEEP_NONE, so the sleep timer begins unset; unlike
	 * SLEEP_INIT, they are mutable.
	 */
	public static int SLEEP_MODE = -1;
	public static int SLEEP_CUSTOM_MINS = -1;
	
	/**
	 * 夜间模式的默认值
	 */
	public static int NIGHT_MODE_VALUE = 170;
	

	/**
	 * SP_START_MINS has no initializer, so it is null until assigned and needs a null check before
	 * use.
	 */
	public static String SP_START_MINS;

	// format
	public static final String XML_TYPE = ".xml";
	/**
	 * The suffixes include the leading dot, so they can be appended to a base name or matched with
	 * endsWith, as SuffixFilenameFilter does with lowercased names.
	 */
	public static final String JPEG_TYPE = ".jpeg";
	/**
	 * The path starts and ends with a slash, so it fits appending to a storage root that has no
	 * trailing slash, such as AppDirectories.getDirectory(DIR_ROOT).
	 */
	public static final String ImageLoader_Cache_Path = "/Android/data/cn.zenrevik.tingshu/cache/";

	/**
	 * This is the well-known launcher broadcast action for adding a home-screen shortcut;
	 * EXTRA_SHORTCUT_DUPLICATE is the extra key whose boolean says whether a duplicate may be
	 * made.
	 */
	public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	public static final String CREATED_SHORCUT = "created_shortcut";
	public static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";

	public static final String UNKNWON_ARTIST = "佚名";
	/**
	 * ONE_SECOND_MS is declared long, so multiplying by it promotes the other operand and avoids
	 * int overflow, e.g. 3000000 * ONE_SECOND_MS.
	 */
	public static final long ONE_SECOND_MS = 1000;

	public static final String APP_NAME = "示例应用";

	// //////////////weixinshare
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * FIELD_COUNT and FIELD_MUSICCNT both hold "musiccnt", and FIELD_ARTIST is "list" while
	 * FIELD_AUTHOR is "artist", so go by the string value and not by the constant's name.
	 */
	public static final String FIELD_INFORMATION = "info";
	public static final String FIELD_SECTION = "section";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_ID = "id";
	public static final String FIELD_TITLE = "title";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_AUTHOR = "artist";
	public static final String FIELD_IMG = "img";
	public static final String FIELD_DUR = "duration";
	public static final String FIELD_RID = "rid";
	public static final String FIELD_POPU = "listencnt";
	public static final String FIELD_PATH = "path";
	public static final String FIELD_TOTAL = "total";
	public static final String FIELD_SONGLIST = "songlist";
	public static final String FIELD_MUSIC = "music";
	public static final String FIELD_ALBUM = "album";
	public static final String FIELD_ARTIST = "list";
	public static final String FIELD_DESCRIPTION = "desc";
	public static final String FIELD_ALBUMCNT = "albumcnt";
	public static final String FIELD_MUSICCNT = "musiccnt";
	public static final String FIELD_SIG = "sig";
	public static final String FIELD_CATE = "category";
	public static final String FIELD_DIR = "dir";
	public static final String FIELD_ROOT = "root";
	public static final String FIELD_COUNT = "musiccnt";
	public static final String FIELD_DIG = "digest";

	// ////FOR UMENG
	public static final String SEARCH_RESULT_EVENTID = "SearchResultSort";

	/**
	 * DOWNLOAD here and UMENGEVENT_DOWNLOAD below are both "Download", so as strings the two are
	 * interchangeable.
	 */
	public static final String SEARCHRESULT = "SearchResult";
	public static final String BOOK_MUSIC = "book_music";
	public static final String CROSS_MUSIC = "cross_music";
	public static final String SEARCH = "HotSearch";
	public static final String DOWNLOAD = "Download";

	public static final String FAVORITE = "Favorite";
	public static final String PLAYING = "Playing";
	public static final String HOTTEST = "Hottest";
	public static final String LATEST = "Latest";
	public static final String CATEGORY = "Category";

	public static final String RECENT = "Recent";
	public static final String LOCAL = "Local";

	public static final String DOWNLOAD_EVENTID = "DownloadSrc";
	public static final String PLAY_EVENTID = "PlaySrc";
	public static final String CATEGORY_EVENTID = "CategorySrc";

	public static final String NO_DETAIL_SUMMARY_TIP = "详情简介：暂无";

	/**
	 * The products are computed in int before widening to long: 3 × 3600 × 1000 = 10,800,000 and 6
	 * × 3600 × 1000 = 21,600,000, both far below 2,147,483,647. A product past about 596 hours
	 * would overflow unless one term were a long.
	 */
	public static final long THREE_HOURS_MILLS = 3 * 3600 * 1000;
	public static final long SIX_HOURS_MILLS = 6 * 3600 * 1000;

	public static final String START_TIME_SETTING_EVENT = "StartTimeSettingEvent";
	public static final String SETTED_START_TIME = "成功设置跳过广告片长";

	public static final String CLICK_VOL_BTN_EVENT = "ClickVolBtnEvent";
	public static final String PUSH_NOTIFICATION_EVENT = "PushNotification";

	public static final String BAIDU_URL = "http://m.baidu.com";

	public static final String UMENGEVENT_KUWO_SUCCESS = "Network_KuwoSuccess";
	public static final String UMENGEVENT_KUWO_FAIL = "Network_KuwoFail";
	public static final String UMENGEVENT_LIST_FAIL = "Request_List";
	public static final String UMENGEVENT_BAIDU_SUCCESS = "Network_BaiduSuccess";
	public static final String UMENGEVENT_BAIDU_FAIL = "Network_BaiduFail";

	public static final String UMENGEVENT_ANTI_FAIL = "Request_Anti";
	public static final String UMENGEVENT_BACK_HEAD = "Back_HardBack";
	public static final String UMENGEVENT_BACK_SOFT = "Back_SoftBack";
	public static final String UMENGEVENT_PLAY_COUNT = "PlayCount";

	public static final String UMENGEVENT_HOST_TEST = "CurPosition_Duration";
	public static final String UMENGEVENT_PLAY_LOCAL_COUNT = "PlayLocalCount";
	public static final String UMENGEVENT_PLAY_ANTI_COUNT = "AntiRetryCount";
	public static final String UMENGEVENT_HEADSET_COUNT = "HeadsetCount";

	public static final String UMENGEVENT_PLAY = "Play";
	public static final String UMENGEVENT_DOWNLOAD = "Download";

	// Sina AppConstants
	public static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY"; // 应用的APP_KEY
	public static final String SINA_REDIRECT_URL = "http://www.sina.com"; // 应用的回调页
	/**
	 * The pieces join at compile time into one comma-separated list with no trailing comma, so
	 * adding a scope needs a comma on the previous piece.
	 */
	public static final String SINA_SCOPE = "email," + "direct_messages_read," + "direct_messages_write,"
			+ "friendships_groups_read," + "friendships_groups_write," + "statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	// 新浪获取ACCESS_TOKEN
	public static final String SINA_TOKEN = "sina_token";

	public static String MINE_TAB = "mine_tab";
	
	
	/**
	 * ENCODING is a charset name accepted by String.getBytes and similar calls.
	 */
	public static final String ENCODING = "UTF-8";
	
	
}
