/*
 * Stores and reads string payloads as files in the "file_cache" subdirectory by way of
 * FileOperation. Each call builds a FileOperation for that directory, resolves the name with
 * initFile, then writes, reads or deletes that one file and drops the reference. Only addFile is
 * synchronized.
 */
package com.zf.utils;

public class FileManager {
	public static final String FILE_DIR = "file_cache";
	
	/**
	 * 添加一个文件
	 */
	public static synchronized boolean addFile(String fileName, String fileData){
		FileOperation fileManager = null;
		try {
			// The constructor overwrites FileOperation's static subdirectory, so it has to run
			// before initFile resolves the path.
			fileManager = new FileOperation(FILE_DIR, null);
			fileManager.initFile(fileName);
			// extraAddLine opens the stream without append, so any earlier content is replaced.
			// getBytes uses the platform default charset, which getFileData also decodes with.
			if(fileManager.extraAddLine(fileData.getBytes())){
				System.gc();
				return true;
			}else{
				System.gc();
				return false;
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(fileManager != null){
				fileManager.closeFile();
			}
		}
			
		// Reached only when an Error or exception was caught above.
		return false;
		
	}
	
	/**
	 * 获取一个文件内容
	 */
	public static String getFileData(String fileName){
		String data = null;
		FileOperation m = null;
		try {
			m = new FileOperation(FILE_DIR, null);
			m.initFile(fileName);
			System.out.println("filenmae  =="+fileName);
			byte[] ds = m.getData();
       	   // getData returns null for a missing or zero-length file, so an empty cached file
       	   // yields null here.
       	   if (ds != null) {
				if (ds.length - 1 < 0) {
					return null;
				}
				data = new String(ds);
			}
       	   m.closeFile();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// On OutOfMemoryError the cached file is deleted.
			if(m!=null){
				m.deleteFile();
		   	}
		}catch (Exception e) {
			m.closeFile();
			e.printStackTrace();
		}finally{
			if(m != null){
				m.closeFile();
			}
		}
		return data;
	}
	
	/**
	 * 通过FileName来删除一个文件
	 */
	public static void delFile(String fileName){
		FileOperation f=new FileOperation(FILE_DIR,null);
		// For names longer than one character, initFile creates the file if it is absent, so exist
		// is then true and the file gets deleted.
		f.initFile(fileName);
		if(f.exist(fileName)) f.deleteFile();
	}
	

}
