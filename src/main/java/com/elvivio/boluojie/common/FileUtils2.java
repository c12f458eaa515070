/*
 * File-system helpers built on java.io.File: probing external storage, choosing an app directory
 * there or under /data/data, creating and emptying directories, and reading, writing, copying and
 * moving whole files. The copy and move methods build on each other. copyFile reads the whole
 * source into memory with readBytes, ensures the target directory with ensureDir and writes with
 * writeBytes. moveFile and copyDirectory are built on copyFile.
 */
package com.elvivio.boluojie.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import com.elvivio.boluojie.util.AppLogger;

public class FileUtils2 {

	/**
	 * 判断文件是否存在
	 */
	public static boolean fileExists(String pathAndFilename) {
		File f = new File(pathAndFilename);
		return f.exists() ? true : false;
	}

	/**
	 * 插卡可写
	 */
	public static boolean canWriteExternal() {
		// Writability is judged by creating and deleting a uniquely named probe file in the
		// storage root. Any exception counts as not writable; a create or delete that only returns
		// false does not.
		boolean writable = false;

		try {
			long now = new Date().getTime();
			String filepath = Environment.getExternalStorageDirectory()
					.toString() + File.separator + "delete" + now + ".test";
			File f = new File(filepath);
			f.createNewFile();
			f.delete();
			writable = true;
		} catch (Exception e) {
			writable = false;
		}
		return writable;
	}

	/**
	 * /data/data/包名称/
	 */
	public static String getAppDataDir(Context context) {
		if (context != null) {
			return File.separator + "data" + File.separator + "data"
					+ File.separator + context.getPackageName().toString()
					+ File.separator;
		} else {
			return null;
		}
	}

	/**
	 * /sdcard/包名称/
	 */
	public static String getExternalAppDir(Context context) {
		if (context != null) {
			return Environment.getExternalStorageDirectory().toString()
					+ File.separator + context.getPackageName().toString()
					+ File.separator;
		} else {
			return null;
		}
	}

	/**
	 * 确保指定文件夹存在
	 */
	public static boolean ensureSubDir(Context context, String subDir) {
		// getExternalAppDir already ends with a separator, so subDir is appended as is.
		String dir = FileUtils2.getExternalAppDir(context) + subDir;
		File f = new File(dir);
		// A plain file with the directory's name is deleted so that mkdirs can create the
		// directory in its place.
		if (f.exists()) {
			if (f.isDirectory()) {
				return true;
			} else {
				f.delete();
			} // 存在一个同名文件或文件夹
		} // if(存在)
		return f.mkdirs();
	}

	/**
	 * 插卡，或有写权限 sdcard/包名称/ 反之则 /data/data/包名称/
	 */
	public static String getCacheDir(Context context) {
		// Every call runs the write probe, so external storage is touched each time.
		return canWriteExternal() ? FileUtils2.getExternalAppDir(context)
				: FileUtils2.getAppDataDir(context);
	}

	/**
	 * 确保指定文件夹存在
	 */
	public static boolean ensureDir(String dir) {
		File f = new File(dir);
		if (f.exists()) {
			if (f.isDirectory()) {
				return true;
			} else {
				f.delete();
			} // 存在一个同名文件或文件夹
		} // if(存在)
		return f.mkdirs();
	}

	/**
	 * 删除文件
	 */
	public static boolean deleteFile(String fileName) {
		File file = new File(fileName);
		// Nothing to delete counts as success; a directory path is left alone and also reported as
		// true.
		if (!file.exists() || !file.isFile()) {
			return true;
		} else {
			return file.delete();
		}
	}

