/*
 * Stand-in for the Lelink cast SDK's browse callback: onBrowse gets BROWSE_SUCCESS with the
 * receivers found, then BROWSE_STOP (and no list) when the search is over.
 */
package com.hpplay.sdk.source.browse.api;

import java.util.List;

public interface IBrowseListener {
    int BROWSE_SUCCESS = 1;
    int BROWSE_STOP = -1;

    void onBrowse(int resultCode, List<LelinkServiceInfo> list);
}
