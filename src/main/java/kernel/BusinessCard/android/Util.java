/*
 * Two static helpers: a 64-bit CPU check that scans /proc/cpuinfo line by line, and a vibration
 * call through the system Vibrator service.
 */
package kernel.BusinessCard.android;

import android.content.Context;
import android.os.Vibrator;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/** 工具类 */
public class Util {

	/**
	 * True when /proc/cpuinfo tells of a 64-bit CPU: an AArch64 processor or ARMv8 architecture,
	 * or the x86 long mode flag "lm". False when the file can't be read.
	 */
	public static boolean isCPUInfo64() {
		try (BufferedReader br = new BufferedReader(new FileReader(BuCardBean.PROC_CPU_INFO_PATH))) {
			String line;
			while ((line = br.readLine()) != null) {
				String lower = line.toLowerCase();
				// Lower-casing lets "AArch64" and "CPU architecture" match. matches needs the
				// whole line to fit, so "cpu architecture : 8" and "flags : fpu lm sse" both give
				// true.
				if (lower.contains("aarch64") || lower.matches("cpu architecture\\s*:\\s*8.*")
						|| (lower.startsWith("flags") && lower.matches(".*\\slm(\\s.*)?"))) {
					return true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/** 震动 milliseconds 毫秒 */
	public static void Vibrate(Context context, long milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}
}
