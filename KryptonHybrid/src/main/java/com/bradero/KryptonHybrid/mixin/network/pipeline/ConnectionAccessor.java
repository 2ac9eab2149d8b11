package com.bradero.KryptonHybrid.mixin.network.pipeline;

import io.netty.channel.Channel;

import net.minecraft.network.Connection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the channel of a {@link Connection}, so the pipeline mixins can reach its handlers.
 */
@Mixin(Connection.class)
public interface ConnectionAccessor {
    @Accessor("channel")
    Channel krypton$getChannel();
}
