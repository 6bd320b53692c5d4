/*
 * Plain holder for one upload: target folder, key file name and local path.
 */
package oss.upload;

public class UploadTask {
	
	public String folder, fileName, filePath;

}
