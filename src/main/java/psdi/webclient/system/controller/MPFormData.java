package psdi.webclient.system.controller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import psdi.util.MXApplicationException;

/**
 * The uploaded file of a multipart/form-data request, held in memory as an UploadFile. The request is parsed with the servlet's multipart support (the page's
 * servlet carries a multipart-config in web.xml), so a filter that read a parameter before does
 * no harm.
 */
public class MPFormData extends UploadFile
{
    /**
     * Reads the request's parts; a file larger than maxFileSize bytes (0 or less: no limit) is
     * refused.
     */
    public MPFormData(HttpServletRequest request, int maxFileSize) throws MXApplicationException
    {
        try
        {
            // getParts throws IllegalStateException when the multipart-config size limits are
            // exceeded. It is caught below as a failed upload.
            for (Part part : request.getParts())
            {
                String fileName = part.getSubmittedFileName();
                // the first part that carries a file is taken
                if (fileName == null || fileName.length() == 0 || byteArrayOutputStream != null)
                    continue;
                // The size is checked before reading, so a refused file is never held in memory.
                if (maxFileSize > 0 && part.getSize() > maxFileSize)
                    throw new MXApplicationException("jspmessages", "maxfilesize", new Object[] {fileName, String.valueOf(maxFileSize)});
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try (InputStream in = part.getInputStream())
                {
                    in.transferTo(bos);
                }
                // a browser may send the full path of the file: the name is its last segment
                setFullFileName(fileName);
                // For example, "C:\docs\a.txt" gives "a.txt". A name with no separator is kept
                // whole, because lastIndexOf gives -1.
                setFileName(fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1));
                fileContentType = part.getContentType() == null ? "" : part.getContentType();
                // Set only after the whole file has been read, so a failed read leaves no file.
                byteArrayOutputStream = bos;
            }
        }
        catch (IOException | ServletException | IllegalStateException e)
        {
            throw new MXApplicationException("jspmessages", "uploadfailed", e);
        }
        // Also reached when every part has an empty file name.
        if (byteArrayOutputStream == null)
            throw new MXApplicationException("jspmessages", "nofileuploaded");
    }

    /**
     * True when the request's body is multipart/form-data.
     */
    public static boolean isRequestMultipart(HttpServletRequest request)
    {
        String type = request == null ? null : request.getContentType();
        // Case is ignored, and parameters after the type, such as the boundary, are allowed.
        return type != null && type.toLowerCase().startsWith("multipart/form-data");
    }
}
