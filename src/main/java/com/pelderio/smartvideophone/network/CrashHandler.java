/*
 * Installs a process-wide uncaught-exception handler that logs a crash report and then kills the
 * app process. init must run first with a context, since collect reads package info through it;
 * init also keeps the previously installed default handler in defaultHandler. The report holds the
 * app version, every declared field of Build and the stack trace of each throwable in the cause
 * chain. It is written only to the debug log.
 */
package com.pelderio.smartvideophone.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.pelderio.smartvideophone.AppUtils;
import com.pelderio.smartvideophone.UI_Video;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;
	private static String report;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (instance == null)
			instance = new CrashHandler();
		return instance;
	}

	public final void init(Context context) {
		this.context = context;
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		System.gc();

		if (null != ex) {
			ex.getLocalizedMessage();
			collect(this.context, ex);
		}
		// The three-second pause falls after the report is logged and before the camera is
		// released and the process killed.
		try {
			Thread.sleep(3000L);
		} catch (InterruptedException e) {
			AppUtils.getInstance().logDebug("CrashHandler",
					new StringBuilder().append("Error : ").append(e).toString());
		}
		// 关闭摄像
		if (UI_Video.camera != null) {
			UI_Video.camera.setPreviewCallback(null);
			// 释放摄像
			UI_Video.camera.release();
			UI_Video.camera = null;
		}

		// 杀死进程
		Process.killProcess(Process.myPid());
		System.exit(0);
	}

	private static void collect(Context ctx, Throwable ex) {

		// report is static and reset on each call, so it holds only the most recent crash.
		report = "";
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				CrashHandler.report = CrashHandler.report + "versionName:"
						+ pi.versionName + "\r\n";
				CrashHandler.report = CrashHandler.report + "versionCode:"
						+ pi.versionCode + "\r\n";
			}
		} catch (PackageManager.NameNotFoundException e) {
			AppUtils.getInstance().logDebug("CrashHandler",
					new StringBuilder()
							.append("Error while collect package info")
							.append(e).toString());
		}

		Field[] fields = Build.class.getDeclaredFields();
		int count = fields.length;
		for (int i = 0; i < count; i++) {
			Field field = fields[i];
			try {
				// Values are read with get(null), which works for static fields; a field that
				// throws is logged and skipped without stopping the loop.
				field.setAccessible(true);
				CrashHandler.report = CrashHandler.report + field.getName()
						+ ":" + field.get(null) + "\r\n";
				AppUtils.getInstance().logDebug(
						"CrashHandler",
						new StringBuilder().append(field.getName())
								.append(" : ").append(field.get(null))
								.toString());
			} catch (Exception e) {
				AppUtils.getInstance().logDebug(
						"CrashHandler",
						new StringBuilder()
								.append("Error while collect crash info")
								.append(e).toString());
			}
		}

		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		// Each throwable down the cause chain is printed into the same writer in turn, so the
		// report ends with one combined text.
		do {
			ex.printStackTrace(printWriter);
			ex = ex.getCause();
		} while (ex != null);
		String result = writer.toString();
		printWriter.close();
		CrashHandler.report = CrashHandler.report + "STACK_TRACE::" + result
				+ "\r\n";

		AppUtils.getInstance().logDebug("ERROR", report);
	}
}
