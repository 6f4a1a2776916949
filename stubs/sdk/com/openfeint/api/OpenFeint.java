// Stand-in for the OpenFeint SDK's sign-in entry point; the service is gone. It has one local
// account, named by a run or test with setLocalAccount, and keeps its state in memory.
package com.openfeint.api;

public class OpenFeint {

	/** The signed-in player. */
	public static class User {
		public final String name;

		User(String name) {
			this.name = name;
		}
	}

	private static String s_strAccount = null;
	private static User s_currentUser = null;

	/** Names the local account (null for none) and signs any player out. */
	public static void setLocalAccount(String name) {
		s_strAccount = name;
		s_currentUser = null;
	}

	/** Signs the local account in; with none named the player stays logged out. */
	public static void login() {
		if (s_strAccount != null) {
			s_currentUser = new User(s_strAccount);
		}
	}

	public static boolean isUserLoggedIn() {
		return s_currentUser != null;
	}

	public static User getCurrentUser() {
		return s_currentUser;
	}
}
