package com.torrerio.staffchat.core;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * Runs the built plug-in in the stand-in proxy, one job or rule a test; the registry's thread
 * safety is tried in this JVM, as the stand-in reads its commands on one thread.
 */
class StaffChatIT {

	private static final String ALICE = "join Alice lobby default,admin staffchat.chat";
	private static final String BOB = "join Bob survival default,mod staffchat.chat";
	private static final String DANA = "join Dana lobby default,helper staffchat.chat";
	private static final String CARL = "join Carl lobby default";
	private static final String NO_PERMISSION = "§cYou don't have sufficient Permissions to execute this command!";

	/**
	 * What players got ("[NAME] text") and what reached a backend server ("NAME -> SERVER: text").
	 */
	private static List<String> shown(List<String> output) {
		// Keeps lines such as "[Alice] hi" and "Alice -> lobby: hi"; log lines and "unknown
		// command" notices match neither pattern and drop out.
		return output.stream().filter(line -> line.matches("(\\[\\w+\\] |\\w+ -> \\w+: ).*")).collect(Collectors.toList());
	}

	private static Configuration load(StandIn standIn) throws IOException {
		return ConfigurationProvider.getProvider(YamlConfiguration.class).load(standIn.config().toFile());
	}

	/**
	 * A player for the registry alone, run in this JVM: it answers getName.
	 */
	private static ProxiedPlayer player(InvocationHandler getName) {
		// The handler is asked for every method, not only getName, so a player made here should
		// only be asked its name.
		return (ProxiedPlayer) Proxy.newProxyInstance(StaffChatIT.class.getClassLoader(), new Class<?>[] { ProxiedPlayer.class }, getName);
	}

	@Test
	void enableWritesTheDefaultConfigAndDisableLogs() throws Exception {
		StandIn standIn = new StandIn();
		// With no lines, the run just enables the plug-in, ends the input and disables it.
		List<String> output = standIn.run();

		Configuration config = load(standIn);
		assertEquals("&c[STAFF] &2%SERVERSENDER% &6%GROUPSENDER% &e%SENDER%&7: %MESSAGE%", config.getString("Chat Layout"));
		assertEquals("&c[STAFF] &7-> &2%SERVERRECIEVER% &6%GROUPRECIEVER% &e%RECIEVER%&7: %MESSAGE%", config.getString("Sender Message"));
		assertEquals(asList("@", "/message", "staffchat.chat"), asList(config.getString("Staff Chat Character"),
				config.getString("Staff Message Command"), config.getString("Permission Node")));
		List<String> logged = output.stream().filter(line -> line.contains("[STAFFCHAT]")).collect(Collectors.toList());
		// Only the enable and disable log lines carry the tag, in that order.
		assertEquals(asList("INFO: [STAFFCHAT] Loading up", "INFO: [STAFFCHAT] shutting down"), logged);
	}

	@Test
	void anEditedConfigIsKeptAndWorkedBy() throws Exception {
		StandIn standIn = new StandIn();
		standIn.run();
		Configuration config = load(standIn);
		config.set("Staff Chat Character", "#");
		config.set("Permission Node", "team.staff");
		// The file is saved between two runs on the same folder, so the second run's plug-in
		// starts from it.
		ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, standIn.config().toFile());

		List<String> output = standIn.run("join Alice lobby default,admin team.staff", BOB, "chat Alice #hi", "chat Alice @hi",
				"chat Bob #hi");

