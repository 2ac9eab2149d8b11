/*
 * Tests the compression the two ends of a loopback connection agree on. Zlib is used when zstd is
 * off or the advertised tokens differ, and zstd when they match. A flag bit marks frames
 * compressed with an agreed dictionary, and a dictionary that changes during login disconnects the
 * client. Other tests cover the length prefix written in place, threshold retuning and removal,
 * and the decoder's limits on batch frames. Probe recorders placed beside named pipeline handlers
 * capture frames and events; config and the loaded dictionary are reset after each test.
 */
package com.bradero.KryptonHybrid.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradero.KryptonHybrid.shared.KryptonConfig;
import com.bradero.KryptonHybrid.shared.misc.KryptonPipelineEvent;
import com.bradero.KryptonHybrid.shared.network.compression.BatchFrames;
import com.bradero.KryptonHybrid.shared.network.compression.MinecraftCompressDecoder;
import com.bradero.KryptonHybrid.shared.network.compression.MinecraftCompressEncoder;
import com.bradero.KryptonHybrid.shared.network.compression.ZstdCompressDecoder;
import com.bradero.KryptonHybrid.shared.network.compression.ZstdCompressEncoder;
import com.bradero.KryptonHybrid.shared.network.compression.ZstdUtil;
import com.github.luben.zstd.Zstd;
import com.github.luben.zstd.ZstdDictTrainer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.DecoderException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.Connection;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

