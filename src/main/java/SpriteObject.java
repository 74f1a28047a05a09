import javax.microedition.lcdui.Graphics;

/**
 * @see MapObject
 * 
 * Objeto para implementar un sprite colocado en el mapa.
 */
public final class SpriteObject extends MapObject {
    /** Índice para el frame del sprite a renderizar. */
    private byte frameIndex;
    
    /** Índice para el frame set del sprite a renderizar. */
    private byte frameSet;
    
    /** Renderer opcional del sprite. */
    private AnimatedTile renderer;
    
    /** Índice del objeto en el mundo. */
    private int slot;

    /** Constructor de la clase. */
    public SpriteObject() {
        kind = 0;
        layer = 1;

        frame = 0;
        state = 0;
    }

    /**
     * @param x - X en coordenadas de tiles del SpriteObject
     * @param y - Y en coordenadas de tiles del SpriteObject
     * @param spriteId - índice del sprite del SpriteObject
     * @param set - índice del sprite set del SpriteObject
     * @param mirrorH - indica si el sprite debe reflejarse horizontalmente
     * @param mirrorV - ignorado; el sprite nunca se refleja verticalmente
     * @param objectIndex - el índice del objeto en el mundo
     * @param trimHeight - desplazamiento vertical en medios tiles
     * @param tile - renderer opcional del sprite
     */
    public final void placeSprite(int x, int y, int spriteId, int set,
            boolean mirrorH, boolean mirrorV, int objectIndex, int trimHeight,
            AnimatedTile tile) {
        tileX = (short) x;
        tileY = (short) y;
        slot = objectIndex;
        // Sets the flag with value 2 for this slot. cullIfOffscreen clears it when the sprite
        // leaves the view.
        world.objectFlags[objectIndex] |= 2;
        pixelX = (short) (tileX * world.tileWidth);
        pixelY = (short) (tileY * world.tileHeight);
        anchorX = (short) (pixelX + world.originX);
        // trimHeight counts half tiles. With tileHeight 16, a trimHeight of 3 moves the anchor 24
        // pixels down.
        anchorY = (short) (pixelY + world.originY + ((trimHeight * world.tileHeight) / 2));
        frameIndex = (byte) spriteId;
        frameSet = (byte) set;
        this.mirrorH = mirrorH;
        // The mirrorV argument is ignored, so vertical mirroring is always off.
        this.mirrorV = false;
        renderer = tile;
    }

    /**
     * Elimina el sprite del SpriteObject.
     */
    @Override
    public final void onRelease() {
        super.onRelease();
        renderer = null;
    }

    /**
     * Elimina el sprite del SpriteObject si está fuera de los límites de renderizado.
     * 
     * @see MapObject#cullIfOffscreen()
     */
    @Override
    public final byte cullIfOffscreen() {
        // The minimum view bounds are inclusive and the maximum bounds are exclusive.
        if ((tileX < world.viewMinX) || (tileX >= world.viewMaxX) || (tileY < world.viewMinY) || (tileY >= world.viewMaxY)) {
            // Masking with 0xfd clears only the bit set in placeSprite and leaves the other flags
            // of the slot untouched.
            world.objectFlags[slot] &= 0xfd;
            world.removeObject(this);
        }
        // Returns 1 whether or not the sprite was removed.
        return 1;
    }

    /**
     * Muestra el sprite del SpriteObject por la pantalla del juego.
     * 
     * @see #renderer
     */
    @Override
    public final void paint(Graphics graphics) {
        // An attached renderer replaces the sprite sheet frame entirely.
        if (renderer != null) {
            renderer.draw(graphics, pixelX - world.cameraX, pixelY - world.cameraY, mirrorH, mirrorV);
            return;
        }

        world.spriteSheet.drawCell(graphics, frameIndex, frameSet, pixelX - world.cameraX, pixelY - world.cameraY, mirrorH, mirrorV);
    }

    @Override
    public final void paintFront(Graphics graphics) { }
    
    @Override
    public final void paintBack(Graphics graphics) { }
}
