/*
 * Starts the plugin, writes a default config.yml when none exists, and registers the chat
 * listener. The static getConfigFile parses the YAML again on every call, so each caller sees the
 * file as it is on disk at that moment. If reading fails it returns null. The config holds the
 * message layouts with their placeholders, the chat prefix, the message command and the permission
 * node.
 */
package com.torrerio.staffchat.core;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Main extends Plugin {

	private static Logger logger = Logger.getLogger("CustomStaffChat");
	
	/**
	 * Logs Messages to the console
	 * @param message - message to send
	 * @param type - type of message
	 */
	public static void log(String message, Level type) {
		// Every console line gets the same tag so plugin output can be told apart.
		logger.log(type, ("[STAFFCHAT] " + message));
	}
	
	
	
	/**
	 * Returns the file config value.
	 * 
	 * @return config file
	 */
	public static Configuration getConfigFile() {
		// This path is resolved against the process working directory, not the plugin data folder
		// object.
		File configFile = new File("plugins/CustomStaffChat/", "config.yml");
		
		
		
		Configuration config = null;
		try {
			config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configFile);
		} catch (IOException e) {
			// On a read failure the stack trace is printed and config stays null, which is what
			// callers receive.
			e.printStackTrace();
		}
		
		return config;
	}
	
	
	/**
	 * initiates the plugin
	 */
	public void onEnable() {
		log("Loading up", Level.INFO);
		
		// The config is created before the listener is registered, so the file exists before any
		// chat event reads it.
		createConfig();
		// listener register
		
		ProxyServer.getInstance().getPluginManager().registerListener(this, new ChatHandler());
		
	}
	
	
	/**
	 * turns the plugin off.
	 */
	public void onDisable() {
		log("shutting down", Level.INFO);
	}
	
	
	/**
	 * Creates the configurationfile.
	 */
	public void createConfig() {
		// Creates the plugin data folder if it doesn't exist
        if(!getDataFolder().exists()) {
        	// mkdir creates only the last folder level.
        	getDataFolder().mkdir();
        }

        File configFile = new File(getDataFolder(), "config.yml");
        /*
         * Creates Config file is not already existing 
         */
        if(!configFile.exists()) {
        	
        	try {
                // An empty file is created and then loaded to obtain a blank Configuration to fill
                // with defaults.
                configFile.createNewFile();

            } catch (IOException e) {
                throw new RuntimeException("Unable to create configuration file", e);
            }
        	Configuration configuration = null;
			try {
				configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			/*
			 * Config structure
			 */
        	configuration.set("HELP1", "Welcome to the fully customisable staff chat plugin.");
        	configuration.set("HELP2", "Here is a list of Variables you can use for ure Personal messages");

        	// Numbered keys with empty values only serve as spacers between groups in the written
        	// file.
        	configuration.set("1", "");

        	// These placeholder entries are descriptive text; the actual substitution happens when
        	// messages are formatted.
        	configuration.set("%SENDER%", "returns the sender of the message");
        	configuration.set("%GROUPSENDER%", "returns the group from the sender of the message");
        	configuration.set("%SERVERSENDER%", "returns the server from the sender of the message");
        	configuration.set("%RECIEVER%", "returns the reciever of the message");
        	configuration.set("%GROUPRECIEVER%", "returns the group from the reciever of the message");
        	configuration.set("%SERVERRECIEVER%", "returns the server from the reciever of the message");
        	configuration.set("%MESSAGE%", "returns the message that the sender provides");
        	
        	configuration.set("2", "");

        	configuration.set("3", "");
        	
        	// The "&" colour codes in these layouts are translated into chat colours when a
        	// message is sent.
        	configuration.set("Chat Layout", "&c[STAFF] &2%SERVERSENDER% &6%GROUPSENDER% &e%SENDER%&7: %MESSAGE%");
        	configuration.set("Displayed Message Layout", "&c[STAFF] &2%SERVERSENDER% &6%GROUPSENDER% &e%SENDER% &7-> &6%GROUPRECIEVER% &e%RECIEVER%&7: %MESSAGE%");
        	configuration.set("Sender Message", "&c[STAFF] &7-> &2%SERVERRECIEVER% &6%GROUPRECIEVER% &e%RECIEVER%&7: %MESSAGE%");
        	configuration.set("Reciever Message", "&c[STAFF] &7<- &2%SERVERSENDER% &6%GROUPSENDER% &e%SENDER%&7: %MESSAGE%");
        	configuration.set("No Permission Message", "&cYou don't have sufficient Permissions to execute this command!");
        	configuration.set("Player not online Message", "&cthis Player is not online!");
        	configuration.set("Invalid Arguments", "&c%SENDER%, Please provide enough arguments");
        	
        	configuration.set("4", "");

        	// Chat text beginning with this string becomes staff chat.
        	configuration.set("Staff Chat Character", "@");
        	// Matched with startsWith against the raw chat text.
        	configuration.set("Staff Message Command", "/message");

        	configuration.set("5", "");

        	// Checked for every sender and every recipient of staff messages.
        	configuration.set("Permission Node", "staffchat.chat");
        	
        	try {
				// Defaults are saved only inside this block, which runs only when the file was
				// absent, so an existing config is never overwritten.
				ConfigurationProvider.getProvider(YamlConfiguration.class).save(configuration, configFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
	}

}
