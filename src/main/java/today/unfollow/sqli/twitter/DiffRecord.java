/*
 * Holds the three id lists of one diff row as raw text for callers to parse.
 */
package today.unfollow.sqli.twitter;

/**
 * One USER_DIFF row: fans, not-following-back and mutual ids as "[id1,id2,...]" text. User id and
 * date are not kept.
 */
public class DiffRecord {

	private String fansId;
	private String noFollowBackId;
	private String mutualFriendsId;

	public String getFansId() {
		return this.fansId;
	}

	public String getNoFollowBackId() {
		return this.noFollowBackId;
	}

	public String getMutualFriendsId() {
		return this.mutualFriendsId;
	}

	public void setFansId(String fansId) {
		this.fansId = fansId;
	}

	public void setNoFollowBackId(String noFollowBackId) {
		this.noFollowBackId = noFollowBackId;
	}

	public void setMutualFriendsId(String mutualFriendsId) {
		this.mutualFriendsId = mutualFriendsId;
	}

	/**
	 * Accepts and discards the value so that row readers can call it, and nothing is stored.
	 */
	public void setUserId(String userId) {

	}

	/**
	 * Likewise discards the date.
	 */
	public void setDate(String date) {

	}
}
