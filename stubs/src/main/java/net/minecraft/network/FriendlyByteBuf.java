// Stand-in for Minecraft 1.19.2's FriendlyByteBuf (test host; not the game's code).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

/** The game's helpers over another buffer; every plain buffer call goes to that buffer. */
public class FriendlyByteBuf extends ByteBuf {
	private final ByteBuf source;

	public FriendlyByteBuf(ByteBuf source) {
		this.source = source;
	}

	public FriendlyByteBuf m_130130_(int value) {
		while ((value & -128) != 0) {
			writeByte(value & 127 | 128);
			value >>>= 7;
		}
		writeByte(value);
		return this;
	}

	public int m_130242_() {
		int value = 0;
		for (int shift = 0; ; shift += 7) {
			if (shift >= 35) {
				throw new RuntimeException("VarInt too big");
			}
			byte b = readByte();
			value |= (b & 127) << shift;
			if ((b & 128) == 0) {
				return value;
			}
		}
	}

	public FriendlyByteBuf m_130103_(long value) {
		while ((value & -128L) != 0L) {
			writeByte((int) (value & 127L) | 128);
			value >>>= 7;
		}
		writeByte((int) value);
		return this;
	}

	public long m_130258_() {
		long value = 0L;
		for (int shift = 0; ; shift += 7) {
			if (shift >= 70) {
				throw new RuntimeException("VarLong too big");
			}
			byte b = readByte();
			value |= (long) (b & 127) << shift;
			if ((b & 128) == 0) {
				return value;
			}
		}
	}

	public FriendlyByteBuf m_130070_(String value) {
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		m_130130_(bytes.length);
		writeBytes(bytes);
		return this;
	}

	public String m_130277_() {
		int length = m_130242_();
		if (length < 0 || length > readableBytes()) {
			throw new IllegalStateException("Bad string length " + length);
		}
		String value = toString(readerIndex(), length, StandardCharsets.UTF_8);
		skipBytes(length);
		return value;
	}

	public FriendlyByteBuf m_130087_(byte[] bytes) {
		m_130130_(bytes.length);
		writeBytes(bytes);
		return this;
	}

	public byte[] m_130052_() {
		byte[] bytes = new byte[m_130242_()];
		readBytes(bytes);
		return bytes;
	}

	public FriendlyByteBuf m_130077_(UUID uuid) {
		writeLong(uuid.getMostSignificantBits());
		writeLong(uuid.getLeastSignificantBits());
		return this;
	}

	public UUID m_130259_() {
		return new UUID(readLong(), readLong());
	}

	public FriendlyByteBuf m_130064_(BlockPos pos) {
		writeLong(pos.m_121878_());
		return this;
	}

	public BlockPos m_130135_() {
		return BlockPos.m_122022_(readLong());
	}

	/** Writes a compound tag, or a single 0 byte for null. */
	public FriendlyByteBuf m_130079_(CompoundTag tag) {
		CompoundTag.write(tag, this);
		return this;
	}

	public CompoundTag m_130260_() {
		return CompoundTag.read(this);
	}

	@Override
	public io.netty.buffer.ByteBufAllocator alloc() {
		return this.source.alloc();
	}

	@Override
	public byte[] array() {
		return this.source.array();
	}

	@Override
	public int arrayOffset() {
		return this.source.arrayOffset();
	}

	@Override
	public io.netty.buffer.ByteBuf asByteBuf() {
		return this.source.asByteBuf();
	}

	@Override
	public io.netty.buffer.ByteBuf asReadOnly() {
		return this.source.asReadOnly();
	}

	@Override
	public int bytesBefore(byte p0) {
		return this.source.bytesBefore(p0);
	}

	@Override
	public int bytesBefore(int p0, byte p1) {
		return this.source.bytesBefore(p0, p1);
	}

	@Override
	public int bytesBefore(int p0, int p1, byte p2) {
		return this.source.bytesBefore(p0, p1, p2);
	}

	@Override
	public int capacity() {
		return this.source.capacity();
	}

