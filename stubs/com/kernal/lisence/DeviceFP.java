/*
 * Stand-in for the licence library com.kernal.lisence, which can't be had here. The project only
 * creates a DeviceFP and hands it to the native engine, which reads nothing from it.
 */
package com.kernal.lisence;

public class DeviceFP {
}
