/*
 * Holds an uploaded file's content in memory and later writes it to a directory under a
 * cleaned-up, collision-free name, with optional MacBinary decoding. While processing is set, a
 * requested write is only recorded in needToWriteToDisk. delete(), undelete() and save() only set
 * flags, except that save() removes an already written file when it is marked deleted. As an HTTP
 * session binding listener, the object deletes the written file when it is removed from the
 * session, unless save() was called and the file is not marked deleted. Changing the directory
 * after the write moves an existing file, renaming it if the target name is taken.
 */
package psdi.webclient.system.controller;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import psdi.util.MXApplicationException;

public class UploadFile implements HttpSessionBindingListener
{
    
	String uploadFileName = null;
    String uploadFileNameFull = null;
    /**
     * "." also serves as the unset marker: while it is the value, setDirectoryName only assigns
     * and moves no file.
     */
    String uploadDirectoryName= ".";

    // This field is set to true when file is written to disk
    boolean fileWrittenToDisk = false;
    // If this field is set to true, file will not be written to disk
    // and the output stream is not closed.
    boolean processing = false;
    /**
     * Records a write requested while processing was true; it is read through needToWriteToDisk()
     * and cleared when a real write runs.
     */
    boolean needToWriteToDisk = false;
    boolean needToDeleteFile  = false;
    /**
     * Read by valueUnbound: a written file survives unbinding only if save() was called and the
     * file is not marked deleted.
     */
    boolean saveMethodCalled  = false;
    
    String fileContentType = "";
    // Holds file content
    ByteArrayOutputStream byteArrayOutputStream = null;

	public UploadFile()
	{
	}

    public UploadFile(String fName, String fContentType, ByteArrayOutputStream bos)
    {
        uploadFileName = fName;
        fileContentType = fContentType;
        byteArrayOutputStream = bos;
    }

	public UploadFile(String fName, String fNameFull, String fContentType, ByteArrayOutputStream bos)
	{
	    uploadFileName = fName;
		uploadFileNameFull = fNameFull;
		fileContentType = fContentType;
		byteArrayOutputStream = bos;
	}

    public void setFileName(String fName)
    {
        uploadFileName = fName;
    }

	public void setFullFileName(String fName)
	{
		uploadFileNameFull = fName;
	}

    public ByteArrayOutputStream getFileOutputStream()
    {
        return byteArrayOutputStream;
    }

    public String getFileName()
    {
        return uploadFileName;
    }

    public String getFullFileName()
    {
		return uploadFileNameFull;
	}

	/**
	 * Joins the directory with the file name stripped of any path; for example, directory /docs
	 * and name C:\tmp\a.txt give /docs, the separator, then a.txt.
	 */
	public String getAbsoluteFileName()
	{
		return getDirectoryName() + File.separator + baseFileName(getFileName());
	}
	
	
	public void setDirectoryName(String directoryName)
	{
		// Plain assignment when there is no real current directory, no file name, a null target or
		// the same directory; otherwise any file already on disk is moved.
		if (getDirectoryName() == null || 
			getDirectoryName().equals(".") ||
			getFileName() == null ||
			directoryName == null ||
			directoryName.equals(getDirectoryName()) ) 
		{
			uploadDirectoryName = directoryName;
		}
		else
		{
			String newAbsFileName = directoryName + File.separator + 
									baseFileName(getFileName());
			String oldAbsFileName = getAbsoluteFileName();

			File dir = new File(directoryName);

		
			boolean directory = true;


			// A directory that cannot be created is only reported, and the rename below is still
			// attempted.
			if (dir != null & !dir.exists())
				directory = dir.mkdirs();

			if (!directory)
				System.out.println("UploadFile -> Directory : " + 
								   directoryName + 
								   " cannot be created");

			File oldFile = new File(oldAbsFileName);
			File newFile = new File(newAbsFileName);
			if (oldFile.exists())
			{
				// When the target name is taken, a timestamped name is chosen and stored as the
				// file name before the rename.
				if( newFile.exists() )
				{
					String filename = getUniqueFileName(dir.getName(), 
								  						getFileName());
					setFileName(filename); 

					uploadDirectoryName = directoryName;

					newAbsFileName = dir + File.separator + 
									 filename;	
					newFile = new File(newAbsFileName);

					boolean ren = oldFile.renameTo(newFile);

					// A failed rename is only printed; the directory field has already changed, so
					// getAbsoluteFileName now points to the new location.
					if (!ren)
						System.out.println("UploadFile -> cannot rename file to newFile: " + newAbsFileName);
				}
				else
				{
					uploadDirectoryName = directoryName;
					boolean ren = oldFile.renameTo(newFile);

					if (!ren)
						System.out.println("UploadFile -> cannot rename file to : " + newAbsFileName);
				}
			}
			else
				uploadDirectoryName = directoryName;
		}
	}


