/*
 * Carries a user's identifier so it can be read and serialized; toString wraps it as [UserContext:
 * userId=...].
 */
package com.sylelin.framework;

import java.io.Serializable;

public class UserContext implements Serializable {
	private String userId;
	
	public UserContext(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public String toString() {
		return new StringBuffer().append("[UserContext: userId=").append(
				userId).append("]").toString();
	}
}
