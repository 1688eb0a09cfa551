/*
 * Transport each packet records in sendType and hands back from getSendType.
 */
package com.lorletec.tv.sdk.core.network.packet;

public enum SendType
{
    TCP,
    UDP
}