class CompressionTest {
	/**
	 * Static, so one directory serves the whole class and each named dictionary is trained only
	 * once.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void loadMod() {
		// Loading bakes the config file into KryptonConfig, so it comes before any change to it.
		Host.mod();
	}

	@AfterEach
	void restoreConfig() {
		// Zstd on with no dictionary, reloaded so ZstdUtil's loaded dictionary matches the reset
		// path.
		KryptonConfig.zstdEnabled = true;
		KryptonConfig.zstdDictionaryPath = "";
		ZstdUtil.reloadDictionary();
	}

	@Test
	void zlibWhenZstdIsNotAgreed() {
		// Set before the host starts, so both ends negotiate with zstd off.
		KryptonConfig.zstdEnabled = false;
		ZstdUtil.reloadDictionary();
		try (Host host = Host.start()) {
			assertCodecs(host, MinecraftCompressDecoder.class, MinecraftCompressEncoder.class);
			Probe.Recorder wire = frames(host);
			Probe.roundTrip(host, Probe.LARGE);
			assertTrue(wire.biggest.length < Probe.LARGE.length / 4, "deflated");
			wire = frames(host);
			Probe.roundTrip(host, new byte[100]);
			// The first byte is the uncompressed-length field; 0 marks a packet sent raw, since
			// 100 bytes fall below the threshold. The frame's extra bytes are packet headers.
			assertEquals(0, wire.biggest[0], "raw below the threshold");
			assertTrue(wire.biggest.length > 100);
		}
	}

	@Test
	void zstdWhenBothAdvertiseTheSameToken() {
		try (Host host = Host.start()) {
			assertCodecs(host, ZstdCompressDecoder.class, ZstdCompressEncoder.class);
			Probe.Recorder wire = frames(host);
			Probe.roundTrip(host, Probe.LARGE);
			assertTrue(wire.biggest.length < Probe.LARGE.length / 4, "compressed");
			// Bit 0 of the flags byte is set only for frames made with the dictionary.
			assertEquals(0, flags(wire.biggest) & 1, "no dictionary agreed");
		}
	}

	@Test
	void tokenMismatchFallsBackToZlib() throws IOException {
		try (Host host = Host.start()) {
			// The peer's recorded token names no dictionary; this side now advertises one.
			KryptonConfig.zstdDictionaryPath = dictionary("a").toString();
			ZstdUtil.reloadDictionary();
			// Compression is turned off and on again, so the codecs are chosen again against the
			// peer's recorded token.
			Probe.setupCompression(host, -1);
			Probe.setupCompression(host, 256);
			assertCodecs(host, MinecraftCompressDecoder.class, MinecraftCompressEncoder.class);
			Probe.roundTrip(host, Probe.LARGE);
		}
	}

	@Test
	void agreedDictionaryIsUsedAndAChangedOneDisconnects() throws IOException {
		KryptonConfig.zstdDictionaryPath = dictionary("a").toString();
		ZstdUtil.reloadDictionary();
		try (Host host = Host.start()) {
			assertCodecs(host, ZstdCompressDecoder.class, ZstdCompressEncoder.class);
			Probe.Recorder wire = frames(host);
			Probe.roundTrip(host, Probe.LARGE);
			// Bit 0 set means the agreed dictionary compressed the frame.
			assertEquals(1, flags(wire.biggest) & 1, "frame made with the dictionary");

			// The file changes without a reload, so the agreed id no longer matches the loaded one.
			KryptonConfig.zstdDictionaryPath = dictionary("b").toString();
			Connection server = host.serverConnection();
			Probe.setupCompression(host, -1);
			// Setting up compression again on the server finds the mismatch and disconnects with
			// the reason checked below.
			server.setupCompression(256, true);
			assertFalse(server.isConnected());
			assertEquals("Zstd dictionary changed while logging in; please reconnect.", server.getDisconnectedReason().getString());
		}
	}

	@Test
	void lengthPrefixIsWrittenInPlace() {
		try (Host host = Host.start()) {
			// Recorders on both sides of the prepender show the same buffer going in and out, so
			// the length was written into room reserved in front of the packet rather than copied.
			Probe.Recorder in = Probe.insert(host.serverConnection(), "prepender", true);
			Probe.Recorder out = Probe.insert(host.serverConnection(), "prepender", false);
			Probe.roundTrip(host, Probe.LARGE);
			assertSame(in.messages.get(0), out.messages.get(0));
			// The prefix takes exactly 3 bytes, and the varint it holds equals the rest of the
			// frame.
			int body = out.biggest.length - 3;
			assertEquals(body, readVarInt(out.biggest));
			// The third byte has no continuation bit, so the varint ends there; smaller lengths
			// are padded with continuation bits to fill 3 bytes.
			assertEquals(0, out.biggest[2] & 0x80, "padded to 3 bytes");
		}
	}

	@Test
	void thresholdRetunesInPlaceAndNegativeRemovesTheCodecs() {
		try (Host host = Host.start()) {
			ChannelPipeline pipeline = host.clientConnection.channel().pipeline();
			Object decoder = pipeline.get("decompress");
			Probe.Recorder events = Probe.insert(host.clientConnection, "packet_handler", false);
			Probe.Recorder wire = frames(host);

			Probe.setupCompression(host, 100_000);
			// The same decoder instance is kept; only its threshold changes.
			assertSame(decoder, pipeline.get("decompress"));
			Probe.roundTrip(host, Probe.LARGE);
			// LARGE is now below the threshold, so it is sent raw and the frame is longer than the
			// payload.
			assertEquals(0, wire.biggest[0], "raw below the new threshold");
			assertTrue(wire.biggest.length > Probe.LARGE.length);

			Probe.setupCompression(host, -1);
			assertNull(pipeline.get("decompress"));
			assertNull(pipeline.get("compress"));
			assertNull(host.serverConnection().channel().pipeline().get("compress"));
			// The client's packet handler sees a threshold update and then compression disabled,
			// in that order.
			assertEquals(List.of(KryptonPipelineEvent.COMPRESSION_THRESHOLD_UPDATED, KryptonPipelineEvent.COMPRESSION_DISABLED), events.events);

			wire = frames(host);
			// Plain packets carry no reserved room, so the prepender copies them behind the length.
			Probe.Recorder in = Probe.insert(host.serverConnection(), "prepender", true);
			Probe.Recorder out = Probe.insert(host.serverConnection(), "prepender", false);
			Probe.roundTrip(host, Probe.LARGE);
			// The buffer leaving the prepender is a different one from the buffer that entered.
			assertNotSame(in.messages.get(0), out.messages.get(0));
			assertTrue(wire.biggest.length > Probe.LARGE.length);
		}
	}

	@Test
	void batchPastTheLimitsIsRefused() {
		// Each frame would decode whole without the checks, as the accepted one shows.
		EmbeddedChannel accepted = decoder(true);
		accepted.writeInbound(batch(new int[] {10, 20}));
		assertEquals(2, accepted.inboundMessages().size());
		// MAX_PACKETS + 1 entries of length 0 pass the count limit by one.
		int[] tooManyPackets = new int[BatchFrames.MAX_PACKETS + 1];
		// 1002 is the first entry with its 2-byte length prefix, and 3 is counted for the second
		// entry's prefix, so the entries total MAX_BATCH_BYTES + 1 bytes.
		int[] tooManyBytes = {1000, BatchFrames.MAX_BATCH_BYTES + 1 - 1002 - 3};
		for (int[] lengths : List.of(tooManyPackets, tooManyBytes)) {
			assertThrows(DecoderException.class, () -> decoder(true).writeInbound(batch(lengths)));
		}
		// The server's decoder takes no batches.
		assertThrows(DecoderException.class, () -> decoder(false).writeInbound(batch(new int[] {10, 20})));
	}

	private static EmbeddedChannel decoder(boolean batchFrames) {
		// Only the last argument varies between the two decoders; false makes the decoder reject
		// batch frames.
		return new EmbeddedChannel(new ZstdCompressDecoder(256, false, ZstdUtil.createDecompressor(), null, batchFrames));
	}

	/** A batch frame of zero-filled packets of the given lengths. */
	private static ByteBuf batch(int[] lengths) {
		// Each entry is a varint length followed by that many zero bytes.
		ByteBuf entries = Unpooled.buffer();
		for (int length : lengths) {
			writeVarInt(entries, length);
			entries.writeZero(length);
		}
		ByteBuf frame = Unpooled.buffer();
		// The frame holds the entries' uncompressed size, the byte 2 where flags() reads a frame's
		// flags, the packet count, and then the zstd-compressed entries.
		writeVarInt(frame, entries.readableBytes());
		frame.writeByte(2);
		writeVarInt(frame, lengths.length);
		frame.writeBytes(Zstd.compress(ByteBufUtil.getBytes(entries)));
		return frame;
	}

