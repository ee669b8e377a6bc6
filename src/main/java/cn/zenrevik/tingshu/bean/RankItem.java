/*
 * Ranking entry in which a status value of 2 marks it finished.
 */
package cn.zenrevik.tingshu.bean;

/**
 * 新版榜
 * 
 */
public class RankItem {
	// 歌单Id
	public int bookId;
	// 歌单名称
	public String name;

	// 状态值
	public int status;

	public boolean isFinished() {
		return status == 2;
	}

}
