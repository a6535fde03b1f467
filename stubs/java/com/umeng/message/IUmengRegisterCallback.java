// A plain stand-in for the Umeng push SDK, which is a service that cannot be had here: only the members this app calls.
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onRegistered(String registrationId);
}
