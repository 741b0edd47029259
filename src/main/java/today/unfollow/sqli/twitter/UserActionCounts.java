/*
 * Holds the four per-user action counters that UserActionsDao reads from a USER_ACTIONS row.
 * setDate and setUserId have empty bodies, so the row's date and id are dropped and cannot be read
 * back from this object.
 */
package today.unfollow.sqli.twitter;

public class UserActionCounts {
    /**
     * Each counter stays 0 until its setter is called.
     */
    private int unfollowingAction;
    private int blocksAction;
    private int followingAction;
    private int unblocksAction;

    public int getBlocksAction() {
        return blocksAction;
    }

    public int getFollowingAction() {
        return followingAction;
    }

    public int getUnblocksAction() {
        return unblocksAction;
    }

    public int getUnfollowingAction() {
        return unfollowingAction;
    }

    public void setBlocksAction(int blocksAction) {
        this.blocksAction = blocksAction;
    }

    public void setDate(String date) {

    }

    public void setFollowingAction(int followingAction) {
        this.followingAction = followingAction;
    }

    public void setUnblocksAction(int unblocksAction) {
        this.unblocksAction = unblocksAction;
    }

    public void setUnfollowingAction(int unfollowingAction) {
        this.unfollowingAction = unfollowingAction;
    }

    public void setUserId(String userId) {

    }
}