	@Override
	public io.netty.buffer.ByteBuf capacity(int p0) {
		return this.source.capacity(p0);
	}

	@Override
	public io.netty.buffer.ByteBuf clear() {
		return this.source.clear();
	}

	@Override
	public int compareTo(io.netty.buffer.ByteBuf p0) {
		return this.source.compareTo(p0);
	}

	@Override
	public io.netty.buffer.ByteBuf copy() {
		return this.source.copy();
	}

	@Override
	public io.netty.buffer.ByteBuf copy(int p0, int p1) {
		return this.source.copy(p0, p1);
	}

	@Override
	public io.netty.buffer.ByteBuf discardReadBytes() {
		return this.source.discardReadBytes();
	}

	@Override
	public io.netty.buffer.ByteBuf discardSomeReadBytes() {
		return this.source.discardSomeReadBytes();
	}

	@Override
	public io.netty.buffer.ByteBuf duplicate() {
		return this.source.duplicate();
	}

	@Override
	public int ensureWritable(int p0, boolean p1) {
		return this.source.ensureWritable(p0, p1);
	}

	@Override
	public io.netty.buffer.ByteBuf ensureWritable(int p0) {
		return this.source.ensureWritable(p0);
	}

	@Override
	public boolean equals(java.lang.Object p0) {
		return this.source.equals(p0);
	}

	@Override
	public int forEachByte(int p0, int p1, io.netty.util.ByteProcessor p2) {
		return this.source.forEachByte(p0, p1, p2);
	}

	@Override
	public int forEachByte(io.netty.util.ByteProcessor p0) {
		return this.source.forEachByte(p0);
	}

	@Override
	public int forEachByteDesc(int p0, int p1, io.netty.util.ByteProcessor p2) {
		return this.source.forEachByteDesc(p0, p1, p2);
	}

	@Override
	public int forEachByteDesc(io.netty.util.ByteProcessor p0) {
		return this.source.forEachByteDesc(p0);
	}

	@Override
	public boolean getBoolean(int p0) {
		return this.source.getBoolean(p0);
	}

	@Override
	public byte getByte(int p0) {
		return this.source.getByte(p0);
	}

	@Override
	public io.netty.buffer.ByteBuf getBytes(int p0, byte[] p1, int p2, int p3) {
		return this.source.getBytes(p0, p1, p2, p3);
	}

	@Override
	public io.netty.buffer.ByteBuf getBytes(int p0, byte[] p1) {
		return this.source.getBytes(p0, p1);
	}

	@Override
	public io.netty.buffer.ByteBuf getBytes(int p0, io.netty.buffer.ByteBuf p1, int p2, int p3) {
		return this.source.getBytes(p0, p1, p2, p3);
	}

	@Override
	public io.netty.buffer.ByteBuf getBytes(int p0, io.netty.buffer.ByteBuf p1, int p2) {
		return this.source.getBytes(p0, p1, p2);
	}

	@Override
	public io.netty.buffer.ByteBuf getBytes(int p0, io.netty.buffer.ByteBuf p1) {
		return this.source.getBytes(p0, p1);
	}

	@Override
	public io.netty.buffer.ByteBuf getBytes(int p0, java.io.OutputStream p1, int p2) throws java.io.IOException {
		return this.source.getBytes(p0, p1, p2);
	}

	@Override
	public io.netty.buffer.ByteBuf getBytes(int p0, java.nio.ByteBuffer p1) {
		return this.source.getBytes(p0, p1);
	}

	@Override
	public int getBytes(int p0, java.nio.channels.FileChannel p1, long p2, int p3) throws java.io.IOException {
		return this.source.getBytes(p0, p1, p2, p3);
	}

	@Override
	public int getBytes(int p0, java.nio.channels.GatheringByteChannel p1, int p2) throws java.io.IOException {
		return this.source.getBytes(p0, p1, p2);
	}

	@Override
	public char getChar(int p0) {
		return this.source.getChar(p0);
	}

