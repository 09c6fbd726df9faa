package com.drabedor.smb;

/**
 * Search over files that match a path and an attribute filter, both given to StartSearch.
 */
public interface SMBSearchContext {

	/**
	 * Return the file name of the next matching file.
	 * 
	 * @return String
	 * @exception java.io.IOException
	 *                if an I/O error occurs.
	 */
	String nextFileName() throws java.io.IOException;

	/**
	 * Return the file information for the next matching file.
	 * 
	 * @return SMBFileInfo
	 * @exception java.io.IOException
	 *                if an I/O error occurs.
	 */
	SMBFileInfo nextFileInfo() throws java.io.IOException;

	/**
	 * Start a search.
	 * 
	 * @param searchPath
	 *            java.lang.String
	 * @param attrib
	 *            int
	 * @exception java.io.IOException
	 *                if an I/O error occurs.
	 */
	void StartSearch(String searchPath, int attrib)
			throws java.io.IOException;
}