	public String getDirectoryName()
	{
		return uploadDirectoryName;
	}


    public void setProcessing(boolean processing)
    {
        this.processing = processing;
    }

	boolean needToWriteToDisk()
	{
		return needToWriteToDisk;
	}

	public void delete()
	{
		needToDeleteFile = true;
	}
	
	public void undelete()
	{
		needToDeleteFile = false;
	}
	
	public boolean isDeleted()
	{
		return needToDeleteFile;
	}

	/**
	 * Marks the file as saved so valueUnbound keeps it; if it was marked deleted, the file is
	 * removed from disk now.
	 */
	public void save()
	{
		saveMethodCalled = true;
		
		if ( isDeleted() )
		{
			deleteFileOnDisk();
		}
	}
	
	private boolean saveMethodCalled()
	{
		return saveMethodCalled;
	}

	/**
	 * Removes only a regular file at the current absolute path; a missing path is ignored and a
	 * failed delete is only printed.
	 */
	private void deleteFileOnDisk()
	{
		String fileName = getAbsoluteFileName();
		File f = new File(fileName);
		if ( f.isFile() )
		{
			boolean deletedf = f.delete();
			if ( !deletedf )
				System.out.println("UploadFile -> File:  " + fileName + " cannot be deleted.");
		}
	}



	/**
	 * The no-argument form strips both whitespace and percent signs from the name.
	 */
	public void writeToDisk() throws IOException, MXApplicationException
	{
		if (processing)
		{
			needToWriteToDisk = true;
			return;
		}
		
		writeFileToDisk(true, true);
	}

	/**
	 * Keeps percent signs; only the two-argument form can strip them.
	 */
	public void writeToDisk(boolean removespace) throws IOException, MXApplicationException
    {
        writeToDisk(removespace, false);
    }

	public void writeToDisk(boolean removespace, boolean removepercent) throws IOException, MXApplicationException
    {
        if (processing)
        {
            needToWriteToDisk = true;
            return;
        }
        
        writeFileToDisk(removespace, removepercent);
    }

    /**
     * Runs at most once: after a successful write the content stream is closed and dropped, and
     * fileWrittenToDisk makes later calls return at once.
     */
    private void writeFileToDisk(boolean removespace, boolean removepercent) throws IOException, MXApplicationException
	{
		needToWriteToDisk = false;

		// Checked before the size test, because the stream is null after a successful write.
		if ( fileWrittenToDisk )
			return;
		
		// The file is not there.
        if (byteArrayOutputStream.size() <= 0)
            return;
    
        String filename = "";
        String baseName = baseFileName(getFileName());

        // removeSpaces drops all whitespace, so "my file.txt" becomes "myfile.txt", and it returns
        // null for a name that is only whitespace; trim() cuts only the ends.
        if (removespace)
            filename = removeSpaces(baseName);
        else
            filename = baseName.trim();

        // "50%off.txt" becomes "50off.txt"; a name made only of percent signs becomes null.
        if ( removepercent )
            filename = removePercentSigns(filename);

        // Rejects names that, after cleaning, are empty or would refer to the directory itself or
        // its parent.
        if ( filename == null || filename.length() == 0 ||
             filename.equals(".") || filename.equals("..") )
            throw new IOException("Invalid file name: " + getFileName());

        // Stored before the directory checks, so the cleaned name remains even if a check below
        // throws.
        setFileName(filename);                                 
        
        File dir = new File(getDirectoryName());

	
        boolean dire = true;

        if (dir != null & !dir.exists())
            dire = dir.mkdirs();

        if ( !dire )
            System.out.println("UploadFile -> directory: " + getDirectoryName() + "cannot be created");

        // A directory that could not be created also fails here, since isDirectory is false for
        // it.
        if ( !dir.isDirectory() )
		{
        	Object[] parms = new Object[] {getDirectoryName()};
			throw new MXApplicationException("doclink", "pathNotDir", parms);
		}

		if ( !dir.canWrite() )
		{
			Object[] parms = new Object[] {getDirectoryName()};
			throw new MXApplicationException("doclink", "noWritePermission", parms);
		}

		String outputFileName = dir + File.separator + filename;
		
		// If the file already exists, write under a unique name instead.
		File f11 = new File(outputFileName);
        // For example, a.txt becomes a<millis>.txt, and that name replaces the stored file name.
        if( f11.exists() )
        {
            
            filename = getUniqueFileName( dir.getName(), filename );

            setFileName(filename); 
            outputFileName = dir + File.separator + filename;
            
        }
		
        // MacBinary uploads pass through the decoder behind an 8192-byte buffer; all other types
        // are copied byte for byte.
        if ( fileContentType.equals("application/x-macbinary")) 
		{	
            File f = new File(outputFileName);
			FileOutputStream fo = new FileOutputStream(f);
			MacBinaryDecoderOutputStream out =
				new MacBinaryDecoderOutputStream(
					new BufferedOutputStream(fo,8192));

			byteArrayOutputStream.writeTo(out);

			out.close();
			fo.close();

		} 
		else
		{
            File f = new File(outputFileName);
			FileOutputStream fo = new FileOutputStream(f);
			byteArrayOutputStream.writeTo(fo);
			fo.close();
		}

        // Close the stream
		byteArrayOutputStream.close();
        byteArrayOutputStream = null;

		fileWrittenToDisk = true;
        
    }                                                         

