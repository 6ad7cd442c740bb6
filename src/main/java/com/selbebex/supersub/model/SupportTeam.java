/*
 * Holds one team's details as a plain value object. Every attribute is a String, including the
 * counts, coordinates, distance and added date, so callers parse them themselves. An instance can
 * start empty and be filled through setters, or be filled at once by one of two full constructors.
 * Only the longer constructor also takes the howManyPushes list. It implements Serializable, so a
 * whole instance can be passed through Java serialization, for example as a Bundle or Intent
 * extra.
 */
package com.selbebex.supersub.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serialization writes every field, including howManyPushes, so writing succeeds only if that list
 * is null or every element in it is itself serializable.
 */
public class SupportTeam implements Serializable{
    /**
     * These fields have package access, so other classes in the model package can read and write
     * them directly without the accessors. Fields that look numeric, such as the counts,
     * tlatitude, tlongitude and distance, are still Strings, so any arithmetic or sorting on them
     * needs parsing first. A null or non-numeric value must then be handled by the caller.
     */
    String team_id,team_title,captain_name,team_short_des,location,team_logo,owner_id,outfiled_count,
            team_status,team_added_date,tlatitude,tlongitude,distance,goalkeeper_count,requests,teamFul;
    /**
     * Only the longer constructor and setHowManyPushes assign this list. After the no-argument or
     * shorter constructor it stays null until it is set.
     */
    ArrayList<SupportDevices>howManyPushes;


    /**
     * Leaves every field null, so each value must come from a setter before it is read.
     */
    public SupportTeam() {
    }

    /**
     * Parameter order differs from the shorter constructor. Here requests comes before
     * goalkeeper_count, and howManyPushes sits between goalkeeper_count and teamFul. Because these
     * are all Strings, swapping two arguments still compiles and stores the values under the wrong
     * fields, so callers must follow this exact order.
     */
    public SupportTeam(String team_id, String team_title, String captain_name, String team_short_des,
                       String location, String team_logo, String owner_id, String outfiled_count,
                       String team_status, String team_added_date, String tlatitude,
                       String tlongitude, String distance, String requests,
                       String goalkeeper_count,ArrayList<SupportDevices>howManyPushes,String teamFul) {
        this.team_id = team_id;
        this.team_title = team_title;
        this.captain_name = captain_name;
        this.team_short_des = team_short_des;
        this.location = location;
        this.team_logo = team_logo;
        this.owner_id = owner_id;
        this.outfiled_count = outfiled_count;
        this.team_status = team_status;
        this.team_added_date = team_added_date;
        this.tlatitude = tlatitude;
        this.tlongitude = tlongitude;
        this.distance = distance;
        this.howManyPushes = howManyPushes;
        this.requests = requests;
        this.goalkeeper_count = goalkeeper_count;
        this.teamFul = teamFul;

    }

    /**
     * Sets the same fields as the longer constructor except howManyPushes, which stays null. Here
     * goalkeeper_count comes before requests, the reverse of the longer form. Example: a caller
     * using the longer constructor's order passes requests "2" then goalkeeper_count "5"; this
     * constructor stores goalkeeper_count "2" and requests "5".
     */
    public SupportTeam(String team_id, String team_title, String captain_name,
                       String team_short_des, String location, String team_logo,
                       String owner_id, String outfiled_count, String team_status,
                       String team_added_date, String tlatitude, String tlongitude,
                       String distance, String goalkeeper_count,String requests,
                       String teamFul) {
        this.team_id = team_id;
        this.team_title = team_title;
        this.captain_name = captain_name;
        this.team_short_des = team_short_des;
        this.location = location;
        this.team_logo = team_logo;
        this.owner_id = owner_id;
        this.outfiled_count = outfiled_count;
        this.team_status = team_status;
        this.team_added_date = team_added_date;
        this.tlatitude = tlatitude;
        this.tlongitude = tlongitude;
        this.distance = distance;
        this.goalkeeper_count = goalkeeper_count;
        this.requests = requests;
        this.teamFul = teamFul;
    }


    public String getTeamFul() {
        return teamFul;
    }

    public void setTeamFul(String teamFul) {
        this.teamFul = teamFul;
    }

    public String getGoalkeeper_count() {
        return goalkeeper_count;
    }

    public void setGoalkeeper_count(String goalkeeper_count) {
        this.goalkeeper_count = goalkeeper_count;
    }

    public String getRequests() {
        return requests;
    }

    public void setRequests(String requests) {
        this.requests = requests;
    }

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getTeam_title() {
        return team_title;
    }

    public void setTeam_title(String team_title) {
        this.team_title = team_title;
    }

    public String getCaptain_name() {
        return captain_name;
    }

    public void setCaptain_name(String captain_name) {
        this.captain_name = captain_name;
    }

    public String getTeam_short_des() {
        return team_short_des;
    }

    public void setTeam_short_des(String team_short_des) {
        this.team_short_des = team_short_des;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTeam_logo() {
        return team_logo;
    }

    public void setTeam_logo(String team_logo) {
        this.team_logo = team_logo;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    public String getOutfiled_count() {
        return outfiled_count;
    }

    public void setOutfiled_count(String outfiled_count) {
        this.outfiled_count = outfiled_count;
    }

    public String getTeam_status() {
        return team_status;
    }

    public void setTeam_status(String team_status) {
        this.team_status = team_status;
    }

    public String getTeam_added_date() {
        return team_added_date;
    }

    public void setTeam_added_date(String team_added_date) {
        this.team_added_date = team_added_date;
    }

    public String getTlatitude() {
        return tlatitude;
    }

    public void setTlatitude(String tlatitude) {
        this.tlatitude = tlatitude;
    }

    public String getTlongitude() {
        return tlongitude;
    }

    public void setTlongitude(String tlongitude) {
        this.tlongitude = tlongitude;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Returns the held list itself, not a copy, so adding or removing entries through the result
     * changes this team's list. It is null when no list was ever assigned.
     */
    public ArrayList<SupportDevices> getHowManyPushes() {
        return howManyPushes;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show
     * through this object.
     */
    public void setHowManyPushes(ArrayList<SupportDevices> howManyPushes) {
        this.howManyPushes = howManyPushes;
    }
}
