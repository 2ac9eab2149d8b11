package com.bradero.KryptonHybrid.mixin.network.pipeline.compression;

import com.github.luben.zstd.ZstdCompressCtx;
import com.github.luben.zstd.ZstdDecompressCtx;
import com.velocitypowered.natives.compression.VelocityCompressor;
import com.velocitypowered.natives.util.Natives;
import com.bradero.KryptonHybrid.mixin.network.pipeline.ConnectionAccessor;
import com.bradero.KryptonHybrid.shared.KryptonSharedBootstrap;
import com.bradero.KryptonHybrid.shared.misc.KryptonPipelineEvent;
import com.bradero.KryptonHybrid.shared.network.compression.CompressionNegotiation;
import com.bradero.KryptonHybrid.shared.network.compression.MinecraftCompressDecoder;
import com.bradero.KryptonHybrid.shared.network.compression.MinecraftCompressEncoder;
import com.bradero.KryptonHybrid.shared.network.compression.ZstdCompressDecoder;
import com.bradero.KryptonHybrid.shared.network.compression.ZstdCompressEncoder;
import com.bradero.KryptonHybrid.shared.network.compression.ZstdUtil;

import io.netty.channel.Channel;

import net.minecraft.network.CompressionDecoder;
import net.minecraft.network.CompressionEncoder;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Connection.class)
public class ConnectionMixin {

   @Unique
   private Channel kryptonfnp$channel() {
      return ((ConnectionAccessor) this).krypton$getChannel();
   }

   @Unique
   private static boolean kryptonfnp$isKryptonOrVanillaDecompressor(Object handler) {
      return handler instanceof CompressionDecoder
              || handler instanceof MinecraftCompressDecoder
              || handler instanceof ZstdCompressDecoder;
   }

   @Unique
   private static boolean kryptonfnp$isKryptonOrVanillaCompressor(Object handler) {
      return handler instanceof CompressionEncoder
              || handler instanceof MinecraftCompressEncoder
              || handler instanceof ZstdCompressEncoder;
   }

