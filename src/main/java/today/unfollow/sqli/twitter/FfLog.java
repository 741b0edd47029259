/*
 * Holds the follower ids, following ids and date of one USER_FFLOGS row as FfLogDao reads it; the
 * id fields carry the bracketed, comma-separated text that formatIds builds.
 */
package today.unfollow.sqli.twitter;

public class FfLog {

	private String followersId;
	private String followingId;
	private String date;

	public String getDate() {
		return date;
	}

	public String getFollowersId() {
		return this.followersId;
	}

	public String getFollowingId() {
		return this.followingId;
	}


	public void setDate(String date) {
		this.date = date;
	}
	public void setFollowersId(String followersId) {
		this.followersId = followersId;
	}

	public void setFollowingId(String followingId) {
		this.followingId = followingId;
	}
	public void setUserId(String userId) {

	}
}
