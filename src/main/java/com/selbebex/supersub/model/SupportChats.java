/*
 * Holds one chat message as data fixed at construction. Only the sender id, the text and the send
 * date can be read back.
 */
package com.selbebex.supersub.model;

/**
 * One message of a one-to-one request chat, as the chat service returns it.
 */
public class SupportChats {

	private String message_id, request_id, type, sender_id, receiver_id, subject, message,
			send_date, sender_status, reciever_status, senderName, sender_photo,
			receiverName, receiver_photo;

	/**
	 * Positional String arguments: keep the order. Unlike SupportAllMessages, the date comes in
	 * one value, with no separate time.
	 */
	public SupportChats(String message_id, String request_id, String type,
			String sender_id, String receiver_id, String subject,
			String message, String send_date, String sender_status,
			String reciever_status, String senderName, String sender_photo,
			String receiverName, String receiver_photo) {
		this.message_id = message_id;
		this.request_id = request_id;
		this.type = type;
		this.sender_id = sender_id;
		this.receiver_id = receiver_id;
		this.subject = subject;
		this.message = message;
		this.send_date = send_date;
		this.sender_status = sender_status;
		this.reciever_status = reciever_status;
		this.senderName = senderName;
		this.sender_photo = sender_photo;
		this.receiverName = receiverName;
		this.receiver_photo = receiver_photo;
	}

	public String getSender_id() {
		return sender_id;
	}

	public String getMessage() {
		return message;
	}

	public String getSend_date() {
		return send_date;
	}
}
