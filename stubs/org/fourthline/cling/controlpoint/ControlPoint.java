/*
 * Stand-in for the DLNA library's (Cling) control point: a search finds the TV renderers named,
 * comma-separated, by the system property "dlna.renderers" (default: 客厅电视,卧室电视; empty: none).
 * A TV found again is the same object, so what it was told is kept from one search to the next.
 */
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.meta.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ControlPoint {
    public static final String RENDERERS = "dlna.renderers";
    private static final Map<String, Device> TVS = new HashMap<>();

    /**
     * The renderers on the network now, in the order the setting names them.
     */
    public List<Device> search() {
        List<Device> found = new ArrayList<>();
        for (String name : System.getProperty(RENDERERS, "客厅电视,卧室电视").split(",")) {
            name = name.trim();
            if (name.isEmpty()) {
                continue;
            }
            synchronized (TVS) {
                if (!TVS.containsKey(name)) {
                    TVS.put(name, new Device(name));
                }
                found.add(TVS.get(name));
            }
        }
        return found;
    }
}
