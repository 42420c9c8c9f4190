/*
 * Callback told when a login succeeds, with the user, or fails, with a code.
 */
package com.weldefen.user;

import com.platform.base.UserInfo;

public abstract interface UserEvent {

	public abstract void loginSuccessed(UserInfo userInfo);

	public abstract void loginFailed(String code);

}