	public static boolean hasFiles(String dir) {
		try {
			File file = new File(dir);
			// listFiles can return null on an I/O error; the catch turns the resulting exception
			// into false.
			if (!file.exists() || !file.isDirectory()
					|| file.listFiles().length <= 0) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isDirEmpty(String dir) {
		File file = new File(dir);
		// A missing path counts as empty.
		return (!file.exists() || file.list().length == 0);

	}

	public static boolean deleteDirectory(String fileName, boolean delThis) {
		File file = new File(fileName);
		boolean result;
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			result = true;
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					result &= deleteFile(files[i].getAbsolutePath());
				} else {
					result &= deleteDirectory(files[i].getAbsolutePath(), true);
				}
			}
		} else {
			result = true;
		}
		// With delThis the result is only whether the top directory itself was removed, which
		// fails if any child remained. Without it, the result is the AND of all child deletions.
		return delThis ? file.delete() : result;
	}

	public static boolean clearDirectory(String path) {
		File dir = new File(path);
		boolean result = true;
		try {
			if (dir.exists() && dir.isDirectory()) {
				File[] files = dir.listFiles();
				// A directory is removed only if it was already empty when listed. Directories
				// emptied during this pass stay, so folders remain while their files are deleted.
				if (files.length == 0) {
					dir.delete();
				} else {
					for (int i = 0; i < files.length; i++) {
						if (files[i].isFile()) {
							result &= FileUtils2.deleteFile(files[i]
									.getAbsolutePath());
						} else {
							result &= clearDirectory(files[i].getAbsolutePath());
						}

					}
				}
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * 写方法
	 */
	public static boolean writeBytes(String pathAndFilename, byte[] bytes) {
		boolean success = true;
		if (bytes == null) {
			return false;
		}
		OutputStream out = null;
		try {
			File f = new File(pathAndFilename);
			// FileOutputStream replaces any existing content of the file.
			out = new FileOutputStream(f);
			if (out != null && bytes != null) {
				out.write(bytes);
			}
		} catch (Exception e) {
			success = false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					success = false;
				}
			}
		}
		return success;
	}

	/**
	 * 读取一个文件到byte中
	 */
	public static byte[] readBytes(String pathAndFilename) {
		byte[] buffer = null;
		InputStream in = null;
		try {
			File file = new File(pathAndFilename);
			if (file.exists() && file.isFile()) {
				in = new FileInputStream(file);

				if (in != null) {
					// The whole file is read with a single read call into a buffer of its length.
					// If fewer bytes arrive, buffer stays null and null is returned.
					int len = (int) file.length();
					byte[] data = new byte[len];
					if (in.read(data, 0, len) == len) {
						buffer = data;
					}
				}
			}

		} catch (Exception e) {
			try {
				AppLogger.logError("readFile:readSmallFile:"
						+ e.getMessage().trim() + ":" + pathAndFilename);
			} catch (Exception e2) {
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e3) {
				}
			}
		}
		return buffer;
	}

	/**
	 * 重命名文件
	 */
	public static void renameFile(String fromPathAndFilename,
			String toPathAndFilename) {
		// The result of renameTo is not passed back to the caller.
		if (!fromPathAndFilename.equals(toPathAndFilename)) {
			(new File(fromPathAndFilename)).renameTo(new File(
					toPathAndFilename));
		}
	}

	/**
	 * 复制文件(非夹)
	 */
	public static boolean copyFile(String fromPath, String toPath,
			String fromFilename, String toFilename) {
		byte[] bytes = readBytes(withSeparator(fromPath) + fromFilename);
		if (bytes != null) {
			// fromPath is reused to hold the destination directory with its separator.
			// copyFile("/a", "/b", "x", "y") reads /a/x and writes /b/y, creating /b if needed.
			fromPath = withSeparator(toPath);
			if (ensureDir(fromPath)) {
				return writeBytes(fromPath + toFilename, bytes);
			}
		}
		return false;
	}

	/**
	 * 移动文件
	 */
	public boolean moveFile(String fromPath, String toPath, String name) {
		if (copyFile(fromPath, toPath, name, name)) {
			// The source is deleted only after a successful copy; the result of that delete is not
			// checked.
			deleteFile(withSeparator(fromPath) + name);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 复制文件夹，然后删除原文件夹
	 */
	public boolean copyDirectory(String fromPath, String toPath) {
		boolean result = false;
		File fromDir = new File(fromPath);
		File toDir = new File(toPath);
		if (!toDir.exists()) {
			// mkdir creates only the last level, so toPath's parent must already exist for the
			// copy to go ahead.
			toDir.mkdir();
		}
		if (fromDir.isDirectory() && toDir.isDirectory()) {
			result = true;
			File[] files = fromDir.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					result &= copyFile(fromPath, toPath, files[i].getName(),
							files[i].getName());
				} else if (files[i].isDirectory()) {
					// Each nested call deletes its own source subdirectory once it has copied that
					// subdirectory in full, before the top-level delete below runs.
					result &= copyDirectory(withSeparator(fromPath)
							+ files[i].getName() + File.separator,
							withSeparator(toPath) + files[i].getName()
									+ File.separator);
				}
			}
			if (result) {
				deleteDirectory(fromPath, true);
			}
		}
		return result;
	}

	/**
	 * 确保路径以分隔符结尾
	 */
	public static String withSeparator(String dir) {
		// "a/b" becomes "a/b/", and "a/b/" is returned as is.
		return (dir.endsWith(File.separator) ? dir : dir + File.separator);
	}
}