	private static void assertCodecs(Host host, Class<?> decoder, Class<?> encoder) {
		for (Connection connection : new Connection[] {host.serverConnection(), host.clientConnection}) {
			assertInstanceOf(decoder, connection.channel().pipeline().get("decompress"));
			assertInstanceOf(encoder, connection.channel().pipeline().get("compress"));
		}
	}

	/** Records the client's incoming frames as they leave the splitter. */
	private static Probe.Recorder frames(Host host) {
		return Probe.insert(host.clientConnection, "splitter", true);
	}

	/** The flags byte of a compressed zstd frame. */
	private static int flags(byte[] frame) {
		ByteBuf buf = Unpooled.wrappedBuffer(frame);
		// A leading varint of 0 would mark a raw frame with no flags byte to read.
		assertTrue(readVarInt(buf) > 0, "a compressed frame");
		return buf.readUnsignedByte();
	}

	private static int readVarInt(byte[] bytes) {
		return readVarInt(Unpooled.wrappedBuffer(bytes));
	}

	/**
	 * Reads 7 bits per byte, low bits first; a byte with its sign bit clear is the last one. The
	 * length is not bounded, so malformed input reads until the buffer runs out.
	 */
	private static int readVarInt(ByteBuf buf) {
		int value = 0;
		for (int shift = 0; ; shift += 7) {
			byte b = buf.readByte();
			value |= (b & 0x7F) << shift;
			if (b >= 0) {
				return value;
			}
		}
	}

	/**
	 * Emits 7 bits at a time with the high bit set while more remain. The unsigned shift makes a
	 * negative value end after 5 bytes.
	 */
	private static void writeVarInt(ByteBuf buf, int value) {
		while ((value & ~0x7F) != 0) {
			buf.writeByte(value & 0x7F | 0x80);
			value >>>= 7;
		}
		buf.writeByte(value);
	}

	/** A trained dictionary; its id follows from its samples, so each name gives another id. */
	private static Path dictionary(String name) throws IOException {
		Path file = dir.resolve(name + ".dict");
		// Reuses an existing file, so asking twice for the same name gives the same dictionary and
		// id.
		if (!Files.exists(file)) {
			// Uses a 1 MiB sample buffer and a 4096-byte dictionary, trained on 2000 ASCII lines
			// that each begin with the name, so different names train different dictionaries.
			ZstdDictTrainer trainer = new ZstdDictTrainer(1 << 20, 4096);
			for (int i = 0; i < 2000; i++) {
				trainer.addSample((name + " entity " + i + " moved to " + (i * 31 % 977) + " facing " + (i % 8)).getBytes(StandardCharsets.US_ASCII));
			}
			Files.write(file, trainer.trainSamples());
		}
		return file;
	}
}