   /**
    * This replaces setupCompression entirely. Every path ends in ci.cancel(), so the original body
    * never runs. A negative threshold removes compression; any other value retunes the existing
    * handlers or installs new ones.
    */
   @Inject(method = "setupCompression", at = @At("HEAD"), cancellable = true)
   public void setCompressionThreshold(int compressionThreshold, boolean validate, CallbackInfo ci) {
      if (compressionThreshold < 0) {
         // Only handlers of these known types are removed, so a different handler registered under
         // the same name stays in place.
         if (kryptonfnp$isKryptonOrVanillaDecompressor(kryptonfnp$channel().pipeline().get("decompress"))) {
            kryptonfnp$channel().pipeline().remove("decompress");
         }
         if (kryptonfnp$isKryptonOrVanillaCompressor(kryptonfnp$channel().pipeline().get("compress"))) {
            kryptonfnp$channel().pipeline().remove("compress");
         }
         kryptonfnp$channel().pipeline().fireUserEventTriggered(KryptonPipelineEvent.COMPRESSION_DISABLED);
      } else {
         final Object decompressorHandler = kryptonfnp$channel().pipeline().get("decompress");
         final Object compressorHandler = kryptonfnp$channel().pipeline().get("compress");

         // Retuning an existing pair keeps its contexts and dictionary, and adds no new handlers
         // to the pipeline.
         if (decompressorHandler instanceof ZstdCompressDecoder && compressorHandler instanceof ZstdCompressEncoder) {
            ((ZstdCompressDecoder) decompressorHandler).setThreshold(compressionThreshold);
            ((ZstdCompressEncoder) compressorHandler).setThreshold(compressionThreshold);

            kryptonfnp$channel().pipeline().fireUserEventTriggered(KryptonPipelineEvent.COMPRESSION_THRESHOLD_UPDATED);
         } else if (decompressorHandler instanceof MinecraftCompressDecoder && compressorHandler instanceof MinecraftCompressEncoder) {
            ((MinecraftCompressDecoder) decompressorHandler).setThreshold(compressionThreshold);
            ((MinecraftCompressEncoder) compressorHandler).setThreshold(compressionThreshold);

            kryptonfnp$channel().pipeline().fireUserEventTriggered(KryptonPipelineEvent.COMPRESSION_THRESHOLD_UPDATED);
         } else {
            final boolean useZstd = CompressionNegotiation.shouldUseZstd((Connection) (Object) this);
            KryptonSharedBootstrap.LOGGER.debug("Compression for {}: {} ({})", kryptonfnp$channel().remoteAddress(),
                    useZstd ? "zstd" : "zlib", CompressionNegotiation.describe((Connection) (Object) this));
            if (useZstd) {
               final long agreedDictionary = CompressionNegotiation.advertisedDictionaryId();
               byte[] dictionary = null;
               // A dictionary id of 0 means none was agreed. An IllegalStateException from the
               // lookup is treated the same as a missing local dictionary.
               if (agreedDictionary != 0L) {
                  try {
                     dictionary = ZstdUtil.compressionDictionary();
                  } catch (final IllegalStateException ignored) {
                  }
               }
               // A dictionary was agreed on, but the local one is missing or no longer matches it
               if (agreedDictionary != 0L
                       && (dictionary == null || ZstdUtil.getCurrentDictionaryId() != agreedDictionary)) {
                  ((Connection) (Object) this).m_129507_(Component.m_237113_(
                          "Zstd dictionary changed while logging in; please reconnect."));
                  // Returning here means no compression handlers are added and COMPRESSION_ENABLED
                  // is never fired.
                  ci.cancel();
                  return;
               }

               final boolean batchFrames = CompressionNegotiation.supportsBatchFrames((Connection) (Object) this);
               final ZstdCompressCtx compressCtx = ZstdUtil.createCompressor();
               // With batch frames supported, the encoder writes them only when validate is true
               // and the decoder reads them only when it is false.
               final boolean encodeBatchFrames = batchFrames && validate;
               final ZstdCompressEncoder zstdCompressEncoder = new ZstdCompressEncoder(compressionThreshold, compressCtx, dictionary, encodeBatchFrames);

               final ZstdDecompressCtx decompressCtx = ZstdUtil.createDecompressor();
               // The dictionary-bound decompression context exists only when a dictionary was
               // loaded.
               final ZstdDecompressCtx dictionaryDecompressCtx = dictionary == null ? null
                       : ZstdUtil.createDictionaryDecompressor(dictionary);
               final boolean decodeBatchFrames = batchFrames && !validate;
               final ZstdCompressDecoder zstdCompressDecoder = new ZstdCompressDecoder(
                       compressionThreshold, validate, decompressCtx, dictionaryDecompressCtx, decodeBatchFrames);

               // Inbound data flows from the pipeline head, so "decompress" runs before "decoder".
               // Outbound data flows from the tail, so "compress" runs after "encoder". Netty's
               // addBefore throws if either name is already present.
               kryptonfnp$channel().pipeline().addBefore("decoder", "decompress", zstdCompressDecoder);
               kryptonfnp$channel().pipeline().addBefore("encoder", "compress", zstdCompressEncoder);
            } else {
               // A single level-4 compressor is shared by the zlib encoder and decoder.
               final VelocityCompressor compressor = Natives.compress.get().create(4);
               final MinecraftCompressEncoder zlibCompressEncoder = new MinecraftCompressEncoder(compressionThreshold, compressor);
               final MinecraftCompressDecoder zlibCompressDecoder = new MinecraftCompressDecoder(compressionThreshold, validate, compressor);

               kryptonfnp$channel().pipeline().addBefore("decoder", "decompress", zlibCompressDecoder);
               kryptonfnp$channel().pipeline().addBefore("encoder", "compress", zlibCompressEncoder);
            }
            // This event is fired only after both new handlers are in the pipeline.
            kryptonfnp$channel().pipeline().fireUserEventTriggered(KryptonPipelineEvent.COMPRESSION_ENABLED);
         }
      }

      ci.cancel();
   }

}
