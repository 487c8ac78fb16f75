package com.torrerio.staffchat.core;

/**
 * An enum representing different message formats for various scenarios.
 */
public enum MessageStrings {

	/**
	 * Each constant reads the config once, when the enum is first used. Later edits to these
	 * layouts are not seen unless setStaffMessage replaces them.
	 */
	CHAT_MESSAGE(Main.getConfigFile().getString("Chat Layout")),
	STAFF_MESSAGE(Main.getConfigFile().getString("Displayed Message Layout")),
	FROM_MESSAGE(Main.getConfigFile().getString("Sender Message")),
	TO_MESSAGE(Main.getConfigFile().getString("Reciever Message")),
	/*
	 * Getting message from config file according to specified type
	 */
	PLAYER_NOT_ONLINE(Main.getConfigFile().getString("Player not online Message")),
	INVALID_ARGUMENTS(Main.getConfigFile().getString("Invalid Arguments")),
	NO_PERMISSION(Main.getConfigFile().getString("No Permission Message"));
	
	private String staffMessage;
	
	/**
	 * Constructor for the enum with a specified staff message.
	 * 
	 * @param staffMessage The message format for staff communication.
	 */
	private MessageStrings(String staffMessage) {
		setStaffMessage(staffMessage);
	}
	
	/**
	 * Returns the string representation of the staff message.
	 * 
	 * @return The string representation of the staff message.
	 */
	@Override
	public String toString() {
        // Returns the raw template, still holding placeholders and & codes.
        return staffMessage;
    }
	
	/**
	 * Sets the staff message for the enum.
	 * 
	 * @param staffMessage The message format for staff communication.
	 */
	public void setStaffMessage(String staffMessage) {
		this.staffMessage = staffMessage;
	}
}
