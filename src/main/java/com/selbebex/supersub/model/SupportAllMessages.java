/*
 * Holds one message thread as fixed data: the constructor sets every value, and no setter exists,
 * so an instance never changes after it is built. Readers get strings exactly as they were passed
 * in, and nothing here parses dates, times or ids.
 */
package com.selbebex.supersub.model;

import java.util.ArrayList;

/**
 * One thread of the messages list. send_date and send_time are the two halves of the server's
 * send_date; the device lists are those of the sender and of the receiver.
 */
public class SupportAllMessages {

	/**
	 * All values stay as raw strings. Any check of date or id format belongs to the code that
	 * builds the object.
	 */
	private String message_id, request_id, type, sender_id, receiver_id, subject, message,
			send_date, send_time, sender_status, reciever_status, senderName, sender_photo,
			receiverName, receiver_photo, item_title, other_team;
	/**
	 * The lists are stored by reference, not copied. Changes to a list passed in show through the
	 * getters.
	 */
	private ArrayList<SupportDevices> senderDevices, recevieRDevices;

	/**
	 * Arguments are positional, and most are Strings. Swapping two of them, for example sender_id
	 * and receiver_id, still compiles but mislabels the thread, so callers must keep this exact
	 * order.
	 */
	public SupportAllMessages(String message_id, String request_id,
			String type, String sender_id, String receiver_id, String subject,
			String message, String send_date, String send_time,
			String sender_status, String reciever_status, String senderName,
			String sender_photo, String receiverName, String receiver_photo,
			String item_title, String other_team,
			ArrayList<SupportDevices> senderDevices,
			ArrayList<SupportDevices> recevieRDevices) {
		this.message_id = message_id;
		this.request_id = request_id;
		this.type = type;
		this.sender_id = sender_id;
		this.receiver_id = receiver_id;
		this.subject = subject;
		this.message = message;
		this.send_date = send_date;
		this.send_time = send_time;
		this.sender_status = sender_status;
		this.reciever_status = reciever_status;
		this.senderName = senderName;
		this.sender_photo = sender_photo;
		this.receiverName = receiverName;
		this.receiver_photo = receiver_photo;
		this.item_title = item_title;
		this.other_team = other_team;
		this.senderDevices = senderDevices;
		this.recevieRDevices = recevieRDevices;
	}

	public String getRequest_id() {
		return request_id;
	}

	public String getType() {
		return type;
	}

	public String getSender_id() {
		return sender_id;
	}

	public String getReceiver_id() {
		return receiver_id;
	}

	public String getMessage() {
		return message;
	}

	public String getSend_date() {
		return send_date;
	}

	public String getSend_time() {
		return send_time;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getSender_photo() {
		return sender_photo;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public String getReceiver_photo() {
		return receiver_photo;
	}

	public String getItem_title() {
		return item_title;
	}

	public String getOther_team() {
		return other_team;
	}

	public ArrayList<SupportDevices> getSenderDevices() {
		return senderDevices;
	}

	/**
	 * Returns the stored list itself, so a caller that edits it changes this object's data.
	 */
	public ArrayList<SupportDevices> getRecevieRDevices() {
		return recevieRDevices;
	}
}
