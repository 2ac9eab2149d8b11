// Stand-in for Minecraft 1.19.2's FriendlyByteBuf (test host; not the game's code).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.util.ByteProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.charset.Charset;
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

	/**
	 * In this stub the string is written with no length limit, unlike Minecraft, whose version
	 * caps it at 32767 characters by default and throws an EncoderException for a longer string.
	 */
	public FriendlyByteBuf m_130070_(String value) {
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		m_130130_(bytes.length);
		writeBytes(bytes);
		return this;
	}

	/**
	 * In this stub the only checks are a negative length or one past the readable bytes, and they
	 * throw IllegalStateException, unlike Minecraft, which throws DecoderException and also
	 * rejects a byte length over four times the 32767-character default cap or a decoded string
	 * longer than that cap.
	 */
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

	/**
	 * In this stub the varint length is used with no size check, unlike Minecraft, which throws a
	 * DecoderException when the length is larger than the readable bytes.
	 */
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
	public ByteBufAllocator alloc() {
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
	public ByteBuf asByteBuf() {
		return this.source.asByteBuf();
	}

	@Override
	public ByteBuf asReadOnly() {
		return this.source.asReadOnly();
	}

	@Override
	public int bytesBefore(byte value) {
		return this.source.bytesBefore(value);
	}

	@Override
	public int bytesBefore(int length, byte value) {
		return this.source.bytesBefore(length, value);
	}

	@Override
	public int bytesBefore(int index, int length, byte value) {
		return this.source.bytesBefore(index, length, value);
	}

	@Override
	public int capacity() {
		return this.source.capacity();
	}

	@Override
	public ByteBuf capacity(int newCapacity) {
		return this.source.capacity(newCapacity);
	}

	@Override
	public ByteBuf clear() {
		return this.source.clear();
	}

	@Override
	public int compareTo(ByteBuf buffer) {
		return this.source.compareTo(buffer);
	}

	@Override
	public ByteBuf copy() {
		return this.source.copy();
	}

	@Override
	public ByteBuf copy(int index, int length) {
		return this.source.copy(index, length);
	}

	@Override
	public ByteBuf discardReadBytes() {
		return this.source.discardReadBytes();
	}

	@Override
	public ByteBuf discardSomeReadBytes() {
		return this.source.discardSomeReadBytes();
	}

	@Override
	public ByteBuf duplicate() {
		return this.source.duplicate();
	}

	@Override
	public int ensureWritable(int minWritableBytes, boolean force) {
		return this.source.ensureWritable(minWritableBytes, force);
	}

	@Override
	public ByteBuf ensureWritable(int minWritableBytes) {
		return this.source.ensureWritable(minWritableBytes);
	}

	@Override
	public boolean equals(Object obj) {
		return this.source.equals(obj);
	}

	@Override
	public int forEachByte(int index, int length, ByteProcessor processor) {
		return this.source.forEachByte(index, length, processor);
	}

	@Override
	public int forEachByte(ByteProcessor processor) {
		return this.source.forEachByte(processor);
	}

	@Override
	public int forEachByteDesc(int index, int length, ByteProcessor processor) {
		return this.source.forEachByteDesc(index, length, processor);
	}

	@Override
	public int forEachByteDesc(ByteProcessor processor) {
		return this.source.forEachByteDesc(processor);
	}

	@Override
	public boolean getBoolean(int index) {
		return this.source.getBoolean(index);
	}

	@Override
	public byte getByte(int index) {
		return this.source.getByte(index);
	}

	@Override
	public ByteBuf getBytes(int index, byte[] dst, int dstIndex, int length) {
		return this.source.getBytes(index, dst, dstIndex, length);
	}

	@Override
	public ByteBuf getBytes(int index, byte[] dst) {
		return this.source.getBytes(index, dst);
	}

	@Override
	public ByteBuf getBytes(int index, ByteBuf dst, int dstIndex, int length) {
		return this.source.getBytes(index, dst, dstIndex, length);
	}

	@Override
	public ByteBuf getBytes(int index, ByteBuf dst, int length) {
		return this.source.getBytes(index, dst, length);
	}

	@Override
	public ByteBuf getBytes(int index, ByteBuf dst) {
		return this.source.getBytes(index, dst);
	}

	@Override
	public ByteBuf getBytes(int index, OutputStream out, int length) throws IOException {
		return this.source.getBytes(index, out, length);
	}

	@Override
	public ByteBuf getBytes(int index, ByteBuffer dst) {
		return this.source.getBytes(index, dst);
	}

	@Override
	public int getBytes(int index, FileChannel out, long position, int length) throws IOException {
		return this.source.getBytes(index, out, position, length);
	}

	@Override
	public int getBytes(int index, GatheringByteChannel out, int length) throws IOException {
		return this.source.getBytes(index, out, length);
	}

	@Override
	public char getChar(int index) {
		return this.source.getChar(index);
	}

	@Override
	public CharSequence getCharSequence(int index, int length, Charset charset) {
		return this.source.getCharSequence(index, length, charset);
	}

	@Override
	public double getDouble(int index) {
		return this.source.getDouble(index);
	}

	@Override
	public double getDoubleLE(int index) {
		return this.source.getDoubleLE(index);
	}

	@Override
	public float getFloat(int index) {
		return this.source.getFloat(index);
	}

	@Override
	public float getFloatLE(int index) {
		return this.source.getFloatLE(index);
	}

	@Override
	public int getInt(int index) {
		return this.source.getInt(index);
	}

	@Override
	public int getIntLE(int index) {
		return this.source.getIntLE(index);
	}

	@Override
	public long getLong(int index) {
		return this.source.getLong(index);
	}

	@Override
	public long getLongLE(int index) {
		return this.source.getLongLE(index);
	}

	@Override
	public int getMedium(int index) {
		return this.source.getMedium(index);
	}

	@Override
	public int getMediumLE(int index) {
		return this.source.getMediumLE(index);
	}

	@Override
	public short getShort(int index) {
		return this.source.getShort(index);
	}

	@Override
	public short getShortLE(int index) {
		return this.source.getShortLE(index);
	}

	@Override
	public short getUnsignedByte(int index) {
		return this.source.getUnsignedByte(index);
	}

	@Override
	public long getUnsignedInt(int index) {
		return this.source.getUnsignedInt(index);
	}

	@Override
	public long getUnsignedIntLE(int index) {
		return this.source.getUnsignedIntLE(index);
	}

	@Override
	public int getUnsignedMedium(int index) {
		return this.source.getUnsignedMedium(index);
	}

	@Override
	public int getUnsignedMediumLE(int index) {
		return this.source.getUnsignedMediumLE(index);
	}

	@Override
	public int getUnsignedShort(int index) {
		return this.source.getUnsignedShort(index);
	}

	@Override
	public int getUnsignedShortLE(int index) {
		return this.source.getUnsignedShortLE(index);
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
	public int indexOf(int fromIndex, int toIndex, byte value) {
		return this.source.indexOf(fromIndex, toIndex, value);
	}

	@Override
	public ByteBuffer internalNioBuffer(int index, int length) {
		return this.source.internalNioBuffer(index, length);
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
	public boolean isReadable(int size) {
		return this.source.isReadable(size);
	}

	@Override
	public boolean isWritable() {
		return this.source.isWritable();
	}

	@Override
	public boolean isWritable(int size) {
		return this.source.isWritable(size);
	}

	@Override
	public ByteBuf markReaderIndex() {
		return this.source.markReaderIndex();
	}

	@Override
	public ByteBuf markWriterIndex() {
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
	public ByteBuffer nioBuffer() {
		return this.source.nioBuffer();
	}

	@Override
	public ByteBuffer nioBuffer(int index, int length) {
		return this.source.nioBuffer(index, length);
	}

	@Override
	public int nioBufferCount() {
		return this.source.nioBufferCount();
	}

	@Override
	public ByteBuffer[] nioBuffers() {
		return this.source.nioBuffers();
	}

	@Override
	public ByteBuffer[] nioBuffers(int index, int length) {
		return this.source.nioBuffers(index, length);
	}

	@Override
	public ByteOrder order() {
		return this.source.order();
	}

	@Override
	public ByteBuf order(ByteOrder endianness) {
		return this.source.order(endianness);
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
	public ByteBuf readBytes(byte[] dst, int dstIndex, int length) {
		return this.source.readBytes(dst, dstIndex, length);
	}

	@Override
	public ByteBuf readBytes(byte[] dst) {
		return this.source.readBytes(dst);
	}

	@Override
	public ByteBuf readBytes(ByteBuf dst, int dstIndex, int length) {
		return this.source.readBytes(dst, dstIndex, length);
	}

	@Override
	public ByteBuf readBytes(ByteBuf dst, int length) {
		return this.source.readBytes(dst, length);
	}

	@Override
	public ByteBuf readBytes(ByteBuf dst) {
		return this.source.readBytes(dst);
	}

	@Override
	public ByteBuf readBytes(OutputStream out, int length) throws IOException {
		return this.source.readBytes(out, length);
	}

	@Override
	public ByteBuf readBytes(ByteBuffer dst) {
		return this.source.readBytes(dst);
	}

	@Override
	public int readBytes(FileChannel out, long position, int length) throws IOException {
		return this.source.readBytes(out, position, length);
	}

	@Override
	public ByteBuf readBytes(int length) {
		return this.source.readBytes(length);
	}

	@Override
	public int readBytes(GatheringByteChannel out, int length) throws IOException {
		return this.source.readBytes(out, length);
	}

	@Override
	public char readChar() {
		return this.source.readChar();
	}

	@Override
	public CharSequence readCharSequence(int length, Charset charset) {
		return this.source.readCharSequence(length, charset);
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
	public ByteBuf readRetainedSlice(int length) {
		return this.source.readRetainedSlice(length);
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
	public ByteBuf readSlice(int length) {
		return this.source.readSlice(length);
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
	public ByteBuf readerIndex(int readerIndex) {
		return this.source.readerIndex(readerIndex);
	}

	@Override
	public ByteBuf resetReaderIndex() {
		return this.source.resetReaderIndex();
	}

	@Override
	public ByteBuf resetWriterIndex() {
		return this.source.resetWriterIndex();
	}

	@Override
	public ByteBuf retain() {
		return this.source.retain();
	}

	@Override
	public ByteBuf retain(int increment) {
		return this.source.retain(increment);
	}

	@Override
	public ByteBuf retainedDuplicate() {
		return this.source.retainedDuplicate();
	}

	@Override
	public ByteBuf retainedSlice() {
		return this.source.retainedSlice();
	}

	@Override
	public ByteBuf retainedSlice(int index, int length) {
		return this.source.retainedSlice(index, length);
	}

	@Override
	public ByteBuf setBoolean(int index, boolean value) {
		return this.source.setBoolean(index, value);
	}

	@Override
	public ByteBuf setByte(int index, int value) {
		return this.source.setByte(index, value);
	}

	@Override
	public ByteBuf setBytes(int index, byte[] src, int srcIndex, int length) {
		return this.source.setBytes(index, src, srcIndex, length);
	}

	@Override
	public ByteBuf setBytes(int index, byte[] src) {
		return this.source.setBytes(index, src);
	}

	@Override
	public ByteBuf setBytes(int index, ByteBuf src, int srcIndex, int length) {
		return this.source.setBytes(index, src, srcIndex, length);
	}

	@Override
	public ByteBuf setBytes(int index, ByteBuf src, int length) {
		return this.source.setBytes(index, src, length);
	}

	@Override
	public ByteBuf setBytes(int index, ByteBuf src) {
		return this.source.setBytes(index, src);
	}

	@Override
	public int setBytes(int index, InputStream in, int length) throws IOException {
		return this.source.setBytes(index, in, length);
	}

	@Override
	public ByteBuf setBytes(int index, ByteBuffer src) {
		return this.source.setBytes(index, src);
	}

	@Override
	public int setBytes(int index, FileChannel in, long position, int length) throws IOException {
		return this.source.setBytes(index, in, position, length);
	}

	@Override
	public int setBytes(int index, ScatteringByteChannel in, int length) throws IOException {
		return this.source.setBytes(index, in, length);
	}

	@Override
	public ByteBuf setChar(int index, int value) {
		return this.source.setChar(index, value);
	}

	@Override
	public int setCharSequence(int index, CharSequence sequence, Charset charset) {
		return this.source.setCharSequence(index, sequence, charset);
	}

	@Override
	public ByteBuf setDouble(int index, double value) {
		return this.source.setDouble(index, value);
	}

	@Override
	public ByteBuf setDoubleLE(int index, double value) {
		return this.source.setDoubleLE(index, value);
	}

	@Override
	public ByteBuf setFloat(int index, float value) {
		return this.source.setFloat(index, value);
	}

	@Override
	public ByteBuf setFloatLE(int index, float value) {
		return this.source.setFloatLE(index, value);
	}

	@Override
	public ByteBuf setIndex(int readerIndex, int writerIndex) {
		return this.source.setIndex(readerIndex, writerIndex);
	}

	@Override
	public ByteBuf setInt(int index, int value) {
		return this.source.setInt(index, value);
	}

	@Override
	public ByteBuf setIntLE(int index, int value) {
		return this.source.setIntLE(index, value);
	}

	@Override
	public ByteBuf setLong(int index, long value) {
		return this.source.setLong(index, value);
	}

	@Override
	public ByteBuf setLongLE(int index, long value) {
		return this.source.setLongLE(index, value);
	}

	@Override
	public ByteBuf setMedium(int index, int value) {
		return this.source.setMedium(index, value);
	}

	@Override
	public ByteBuf setMediumLE(int index, int value) {
		return this.source.setMediumLE(index, value);
	}

	@Override
	public ByteBuf setShort(int index, int value) {
		return this.source.setShort(index, value);
	}

	@Override
	public ByteBuf setShortLE(int index, int value) {
		return this.source.setShortLE(index, value);
	}

	@Override
	public ByteBuf setZero(int index, int length) {
		return this.source.setZero(index, length);
	}

	@Override
	public ByteBuf skipBytes(int length) {
		return this.source.skipBytes(length);
	}

	@Override
	public ByteBuf slice() {
		return this.source.slice();
	}

	@Override
	public ByteBuf slice(int index, int length) {
		return this.source.slice(index, length);
	}

	@Override
	public String toString() {
		return this.source.toString();
	}

	@Override
	public String toString(Charset charset) {
		return this.source.toString(charset);
	}

	@Override
	public String toString(int index, int length, Charset charset) {
		return this.source.toString(index, length, charset);
	}

	@Override
	public ByteBuf touch() {
		return this.source.touch();
	}

	@Override
	public ByteBuf touch(Object hint) {
		return this.source.touch(hint);
	}

	@Override
	public ByteBuf unwrap() {
		return this.source.unwrap();
	}

	@Override
	public int writableBytes() {
		return this.source.writableBytes();
	}

	@Override
	public ByteBuf writeBoolean(boolean value) {
		return this.source.writeBoolean(value);
	}

	@Override
	public ByteBuf writeByte(int value) {
		return this.source.writeByte(value);
	}

	@Override
	public ByteBuf writeBytes(byte[] src, int srcIndex, int length) {
		return this.source.writeBytes(src, srcIndex, length);
	}

	@Override
	public ByteBuf writeBytes(byte[] src) {
		return this.source.writeBytes(src);
	}

	@Override
	public ByteBuf writeBytes(ByteBuf src, int srcIndex, int length) {
		return this.source.writeBytes(src, srcIndex, length);
	}

	@Override
	public ByteBuf writeBytes(ByteBuf src, int length) {
		return this.source.writeBytes(src, length);
	}

	@Override
	public ByteBuf writeBytes(ByteBuf src) {
		return this.source.writeBytes(src);
	}

	@Override
	public int writeBytes(InputStream in, int length) throws IOException {
		return this.source.writeBytes(in, length);
	}

	@Override
	public ByteBuf writeBytes(ByteBuffer src) {
		return this.source.writeBytes(src);
	}

	@Override
	public int writeBytes(FileChannel in, long position, int length) throws IOException {
		return this.source.writeBytes(in, position, length);
	}

	@Override
	public int writeBytes(ScatteringByteChannel in, int length) throws IOException {
		return this.source.writeBytes(in, length);
	}

	@Override
	public ByteBuf writeChar(int value) {
		return this.source.writeChar(value);
	}

	@Override
	public int writeCharSequence(CharSequence sequence, Charset charset) {
		return this.source.writeCharSequence(sequence, charset);
	}

	@Override
	public ByteBuf writeDouble(double value) {
		return this.source.writeDouble(value);
	}

	@Override
	public ByteBuf writeDoubleLE(double value) {
		return this.source.writeDoubleLE(value);
	}

	@Override
	public ByteBuf writeFloat(float value) {
		return this.source.writeFloat(value);
	}

	@Override
	public ByteBuf writeFloatLE(float value) {
		return this.source.writeFloatLE(value);
	}

	@Override
	public ByteBuf writeInt(int value) {
		return this.source.writeInt(value);
	}

	@Override
	public ByteBuf writeIntLE(int value) {
		return this.source.writeIntLE(value);
	}

	@Override
	public ByteBuf writeLong(long value) {
		return this.source.writeLong(value);
	}

	@Override
	public ByteBuf writeLongLE(long value) {
		return this.source.writeLongLE(value);
	}

	@Override
	public ByteBuf writeMedium(int value) {
		return this.source.writeMedium(value);
	}

	@Override
	public ByteBuf writeMediumLE(int value) {
		return this.source.writeMediumLE(value);
	}

	@Override
	public ByteBuf writeShort(int value) {
		return this.source.writeShort(value);
	}

	@Override
	public ByteBuf writeShortLE(int value) {
		return this.source.writeShortLE(value);
	}

	@Override
	public ByteBuf writeZero(int length) {
		return this.source.writeZero(length);
	}

	@Override
	public int writerIndex() {
		return this.source.writerIndex();
	}

	@Override
	public ByteBuf writerIndex(int writerIndex) {
		return this.source.writerIndex(writerIndex);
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
