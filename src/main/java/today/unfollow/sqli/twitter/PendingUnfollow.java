/*
 * Holds the pending follow, unfollowing, block and unblock id strings of one USER_UNFOLLOW_TEMP
 * row as PendingUnfollowDao reads them.
 */
package today.unfollow.sqli.twitter;

public class PendingUnfollow {

	/**
	 * Each value is the raw column text and may be null, since insertPendingUnfollow leaves a
	 * column unset when its argument is null.
	 */
	private String tmpFollowsId;
	private String tmpUnfollowingId;
	private String tmpBlocksId;
	private String tmpUnblocksId;

	public String getTmpBlocksId() {
		return tmpBlocksId;
	}

	public String getTmpFollowsId() {
		return tmpFollowsId;
	}

	public String getTmpUnblocksId() {
		return tmpUnblocksId;
	}

	public String getTmpUnfollowingId() {
		return tmpUnfollowingId;
	}

	public void setTmpBlocksId(String tmpBlocksId) {
		this.tmpBlocksId = tmpBlocksId;
	}


	public void setTmpFollowsId(String tmpFollowsId) {
		this.tmpFollowsId = tmpFollowsId;
	}

	public void setTmpUnblocksId(String tmpUnblocksId) {
		this.tmpUnblocksId = tmpUnblocksId;
	}
	public void setTmpUnfollowingId(String tmpUnfollowingId) {
		this.tmpUnfollowingId = tmpUnfollowingId;
	}

	public void setUserId(String id) {

	}

	public void setTmpMutedId(String pending) {
	}

	public void setTmpUnmutedId(String pending) {
	}

	public void setDate(String pending) {
	}
}
