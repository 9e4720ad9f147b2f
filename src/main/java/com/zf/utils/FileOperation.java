/*
 * Manages one file or directory under a fixed app data path plus a subdirectory name. That name
 * lives in the static secondarydir, which each constructor call overwrites, so all instances use
 * the latest value. The init methods resolve a path, create directories or an empty file, and
 * store it in the file field. The write methods overwrite that file, getData reads it whole,
 * deleteFile removes it, and closeFile only drops the reference. Instance methods that dereference
 * file need an init call first. Static helpers report external storage space and delete directory
 * trees.
 */
package com.zf.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class FileOperation {
	
	/**
	 * 所使用的主目录
	 */
	public static final String PATH = "/data/data/com.zf.photoprint/";
	/**
	 * 子目录名称
	 */
	private static String secondarydir = "";
	/**
	 * Path built by the last init call; getFileList appends entry names to it.
	 */
	private String filename = null;
	private File file;
	private String suffix = ".dat";
	public int startPosition;
	public boolean insertdata = false;

	/**
	 * A null suffix keeps the ".dat" default.
	 */
	public FileOperation(String secondarydir, String suffix) {
		FileOperation.secondarydir = secondarydir;
		if (suffix != null)
			this.suffix = suffix;

	}

	/**
	 * A subfile of null or length up to 1 only ensures the directory, leaving file pointing at it.
	 * For example, "ab" resolves to PATH + "file_cache/ab.dat" and creates it empty. It returns
	 * false if creation throws.
	 */
	public boolean initFile(String subfile) {
		filename = PATH + secondarydir + "/";

		if (!checkSDcard()) {

			return false;
		}
		try {
			if (subfile == null || subfile.length() <= 1) {
				file = new File(filename);
				if (!file.exists())
					file.mkdirs();
			} else {
				file = new File(filename);
				if (!file.exists())
					file.mkdirs();
				if (subfile != null && !"".equals(subfile)) {
					filename += subfile + this.suffix;
					file = new File(filename);
					if (!file.exists())
						file.createNewFile();

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("创建文件失败");
			return false;
		}
		return true;
	}
	/**
	 * Same as initFile(String), except rootpath replaces PATH and is concatenated directly with
	 * secondarydir, so it must end with a separator.
	 */
	public boolean initFile(String rootpath, String subfile) {
		filename = rootpath + secondarydir + "/";

		if (!checkSDcard()) {

			return false;
		}
		try {
			if (subfile == null || subfile.length() <= 1) {
				file = new File(filename);
				if (!file.exists())
					file.mkdirs();
			} else {
				file = new File(filename);
				if (!file.exists())
					file.mkdirs();
				if (subfile != null && !"".equals(subfile)) {
					filename += subfile + this.suffix;
					file = new File(filename);
					if (!file.exists())
						file.createNewFile();

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("创建文件失败");
			return false;
		}
		return true;
	}

	/**
	 * Returns -1 for a missing file; file must already be set.
	 */
	public long getFileSize() {

		if (!file.exists())
			return -1;
		return file.length();
	}

	/**
	 * Returns a fixed label when external storage is mounted, otherwise null, so callers test for
	 * null.
	 */
	public static String getRootName() {

		String string = null;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				string = "可用sdcrad";
			}
		} catch (Exception ex) {
			string = null;
		}
		return string;

	}

	/**
	 * Returns true unconditionally, so every checkSDcard guard in this class passes.
	 */
	public static boolean checkSDcard() {
		synchronized (FileOperation.class) {
			return true;
		}
	}

	/**
	 * The threshold is 5 * 1024 * 1024 = 5,242,880 bytes.
	 */
	public static synchronized boolean lowSDcard() {
		if (getAvailaleSize() <= 5 * 1024 * 1024)
			return true;
		return false;
	}

	/**
	 * 获取文件可使用字节数
	 */
	public static long getAvailaleSize() {
		File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
		StatFs stat = new StatFs(path.getPath());
		// The product is taken in long. For example, 1000 available blocks of 4096 bytes give
		// 4,096,000 bytes, which is under the threshold, so lowSDcard returns true.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * Expects file to be the directory set by initFile with a short subfile. Subdirectories are
	 * skipped, and "ab.dat" is listed as "ab".
	 */
	public String[] getFileList() {
		if (!checkSDcard())
			return null;
		Vector<String> fileList = new Vector<String>();
		if (file.exists()) {
			if (file.isDirectory()) {
				String s[] = file.list();
				File tempf;
				for (String string : s) {
					tempf = new File(filename + string);
					if (tempf.isFile()) {
						fileList.addElement(string.substring(0, string
								.lastIndexOf(".")));
					}
				}
				// Passing a zero-length array makes toArray allocate a result of the right size.
				String[] sa = {};
				return fileList.toArray(sa);
			}
		}
		return null;
	}

	/**
	 * Opens without append, so the whole file is replaced by bs. It returns false when the file no
	 * longer exists.
	 */
	public boolean addLine(byte[] bs) {
		FileOutputStream fileOutputStream;

		if (!checkSDcard())
			return true;
		if (!file.exists()) {
			return false;
		}
		try {
			fileOutputStream = new FileOutputStream(file);

			fileOutputStream.write(bs);
			fileOutputStream.close();
		} catch (FileNotFoundException ex) {
			System.out.println("写存储卡错误");
			ex.printStackTrace();
			return false;
		} catch (IOException ex) {
			System.out.println("写存储卡错误");
			ex.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * No stream is held, so this only clears the reference; file-based methods need a fresh init
	 * afterwards.
	 */
	public void closeFile() {
		try {
			if (file != null)
				file = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public byte[] getData() {

		if (!checkSDcard())
			return null;
		if (file == null || !file.exists())
			return null;

		int i;
		// The file is read in a single read call into an array sized by its length cast to int.
		i = (int) file.length();
		byte[] data = new byte[i];
		try {
			FileInputStream fis = new FileInputStream(file);
			fis.read(data, 0, i);
			fis.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		if (i == 0)
			return null;
		return data;
	}

	/**
	 * Like addLine, but it also returns false when file is null or the storage check fails.
	 */
	public boolean extraAddLine(byte[] bs) {
		FileOutputStream fileOutputStream;
		if (!checkSDcard())
			return false;
		if (file == null || !file.exists())
			return false;
		try {
			fileOutputStream = new FileOutputStream(file);

			fileOutputStream.write(bs);
			fileOutputStream.close();
		} catch (FileNotFoundException ex) {
			System.out.println("写存储卡错误");
			ex.printStackTrace();
			return false;
		} catch (IOException ex) {
			System.out.println("写存储卡错误");
			ex.printStackTrace();
			return false;
		}

		return true;

	}

	/**
	 * The result of delete is ignored, so true means only that no exception was thrown.
	 */
	public boolean deleteFile() {
		try {
			if (file != null)
				file.delete();
			return true;
		} catch (Exception e) {
			System.out.println("删除文件IO异常");
			return false;
		}
	}

	/**
	 * Checks the path built from the current secondarydir and suffix, independently of the file
	 * field.
	 */
	public boolean exist(String subfile) {
		String fileName = PATH + secondarydir + "/";

		File tempf = new File(fileName, subfile + this.suffix);
		return tempf.exists();

	}

	/**
	 * 
	 * @param path
	 *            路径地址 eg: /sdcard/classroom_tmp/
	 */
	public static boolean deletDirectory(String path) {
		if (!checkSDcard())
			return false;
		File file = new File(path);
		boolean deleted = false;
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				String[] array = file.list();

				for (int i = 0; i < array.length; i++) {
					deletDirectory(path + "/" + array[i]);
				}
				deleted = true;
			}
			deleted = deleted && file.delete();
		}
		return deleted;
	}

	/**
	 * Removes everything under PATH, including PATH itself.
	 */
	public static void deleteAllFile() {
		delDir(PATH);
	}

	private static void delDir(String path) {
		File file = new File(path);
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				String[] array = file.list();

				for (int i = 0; i < array.length; i++) {
					FileOperation.deletDirectory(path + "/" + array[i]);
				}
				file.delete();
			}
		}
	}


	/**
	 * Creates only the directory. The returned File for name plus suffix is not created on disk.
	 */
	public File initDownloadFile(String trueFileName) {
		if (trueFileName == null)
			file = null;
		filename = PATH + secondarydir;


		file = new File(filename);
		if (!file.exists())
			file.mkdirs();
		file = new File(filename, trueFileName + suffix);
		return file;
	}
	/**
	 * Unlike initDownloadFile, no suffix is appended, so trueFileName must carry its extension.
	 */
	public File getDownloadFile(String trueFileName){
		return new File(PATH+secondarydir+"/"+trueFileName);
	}
	public static String getDownloadedFilePath(String trueFileName) {
		return PATH+secondarydir+"/"+trueFileName;
	}
	/**
	 * Leaves file pointing at the directory; returns null when the directory is absent.
	 */
	public File[] getDowloadFiles() {
		filename = PATH + secondarydir;
		file = new File(filename);
		if (!file.exists())
			return null;
		return file.listFiles();
	}

	/**
	 * Searches depth-first across every subdirectory of PATH for the first non-empty regular file
	 * named subfile plus suffix. A match updates file and filename.
	 */
	public boolean initAllFile(String subfile) {
		if (checkSDcard()) {
			File file = new File(PATH);
			if (file.exists() && file.isDirectory()) {
				File[] files = file.listFiles();
				for (File file2 : files) {
					if(initAllFile(file2,subfile+suffix))
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Zero-length files never match; an empty name or missing path returns false.
	 */
	private boolean initAllFile(File file, String subfile){
		if (checkSDcard()) {
			if (subfile == null || "".equals(subfile.trim())
					|| !file.exists()) {
				return false;
			}
				if(file.isDirectory()){
				File[] files = file.listFiles();
				for (File file2 : files) {
					if(initAllFile(file2,subfile))
						return true;
				}
			}else if(file.isFile()){
				if(file.exists() && file.length() > 0 && subfile.equals(file.getName())){
					this.file = file;
					this.filename = file.getPath();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 通过bytes[]获取文件
	 */

	public static File getFileFromBytes(byte[] b, String outputFile) {
		BufferedOutputStream stream = null;
		File file = null;

		try {
			file = new File(outputFile);
			FileOutputStream fstream = new FileOutputStream(file);
			stream = new BufferedOutputStream(fstream);
			stream.write(b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}
	/**
	 * Returns null after closeFile.
	 */
	public File getFile(){
		return file;
	}
}
