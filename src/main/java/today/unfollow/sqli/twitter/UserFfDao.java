/*
 * Persists account profiles in USER_FF and rebuilds them as UserProfile objects. insertUser and
 * updateUser copy fields from an InstagramUser, serialize its instagram4Android session with
 * AccountSession.toJson when one is present, and stamp DATE. readUser, getAllUsers and
 * getBasicUsers read rows back and turn the INSTAGRAM4A text into a client with
 * AccountSession.parseSession. getBasicUsers is the only reader that reopens the database through
 * DatabaseHelper when the held handle is null or closed, and it stores the new handle in the field
 * for later calls.
 */
package today.unfollow.sqli.twitter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import account.drawer.AccountDrawer;
import account.drawer.AccountSession;
import dev.niekirk.com.instagram4android.requests.payload.InstagramUser;

import java.util.ArrayList;
import java.util.Date;

public class UserFfDao {

	/**
	 * Kept so getBasicUsers can reach the application context when it has to reopen the database.
	 */
	public Context context;
	private SQLiteDatabase database;

	public UserFfDao(Context context, SQLiteDatabase database) {
		this.context = context;
		this.database = database;
	}

	/**
	 * Maps only the first row into a full UserProfile, or returns null on zero rows;
	 * getColumnIndexOrThrow makes a missing column throw, which getUser turns into null.
	 */
	private UserProfile readUser(Cursor cursor) {
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		UserProfile userProfile = new UserProfile();
		userProfile.setUserId(cursor.getString(cursor
				.getColumnIndexOrThrow("USER_ID")));
		userProfile.setDescription(cursor.getString(cursor
				.getColumnIndexOrThrow("DESCRIPTION")));
		userProfile.setDate(cursor.getString(cursor
				.getColumnIndexOrThrow("DATE")));
		userProfile
				.setFollowersCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("FOLLOWERS_COUNT")));
		userProfile
				.setFollowingCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("FRIENDS_COUNT")));
		userProfile
				.setPostCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("STATUSES_COUNT")));
		userProfile
				.setProfilePicture(cursor.getString(cursor
						.getColumnIndexOrThrow("PROFILE_PICTURE")));

		userProfile
				.setHdProfilePicture(cursor.getString(cursor
						.getColumnIndexOrThrow("BANNER_PICTURE")));

		userProfile
				.setFansCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("FANS_COUNT")));
		userProfile
				.setNoFollowBackCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("NO_FANS_COUNT")));
		userProfile
				.setUnfollowersDay(cursor.getInt(cursor
						.getColumnIndexOrThrow("UNFOLLOWERS_DAY")));
		userProfile
				.setFollowersDay(cursor.getInt(cursor
						.getColumnIndexOrThrow("FOLLOWERS_DAY")));
		userProfile
				.setMutualFriendsCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("MUTUAL_FRIENDS_COUNT")));
		userProfile
				.setBlocksCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("BLOCKS_COUNT")));

		userProfile
				.setLocked((cursor.getInt(cursor
						.getColumnIndexOrThrow("LOCKED")) == 1) ? true
				: false);
		userProfile
				.setOauthSecret(cursor.getString(cursor
						.getColumnIndexOrThrow("OAUTH_SECRET")));
		userProfile
				.setOauthToken(cursor.getString(cursor
						.getColumnIndexOrThrow("OAUTH_TOKEN")));

		userProfile
				.setScreenName(cursor.getString(cursor
						.getColumnIndexOrThrow("SCREEN_NAME")));

		// The INSTAGRAM4A column holds the text written by AccountSession.toJson, from which
		// parseSession rebuilds the client.
		String session = cursor.getString(cursor
				.getColumnIndexOrThrow("INSTAGRAM4A"));

		userProfile.setInstagramClient(AccountSession.parseSession(session));

		cursor.close();
		return userProfile;
	}

	/**
	 * Reads every USER_FF row with the same column mapping as readUser, giving an empty list
	 * rather than null for an empty table; a missing column throws out of this method because
	 * nothing catches it here.
	 */
	public ArrayList<UserProfile> getAllUsers() {
		ArrayList<UserProfile> userArray = new ArrayList<UserProfile>();
		final String SQL_STATEMENT = "select * from USER_FF";
		Cursor cursor = database.rawQuery(SQL_STATEMENT, null);
		while (cursor.moveToNext()) {
			UserProfile userProfile = new UserProfile();
			userProfile.setUserId(cursor.getString(cursor
					.getColumnIndexOrThrow("USER_ID")));
			userProfile
					.setDescription(cursor.getString(cursor
							.getColumnIndexOrThrow("DESCRIPTION")));
			userProfile.setDate(cursor.getString(cursor
					.getColumnIndexOrThrow("DATE")));
			userProfile
					.setFollowersCount(cursor.getInt(cursor
							.getColumnIndexOrThrow("FOLLOWERS_COUNT")));
			userProfile
					.setFollowingCount(cursor.getInt(cursor
							.getColumnIndexOrThrow("FRIENDS_COUNT")));
			userProfile
					.setPostCount(cursor.getInt(cursor
							.getColumnIndexOrThrow("STATUSES_COUNT")));

			userProfile.setProfilePicture(cursor.getString(cursor
					.getColumnIndexOrThrow("PROFILE_PICTURE")));

			userProfile
					.setHdProfilePicture(cursor.getString(cursor
							.getColumnIndexOrThrow("BANNER_PICTURE")));
			userProfile
					.setLocked((cursor.getInt(cursor
							.getColumnIndexOrThrow("LOCKED")) == 1) ? true
							: false);

			userProfile
					.setFansCount(cursor.getInt(cursor
							.getColumnIndexOrThrow("FANS_COUNT")));
			userProfile
					.setNoFollowBackCount(cursor.getInt(cursor
							.getColumnIndexOrThrow("NO_FANS_COUNT")));
			userProfile
					.setUnfollowersDay(cursor.getInt(cursor
							.getColumnIndexOrThrow("UNFOLLOWERS_DAY")));
			userProfile
					.setFollowersDay(cursor.getInt(cursor
							.getColumnIndexOrThrow("FOLLOWERS_DAY")));
			userProfile
					.setMutualFriendsCount(cursor.getInt(cursor
							.getColumnIndexOrThrow("MUTUAL_FRIENDS_COUNT")));
			userProfile
					.setBlocksCount(cursor.getInt(cursor
							.getColumnIndexOrThrow("BLOCKS_COUNT")));

			String session = cursor.getString(cursor
					.getColumnIndexOrThrow("INSTAGRAM4A"));

			userProfile.setInstagramClient(AccountSession.parseSession(session));
			userProfile
					.setOauthSecret(cursor.getString(cursor
							.getColumnIndexOrThrow("OAUTH_SECRET")));
			userProfile
					.setOauthToken(cursor.getString(cursor
							.getColumnIndexOrThrow("OAUTH_TOKEN")));
			userProfile.setScreenName(cursor.getString(cursor
					.getColumnIndexOrThrow("SCREEN_NAME")));

			userArray.add(userProfile);
		}
		cursor.close();
		return userArray;
	}

	/**
	 * Lighter than getAllUsers: fills only the id, screen name, both token columns, follower and
	 * following counts and the parsed session.
	 */
	public ArrayList<UserProfile> getBasicUsers() {
		ArrayList<UserProfile> basicUsers = new ArrayList<UserProfile>();

		// Reopen the database if it was closed meanwhile
		if (database == null || !database.isOpen()) {
			// The reopened handle replaces the field, so later calls on this DAO use it as well.
			DatabaseHelper databaseHelper = DatabaseHelper.getInstance(
					context.getApplicationContext(),
					"ff_instagram_sqli",
					null, 4);
			database = databaseHelper.openWritableDatabase();
		}

		final String SQL_STATEMENT = "select * from USER_FF";
		Cursor cursor = database.rawQuery(SQL_STATEMENT, null);
		while (cursor.moveToNext()) {
			UserProfile user = new UserProfile();
			user.setUserId(cursor.getString(cursor
					.getColumnIndexOrThrow("USER_ID")));
			user.setScreenName(cursor.getString(cursor
					.getColumnIndexOrThrow("SCREEN_NAME")));
			user.setOauthToken(cursor.getString(cursor
					.getColumnIndexOrThrow("OAUTH_TOKEN")));
			user.setOauthSecret(cursor.getString(cursor
					.getColumnIndexOrThrow("OAUTH_SECRET")));

			user.setFollowersCount(cursor.getInt(cursor
					.getColumnIndexOrThrow("FOLLOWERS_COUNT")));

			String session = cursor.getString(cursor
					.getColumnIndexOrThrow("INSTAGRAM4A"));

			user.setInstagramClient(AccountSession.parseSession(session));
			user.setFollowingCount(cursor.getInt(cursor
					.getColumnIndexOrThrow("FRIENDS_COUNT")));
			basicUsers.add(user);
		}
		cursor.close();
		return basicUsers;
	}

	public UserProfile getUser(String userId) {

		Cursor cursor = null;
		try {
			String where = "USER_ID = ?";
			// Limit "1" returns at most one row; any exception, including a missing column in
			// readUser, closes the cursor and gives null.
			cursor = database.query("USER_FF", null, where,
					new String[] { String.valueOf(userId) }, null, null, null, "1");
			return readUser(cursor);
		} catch (Exception e) {
			if (cursor != null) cursor.close();
			return null;
		}
	}

	/**
	 * Returns false, after printing the stack trace, when insertOrThrow raises.
	 */
	public boolean insertUser(InstagramUser user, String userId) {
		ContentValues values = new ContentValues();
		values.put("USER_ID", userId);
		values.put("SCREEN_NAME", user.getUsername());
		values.put("FOLLOWERS_COUNT", user.getFollower_count());
		values.put("FRIENDS_COUNT", user.getFollowing_count());
		values.put("STATUSES_COUNT", user.getMedia_count());
		values.put("DESCRIPTION", user.getBiography());
		values.put("PROFILE_PICTURE", user.getProfile_pic_url());
		// BANNER_PICTURE receives the HD profile picture URL, which readUser later puts into
		// hdProfilePicture.
		values.put("BANNER_PICTURE", user.getHd_profile_pic_url_info().getUrl());
		values.put("LOCKED", user.is_private() ? 1 : 0);
		// Both token columns get the four-letter text "NULL", not an SQL null, so reading them
		// back yields that string.
		values.put("OAUTH_TOKEN", "NULL");
		values.put("OAUTH_SECRET", "NULL");
		values.put("DATE", AccountDrawer.formatDateTime(new Date()));

		// Without a session the INSTAGRAM4A column is left unset by this insert.
		if(user.instagram4Android != null) {
			values.put("INSTAGRAM4A", AccountSession.toJson(user.instagram4Android));
		}

		try {
			database.insertOrThrow("USER_FF", null, values);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public int deleteUser(String userId) {

		String where = "USER_ID = ?";
		// Returns how many rows were removed, 0 when the user was not stored.
		int numRowsDeleted = database.delete("USER_FF", where,
				new String[] { String.valueOf(userId) });
		return numRowsDeleted;
	}

	/**
	 * Rewrites the profile fields of an existing row and returns the changed row count, 0 when no
	 * row has userId; USER_ID itself is never changed.
	 */
	public int updateUser(InstagramUser user, String userId) {
		ContentValues values = new ContentValues();
		values.put("SCREEN_NAME", user.getUsername());
		values.put("FOLLOWERS_COUNT", user.getFollower_count());
		values.put("FRIENDS_COUNT", user.getFollowing_count());
		values.put("STATUSES_COUNT", user.getMedia_count());
		values.put("DESCRIPTION", user.getBiography());
		values.put("PROFILE_PICTURE", user.getProfile_pic_url());
		values.put("BANNER_PICTURE", user.getHd_profile_pic_url_info().getUrl());


		values.put("OAUTH_TOKEN", "NULL");
		values.put("OAUTH_SECRET", "NULL");

		// When the user carries no session, the stored INSTAGRAM4A value is kept as it was.
		if(user.instagram4Android != null) {
			values.put("INSTAGRAM4A", AccountSession.toJson(user.instagram4Android));
		}

		values.put("LOCKED", user.is_private() ? 1 : 0);
		values.put("DATE", AccountDrawer.formatDateTime(new Date()));

		return database.update("USER_FF",
				values, "USER_ID =  ?",
				new String[] { userId });
	}

	public boolean hasUser(String userId) {
		String sql = "select count(*) from USER_FF where USER_ID=?";

		// count(*) always yields exactly one row, so moveToFirst and getInt(0) read 0 when the
		// user is absent.
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(userId) });
		cursor.moveToFirst();
		int numRows = cursor.getInt(0);
		cursor.close();

		if (numRows > 0) {
			return true;
		} else {
			return false;
		}
	}
}
