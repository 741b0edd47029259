/*
 * Carries the _ID, TARGET_USER_ID and ACTION_VALUE of one USER_WHITELIST row as filled by
 * WhitelistDao; id is the key that deleteEntry and updateActionValue take.
 */
package today.unfollow.sqli.twitter;

public class WhitelistEntry {
	private int id;
	private String targetUserId;
	private int actionValue;

	public int getActionValue() {
		return actionValue;
	}

	public int getId() {
		return id;
	}

	public String getTargetUserId() {
		return this.targetUserId;
	}

	public void setActionValue(int actionValue) {
		this.actionValue = actionValue;
	}

	public void setDate(String date) {
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTargetUserId(String targetUserId) {
		this.targetUserId = targetUserId;
	}

	public void setUserId(String userId) {
	}

}
