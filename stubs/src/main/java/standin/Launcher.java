// Part of the stand-in host: the start command. Loads the mod, joins one client over loopback and runs some ticks.
package standin;

import io.netty.channel.Channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Launcher {
	private static final Logger LOGGER = LoggerFactory.getLogger("Launcher");

	public static void main(String[] args) throws InterruptedException {
		int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 40;
		LOGGER.info("Loaded mod {}", Host.mod().modId());
		try (Host host = Host.start()) {
			LOGGER.info("Client pipeline: {}", handlers(host.clientConnection.channel()));
			LOGGER.info("Server pipeline: {}", handlers(host.serverConnection().channel()));
			for (int i = 0; i < ticks; i++) {
				host.tick();
				Thread.sleep(50);
			}
			LOGGER.info("Ran {} ticks", ticks);
		}
		System.exit(0);
	}

	private static String handlers(Channel channel) {
		StringBuilder names = new StringBuilder();
		channel.pipeline().forEach(entry -> names.append(names.length() == 0 ? "" : ", ")
				.append(entry.getKey()).append('=').append(entry.getValue().getClass().getSimpleName()));
		return "[" + names + "]";
	}
}