	@Override
	public java.lang.CharSequence getCharSequence(int p0, int p1, java.nio.charset.Charset p2) {
		return this.source.getCharSequence(p0, p1, p2);
	}

	@Override
	public double getDouble(int p0) {
		return this.source.getDouble(p0);
	}

	@Override
	public double getDoubleLE(int p0) {
		return this.source.getDoubleLE(p0);
	}

	@Override
	public float getFloat(int p0) {
		return this.source.getFloat(p0);
	}

	@Override
	public float getFloatLE(int p0) {
		return this.source.getFloatLE(p0);
	}

	@Override
	public int getInt(int p0) {
		return this.source.getInt(p0);
	}

	@Override
	public int getIntLE(int p0) {
		return this.source.getIntLE(p0);
	}

	@Override
	public long getLong(int p0) {
		return this.source.getLong(p0);
	}

	@Override
	public long getLongLE(int p0) {
		return this.source.getLongLE(p0);
	}

	@Override
	public int getMedium(int p0) {
		return this.source.getMedium(p0);
	}

	@Override
	public int getMediumLE(int p0) {
		return this.source.getMediumLE(p0);
	}

	@Override
	public short getShort(int p0) {
		return this.source.getShort(p0);
	}

	@Override
	public short getShortLE(int p0) {
		return this.source.getShortLE(p0);
	}

	@Override
	public short getUnsignedByte(int p0) {
		return this.source.getUnsignedByte(p0);
	}

	@Override
	public long getUnsignedInt(int p0) {
		return this.source.getUnsignedInt(p0);
	}

	@Override
	public long getUnsignedIntLE(int p0) {
		return this.source.getUnsignedIntLE(p0);
	}

	@Override
	public int getUnsignedMedium(int p0) {
		return this.source.getUnsignedMedium(p0);
	}

	@Override
	public int getUnsignedMediumLE(int p0) {
		return this.source.getUnsignedMediumLE(p0);
	}

	@Override
	public int getUnsignedShort(int p0) {
		return this.source.getUnsignedShort(p0);
	}

	@Override
	public int getUnsignedShortLE(int p0) {
		return this.source.getUnsignedShortLE(p0);
	}

	@Override
	public boolean hasArray() {
		return this.source.hasArray();
	}

	@Override
	public boolean hasMemoryAddress() {
		return this.source.hasMemoryAddress();
	}

	@Override
	public int hashCode() {
		return this.source.hashCode();
	}

	@Override
	public int indexOf(int p0, int p1, byte p2) {
		return this.source.indexOf(p0, p1, p2);
	}

	@Override
	public java.nio.ByteBuffer internalNioBuffer(int p0, int p1) {
		return this.source.internalNioBuffer(p0, p1);
	}

	@Override
	public boolean isContiguous() {
		return this.source.isContiguous();
	}

	@Override
	public boolean isDirect() {
		return this.source.isDirect();
	}

	@Override
	public boolean isReadOnly() {
		return this.source.isReadOnly();
	}

	@Override
	public boolean isReadable() {
		return this.source.isReadable();
	}

	@Override
	public boolean isReadable(int p0) {
		return this.source.isReadable(p0);
	}

	@Override
	public boolean isWritable() {
		return this.source.isWritable();
	}

	@Override
	public boolean isWritable(int p0) {
		return this.source.isWritable(p0);
	}

	@Override
	public io.netty.buffer.ByteBuf markReaderIndex() {
		return this.source.markReaderIndex();
	}

	@Override
	public io.netty.buffer.ByteBuf markWriterIndex() {
		return this.source.markWriterIndex();
	}

	@Override
	public int maxCapacity() {
		return this.source.maxCapacity();
	}

	@Override
	public int maxFastWritableBytes() {
		return this.source.maxFastWritableBytes();
	}

	@Override
	public int maxWritableBytes() {
		return this.source.maxWritableBytes();
	}

	@Override
	public long memoryAddress() {
		return this.source.memoryAddress();
	}

