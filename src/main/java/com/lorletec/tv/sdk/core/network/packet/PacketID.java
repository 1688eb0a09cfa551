/*
 * Message-type codes that each packet constructor stores in messageType, which the base toString
 * writes out; Touch and Scan sit at 51 and 52, apart from the 1 to 9 run.
 */
package com.lorletec.tv.sdk.core.network.packet;

public abstract interface PacketID
{
	public static final int Login = 1;
	public static final int Payment = 2;
	public static final int PaySuccessNotify = 3;
	public static final int Gmodel = 4;
	public static final int Resolution = 5;
	public static final int RequestClientInput = 6;
	public static final int ClientInputReply = 7;
	public static final int Key = 8;
	public static final int UserData = 9;
	public static final int Scan = 52;
	public static final int Touch = 51;
}
