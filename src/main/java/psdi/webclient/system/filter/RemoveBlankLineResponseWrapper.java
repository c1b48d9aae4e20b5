package psdi.webclient.system.filter;

import java.io.ByteArrayOutputStream;

import javax.servlet.http.HttpServletResponse;

/**
 * A response that holds its body and gives it back without its blank lines: lines that are
 * empty or hold only spaces, tabs or a carriage return. A last line without a line end is kept
 * unless it is blank.
 */
public class RemoveBlankLineResponseWrapper extends HttpResponseModifyWrapperToBytes
{
	public RemoveBlankLineResponseWrapper(HttpServletResponse response)
	{
		super(response);
	}

	public byte[] getData()
	{
		byte[] data = super.getData();
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		int lineStart = 0;
		boolean blank = true;
		// Bytes are compared one by one; in UTF-8 no byte of a multibyte character equals a space,
		// tab, \r or \n.
		for (int i = 0; i < data.length; i++)
		{
			byte b = data[i];
			// Lines end at \n. A \r counts as blank, so CRLF blank lines go too, and a kept line
			// keeps its \r\n.
			if (b == '\n')
			{
				if (!blank)
					out.write(data, lineStart, i + 1 - lineStart);
				// Example: "a\n \n\tb" gives "a\n\tb".
				lineStart = i + 1;
				blank = true;
			}
			else if (b != ' ' && b != '\t' && b != '\r')
			{
				blank = false;
			}
		}
		// Text after the last \n, if not blank.
		if (!blank)
			out.write(data, lineStart, data.length - lineStart);
		return out.toByteArray();
	}
}