	@Override
	public java.nio.ByteBuffer nioBuffer() {
		return this.source.nioBuffer();
	}

	@Override
	public java.nio.ByteBuffer nioBuffer(int p0, int p1) {
		return this.source.nioBuffer(p0, p1);
	}

	@Override
	public int nioBufferCount() {
		return this.source.nioBufferCount();
	}

	@Override
	public java.nio.ByteBuffer[] nioBuffers() {
		return this.source.nioBuffers();
	}

	@Override
	public java.nio.ByteBuffer[] nioBuffers(int p0, int p1) {
		return this.source.nioBuffers(p0, p1);
	}

	@Override
	public java.nio.ByteOrder order() {
		return this.source.order();
	}

	@Override
	public io.netty.buffer.ByteBuf order(java.nio.ByteOrder p0) {
		return this.source.order(p0);
	}

	@Override
	public boolean readBoolean() {
		return this.source.readBoolean();
	}

	@Override
	public byte readByte() {
		return this.source.readByte();
	}

	@Override
	public io.netty.buffer.ByteBuf readBytes(byte[] p0, int p1, int p2) {
		return this.source.readBytes(p0, p1, p2);
	}

	@Override
	public io.netty.buffer.ByteBuf readBytes(byte[] p0) {
		return this.source.readBytes(p0);
	}

	@Override
	public io.netty.buffer.ByteBuf readBytes(io.netty.buffer.ByteBuf p0, int p1, int p2) {
		return this.source.readBytes(p0, p1, p2);
	}

	@Override
	public io.netty.buffer.ByteBuf readBytes(io.netty.buffer.ByteBuf p0, int p1) {
		return this.source.readBytes(p0, p1);
	}

	@Override
	public io.netty.buffer.ByteBuf readBytes(io.netty.buffer.ByteBuf p0) {
		return this.source.readBytes(p0);
	}

	@Override
	public io.netty.buffer.ByteBuf readBytes(java.io.OutputStream p0, int p1) throws java.io.IOException {
		return this.source.readBytes(p0, p1);
	}

	@Override
	public io.netty.buffer.ByteBuf readBytes(java.nio.ByteBuffer p0) {
		return this.source.readBytes(p0);
	}

	@Override
	public int readBytes(java.nio.channels.FileChannel p0, long p1, int p2) throws java.io.IOException {
		return this.source.readBytes(p0, p1, p2);
	}

	@Override
	public io.netty.buffer.ByteBuf readBytes(int p0) {
		return this.source.readBytes(p0);
	}

	@Override
	public int readBytes(java.nio.channels.GatheringByteChannel p0, int p1) throws java.io.IOException {
		return this.source.readBytes(p0, p1);
	}

	@Override
	public char readChar() {
		return this.source.readChar();
	}

	@Override
	public java.lang.CharSequence readCharSequence(int p0, java.nio.charset.Charset p1) {
		return this.source.readCharSequence(p0, p1);
	}

	@Override
	public double readDouble() {
		return this.source.readDouble();
	}

	@Override
	public double readDoubleLE() {
		return this.source.readDoubleLE();
	}

	@Override
	public float readFloat() {
		return this.source.readFloat();
	}

	@Override
	public float readFloatLE() {
		return this.source.readFloatLE();
	}

	@Override
	public int readInt() {
		return this.source.readInt();
	}

	@Override
	public int readIntLE() {
		return this.source.readIntLE();
	}

	@Override
	public long readLong() {
		return this.source.readLong();
	}

	@Override
	public long readLongLE() {
		return this.source.readLongLE();
	}

	@Override
	public int readMedium() {
		return this.source.readMedium();
	}

	@Override
	public int readMediumLE() {
		return this.source.readMediumLE();
	}

	@Override
	public io.netty.buffer.ByteBuf readRetainedSlice(int p0) {
		return this.source.readRetainedSlice(p0);
	}

	@Override
	public short readShort() {
		return this.source.readShort();
	}

	@Override
	public short readShortLE() {
		return this.source.readShortLE();
	}

