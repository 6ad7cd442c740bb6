/*
 * A mutable bean: it is built with the default constructor and then filled through setters. Only
 * id, image, name and the self flag can be read back.
 */
package com.selbebex.supersub.model;

/**
 * One member of a team group chat; the current user is added as a member with isSelf set.
 */
public class SupportGroupMembers {

	private String memberId, memberAge, memberGender, memberImage, memberName, memborBio;
	/**
	 * Stays false unless setIsSelf(true) is called, so a member built without that call counts as
	 * another person.
	 */
	private boolean isSelf;

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public void setMemberAge(String memberAge) {
		this.memberAge = memberAge;
	}

	public void setMemberGender(String memberGender) {
		this.memberGender = memberGender;
	}

	public String getMemberImage() {
		return memberImage;
	}

	public void setMemberImage(String memberImage) {
		this.memberImage = memberImage;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public void setMemborBio(String memborBio) {
		this.memborBio = memborBio;
	}

	public boolean isSelf() {
		return isSelf;
	}

	public void setIsSelf(boolean isSelf) {
		this.isSelf = isSelf;
	}
}
