/*
 * Intercepts proxy chat for a staff chat and private staff messages, and keeps the list of player
 * wrappers that both features look players up in. A message starting with the configured chat
 * prefix is cancelled and shown to the sender and every other permitted online wrapper. A message
 * starting with the configured message command is cancelled and sent as a private message from
 * sender to target, which other staff also see. Login registers the wrapper and disconnect removes
 * it, so lookups here find only players whose login event has run.
 */
package com.torrerio.staffchat.core;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class ChatHandler implements Listener {

	/**
	 * An event handler method that processes chat event.
	 * 
	 * Handles the staff chat prefix and the staff message command.
	 *
	 * @param e the {@code ChatEvent} instance to process
	 */
	@EventHandler
	public void onPlayerChat(ChatEvent e) {
		ProxiedPlayer senderPlayer = (ProxiedPlayer) e.getSender();

		// The prefix is checked first, so a message matching both the prefix and the command is
		// treated as staff chat.
		if (e.getMessage().startsWith(Main.getConfigFile().getString("Staff Chat Character"))) {
			// Cancelling happens before the permission check, so even rejected text is not passed
			// on.
			e.setCancelled(true);

			PluginPlayer sender = PluginPlayer.getPluginPlayer(senderPlayer);

			if (sender.hasPluginPermission()) {
				// Only the prefix is stripped; with the default "@", "@hi all" yields "hi all".
				String message = e.getMessage().substring(Main.getConfigFile().getString("Staff Chat Character").length());
				// The sender gets their own copy because sendMessagetoStaff skips both the sender
				// and the receiver passed to it.
				sender.sendMessage(MessageStrings.CHAT_MESSAGE, senderPlayer, senderPlayer, message);
				PluginPlayer.sendMessagetoStaff(MessageStrings.CHAT_MESSAGE, sender, sender, message);
			} else {
				sender.sendMessage(MessageStrings.NO_PERMISSION, senderPlayer, senderPlayer,
						e.getMessage());
			}
		} else if (e.getMessage().startsWith(Main.getConfigFile().getString("Staff Message Command"))) {
			e.setCancelled(true);

			PluginPlayer sender = PluginPlayer.getPluginPlayer(senderPlayer);

			if (sender.hasPluginPermission()) {
				// Splitting on single spaces: "/message Alex hi there" gives four parts, so at
				// least three parts means a target and one word.
				String[] args = e.getMessage().split(" ");

				if (args.length >= 3) {
					// Names are compared exactly and case-sensitively against the wrappers created
					// at login.
					if (PluginPlayer.getPluginPlayerbyString(args[1]) != null) {
						
						/*
						 * Get message out of consumeing the arguments.
						 */
						String message = args[2];
						for (int i = 3; i < args.length; i++) {
							message += " " + args[i];
						}

						PluginPlayer pp = PluginPlayer.getPluginPlayerbyString(args[1]);

						// Three formats go out: the sender sees the target as receiver, the target
						// sees the sender, and the remaining staff see both.
						sender.sendMessage(MessageStrings.FROM_MESSAGE, senderPlayer, pp.getPlayer(), message);
						pp.sendMessage(MessageStrings.TO_MESSAGE, senderPlayer, pp.getPlayer(), message);
						PluginPlayer.sendMessagetoStaff(MessageStrings.STAFF_MESSAGE, sender, pp, message);

					} else {
						sender.sendMessage(MessageStrings.PLAYER_NOT_ONLINE, senderPlayer,
								senderPlayer, e.getMessage());
					}
				} else {
					sender.sendMessage(MessageStrings.INVALID_ARGUMENTS, senderPlayer, senderPlayer,
							e.getMessage());
				}
			} else {
				sender.sendMessage(MessageStrings.NO_PERMISSION, senderPlayer, senderPlayer,
						e.getMessage());
			}
		}
	}

	@EventHandler
	public void onPostLogin(PostLoginEvent e) {
		// The constructor adds the new wrapper to the static online list itself.
		new PluginPlayer(e.getPlayer());
	}

	@EventHandler
	public void onLogout(PlayerDisconnectEvent e) {
		PluginPlayer.getPluginPlayer(e.getPlayer()).unload();
	}
}
