/*
 * ArrayList that also carries an intro text, which keeps its default until setIntro replaces it.
 */
package cn.zenrevik.tingshu.bean;

import cn.zenrevik.tingshu.util.StringUtil;

import java.util.ArrayList;

/**
 * 详情列表  
 * 
 *
 */
public class DetailList extends ArrayList {
	/**
	 * 详情
	 */
	private String intro="详情简介：暂无";


	public String getIntro() {
		return intro;
	}

	public void setIntro(String introduction) {
		// A null argument throws here; a blank value or the literal text "null" falls back to
		// "暂无".
		String in = introduction.trim();
		if (!StringUtil.isEmpty(in) && !in.equals("null")) {
			this.intro = in;
		} else {
			this.intro = "暂无";
		}
	}

}