    /**
     * Keeps the part after the last / or \, so both path styles are stripped: C:\docs\a.txt and
     * docs/a.txt both give a.txt. A bare . or .. becomes empty, and a name with no separator is
     * returned whole.
     */
    private static String baseFileName(String name)
    {
        if (name == null)
            return null;
        int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(index + 1);
        if (base.equals(".") || base.equals(".."))
            return "";
        return base;
    }

    private String removeSpaces(String inStr)
    {
        String outStr=null;
        // The default StringTokenizer delimiters are space, tab, newline, carriage return and form
        // feed; the tokens are joined with nothing between them.
        StringTokenizer st = new StringTokenizer(inStr.trim());
        while(st.hasMoreTokens())
        {
            if(outStr == null)
                outStr = st.nextToken();
            else
                outStr = outStr + st.nextToken();
        }

        return(outStr);
    }

    private String removePercentSigns(String inStr)
    {
        String outStr=null;
        StringTokenizer st = new StringTokenizer(inStr.trim(), "%");
        while(st.hasMoreTokens())
        {
            if(outStr == null)
                outStr = st.nextToken();
            else
                outStr = outStr + st.nextToken();
        }

        return(outStr);
    }
    /**
     * This method will occur when the filename conflicts with an existing file.
     * It will create a new filename appending the system time to the fileName.
     */
    private String getUniqueFileName( String directory, String fileName )
    {
    	
    	String extension = "";
     	// The extension is split at the last dot only when that dot is not the first character, so
     	// ".profile" gets the time appended at its end.
     	int index = fileName.lastIndexOf(".");
 		if ( index > 0 )
 		{	
 			extension = fileName.substring(index);
 			fileName =	fileName.substring(0, index);
 		}
 			
    	String uniqueFile = "";
    	String uniqueFileName = "";
    	boolean exists;

    	// Retries with a fresh timestamp until no file with the candidate name exists under the
    	// given directory.
    	do
    	{
            long timeInMillis = System.currentTimeMillis();
           	uniqueFileName = fileName + (timeInMillis) +extension;
            uniqueFile = directory + File.separator + uniqueFileName;
            File f = new File(uniqueFile);
            exists = f.exists();
    	}
    	while ( exists );
   	
    	return uniqueFileName;
    }

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpSessionBindingListener#valueBound(javax.servlet.http.HttpSessionBindingEvent)
	 */
	public void valueBound(HttpSessionBindingEvent event)
	{
	}

	/*
	 *   Called when this object is unbound from the session.
	 *   It will remove the file from disk if it has been marked as
	 *   deleted or save() was never called.
	 *   Otherwise, it will not delete the file from disk.
	 */
	public void valueUnbound(HttpSessionBindingEvent event)
	{
		// Runs when the attribute is removed from the session or the session ends; a file that
		// save() already deleted is no longer a regular file, so this finds nothing to delete.
		if ( isDeleted() || !saveMethodCalled() )
			deleteFileOnDisk();
	}

}
