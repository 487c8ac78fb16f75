package com.torrerio.staffchat.core;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/** 
 * 
 * A wrapper for online players, kept in a static list of all online players
 *
 */
public class PluginPlayer {
	
	/**
	 * One entry per login, removed on disconnect. All lookups scan it linearly by name.
	 */
	private static CopyOnWriteArrayList<PluginPlayer> onlinePluginPlayers = new CopyOnWriteArrayList<PluginPlayer>();
	private ProxiedPlayer player;
	private String name;
	
	/**
	 * Returns the live list itself, so changes made by callers change the registry.
	 */
	public static CopyOnWriteArrayList<PluginPlayer> getOnlinePluginPlayers() {
		return onlinePluginPlayers;
	}
	
	/**
	 * Getting a PluginPlayer by {@code ProxiedPlayer}
	 * @param player
	 * @return
	 */
	public static PluginPlayer getPluginPlayer(ProxiedPlayer player) {
		PluginPlayer pp = null;
		
		// First entry whose name equals the player's exactly.
		for ( PluginPlayer p : getOnlinePluginPlayers() ) {
			
			if (p.getName().contentEquals(player.getName())) {
				pp = p;
				break;
			}
			
		}
		
		return pp;
	}
	
	public static PluginPlayer getPluginPlayerbyString(String player) {
		PluginPlayer pp = null;
		
		for ( PluginPlayer p : getOnlinePluginPlayers() ) {
			
			if (p.getName().contentEquals(player)) {
				pp = p;
				break;
			}
			
		}
		
		return pp;
	}
	
	/**
	 * Formats one line and sends it to every permitted player except sender and reciever. Uses
	 * identity, so both must be the registry's own instances. For staff chat they are the same
	 * object.
	 */
	public static void sendMessagetoStaff(MessageStrings type, PluginPlayer sender, PluginPlayer reciever, String message) {
		/*
		 * Code for formating the string according to the configuration file.
		 */
		String first = type.toString().replaceAll("%SENDER%", sender.getName());
		// Quoted because replaceAll treats $ and \ in a replacement specially.
		String second = first.replaceAll("%MESSAGE%", Matcher.quoteReplacement(message));
		// Strips braces and "default, " from the group text, e.g. "{default, admin}" becomes
		// "admin".
		String third = second.replaceAll("%GROUPSENDER%", sender.getPlayer().getGroups().toString().replace("{", "").replace("}", "").replace("default, ", ""));
		String fourth = third.replaceAll("%GROUPRECIEVER%", reciever.getPlayer().getGroups().toString().replace("{", "").replace("}", "").replace("default, ", ""));
		String fifth = fourth.replaceAll("%RECIEVER%", reciever.getName());
		String sixt = fifth.replaceAll("%SERVERRECIEVER%", reciever.getPlayer().getServer().getInfo().getName());
		String seventh = sixt.replaceAll("%SERVERSENDER%", sender.getPlayer().getServer().getInfo().getName());
		
		// Colour codes are translated after substitution, so this covers names and message text
		// too.
		String endMessage = ChatColor.translateAlternateColorCodes('&', seventh);
		
		for (PluginPlayer pp : getOnlinePluginPlayers()) {
			/*
			 * Checks is the item has permission to see the staff message and checks if the player is the sender or receiver, and only sends the message it they dont.
			 */
			if(pp.hasPluginPermission() && pp != sender && pp != reciever) {
				pp.getPlayer().sendMessage(endMessage);
			}
		}
		
	}
	
	// class constructor
	/**
	 * adds player to onlineList.player = player.name = player.getName
	 * 
	 * @param player 
	 */
	public PluginPlayer(ProxiedPlayer player) {
		// The name is captured once, at construction.
		setPlayer(player);
		setName(player.getName());
		getOnlinePluginPlayers().add(this);
	}
	
	// basic getters and setters
	
	
	/**
	 * basic getter
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * sets name to string
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * basic getter
	 * 
	 * @return player
	 */
	public ProxiedPlayer getPlayer() {
		return player;
	}
	
	/**
	 * setts player to {@code ProxiedPlayer}
	 * 
	 * @param player
	 */
	public void setPlayer(ProxiedPlayer player) {
		this.player = player;
	}

	/**
	 * removes PluginPlayer from onlineplayer list
	 */
	public void unload() {
		// Removes by identity, since equals is not overridden here.
		getOnlinePluginPlayers().remove(this);
	}
	
	/**
	 * Checks for permission and returns true/false
	 */
	public boolean hasPluginPermission() {
		boolean perm = false;
		
		if (player.hasPermission(Main.getConfigFile().getString("Permission Node"))) {
			perm = true;
		}
		
		return perm;
	}
	
	/**
	 * Sending the message from the sender to the reciever in stringformat according to the config file.
	 * 
	 * @param type
	 * @param sender
	 * @param reciever
	 * @param message
	 */
	public void sendMessage(MessageStrings type, ProxiedPlayer sender, ProxiedPlayer reciever, String message) {
		/*
		 * Code for formating the string according to the configuration file.
		 */
		String first = type.toString().replaceAll("%SENDER%", sender.getName());
		String second = first.replaceAll("%MESSAGE%", Matcher.quoteReplacement(message));
		String third = second.replaceAll("%GROUPSENDER%", sender.getGroups().toString().replace("{", "").replace("}", "").replace("default, ", ""));
		String fourth = third.replaceAll("%GROUPRECIEVER%", reciever.getGroups().toString().replace("{", "").replace("}", "").replace("default, ", ""));
		String fifth = fourth.replaceAll("%RECIEVER%", reciever.getName());
		String sixt = fifth.replaceAll("%SERVERRECIEVER%", reciever.getServer().getInfo().getName());
		String seventh = sixt.replaceAll("%SERVERSENDER%", sender.getServer().getInfo().getName());
		
		String endMessage = ChatColor.translateAlternateColorCodes('&', seventh);
		
		// Goes to this object's player; the sender and reciever arguments only fill placeholders.
		player.sendMessage(endMessage);
	}
}
