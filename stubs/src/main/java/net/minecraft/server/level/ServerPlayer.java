// Stand-in for Minecraft's ServerPlayer: a player in a server level, keeping the messages sent to it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final List<Component> receivedMessages = new ArrayList<>();

    public ServerPlayer(ServerLevel level, BlockPos position) {
        super(level, position);
        level.players().add(this);
    }

    public void sendSystemMessage(Component message) {
        receivedMessages.add(message);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        receivedMessages.add(message);
    }
}
