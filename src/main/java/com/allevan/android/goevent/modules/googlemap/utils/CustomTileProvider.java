/*
 * Supplies Google Maps tiles from GOMapManager: either the tile for this map's id at the requested
 * zoom and x/y, or one default tile when displayDefaultTile is set. getTile calls fetchTile, which
 * opens the stream and hands it to readBytes. Any failure along the way yields the empty ZERO_TILE
 * instead of null.
 */
package com.allevan.android.goevent.modules.googlemap.utils;

import android.content.Context;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CustomTileProvider implements TileProvider {
    private Context context;
    private Map map;
    private Boolean displayDefaultTile;
    /**
     * Zero-sized tile with no data, returned whenever a tile cannot be opened or read.
     */
    public final Tile ZERO_TILE = new Tile(0, 0, new byte[0]);

    public CustomTileProvider(Context context, Boolean displayDefaultTile, Map map) {
        this.context = context;
        this.displayDefaultTile = displayDefaultTile;
        this.map = map;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        Tile tile = this.fetchTile(x, y, zoom);
        return tile == null ? ZERO_TILE : tile;
    }

    /**
     * Copies the stream into memory 16 KB at a time and closes it in every case; returns null if
     * reading throws an IOException or runs out of memory.
     */
    private byte[] readBytes(InputStream inputStream) {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 16 * 1024;
        byte[] buffer = new byte[bufferSize];

        try {
            int len = 0;
            while ((len = inputStream.read(buffer, 0, bufferSize)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }

            byteBuffer.flush();
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        finally {
            if (inputStream != null) {
                try { inputStream.close(); } catch (Exception ignore) {}
            }

            if (byteBuffer != null) {
                try { byteBuffer.close(); } catch (Exception ignore) {}
            }
        }

        return byteBuffer.toByteArray();
    }

    private Tile fetchTile(int x, int y, int zoom) {
        Tile tile = null;
        InputStream tileIS = null;

        try {
            if (!displayDefaultTile) {
                tileIS = GOMapManager.from(context).getStreamToTile(map.getId(), zoom, x, y);
            }
            else {
                tileIS = GOMapManager.from(context).getDefaultTile();
            }
        }
        catch (IOException e) {
            // A stream that cannot be opened gives null, which getTile turns into ZERO_TILE.
            return tile;
        }

        byte[] bytes = readBytes(tileIS);
        // The bytes are declared as a 256 by 256 pixel image; a failed read gives null.
        tile = bytes != null ? new Tile(256, 256, bytes) : null;
        return tile;
    }
}
