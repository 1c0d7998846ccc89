// Stand-in for the Flutter engine's DartMessenger: one end of the channel pipe between the platform and Dart.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class DartMessenger implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new LinkedHashMap<>();
    // Messages for a channel that has no handler yet, held until one is set (the Dart side's channel buffers).
    private final Map<String, List<Object[]>> pending = new LinkedHashMap<>();
    private final boolean buffers;
    private DartMessenger other;

    DartMessenger(boolean buffers) {
        this.buffers = buffers;
    }

    static void connect(DartMessenger a, DartMessenger b) {
        a.other = b;
        b.other = a;
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        other.deliver(channel, message, callback);
    }

    private void deliver(String channel, ByteBuffer message, BinaryReply callback) {
        BinaryMessageHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
            if (handler == null && buffers) {
                pending.computeIfAbsent(channel, k -> new ArrayList<>()).add(new Object[] {message, callback});
                return;
            }
        }
        if (handler == null) {
            if (callback != null) {
                callback.reply(null);
            }
            return;
        }
        handler.onMessage(message, reply -> {
            if (callback != null) {
                callback.reply(reply);
            }
        });
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        List<Object[]> held;
        synchronized (this) {
            if (handler == null) {
                handlers.remove(channel);
                return;
            }
            handlers.put(channel, handler);
            held = pending.remove(channel);
        }
        if (held != null) {
            for (Object[] m : held) {
                deliver(channel, (ByteBuffer) m[0], (BinaryReply) m[1]);
            }
        }
    }

    /** The channels that have a handler on this side (stand-in only: what a run prints). */
    public synchronized Set<String> getChannels() {
        return new TreeSet<>(handlers.keySet());
    }
}
