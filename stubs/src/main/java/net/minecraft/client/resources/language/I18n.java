// Stand-in for Minecraft 1.19.2's I18n (test host; not the game's code).
package net.minecraft.client.resources.language;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.stream.Stream;

/**
 * English only: every {@code assets/<namespace>/lang/en_us.json} on the classpath is read once, on
 * first use. A missing key reads as the key itself.
 */
public final class I18n {
	private static Map<String, String> table;

	private I18n() {
	}

	public static boolean m_118936_(String key) {
		return table().containsKey(key);
	}

	public static String m_118938_(String key, Object... args) {
		String pattern = table().getOrDefault(key, key);
		// With no arguments the pattern comes back unformatted; the game formats it anyway, so a
		// doubled percent sign stays doubled here.
		if (args.length == 0) {
			return pattern;
		}
		try {
			return String.format(pattern, args);
		} catch (IllegalFormatException e) {
			// The game prefixes its text with "Format error: " on this failure; here the bare
			// pattern is returned.
			return pattern;
		}
	}

	private static synchronized Map<String, String> table() {
		if (table == null) {
			Map<String, String> loaded = new HashMap<>();
			try {
				Enumeration<URL> roots = I18n.class.getClassLoader().getResources("assets/");
				while (roots.hasMoreElements()) {
					try (Stream<Path> namespaces = Files.list(path(roots.nextElement().toURI()))) {
						for (Path namespace : namespaces.toList()) {
							Path lang = namespace.resolve("lang/en_us.json");
							if (Files.isRegularFile(lang)) {
								try (Reader reader = Files.newBufferedReader(lang, StandardCharsets.UTF_8)) {
									Map<String, String> entries = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {
									}.getType());
									loaded.putAll(entries);
								}
							}
						}
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			} catch (URISyntaxException e) {
				throw new IllegalStateException(e);
			}
			table = loaded;
		}
		return table;
	}

	/** A folder on disk, or a folder inside a jar. */
	private static Path path(URI uri) throws IOException {
		if (!"jar".equals(uri.getScheme())) {
			return Path.of(uri);
		}
		FileSystem fs;
		try {
			fs = FileSystems.newFileSystem(uri, Map.of());
		} catch (FileSystemAlreadyExistsException e) {
			fs = FileSystems.getFileSystem(uri);
		}
		return fs.provider().getPath(uri);
	}
}
