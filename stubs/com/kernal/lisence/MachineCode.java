/*
 * Stand-in for the licence library com.kernal.lisence, which can't be had here: only the member
 * that this project calls.
 */
package com.kernal.lisence;

public class MachineCode {

	/** A device code computed from the arguments: the same arguments give the same code. */
	public String MachineNO(String version, String deviceId, String androidId, String simId) {
		String all = version + "|" + deviceId + "|" + androidId + "|" + simId;
		return String.format("%08X", all.hashCode());
	}
}
