// Stand-in for the Kakao SDK: the signed-in user's profile.
package com.kakao.usermgmt.response.model;

/**
 * Holds id, nickname, image path; toString leaves out the path.
 */
public class UserProfile {
	private final long id;
	private final String nickname;
	private final String profileImagePath;

	public UserProfile(long id, String nickname, String profileImagePath) {
		this.id = id;
		this.nickname = nickname;
		this.profileImagePath = profileImagePath;
	}

	public long getId() { return id; }
	public String getNickname() { return nickname; }
	public String getProfileImagePath() { return profileImagePath; }

	@Override public String toString() { return "UserProfile{id=" + id + ", nickname=" + nickname + "}"; }
}
