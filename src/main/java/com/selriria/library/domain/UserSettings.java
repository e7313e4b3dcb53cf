/*
 * Holds one user's preferences, which Parser saves to and loads from a per-user XML file and
 * AppOrderApplication caches per user.
 */
package com.selriria.library.domain;

/**
 * One user's settings. Each choice is stored as a position in its array below.
 */
public class UserSettings {
	/** In GoogleMap's MAP_TYPE order, which starts at 1. */
	public static final String[] MAP_TYPES = {"Normal", "Satellite", "Terrain", "Hybrid"};
	public static final String[] REVERSE_GEOCODER = {"Device", "Server"};
	public static final String[] HOME_SCREEN = {"Home", "Settings", "Map"};

	private final String user;
	/**
	 * Index into MAP_TYPES; 0 is Normal.
	 */
	private Integer mapType = 0;
	/**
	 * Index into REVERSE_GEOCODER; 0 is Device.
	 */
	private int reverseGeocoder;
	/**
	 * Index into HOME_SCREEN: 0 keeps Home, 1 opens Settings and 2 opens the map, the same
	 * numbering Home.open uses.
	 */
	private int homeScreen;
	private boolean stayLoggedIn;

	public UserSettings(String user) {
		this.user = user;
	}

	public String getUser() {
		return user;
	}

	public Integer getMapType() {
		return mapType;
	}

	public void setMapType(Integer mapType) {
		this.mapType = mapType;
	}

	/**
	 * Shifts the 0-based index to the map's constants, e.g. 3 (Hybrid) becomes 4. A null mapType
	 * throws on unboxing.
	 */
	public int getGoogleMapType() {
		return mapType + 1;
	}

	public int getReverseGeocoder() {
		return reverseGeocoder;
	}

	public void setReverseGeocoder(int reverseGeocoder) {
		this.reverseGeocoder = reverseGeocoder;
	}

	public int getHomeScreen() {
		return homeScreen;
	}

	public void setHomeScreen(int homeScreen) {
		this.homeScreen = homeScreen;
	}

	public boolean isStayLoggedIn() {
		return stayLoggedIn;
	}

	public void setStayLoggedIn(boolean stayLoggedIn) {
		this.stayLoggedIn = stayLoggedIn;
	}
}
