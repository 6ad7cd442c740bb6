package com.selbebex.supersub.model;

/**
 * One day of a user's bench schedule. availability "1" means the user is free between start_time
 * and end_time on that day.
 */
public class SupportOnBench {

	/**
	 * bench_id and user_id are stored without getters.
	 */
	private String bench_id, user_id, day, start_time, end_time, availability;

	public SupportOnBench(String bench_id, String user_id, String day,
			String start_time, String end_time, String availability) {
		this.bench_id = bench_id;
		this.user_id = user_id;
		this.day = day;
		this.start_time = start_time;
		this.end_time = end_time;
		this.availability = availability;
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

	/**
	 * A string, so test it with equals("1"), not as a number.
	 */
	public String getAvailability() {
		return availability;
	}
}
