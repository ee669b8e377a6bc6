/*
 * Filter that accepts a SongInfo whose rid equals the given id; Player passes it to
 * ListUtil.indexOf to find a chapter's index.
 */
package cn.zenrevik.tingshu.player;

import cn.zenrevik.tingshu.callback.Filter;
import cn.zenrevik.tingshu.bean.SongInfo;

class TrackIdMatcher implements Filter
{
	final Player player;
	private final int trackId;

	TrackIdMatcher(Player player, int trackId)
	{
		this.player = player;
		this.trackId = trackId;
	}

	public boolean matchesTrack(SongInfo song)
	{
		return song.rid == trackId;
	}

	@Override
	public boolean accept(Object obj)
	{
		return matchesTrack((SongInfo) obj);
	}
}
