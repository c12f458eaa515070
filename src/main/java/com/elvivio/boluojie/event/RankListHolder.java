/*
 * Pairs a list of RankInfo with a separate int count. Both are set independently through the
 * constructor or setters, so the count is not derived from the list size and need not match it.
 * The list is stored as given.
 */
package com.elvivio.boluojie.event;

import com.elvivio.boluojie.entity.RankInfo;

import java.util.List;

public class RankListHolder {
	
	private List<RankInfo> rankList;
	private int rankCount;

	public RankListHolder(List<RankInfo> rankList,int rankCount){
		this.rankList = rankList;
		this.rankCount = rankCount;
	}
	public List<RankInfo> getRankList() {
		return rankList;
	}
	public void setRankList(List<RankInfo> rankList) {
		this.rankList = rankList;
	}
	public int getRankCount() {
		return rankCount;
	}
	public void setRankCount(int rankCount) {
		this.rankCount = rankCount;
	}
	

	
}
