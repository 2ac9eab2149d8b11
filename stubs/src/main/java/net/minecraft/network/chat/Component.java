// Stand-in for Minecraft 1.19.2's Component (test host; not the game's code).
package net.minecraft.network.chat;

/** Chat text: a literal, or a translation key resolved through I18n each time it is read. */
public interface Component extends FormattedText {
	/** Literal text. */
	static MutableComponent m_237113_(String text) {
		return new MutableComponent(text, null, new Object[0], Style.f_131099_);
	}

	/** Translated text. */
	static MutableComponent m_237115_(String key) {
		return new MutableComponent(null, key, new Object[0], Style.f_131099_);
	}

	/** Translated text with format arguments. */
	static MutableComponent m_237110_(String key, Object... args) {
		return new MutableComponent(null, key, args, Style.f_131099_);
	}

	/** A mutable copy. */
	MutableComponent m_6881_();
}
