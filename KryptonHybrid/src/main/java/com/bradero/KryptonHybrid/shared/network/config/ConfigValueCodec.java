package com.bradero.KryptonHybrid.shared.network.config;

import java.util.Locale;

/** Parses/formats config values for the wire, treating enums as names (never ordinals). */
public final class ConfigValueCodec {
	private ConfigValueCodec() {
	}

	public static String format(Object value) {
		return value instanceof Enum<?> e ? e.name() : String.valueOf(value);
	}

	/** @return a parsed value of the default's type, or {@code null} when the text is invalid */
	public static Object parse(Object defaultValue, String text) {
		if (text == null)
			return null;
		String t = text.strip();
		try {
			// Only "true" or "false" in any case is accepted. Anything else is invalid rather than
			// false.
			if (defaultValue instanceof Boolean)
				return t.equalsIgnoreCase("true") ? Boolean.TRUE
						: t.equalsIgnoreCase("false") ? Boolean.FALSE : null;
			// Enum constants match by name, ignoring case. Ordinals and unknown names give null.
			if (defaultValue instanceof Enum<?> e) {
				for (Object constant : e.getDeclaringClass().getEnumConstants())
					if (((Enum<?>) constant).name().equalsIgnoreCase(t))
						return constant;
				return null;
			}
			if (defaultValue instanceof Integer)
				return Integer.parseInt(t);
			if (defaultValue instanceof Long)
				return Long.parseLong(t);
			if (defaultValue instanceof Double)
				return Double.parseDouble(t);
			if (defaultValue instanceof Float)
				return Float.parseFloat(t);
			// Strings keep the unstripped text, so surrounding spaces survive. A default of any
			// other type makes every value invalid.
			return defaultValue instanceof String ? text : null;
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	/** Paths whose values are never sent to clients, only overwritten. */
	public static boolean isSecret(String path) {
		// Case-insensitive substring match, so "apiSecretKey" counts as secret.
		return path.toLowerCase(Locale.ROOT).contains("secret");
	}
}
