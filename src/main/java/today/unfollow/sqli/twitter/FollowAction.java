package today.unfollow.sqli.twitter;

/**
 * One recorded action on a target; getLastFollowDate selects only rows whose action is 1.
 */
public class FollowAction {

	private int action;
	private String date;
	private String targetUserId;

	public int getAction() {
		return action;
	}

	public String getDate() {
		return this.date;
	}

	public String getTargetUserId() {
		return this.targetUserId;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setDate(String date) {
		this.date = date;
	}
	public void setTargetUserId(String targetUserId) {
		this.targetUserId = targetUserId;
	}
	public void setUserId(String userId) {

	}
}
