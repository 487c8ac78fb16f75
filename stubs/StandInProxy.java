/*
 * A stand-in for the BungeeCord proxy, so that the plug-in can run where no proxy, Minecraft
 * client or backend server does. It loads the jars in plugins/ with the API's own PluginManager,
 * then reads commands from standard input, one a line, and fires the events a proxy would:
 *
 *   join NAME SERVER GROUPS [PERMISSIONS]   GROUPS and PERMISSIONS comma-separated
 *   chat NAME TEXT...                       TEXT as typed, commands such as /message too
 *   quit NAME
 *
 * A message a stand-in player gets is printed as "[NAME] text"; a chat line that no plug-in
 * cancels is printed as "NAME -> SERVER: TEXT", what the backend server would get. At the end of
 * input every loaded plug-in is disabled.
 *
 * Run it with the JDK's source launcher, on the API's classpath alone, from a folder holding
 * plugins/: java -cp "$(cat target/proxy.classpath)" stubs/StandInProxy.java
 */

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.logging.Logger;

import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

@SuppressWarnings("deprecation")
public class StandInProxy extends ProxyServer {

	private final Logger logger = Logger.getLogger("Proxy");
	private final PluginManager pluginManager = new PluginManager(this);
	private final Map<String, ProxiedPlayer> players = new HashMap<>();

