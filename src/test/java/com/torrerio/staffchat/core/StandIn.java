package com.torrerio.staffchat.core;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A run folder holding plugins/ with the built jar, in which the stand-in proxy of stubs/ is
 * started as the README's start command does.
 */
final class StandIn {

	final Path folder;

	StandIn() throws IOException {
		folder = Files.createTempDirectory("staffchat");
		Files.createDirectories(folder.resolve("plugins"));
		Files.copy(Paths.get("target/CustomStaffChat.jar"), folder.resolve("plugins/CustomStaffChat.jar"));
	}

	Path config() {
		return folder.resolve("plugins/CustomStaffChat/config.yml");
	}

	/**
	 * Starts the stand-in, types the lines and ends the input.
	 *
	 * @return every line it printed, standard output and error together
	 */
	List<String> run(String... lines) throws IOException, InterruptedException {
		String classpath = new String(Files.readAllBytes(Paths.get("target/proxy.classpath")), UTF_8).trim();
		Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				classpath, Paths.get("stubs/StandInProxy.java").toAbsolutePath().toString())
						.directory(folder.toFile()).redirectErrorStream(true).start();
		try (Writer in = new OutputStreamWriter(process.getOutputStream(), UTF_8)) {
			in.write(String.join("\n", lines) + "\n");
		}
		List<String> output;
		try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), UTF_8))) {
			output = out.lines().collect(Collectors.toList());
		}
		assertEquals(0, process.waitFor(), String.join("\n", output));
		return output;
	}
}
