/*
 * Represents one team chat message with the sender's display details and the team it belongs to,
 * all held as Strings, plus an optional list of SupportDevices. Two constructors fill it. The
 * longer one also sets member_count, owner_id and userdevices, while the shorter one leaves those
 * three null. Unlike SupportTeam, it is not Serializable and its fields are private, so all access
 * goes through the getters and setters.
 */
package com.selbebex.supersub.model;

import java.util.ArrayList;

public class SupportTeamChatList {


    /**
     * send_date and send_time are separate strings, and member_count is a number kept as text, so
     * any comparison or arithmetic needs parsing by the caller.
     */
    private String message_id,team_id,sender_id,message,send_date,send_time,senderName,sender_photo,team_title,member_count,owner_id;
   /**
    * Null after the shorter constructor. Otherwise it holds the caller's list reference rather
    * than a copy.
    */
   private ArrayList<SupportDevices>userdevices;

    /**
     * Parameter order is not field order: member_count comes right after send_time and before
     * senderName, and owner_id comes before userdevices. With so many adjacent String parameters,
     * a shifted argument still compiles and lands in the wrong field, for example a sender name
     * stored as member_count.
     */
    public SupportTeamChatList(String message_id, String team_id, String sender_id,
                               String message, String send_date, String send_time, String member_count,
                               String senderName, String sender_photo, String team_title,String owner_id,
                               ArrayList<SupportDevices>userdevices) {
        this.message_id = message_id;
        this.team_id = team_id;
        this.sender_id = sender_id;
        this.message = message;
        this.send_date = send_date;
        this.senderName = senderName;
        this.sender_photo = sender_photo;
        this.team_title = team_title;
        this.userdevices = userdevices;
        this.send_time = send_time;
        this.member_count = member_count;
        this.owner_id = owner_id;

    }


    /**
     * Leaves member_count, owner_id and userdevices null, so getMember_count, getOwner_id and
     * getUserdevices return null for objects built this way.
     */
    public SupportTeamChatList(String message_id, String team_id, String sender_id, String message,
                               String send_date, String send_time, String senderName, String sender_photo, String team_title) {
        this.message_id = message_id;
        this.team_id = team_id;
        this.sender_id = sender_id;
        this.message = message;
        this.send_date = send_date;
        this.send_time = send_time;
        this.senderName = senderName;
        this.sender_photo = sender_photo;
        this.team_title = team_title;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    public String getMember_count() {
        return member_count;
    }

    public void setMember_count(String member_count) {
        this.member_count = member_count;
    }

    public String getSend_time() {
        return send_time;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSend_date() {
        return send_date;
    }

    public void setSend_date(String send_date) {
        this.send_date = send_date;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSender_photo() {
        return sender_photo;
    }

    public void setSender_photo(String sender_photo) {
        this.sender_photo = sender_photo;
    }

    public String getTeam_title() {
        return team_title;
    }

    public void setTeam_title(String team_title) {
        this.team_title = team_title;
    }

    /**
     * Returns the stored list itself, so changes made through it affect this message object.
     */
    public ArrayList<SupportDevices> getUserdevices() {
        return userdevices;
    }

    public void setUserdevices(ArrayList<SupportDevices> userdevices) {
        this.userdevices = userdevices;
    }
}
