/*
 * Lets callers switch a connection between flushing after every packet and deferring flushes.
 * setShouldAutoFlush records the requested mode in an atomic flag and applies it on the channel's
 * event loop. While auto-flush is off, doSendPacket only writes and counts each deferred packet.
 * Turning auto-flush back on flushes the pending writes in one call and records how many there
 * were. The per-tick flush in Connection.tick is skipped while auto-flush is off.
 */
package com.bradero.KryptonHybrid.mixin.network.flushconsolidation;

import com.bradero.KryptonHybrid.mixin.network.pipeline.ConnectionAccessor;
import com.bradero.KryptonHybrid.shared.network.flow.ConfigurableAutoFlush;
import com.bradero.KryptonHybrid.shared.network.flow.FlushWindows;
import com.bradero.KryptonHybrid.shared.network.stats.NetworkTrafficStats;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Connection.class)
public abstract class ConnectionMixin implements ConfigurableAutoFlush {
    /**
     * The requested mode as seen by callers; it is null until the constructor injection runs, and
     * every reader treats null as auto-flush on.
     */
    @Unique private AtomicBoolean kryptonfnp$requested;

    /**
     * The mode actually applied on the event loop, read by doSendPacket; volatile so a write from
     * one thread is seen by the sending thread.
     */
    @Unique private volatile boolean kryptonfnp$ioAutoFlush = true;

    /**
     * Counts packets written without a flush since auto-flush went off; it is reset only when
     * auto-flush is applied again.
     */
    @Unique private AtomicInteger kryptonfnp$deferred;

    @Unique private Channel kryptonfnp$channel() {
        return ((ConnectionAccessor) this).krypton$getChannel();
    }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void kryptonfnp$initAutoFlush(final PacketFlow receiving, final CallbackInfo ci) {
        this.kryptonfnp$requested = new AtomicBoolean(true);
        this.kryptonfnp$deferred = new AtomicInteger();
    }

    @Redirect(method = "tick", at = @At(value = "INVOKE", target = "Lio/netty/channel/Channel;flush()Lio/netty/channel/Channel;", remap = false))
    private Channel kryptonfnp$suppressTickFlush(final Channel channel) {
        final AtomicBoolean requested = kryptonfnp$requested;
        // If flushing is deferred, the tick's flush is dropped, and inside an open tick window
        // auto-flush is switched back on, which flushes the deferred writes.
        if (requested != null && !requested.get()) {
            if (FlushWindows.isTickWindowOpen()) {
                this.setShouldAutoFlush(true);
            }
            return channel;
        }
        return channel.flush();
    }

    @Redirect(method = "doSendPacket", at = @At(value = "INVOKE", target = "Lio/netty/channel/Channel;writeAndFlush(Ljava/lang/Object;)Lio/netty/channel/ChannelFuture;", ordinal = 0, remap = false))
    private ChannelFuture kryptonfnp$writeOrFlush(final Channel channel, final Object msg) {
        if (!kryptonfnp$ioAutoFlush) {
            kryptonfnp$deferred.incrementAndGet();
            return channel.write(msg);
        }
        return channel.writeAndFlush(msg);
    }

    @Override
    public void setShouldAutoFlush(final boolean shouldAutoFlush) {
        final AtomicBoolean requested = kryptonfnp$requested;
        // Because getAndSet returns the previous value, a request for the mode already set returns
        // early, so only a real change reaches the channel.
        if (requested == null || requested.getAndSet(shouldAutoFlush) == shouldAutoFlush) {
            return;
        }

        final Channel channel = kryptonfnp$channel();
        if (channel == null) {
            // With no channel yet there is nothing to flush, so only the applied mode is stored.
            kryptonfnp$ioAutoFlush = shouldAutoFlush;
            return;
        }
        if (channel.eventLoop().inEventLoop()) {
            kryptonfnp$applyAutoFlush(channel, shouldAutoFlush);
        } else {
            channel.eventLoop().execute(() -> kryptonfnp$applyAutoFlush(channel, shouldAutoFlush));
        }
    }

    @Override
    public boolean isAutoFlushing() {
        final AtomicBoolean requested = kryptonfnp$requested;
        return requested == null || requested.get();
    }

    @Unique
    private void kryptonfnp$applyAutoFlush(final Channel channel, final boolean autoFlush) {
        kryptonfnp$ioAutoFlush = autoFlush;
        if (!autoFlush) return;

        // For example, three packets written while off leave the count at 3; switching on records
        // one consolidated flush of 3 and resets the count to 0.
        final int packets = kryptonfnp$deferred.getAndSet(0);
        if (packets > 0) {
            NetworkTrafficStats.INSTANCE.recordConsolidatedFlush(packets);
        }
        channel.flush();
    }
}