	@Override
	public io.netty.buffer.ByteBuf readSlice(int p0) {
		return this.source.readSlice(p0);
	}

	@Override
	public short readUnsignedByte() {
		return this.source.readUnsignedByte();
	}

	@Override
	public long readUnsignedInt() {
		return this.source.readUnsignedInt();
	}

	@Override
	public long readUnsignedIntLE() {
		return this.source.readUnsignedIntLE();
	}

	@Override
	public int readUnsignedMedium() {
		return this.source.readUnsignedMedium();
	}

	@Override
	public int readUnsignedMediumLE() {
		return this.source.readUnsignedMediumLE();
	}

	@Override
	public int readUnsignedShort() {
		return this.source.readUnsignedShort();
	}

	@Override
	public int readUnsignedShortLE() {
		return this.source.readUnsignedShortLE();
	}

	@Override
	public int readableBytes() {
		return this.source.readableBytes();
	}

	@Override
	public int readerIndex() {
		return this.source.readerIndex();
	}

	@Override
	public io.netty.buffer.ByteBuf readerIndex(int p0) {
		return this.source.readerIndex(p0);
	}

	@Override
	public io.netty.buffer.ByteBuf resetReaderIndex() {
		return this.source.resetReaderIndex();
	}

	@Override
	public io.netty.buffer.ByteBuf resetWriterIndex() {
		return this.source.resetWriterIndex();
	}

	@Override
	public io.netty.buffer.ByteBuf retain() {
		return this.source.retain();
	}

	@Override
	public io.netty.buffer.ByteBuf retain(int p0) {
		return this.source.retain(p0);
	}

	@Override
	public io.netty.buffer.ByteBuf retainedDuplicate() {
		return this.source.retainedDuplicate();
	}

	@Override
	public io.netty.buffer.ByteBuf retainedSlice() {
		return this.source.retainedSlice();
	}

	@Override
	public io.netty.buffer.ByteBuf retainedSlice(int p0, int p1) {
		return this.source.retainedSlice(p0, p1);
	}

	@Override
	public io.netty.buffer.ByteBuf setBoolean(int p0, boolean p1) {
		return this.source.setBoolean(p0, p1);
	}

	@Override
	public io.netty.buffer.ByteBuf setByte(int p0, int p1) {
		return this.source.setByte(p0, p1);
	}

	@Override
	public io.netty.buffer.ByteBuf setBytes(int p0, byte[] p1, int p2, int p3) {
		return this.source.setBytes(p0, p1, p2, p3);
	}

	@Override
	public io.netty.buffer.ByteBuf setBytes(int p0, byte[] p1) {
		return this.source.setBytes(p0, p1);
	}

	@Override
	public io.netty.buffer.ByteBuf setBytes(int p0, io.netty.buffer.ByteBuf p1, int p2, int p3) {
		return this.source.setBytes(p0, p1, p2, p3);
	}

	@Override
	public io.netty.buffer.ByteBuf setBytes(int p0, io.netty.buffer.ByteBuf p1, int p2) {
		return this.source.setBytes(p0, p1, p2);
	}

	@Override
	public io.netty.buffer.ByteBuf setBytes(int p0, io.netty.buffer.ByteBuf p1) {
		return this.source.setBytes(p0, p1);
	}

	@Override
	public int setBytes(int p0, java.io.InputStream p1, int p2) throws java.io.IOException {
		return this.source.setBytes(p0, p1, p2);
	}

	@Override
	public io.netty.buffer.ByteBuf setBytes(int p0, java.nio.ByteBuffer p1) {
		return this.source.setBytes(p0, p1);
	}

	@Override
	public int setBytes(int p0, java.nio.channels.FileChannel p1, long p2, int p3) throws java.io.IOException {
		return this.source.setBytes(p0, p1, p2, p3);
	}

	@Override
	public int setBytes(int p0, java.nio.channels.ScatteringByteChannel p1, int p2) throws java.io.IOException {
		return this.source.setBytes(p0, p1, p2);
	}

