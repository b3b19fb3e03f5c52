package com.miridex.app.crash.log;

import java.io.File;

/**
 * 崩溃日志捕获时的监听器
 *
 */
public interface CrashListener {
    /**
     * 监听到崩溃异常时退出应用
     * 
     * @param t
     *            发生崩溃的线程
     * @param ex
     *            崩溃信息
     */
	public void closeApp(final Thread t, final Throwable ex);

    /**
     * 发送包含崩溃日志的文件
     *
     * @param logFile
     *            包含崩溃日志的文件
     */
	public void sendFile(File logFile);
}