		// Only Alice holds team.staff, so her #hi reaches her alone, her @hi now passes to the
		// backend, and Bob's #hi is refused.
		assertEquals(asList("[Alice] §c[STAFF] §2lobby §6admin §eAlice§7: hi", "Alice -> lobby: @hi", "[Bob] " + NO_PERMISSION),
				shown(output));
		// The second run must leave the edited character in place rather than writing the default
		// back.
		assertEquals("#", load(standIn).getString("Staff Chat Character"));
	}

	@Test
	void aPlayerWhoQuitIsLeftOutOfTheRegistry() throws Exception {
		List<String> output = new StandIn().run(ALICE, BOB, "quit Bob", "chat Alice @anyone?", "chat Alice /message Bob back?");

		assertEquals(asList("[Alice] §c[STAFF] §2lobby §6admin §eAlice§7: anyone?", "[Alice] §cthis Player is not online!"),
				shown(output));
	}

	/**
	 * Carl's chat looks him up on one network thread while Bob logs in on another.
	 */
	@Test
	void aLookupFindsItsPlayerWhileAnotherLogsInOnAnotherThread() throws Exception {
		new PluginPlayer(player((proxy, method, args) -> "Alice"));
		PluginPlayer carl = new PluginPlayer(player((proxy, method, args) -> "Carl"));
		Thread bobLogsIn = new Thread(() -> new PluginPlayer(player((proxy, method, args) -> "Bob")));

		// The lookup's getName starts Bob's construction on another thread and waits for it to
		// finish, so a new player arrives in the middle of the lookup. Thread.start may run only
		// once, hence the NEW check in case getName is asked again.
		assertSame(carl, PluginPlayer.getPluginPlayer(player((proxy, method, args) -> {
			if (bobLogsIn.getState() == Thread.State.NEW) {
				bobLogsIn.start();
				bobLogsIn.join();
			}
			return "Carl";
		})));
	}

	@Test
	void staffChatReachesEachStaffMemberOnceAndNoBackend() throws Exception {
		// The &a typed in the chat comes out as §a.
		String line = "§c[STAFF] §2survival §6mod §eBob§7: hello §ateam";

		List<String> output = new StandIn().run(ALICE, BOB, CARL, "chat Bob @hello &ateam");

		// Carl, without the node, gets nothing, and there is no "Bob -> survival" line because the
		// chat never reaches the backend.
		assertEquals(asList("[Bob] " + line, "[Alice] " + line), shown(output));
	}

	@Test
	void staffChatWithoutTheNodeIsRefusedAndPlainChatPasses() throws Exception {
		List<String> output = new StandIn().run(ALICE, CARL, "chat Carl @let me in", "chat Carl hello @all");

		// An @ later in the line leaves the chat plain, so it reaches the backend.
		assertEquals(asList("[Carl] " + NO_PERMISSION, "Carl -> lobby: hello @all"), shown(output));
	}

	@Test
	void aPrivateMessageGivesSenderTargetAndOtherStaffTheirLayouts() throws Exception {
		// $ and \ have a meaning in Java regex replacement strings, yet every layout must still
		// show them as typed.
		String text = "costs $5 \\o/";

		List<String> output = new StandIn().run(ALICE, BOB, DANA, CARL, "chat Alice /message Bob " + text);

		// The sender sees the target's server, group and name after ->, and the target sees the
		// sender's after <-. Dana, the other staff member, sees both; Carl gets nothing.
		assertEquals(asList("[Alice] §c[STAFF] §7-> §2survival §6mod §eBob§7: " + text,
				"[Bob] §c[STAFF] §7<- §2lobby §6admin §eAlice§7: " + text,
				"[Dana] §c[STAFF] §2lobby §6admin §eAlice §7-> §6mod §eBob§7: " + text), shown(output));
	}

	@Test
	void aPrivateMessageIsRefusedWithItsErrors() throws Exception {
		List<String> output = new StandIn().run(ALICE, BOB, CARL, "chat Alice /message Dave hi", "chat Alice /message Bob",
				"chat Carl /message Bob hi");

		// One refusal for each case: a target who is not online, no text after the name, and a
		// sender without the node.
		assertEquals(asList("[Alice] §cthis Player is not online!", "[Alice] §cAlice, Please provide enough arguments",
				"[Carl] " + NO_PERMISSION), shown(output));
	}
}