	public static void main(String[] args) throws IOException {
		// The proxy's console is UTF-8, whatever the locale, so the colour codes' § stays readable.
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		StandInProxy proxy = new StandInProxy();
		ProxyServer.setInstance(proxy);
		proxy.pluginManager.detectPlugins(proxy.getPluginsFolder());
		proxy.pluginManager.loadPlugins();
		proxy.pluginManager.enablePlugins();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			proxy.run(line);
		}
		for (Plugin plugin : proxy.pluginManager.getPlugins()) {
			plugin.onDisable();
		}
	}

	/**
	 * Carries out one command line.
	 */
	private void run(String line) {
		String[] words = line.split(" ");
		if (words[0].equals("join") && words.length >= 4) {
			ProxiedPlayer player = player(words[1], words[2], words[3], words.length > 4 ? words[4] : "");
			players.put(words[1], player);
			pluginManager.callEvent(new PostLoginEvent(player, player.getServer().getInfo(), (result, error) -> {
			}));
		} else if (!words[0].equals("chat") && !words[0].equals("quit") || words.length < 2) {
			System.out.println("unknown command: " + line);
		} else if (!players.containsKey(words[1])) {
			System.out.println("no player online named " + words[1]);
		} else if (words[0].equals("quit")) {
			pluginManager.callEvent(new PlayerDisconnectEvent(players.remove(words[1])));
		} else {
			ProxiedPlayer player = players.get(words[1]);
			String[] chat = line.split(" ", 3);
			ChatEvent event = pluginManager.callEvent(new ChatEvent(player, player.getServer(), chat.length > 2 ? chat[2] : ""));
			if (!event.isCancelled()) {
				System.out.println(words[1] + " -> " + player.getServer().getInfo().getName() + ": " + event.getMessage());
			}
		}
	}

	/**
	 * A player with only the members the plug-in calls. The groups are kept in the kind of set the
	 * proxy keeps them in, printed as {default, admin}.
	 */
	private static ProxiedPlayer player(String name, String server, String groups, String permissions) {
		Collection<String> groupSet = new ObjectLinkedOpenHashSet<>(Arrays.asList(groups.split(",")));
		List<String> permissionList = Arrays.asList(permissions.split(","));
		ServerInfo info = stand(ServerInfo.class, (method, args) -> method.getName().equals("getName") ? server : unsupported(method));
		Server connection = stand(Server.class, (method, args) -> method.getName().equals("getInfo") ? info : unsupported(method));
		return stand(ProxiedPlayer.class, (method, args) -> {
			switch (method.getName()) {
			case "getName":
				return name;
			case "hasPermission":
				return permissionList.contains(args[0]);
			case "getGroups":
				return groupSet;
			case "getServer":
				return connection;
			case "sendMessage":
				if (args.length == 1 && args[0] instanceof String) {
					System.out.println("[" + name + "] " + args[0]);
					return null;
				}
				// any other form of sendMessage is not stood in for
			default:
				return unsupported(method);
			}
		});
	}

	/**
	 * An object of an interface that answers by the given function.
	 */
	private static <T> T stand(Class<T> type, BiFunction<Method, Object[], Object> answer) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(self, method, args) -> answer.apply(method, args)));
	}

	private static <T> T unsupported(Object member) {
		throw new UnsupportedOperationException("not in the stand-in proxy: " + member);
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public File getPluginsFolder() {
		return new File("plugins");
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public String getName() {
		return "StandInProxy";
	}

	@Override
	public String getVersion() {
		return "stand-in";
	}

	// The rest of the proxy is not stood in for.

	@Override
	public String getTranslation(String name, Object... args) {
		return unsupported("getTranslation");
	}

	@Override
	public Collection<ProxiedPlayer> getPlayers() {
		return unsupported("getPlayers");
	}

	@Override
	public ProxiedPlayer getPlayer(String name) {
		return unsupported("getPlayer");
	}

	@Override
	public ProxiedPlayer getPlayer(UUID uuid) {
		return unsupported("getPlayer");
	}

	@Override
	public Map<String, ServerInfo> getServers() {
		return unsupported("getServers");
	}

	@Override
	public ServerInfo getServerInfo(String name) {
		return unsupported("getServerInfo");
	}

	@Override
	public ConfigurationAdapter getConfigurationAdapter() {
		return unsupported("getConfigurationAdapter");
	}

	@Override
	public void setConfigurationAdapter(ConfigurationAdapter adapter) {
		unsupported("setConfigurationAdapter");
	}

	@Override
	public ReconnectHandler getReconnectHandler() {
		return unsupported("getReconnectHandler");
	}

	@Override
	public void setReconnectHandler(ReconnectHandler handler) {
		unsupported("setReconnectHandler");
	}

	@Override
	public void stop() {
		unsupported("stop");
	}

	@Override
	public void stop(String reason) {
		unsupported("stop");
	}

	@Override
	public void registerChannel(String channel) {
		unsupported("registerChannel");
	}

	@Override
	public void unregisterChannel(String channel) {
		unsupported("unregisterChannel");
	}

	@Override
	public Collection<String> getChannels() {
		return unsupported("getChannels");
	}

	@Override
	public String getGameVersion() {
		return unsupported("getGameVersion");
	}

	@Override
	public int getProtocolVersion() {
		return unsupported("getProtocolVersion");
	}

	@Override
	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
		return unsupported("constructServerInfo");
	}

	@Override
	public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
		return unsupported("constructServerInfo");
	}

	@Override
	public CommandSender getConsole() {
		return unsupported("getConsole");
	}

	@Override
	public TaskScheduler getScheduler() {
		return unsupported("getScheduler");
	}

	@Override
	public int getOnlineCount() {
		return unsupported("getOnlineCount");
	}

	@Override
	public void broadcast(String message) {
		unsupported("broadcast");
	}

	@Override
	public void broadcast(BaseComponent... message) {
		unsupported("broadcast");
	}

	@Override
	public void broadcast(BaseComponent message) {
		unsupported("broadcast");
	}

	@Override
	public Collection<String> getDisabledCommands() {
		return unsupported("getDisabledCommands");
	}

	@Override
	public ProxyConfig getConfig() {
		return unsupported("getConfig");
	}

	@Override
	public Collection<ProxiedPlayer> matchPlayer(String match) {
		return unsupported("matchPlayer");
	}

	@Override
	public Title createTitle() {
		return unsupported("createTitle");
	}

	@Override
	public Unsafe unsafe() {
		return unsupported("unsafe");
	}
}
