package com.bradero.KryptonHybrid.shared;

/** The proxy in front of the server, if any. */
public enum ProxyMode {
	/** Players connect to this server directly. */
	NONE,
	VELOCITY,
	BUNGEECORD
}
