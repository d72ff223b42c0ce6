/*
 * Carries a token to subscribers after a successful login. The field is public and mutable, so any
 * subscriber can change it.
 */
package com.galtevik.lightcastledata.eventbus.event;

public class LoginSuccessfulEvent {
	public String token;
	public LoginSuccessfulEvent(String token){
		this.token = token;
	}
}
