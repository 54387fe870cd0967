// Stand-in for Minecraft's command source (class_2168): who runs a command, at which permission
// level, and where its replies are written.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class class_2168 {
    private final int level;
    private final Consumer<String> output;

    public class_2168(int level, Consumer<String> output) {
        this.level = level;
        this.output = output;
    }

    /** Whether the source has at least this permission level. */
    public boolean method_9259(int level) {
        return this.level >= level;
    }

    /** Sends feedback; the stand-in has no operators to broadcast to. */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        output.accept(feedback.get().getString());
    }

    /** Sends an error. */
    public void method_9213(class_2561 message) {
        output.accept(message.getString());
    }
}
