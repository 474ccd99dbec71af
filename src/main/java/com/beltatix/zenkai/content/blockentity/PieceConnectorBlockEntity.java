/*
 * Stores a socket id and a facing direction on a block, saves both to NBT and reads them back with
 * defaults. It also applies edits sent from a client packet. handleSave runs on the server thread
 * and accepts only an operator of level 2 within 8 blocks. It parses both strings first and then
 * calls the setters, which mark the entity changed so the edit is saved.
 */
package com.beltatix.zenkai.content.blockentity;

import com.beltatix.zenkai.network.SavePieceConnectorPayload;
import com.beltatix.zenkai.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Conector de piezas: marca en una plantilla el socket por el que otra pieza se engancha
 * (su id y hacia dónde mira).
 */
public class PieceConnectorBlockEntity extends BlockEntity {

    public static final ResourceLocation DEFAULT_SOCKET = ResourceLocation.fromNamespaceAndPath("zenkai", "default");
    /** Distancia máxima (en bloques) desde la que se guarda un conector. */
    private static final double MAX_EDIT_DIST = 8.0;

    /**
     * A new connector starts with the default socket, facing north.
     */
    private ResourceLocation socket = DEFAULT_SOCKET;
    private Direction facing = Direction.NORTH;

    public PieceConnectorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PIECE_CONNECTOR.get(), pos, state);
    }

    public ResourceLocation getSocket() { return socket; }
    public Direction getFacing() { return facing; }

    /**
     * setChanged flags the block entity so the new value reaches the saved world.
     */
    public void setSocket(ResourceLocation socket) {
        this.socket = socket;
        setChanged();
    }

    public void setFacing(Direction facing) {
        this.facing = facing;
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The socket is written as its namespace:path text, and the facing as its direction name.
        // loadAdditional parses both back.
        tag.putString("socket", socket.toString());
        tag.putString("facing", facing.getName());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // tryParse and byName give null for text they can't read. A tag with a missing or
        // malformed value still loads, with the default in its place.
        ResourceLocation s = ResourceLocation.tryParse(tag.getString("socket"));
        Direction f = Direction.byName(tag.getString("facing"));
        socket = s != null ? s : DEFAULT_SOCKET;
        facing = f != null ? f : Direction.NORTH;
    }

    /** Cliente → server: guarda socket y orientación; solo un operador cerca del conector. */
    public static void handleSave(SavePieceConnectorPayload pkt, IPayloadContext ctx) {
        // enqueueWork moves the checks and edits off the network thread, onto the main server
        // thread where the level may be read and changed.
        ctx.enqueueWork(() -> {
            // Players below permission level 2, and senders that are not server players, are
            // ignored without a reply.
            if (!(ctx.player() instanceof ServerPlayer sp) || !sp.hasPermissions(2)) return;
            // Squared distances are compared, so no square root is needed. Example: a player 7
            // blocks off in x and 5 in z gives 49 + 25 = 74 > 64, so the save is dropped.
            if (sp.distanceToSqr(pkt.pos().getCenter()) > MAX_EDIT_DIST * MAX_EDIT_DIST) return;
            ResourceLocation socket = ResourceLocation.tryParse(pkt.socket());
            Direction facing = Direction.byName(pkt.facing());
            // Both values must parse, or neither is applied, so the connector never gets half an
            // edit.
            if (socket == null || facing == null) return;
            // If the block at that position is no longer a connector, the packet does nothing.
            if (sp.level().getBlockEntity(pkt.pos()) instanceof PieceConnectorBlockEntity be) {
                be.setSocket(socket);
                be.setFacing(facing);
            }
        });
    }
}