	@Override
	public io.netty.buffer.ByteBuf setChar(int p0, int p1) {
		return this.source.setChar(p0, p1);
	}

	@Override
	public int setCharSequence(int p0, java.lang.CharSequence p1, java.nio.charset.Charset p2) {
		return this.source.setCharSequence(p0, p1, p2);
	}

	@Override
	public io.netty.buffer.ByteBuf setDouble(int p0, double p1) {
		return this.source.setDouble(p0, p1);
	}

	@Override
	public io.netty.buffer.ByteBuf setDoubleLE(int p0, double p1) {
		return this.source.setDoubleLE(p0, p1);
	}

	@Override
	public io.netty.buffer.ByteBuf setFloat(int p0, float p1) {
		return this.source.setFloat(p0, p1);
	}

	@Override
	public io.netty.buffer.ByteBuf setFloatLE(int p0, float p1) {
		return this.source.setFloatLE(p0, p1);
	}

	@Override
	public io.netty.buffer.ByteBuf setIndex(int p0, int p1) {
		return this.source.setIndex(p0, p1);
	}

	@Override
	public io.netty.buffer.ByteBuf setInt(int p0, int p1) {
		return this.source.setInt(p0, p1);
	}

	@Override
	public io.netty.buffer.ByteBuf setIntLE(int p0, int p1) {
		return this.source.setIntLE(p0, p1);
	}

	@Override
	public io.netty.buffer.ByteBuf setLong(int p0, long p1) {
		return this.source.setLong(p0, p1);
	}

	@Override
	public io.netty.buffer.ByteBuf setLongLE(int p0, long p1) {
		return this.source.setLongLE(p0, p1);
	}

	@Override
	public io.netty.buffer.ByteBuf setMedium(int p0, int p1) {
		return this.source.setMedium(p0, p1);
	}

	@Override
	public io.netty.buffer.ByteBuf setMediumLE(int p0, int p1) {
		return this.source.setMediumLE(p0, p1);
	}

	@Override
	public io.netty.buffer.ByteBuf setShort(int p0, int p1) {
		return this.source.setShort(p0, p1);
	}

	@Override
	public io.netty.buffer.ByteBuf setShortLE(int p0, int p1) {
		return this.source.setShortLE(p0, p1);
	}

	@Override
	public io.netty.buffer.ByteBuf setZero(int p0, int p1) {
		return this.source.setZero(p0, p1);
	}

	@Override
	public io.netty.buffer.ByteBuf skipBytes(int p0) {
		return this.source.skipBytes(p0);
	}

	@Override
	public io.netty.buffer.ByteBuf slice() {
		return this.source.slice();
	}

	@Override
	public io.netty.buffer.ByteBuf slice(int p0, int p1) {
		return this.source.slice(p0, p1);
	}

	@Override
	public java.lang.String toString() {
		return this.source.toString();
	}

	@Override
	public java.lang.String toString(java.nio.charset.Charset p0) {
		return this.source.toString(p0);
	}

	@Override
	public java.lang.String toString(int p0, int p1, java.nio.charset.Charset p2) {
		return this.source.toString(p0, p1, p2);
	}

	@Override
	public io.netty.buffer.ByteBuf touch() {
		return this.source.touch();
	}

	@Override
	public io.netty.buffer.ByteBuf touch(java.lang.Object p0) {
		return this.source.touch(p0);
	}

	@Override
	public io.netty.buffer.ByteBuf unwrap() {
		return this.source.unwrap();
	}

	@Override
	public int writableBytes() {
		return this.source.writableBytes();
	}

	@Override
	public io.netty.buffer.ByteBuf writeBoolean(boolean p0) {
		return this.source.writeBoolean(p0);
	}

	@Override
	public io.netty.buffer.ByteBuf writeByte(int p0) {
		return this.source.writeByte(p0);
	}

	@Override
	public io.netty.buffer.ByteBuf writeBytes(byte[] p0, int p1, int p2) {
		return this.source.writeBytes(p0, p1, p2);
	}

