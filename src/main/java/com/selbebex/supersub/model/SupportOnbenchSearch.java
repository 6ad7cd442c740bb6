/*
 * Carries one bench search result. The constructor fixes every value, and each value has a getter.
 */
package com.selbebex.supersub.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One player found by the bench search. Serializable because it goes to ActivityOnbenchDetail in
 * the "bund" bundle. distance is in miles, -1 when unknown.
 */
public class SupportOnbenchSearch implements Serializable {

	private String bench_id, user_id, first_name, day, start_time, end_time, user_photo, bio,
			gender, location;
	/**
	 * A caller that sorts or shows distances must test for -1 first. Otherwise that entry sorts
	 * before every real distance.
	 */
	private double distance;
	/**
	 * Serializing this object serializes this list too, so its SupportDevices elements must be
	 * Serializable for the bundle to be written.
	 */
	private ArrayList<SupportDevices> howManyPushes;

	/**
	 * Ten positional String arguments come before the distance. Swapping any two still compiles,
	 * so callers must keep this order.
	 */
	public SupportOnbenchSearch(String bench_id, String user_id,
			String first_name, String day, String start_time, String end_time,
			String user_photo, String bio, String gender, String location,
			double distance, ArrayList<SupportDevices> howManyPushes) {
		this.bench_id = bench_id;
		this.user_id = user_id;
		this.first_name = first_name;
		this.day = day;
		this.start_time = start_time;
		this.end_time = end_time;
		this.user_photo = user_photo;
		this.bio = bio;
		this.gender = gender;
		this.location = location;
		this.distance = distance;
		this.howManyPushes = howManyPushes;
	}

	public String getBench_id() {
		return bench_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getFirst_name() {
		return first_name;
	}

	public String getDay() {
		return day;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getUser_photo() {
		return user_photo;
	}

	public String getBio() {
		return bio;
	}

	public String getGender() {
		return gender;
	}

	public String getLocation() {
		return location;
	}

	public double getDistance() {
		return distance;
	}

	public ArrayList<SupportDevices> getHowManyPushes() {
		return howManyPushes;
	}
}
