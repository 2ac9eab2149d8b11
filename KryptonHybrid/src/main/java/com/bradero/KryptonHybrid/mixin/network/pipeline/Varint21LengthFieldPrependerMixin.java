package com.bradero.KryptonHybrid.mixin.network.pipeline;

import com.bradero.KryptonHybrid.shared.network.util.ReservedFrameHeader;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.handler.codec.MessageToByteEncoder;

import net.minecraft.network.Varint21LengthFieldPrepender;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Varint21LengthFieldPrepender.class)
public abstract class Varint21LengthFieldPrependerMixin extends MessageToByteEncoder<ByteBuf> {
   @Override
   public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
      // When prependLength fills a length header already reserved in the buffer, that same buffer
      // goes downstream; otherwise the encoder copies it into a new one.
      if (msg instanceof ByteBuf buf && ReservedFrameHeader.prependLength(buf)) {
         ctx.write(buf, promise);
         return;
      }

      super.write(ctx, msg, promise);
   }
}
