/*
 * A process-wide static slot; any code may read or replace it without locking.
 */
package com.meltatia.bomm.user.util;

import com.meltatia.bomm.user.model.User;

/**
 * Holds the signed-in user. A login or profile reply replaces initUser; it is null until then.
 */
public class UserInfo {
	public static User initUser;
}
