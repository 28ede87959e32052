/*
 * Builds a directory tree on external storage and keeps its paths in public static fields that
 * other code reads. initApplicationFile must run first, because it sets MTC_DATA_PATH and
 * MTC_USER_PATH; initAccountFile and createMailAttachmentFile append to those, and before it runs
 * they are null and concatenation produces paths starting with "null". initAccountFile then fills
 * the per-account fields that the voice and picture path getters use. The rest reports free space
 * through StatFs and writes a string or byte array to a file, creating missing directories first.
 */
package com.evrerel.qidian.common.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.Date;

public class FileUtil {
	public static String		MTC_DATA_PATH;
	public static String		MTC_LOG_PATH;
	public static String		MTC_CRASH_LOG_PATH;
	public static String		MTC_CACHE_PATH;
	public static String		MTC_DOWN_PATH;
	public static String		MTC_USER_PATH;
	public static String		MTC_SAVE_PATH;

	public static String		ACCOUNT_VOICE;
	public static String		ACCOUNT_CACHE;
	public static String		ACCOUNT_IMAGE;
	public static String		ACCOUNT_SKYDISK;

	public static String		ACCOUNT_CACHE_THUMB_PATH;
	public static String		ACCOUNT_CACHE_MIDDLE_PATH;
	public static String		ACCOUNT_CACHE_ORIGIN_PATH;

	/**
	 * Sets each application-level path from the external storage root and then creates each
	 * directory; mkdirs results are ignored, so an existing or uncreatable directory produces no
	 * error.
	 */
	public static void initApplicationFile() {
		String rootDir = getSDCardPath();
		MTC_DATA_PATH = rootDir + "/yunqixin_sc";

		MTC_LOG_PATH = MTC_DATA_PATH + "/log";
		MTC_CRASH_LOG_PATH = MTC_DATA_PATH + "/crash_log";
		MTC_CACHE_PATH = MTC_DATA_PATH + "/cache";
		MTC_DOWN_PATH = MTC_DATA_PATH + "/download";
		MTC_USER_PATH = MTC_DATA_PATH + "/user";
		MTC_SAVE_PATH = MTC_DATA_PATH + "/pic";

		File file = new File(MTC_DATA_PATH);
		file.mkdirs();

		file = new File(MTC_LOG_PATH);
		file.mkdirs();
		file = new File(MTC_CRASH_LOG_PATH);
		file.mkdirs();
		file = new File(MTC_CACHE_PATH);
		file.mkdirs();
		file = new File(MTC_DOWN_PATH);
		file.mkdirs();
		file = new File(MTC_USER_PATH);
		file.mkdirs();
		file = new File(MTC_SAVE_PATH);
		file.mkdirs();
	}
	
	/**
	 * Builds the per-account subtree under MTC_USER_PATH; for address "a" voice goes to
	 * .../user/a/voice and thumbnails to .../user/a/cache/thumb. Calling it again with another
	 * address overwrites all seven account fields, and MyLogger.initLogger is called only after
	 * the directories are made.
	 */
	public static void initAccountFile(String address) {
		ACCOUNT_VOICE = MTC_USER_PATH + "/" + address + "/voice";
		ACCOUNT_CACHE = MTC_USER_PATH + "/" + address + "/cache";
		ACCOUNT_IMAGE = MTC_USER_PATH + "/" + address + "/image";
		ACCOUNT_SKYDISK = MTC_USER_PATH + "/" + address + "/yunpan";

		ACCOUNT_CACHE_THUMB_PATH = ACCOUNT_CACHE + "/thumb";
		ACCOUNT_CACHE_MIDDLE_PATH = ACCOUNT_CACHE + "/middle";
		ACCOUNT_CACHE_ORIGIN_PATH = ACCOUNT_CACHE + "/origin";

		File file = new File(ACCOUNT_VOICE);
		file.mkdirs();
		file = new File(ACCOUNT_CACHE);
		file.mkdirs();
		file = new File(ACCOUNT_IMAGE);
		file.mkdirs();
		file = new File(ACCOUNT_SKYDISK);
		file.mkdirs();

		file = new File(ACCOUNT_CACHE_THUMB_PATH);
		file.mkdirs();
		file = new File(ACCOUNT_CACHE_MIDDLE_PATH);
		file.mkdirs();
		file = new File(ACCOUNT_CACHE_ORIGIN_PATH);
		file.mkdirs();

		MyLogger.initLogger();
	}