	@Override
	public io.netty.buffer.ByteBuf writeBytes(byte[] p0) {
		return this.source.writeBytes(p0);
	}

	@Override
	public io.netty.buffer.ByteBuf writeBytes(io.netty.buffer.ByteBuf p0, int p1, int p2) {
		return this.source.writeBytes(p0, p1, p2);
	}

	@Override
	public io.netty.buffer.ByteBuf writeBytes(io.netty.buffer.ByteBuf p0, int p1) {
		return this.source.writeBytes(p0, p1);
	}

	@Override
	public io.netty.buffer.ByteBuf writeBytes(io.netty.buffer.ByteBuf p0) {
		return this.source.writeBytes(p0);
	}

	@Override
	public int writeBytes(java.io.InputStream p0, int p1) throws java.io.IOException {
		return this.source.writeBytes(p0, p1);
	}

	@Override
	public io.netty.buffer.ByteBuf writeBytes(java.nio.ByteBuffer p0) {
		return this.source.writeBytes(p0);
	}

	@Override
	public int writeBytes(java.nio.channels.FileChannel p0, long p1, int p2) throws java.io.IOException {
		return this.source.writeBytes(p0, p1, p2);
	}

	@Override
	public int writeBytes(java.nio.channels.ScatteringByteChannel p0, int p1) throws java.io.IOException {
		return this.source.writeBytes(p0, p1);
	}

	@Override
	public io.netty.buffer.ByteBuf writeChar(int p0) {
		return this.source.writeChar(p0);
	}

	@Override
	public int writeCharSequence(java.lang.CharSequence p0, java.nio.charset.Charset p1) {
		return this.source.writeCharSequence(p0, p1);
	}

	@Override
	public io.netty.buffer.ByteBuf writeDouble(double p0) {
		return this.source.writeDouble(p0);
	}

	@Override
	public io.netty.buffer.ByteBuf writeDoubleLE(double p0) {
		return this.source.writeDoubleLE(p0);
	}

	@Override
	public io.netty.buffer.ByteBuf writeFloat(float p0) {
		return this.source.writeFloat(p0);
	}

	@Override
	public io.netty.buffer.ByteBuf writeFloatLE(float p0) {
		return this.source.writeFloatLE(p0);
	}

	@Override
	public io.netty.buffer.ByteBuf writeInt(int p0) {
		return this.source.writeInt(p0);
	}

	@Override
	public io.netty.buffer.ByteBuf writeIntLE(int p0) {
		return this.source.writeIntLE(p0);
	}

	@Override
	public io.netty.buffer.ByteBuf writeLong(long p0) {
		return this.source.writeLong(p0);
	}

	@Override
	public io.netty.buffer.ByteBuf writeLongLE(long p0) {
		return this.source.writeLongLE(p0);
	}

	@Override
	public io.netty.buffer.ByteBuf writeMedium(int p0) {
		return this.source.writeMedium(p0);
	}

	@Override
	public io.netty.buffer.ByteBuf writeMediumLE(int p0) {
		return this.source.writeMediumLE(p0);
	}

	@Override
	public io.netty.buffer.ByteBuf writeShort(int p0) {
		return this.source.writeShort(p0);
	}

	@Override
	public io.netty.buffer.ByteBuf writeShortLE(int p0) {
		return this.source.writeShortLE(p0);
	}

	@Override
	public io.netty.buffer.ByteBuf writeZero(int p0) {
		return this.source.writeZero(p0);
	}

	@Override
	public int writerIndex() {
		return this.source.writerIndex();
	}

	@Override
	public io.netty.buffer.ByteBuf writerIndex(int p0) {
		return this.source.writerIndex(p0);
	}

	@Override
	public int refCnt() {
		return this.source.refCnt();
	}

	@Override
	public boolean release() {
		return this.source.release();
	}

	@Override
	public boolean release(int decrement) {
		return this.source.release(decrement);
	}
}
