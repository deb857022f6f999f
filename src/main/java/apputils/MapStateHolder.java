/*
 * Holds one MapState for the whole process in a lazily created singleton. releaseInstance drops
 * the holder, so the next getInstance returns a new one whose state is null.
 */
package apputils;

import com.torrirex.views.MapState;

public class MapStateHolder {

    private static MapStateHolder instance = null;

    private MapState mapState = null;

    public static MapStateHolder getInstance() {
        if (instance == null) {
            instance = new MapStateHolder();
        }

        return instance;
    }

    public static void releaseInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    public MapState getMapState() {
        return mapState;
    }

    public void setMapState(MapState inMapState) {
        mapState = inMapState;
    }
}