	/**
	 * True only when the state string equals MEDIA_MOUNTED, so a read-only mount also gives false.
	 */
	public static boolean isSDCardEnable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? true : false;
	}

	public static String getSDCardPath() {
		File sdcardDir = Environment.getExternalStorageDirectory();
		return sdcardDir.getAbsolutePath();
	}

	/**
	 * Returns 0 when storage is not mounted; otherwise block size times available blocks minus
	 * four, multiplied as long. For example 4096-byte blocks with 1000 available give 4096 * 996 =
	 * 4079616.
	 */
	public static long getSDCardAllSize() {
		if (isSDCardEnable()) {
			StatFs stat = new StatFs(getSDCardPath());
			long availableBlocks = (long) stat.getAvailableBlocks() - 4;
			return stat.getBlockSize() * availableBlocks;
		} else {
			return 0;
		}
	}

	/**
	 * Chooses the volume by prefix: a path under the external storage root is measured there and
	 * any other path on the data directory, so the figure is for the whole volume. A null filePath
	 * throws NullPointerException at startsWith.
	 */
	public static long getFreeBytes(String filePath) {
		if (filePath.startsWith(getSDCardPath())) {
			filePath = getSDCardPath();
		} else {
			filePath = Environment.getDataDirectory().getAbsolutePath();
		}
		StatFs stat = new StatFs(filePath);
		long availableBlocks = (long) stat.getAvailableBlocks() - 4;
		return stat.getBlockSize() * availableBlocks;
	}

	public static String getRootDirectoryPath() {
		return Environment.getRootDirectory().getAbsolutePath();
	}

	/**
	 * The name is the current time formatted with VoiceRecorder.mFormat, so two calls that format
	 * to the same text return the same path.
	 */
	public static String getVoiceOutPutPath() {
		return ACCOUNT_VOICE + "/" + VoiceRecorder.mFormat.format(new Date()) + ".amr";
	}
	
	// 产生图片输出保存路径
	public static String getPicOutPutPath() {
		return ACCOUNT_IMAGE + "/" + VoiceRecorder.mFormat.format(new Date()) + ".jpg";
	}

	/**
	 * Creates nothing; it relies on initAccountFile having made the middle cache directory.
	 */
	public static String getPicOutPathWithName(String filename) {
		return ACCOUNT_CACHE_MIDDLE_PATH + "/" + filename;
	}

	/**
	 * Creates and returns MTC_DATA_PATH/email/mailAccount.
	 */
	public static String createMailAttachmentFile(String mailAccount) {
		String mailPath = MTC_DATA_PATH + "/email" + "/" + mailAccount;

		File file = new File(mailPath);
		file.mkdirs();

		return mailPath;
	}

	/**
	 * Copies res into the file 1024 chars at a time through FileWriter, replacing any earlier
	 * content. Returns false only when an IOException is thrown; the finally block closes both
	 * streams on success and on failure.
	 */
	public static boolean string2File(String res, String filePath) {
		boolean flag = true;
		BufferedReader bufferedReader = null;
		BufferedWriter bufferedWriter = null;
		try {
			File distFile = new File(filePath);
			// The mkdirs result is not checked, so a directory that cannot be made shows up as an
			// IOException from FileWriter.
			if (!distFile.getParentFile().exists())
				distFile.getParentFile().mkdirs();
			bufferedReader = new BufferedReader(new StringReader(res));
			bufferedWriter = new BufferedWriter(new FileWriter(distFile));
			char[] buf = new char[1024];
			int len = 0;
			while ((len = bufferedReader.read(buf)) != -1) {
				bufferedWriter.write(buf, 0, len);
			}
			bufferedWriter.flush();
			bufferedReader.close();
			bufferedWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
			flag = false;
			return flag;
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}

	/**
	 * Writes content to filePath/fileName, overwriting any existing file. Every exception is
	 * printed and swallowed, so the caller gets no sign of failure.
	 */
	public static void byteToFile(byte[] content, String filePath, String fileName) {
		BufferedOutputStream bufferedOutputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			File dir = new File(filePath);
			if (!dir.exists()) { // 判断文件目录是否存在
				dir.mkdirs();
			}
			File file = new File(filePath + File.separator + fileName);
			fileOutputStream = new FileOutputStream(file);
			bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			bufferedOutputStream.write(content);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bufferedOutputStream != null) {
				try {
					bufferedOutputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

}
