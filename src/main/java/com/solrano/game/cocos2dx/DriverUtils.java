/*
 * Tells whether the device looks like an emulator by reading /proc/tty/drivers as UTF-8 and
 * looking for goldfish; a missing or unreadable file gives false.
 */
package com.solrano.game.cocos2dx;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 模拟器判断 模拟器的tty驱动列表里有goldfish
 * */
public class DriverUtils {
	static File ttyDrivers = new File("/proc/tty/drivers");

	public static boolean checkDriverIsEmulator(Context context) {
		try {
			return new String(Files.readAllBytes(ttyDrivers.toPath()), StandardCharsets.UTF_8)
					.contains("goldfish");
		} catch (IOException e) {
			return false;
		}
	}
}
