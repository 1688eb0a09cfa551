/*
 * Callback receiving the list of hosts found by a scan.
 */
package com.lorletec.tv.sdk.core.listener;

import com.lorletec.tv.sdk.core.data.Host;

import java.util.List;

public interface ScanListener {
    void onResult(List<Host> hosts);
}
