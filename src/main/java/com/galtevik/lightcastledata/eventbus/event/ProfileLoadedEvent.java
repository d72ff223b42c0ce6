/*
 * Carries profile data from GetProfileJob, which always fills the list with exactly one
 * ProfileData. The reference is final, but the list itself can still be modified.
 */
package com.galtevik.lightcastledata.eventbus.event;

import com.galtevik.lightcastledata.model.ProfileData;

import java.util.ArrayList;

public class ProfileLoadedEvent {
	public final ArrayList<ProfileData> profile;

	public ProfileLoadedEvent(ArrayList<ProfileData> profile){
		this.profile = profile;
	}
}
