// Stand-in for the velocity native library's cipher: AES/CFB8 through javax.crypto (not the library's code).
package com.velocitypowered.natives.encryption;

import io.netty.buffer.ByteBuf;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

/** AES/CFB8 without padding, the key's bytes serving as the initial vector. */
public final class VelocityCipher {
    private final Cipher cipher;

    VelocityCipher(SecretKey key, int mode) throws GeneralSecurityException {
        this.cipher = Cipher.getInstance("AES/CFB8/NoPadding");
        this.cipher.init(mode, key, new IvParameterSpec(key.getEncoded()));
    }

    /** Encrypts or decrypts the readable bytes of buf in place; CFB8 keeps their length. */
    public void process(ByteBuf buf) {
        for (ByteBuffer bytes : buf.nioBuffers(buf.readerIndex(), buf.readableBytes())) {
            try {
                cipher.update(bytes, bytes.duplicate());
            } catch (ShortBufferException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Nothing native to free here. */
    public void close() {
    }
}
